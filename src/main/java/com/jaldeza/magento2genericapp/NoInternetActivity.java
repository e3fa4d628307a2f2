/*
 * Shown while the device has no network. It themes its layout and button from stored color
 * preferences and fills its texts in the chosen language. Back is ignored and the home icon is
 * hidden, so the screen waits on its retry button. A retry while online sets the shared refresh
 * flag on the application object and closes, and the screen underneath rebuilds itself when it
 * resumes. A retry while still offline only shows a toast.
 */
package com.jaldeza.magento2genericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.CommonMethods;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;

public class NoInternetActivity extends Activity{

	// Global Variables of Classes
	Context context;

	// Global Variables of Identity
	String previousActivityName = "";
	Button tryAgainButton;
	TextView internetFailedText,problemText;
	private GlobalClass globalClass;

	// /////////////////////////////////////////////////////////////////////////////////////////////

	// Activity Life Cycle

	// /////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_no_internet);

		context = getApplicationContext();

		globalClass = ((GlobalClass) context);

		// The stored code has no leading '#', so it is added here; for example "FFFFFF" becomes
		// "#FFFFFF".
		findViewById(R.id.no_internet_activity_top_main_layout).setBackgroundColor(Color.parseColor("#"+PreferenceHelper.getBackgroundColorCode(context)));

		// Get Intent Extras
		Bundle extras = getIntent().getExtras();

		// If extras are there
		if(extras != null){
			// Bundle.getString returns null when the key is absent.
			previousActivityName = extras.getString("ClassNameOfPreviousActivity");
		}

		// Get the Action Bar Object
		ActionBar actionBar = getActionBar();

		CommonMethods.setupActionBar(actionBar, this,CommonMethods.getKeyValueFromResourceFile(context, R.string.app_text_msg_no_internet_title));
		// Hides the home icon, so the action bar offers no way back.
		actionBar.setDisplayShowHomeEnabled(false);

		CommonMethods.styleActionBar(context,actionBar);

		tryAgainButton = (Button)findViewById(R.id.buttonTryAgain);
		tryAgainButton.setTextColor(Color.parseColor("#"+PreferenceHelper.getButtonTextColorCode(context)));
		internetFailedText = (TextView)findViewById(R.id.textViewInternetConnFailed);
		problemText = (TextView)findViewById(R.id.textViewProblem);



		// Fetch the text values from resource manager according to language
		internetFailedText.setText(CommonMethods.getKeyValueFromResourceFile(
				context, R.string.app_text_internet_connection_failed));
		problemText.setText(CommonMethods.getKeyValueFromResourceFile(
				context, R.string.app_text_internet_connection_problem));
		tryAgainButton.setText(CommonMethods.getKeyValueFromResourceFile(
				context, R.string.app_text_refresh));

		CommonMethods.setButtonTheme(context,tryAgainButton);

		// Register Click Listener on Try button
		setRetryClickListener();

	}

	// /////////////////////////////////////////////////////////////////////////////////////////////

	// Listeners

	// /////////////////////////////////////////////////////////////////////////////////////////////

	/* Sets listener on retry button */
	private void setRetryClickListener(){
		tryAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the internet connection is available again
				if(CommonMethods.isNetworkAvailable(getApplicationContext())){

					// The flag is read and cleared by the resuming activity; MakePaymentActivity,
					// for one, recreates itself when it is set.
					if(previousActivityName != ""){
						globalClass.setRefreshRequired(true);
						finish();
					}

				}else{
					// Still offline: the toast is shown and this screen stays open for another
					// try.
					Toast.makeText(
							context,
							CommonMethods
									.getKeyValueFromResourceFile(context,
											R.string.app_text_msg_no_internet_found),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {

	}
}
