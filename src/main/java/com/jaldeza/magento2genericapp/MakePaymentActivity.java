/*
 * Runs the checkout payment step inside a WebView. onCreate reads the shipping address id,
 * shipping methods and order message from the intent extras, joins them with session, email,
 * language, store and currency into a form body, and posts it to the payment page. The
 * WebViewClient then routes each navigation: a path containing "success" opens the order-placed
 * screen, a "/cart" URL closes the activity, and anything else is reloaded with an extra query
 * flag. Back and the home button open a cancel dialog whose "yes" asks the server for the order
 * status and acts on the reply. showProgress and hideProgress share one dialog field across page
 * loads and that status request.
 */
package com.jaldeza.magento2genericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.CommonMethods;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.network.RequestManager;

import java.util.HashMap;

import org.json.JSONObject;

public class MakePaymentActivity extends Activity {

	// Global Variables of Classes
	Context context;

	/**
	 * Assigned only when the network is available in onCreate, so it stays null for an instance
	 * that opened the no-internet screen instead.
	 */
	WebView webView;
	/**
	 * Holds at most one dialog at a time: showProgress dismisses and replaces it, and hideProgress
	 * dismisses it. It is null until the first showProgress call.
	 */
	MaterialDialog progressDialog;
	ProgressBar progressBar;
	LinearLayout parentLayout;

	// Global Variables of Identity
	String shippingAddressId = "", shippingMethods = "", orderMessage = "";
	/**
	 * The application object, cast from the application context. It carries the session data, the
	 * login and guest-checkout state, and the refresh flag that NoInternetActivity sets.
	 */
	GlobalClass globalClass;

	@Override
	public void onBackPressed() {
		// Back never leaves directly; the user must confirm in the cancel dialog, which then
		// checks the order status.
		showCancelDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set the user selected Language
		super.onCreate(savedInstanceState);

		CommonMethods.setLocale(getApplicationContext(), PreferenceHelper.getLanguageIsoCode(getApplicationContext()));

		setContentView(R.layout.activity_make_payment);

		context = getApplicationContext();

		globalClass = ((GlobalClass) context);

		// Get Extras
		Bundle extras = getIntent().getExtras();
		// Each extra is read only when its key is present. A missing key leaves the field as an
		// empty string, which is posted as an empty form value.
		if (extras != null) {
			if (extras.containsKey(AppConstants.shippingAddressIdKey)) {
				shippingAddressId = extras
						.getString(AppConstants.shippingAddressIdKey);
			}
			if (extras.containsKey(AppConstants.ppShippingsKey)) {
				shippingMethods = extras
						.getString(AppConstants.ppShippingsKey);
			}
			if (extras.containsKey(AppConstants.orderMessageKey)) {
				orderMessage = extras.getString(AppConstants.orderMessageKey);
			}
		}

		// When offline, the no-internet screen opens and none of the views below are set up.
		// onResume recreates this activity once the user retries with a connection.
		if (!CommonMethods.isNetworkAvailable(context)) {
			CommonMethods.openNoInternetActivity(this);
		} else {

			// Get the Action Bar Object
			ActionBar actionBar = getActionBar();

			CommonMethods.setupActionBar(actionBar, this, CommonMethods.getKeyValueFromResourceFile(context, R.string.app_text_make_payment));

			CommonMethods.styleActionBar(context, actionBar);

			parentLayout = (LinearLayout) findViewById(R.id.linearLayoutParentView);
			
			progressBar = (ProgressBar) findViewById(R.id.progressBar);

			webView = (WebView) findViewById(R.id.webViewMakePayment);

			// Form values are encoded so that characters like '&' or '+' survive the POST
			String postData = "id_shipping_address=" + Uri.encode(shippingAddressId)
					+ "&session_data=" + Uri.encode(this.globalClass.getSessionData()) + "&email="
					+ Uri.encode(CommonMethods.getCustomerEmail(context)) + "&order_message="
					+ Uri.encode(orderMessage) + "&pp_shippings="
					+ Uri.encode(shippingMethods) + "&iso_code="
					+ PreferenceHelper.getLanguageIsoCode(context)
					+ "&___store="
					+ PreferenceHelper.getStoreCode(context)
					+ "&id_currency="
					+ PreferenceHelper.getCurrencyId(getApplicationContext());

			// Accept cookies
			CookieManager.getInstance().setAcceptCookie(true);
			webView.getSettings().setLoadsImagesAutomatically(true);
			// JavaScript and DOM storage are both on, so the posted payment page can run its
			// scripts and keep page state inside the WebView.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.requestFocusFromTouch();
			webView.getSettings().setDomStorageEnabled(true);
			// Overview mode with a wide viewport fits the page width to the screen. Zoom works by
			// pinch only, because the on-screen zoom buttons are hidden below.
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setDefaultTextEncodingName("utf-8");

			webView.setWebChromeClient(new WebChromeClient());

			String paymentUrl = CommonMethods.getFullUrl(
					getApplicationContext(),
					AppConstants.paymentMethodsPath);

			// The form body is sent as bytes in the platform default charset, which is UTF-8 on
			// Android.
			webView.postUrl(paymentUrl, postData.getBytes());

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Pairs with onPageStarted: each load shows a dialog when it starts and
					// dismisses it when it finishes.
					hideProgress();
				}

				@Override
				public void onPageStarted(WebView view, String url,
										  Bitmap favicon) {
					showProgress();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Any URL whose path contains "success" counts as a placed order; the word in
					// its query alone does not. This is tested before "/cart", so a URL matching
					// both is treated as success.
					if (String.valueOf(Uri.parse(url).getPath()).contains("success")) {
						showOrderPlacedScreen();

					} else if (url.contains("/cart")) {
						// The activity is closed before the toast is shown. The toast uses the
						// application context, so it still appears after the window goes.
						finish();
						Toast.makeText(
								context,
								CommonMethods
										.getKeyValueFromResourceFile(getApplicationContext(),
												R.string.app_text_process_payment_problem),
								Toast.LENGTH_SHORT).show();
					} else {
						// Every other navigation is reloaded with webViewModuleName=1 appended to
						// its query. If building that URL throws, the URL is loaded unchanged.
						// Either way the app loads it, so the WebView does not load the original.
						try {
							Uri myUri = Uri.parse(url);
							Uri newUri = myUri
									.buildUpon()
									.appendQueryParameter(
											AppConstants.webViewModuleName,
											"1").build();

							view.loadUrl(newUri.toString());
						} catch (Exception e) {
							CommonMethods.logException(getApplicationContext(), e);
							view.loadUrl(url);
						}

					}

					// Returned for every branch, including the success and cart branches, where no
					// page is loaded afterwards.
					return true;
				}
			});

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu stays empty.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any open progress dialog so it does not outlive the activity window.
		hideProgress();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The action bar home button goes through the same confirmation as Back.
			showCancelDialog();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page callbacks may show a new dialog after resume, since showProgress builds a fresh one
		// each time.
		hideProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from NoInternetActivity after a successful retry: the payment page is loaded again.
		if (globalClass.isRefreshRequired()) {
			// The flag is cleared before recreating, so the new instance does not recreate itself
			// again on its own resume.
			globalClass.setRefreshRequired(false);
			recreate();
			return;
		}
		CommonMethods.setupBottomNavigation(this, (ViewGroup)findViewById(R.id.bottom_navigation_view_make_payment_activity), "Others");

		CommonMethods.adjustLayoutForBottomNavigation(this,R.id.bottom_navigation_view_make_payment_activity,new int[]{R.id.linearLayoutParentView});

		// The locale is applied again on every resume, this time to the activity context rather
		// than the application context.
		CommonMethods.setLocale(this,PreferenceHelper.getLanguageIsoCode(getApplicationContext()));
	}

	private void showCancelDialog() {

		// The stored font path minus its "fonts/" prefix is used for both title and content; for
		// example "fonts/Roboto.ttf" becomes "Roboto.ttf".
		new MaterialDialog.Builder(this)
				.typeface(
						PreferenceHelper.getFontPath(context).replace("fonts/",
								""),
						PreferenceHelper.getFontPath(context).replace("fonts/",
								""))
				.title(
						CommonMethods.getKeyValueFromResourceFile(getApplicationContext(),
								R.string.app_text_cancel_transaction))
				.content(
						CommonMethods.getKeyValueFromResourceFile(getApplicationContext(),
								R.string.app_text_middle_of_payment))
				.positiveText(
						CommonMethods.getKeyValueFromResourceFile(getApplicationContext(),
								R.string.app_text_yes))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// "Yes" does not close the screen at once. It asks the server whether the
						// order already went through, and handleResponse decides between the
						// order-placed screen and finishing.
						checkCartOrderPlaced();
					}
				})
				.negativeText(
						CommonMethods.getKeyValueFromResourceFile(getApplicationContext(),
								R.string.app_text_no))
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {

					}
				}).show();
	}

	private void showOrderPlacedScreen() {
		// Guests who are not logged in go to MainActivity; everyone else goes to
		// OrderHistoryActivity. Both branches clear the local cart, show the same toast and pass
		// "orderPlaced" set to "success".
		if (globalClass.isLoggedIn() == false && globalClass.isGuestCheckout() == true) {

			// Clear the local Cart
			CommonMethods.clearLocalCart(context, globalClass, false);
			Toast.makeText(
					context,
					CommonMethods
							.getKeyValueFromResourceFile(getApplicationContext(),
									R.string.app_text_msg_order_placed_email),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderPlaced", "success");
			intent.putExtras(bundle);
			startActivity(intent);

		} else {

			// Clear the local Cart
			CommonMethods.clearLocalCart(context, globalClass, false);
			Toast.makeText(
					context,
					CommonMethods
							.getKeyValueFromResourceFile(getApplicationContext(),
									R.string.app_text_msg_order_placed_email),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, OrderHistoryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderPlaced", "success");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////

	// check order status

	// ///////////////////////////////////////////////////////////////////////////////////////////

	private void checkCartOrderPlaced() {
		String url = PreferenceHelper.getBaseUrl(context) + AppConstants.apiCheckOrderStatus
				+ CommonMethods.getCommonUrlParams(context);

		// Dismissed later by hideProgress in either handleResponse or onError.
		showProgress();

		HashMap<String, String> params = new HashMap<String, String>();
		// The same session data and customer email that the payment form posted identify the
		// checkout to the status endpoint.
		params.put("session_data", this.globalClass.getSessionData());
		params.put("email", CommonMethods.getCustomerEmail(context));

		NetworkModel networkModel = new NetworkModel(getApplicationContext())
				.setActivity(this)
				.setContext(getApplicationContext())
				.setURL(AppConstants.apiCheckOrderStatus)
				.setMessage("MakePaymentActivity.java - checkCartOrderPlaced - Check whether the order is placed")
				.setHeaderParams(null).setParams(params)
				.setVolleyCallback(new RequestManager.NetworkCallback() {

					@Override
					public void onError(VolleyError error) {
						// On a network error the activity stays open, so the user can keep paying
						// or try cancelling again.
						progressBar.setVisibility(View.GONE);
						hideProgress();
						Toast.makeText(
								context,
								CommonMethods
										.getKeyValueFromResourceFile(
												context,
												R.string.app_text_msg_went_wrong),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String result) {
						handleResponse(result);
					}
				});

		// Setting the model to the request manager

		RequestManager.getInstance(context).addToRequestQueue(networkModel);

	}

	private void handleResponse(String result) {
		// Any missing key or unparsable body jumps to the catch block, which closes the activity
		// and logs the exception.
		hideProgress();
		try {
			JSONObject jsonobject = new JSONObject(result);

			String installModuleMessage = jsonobject
					.getString("install_module");

			// A non-empty "install_module" value takes priority, and then status is not read at
			// all.
			if (!installModuleMessage.toString().trim().isEmpty()) {

				CommonMethods.showInstallModuleMessage(this, installModuleMessage
						.toString().trim());

			} else {

				String status = jsonobject
						.getString("status");

				// Throws when the response carries no message
				jsonobject.getString("message");

				// Matching ignores case, so "SUCCESS" and "Success" both open the order-placed
				// screen.
				if (status
						.equalsIgnoreCase("success")) {
					showOrderPlacedScreen();
				} else if (status
						.equalsIgnoreCase("failure")) {
					// "failure" closes silently; any other status closes with a generic error
					// toast.
					finish();
				} else {
					finish();
					Toast.makeText(
							context,
							CommonMethods
									.getKeyValueFromResourceFile(
											context,
											R.string.app_text_msg_went_wrong),
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			finish();
			CommonMethods.logException(this, e);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////

	// Progress Dialog

	// ///////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Displays the progress dialog
	 */
	public void showProgress() {

		// Dismissing the previous dialog first stops repeated page starts from stacking several
		// dialogs.
		hideProgress();

		progressDialog = new MaterialDialog.Builder(this)
				.typeface(
						PreferenceHelper.getFontPath(context).replace(
								"fonts/", ""),
						PreferenceHelper.getFontPath(context).replace(
								"fonts/", ""))
				.title(CommonMethods.getKeyValueFromResourceFile(getApplicationContext(), R.string.app_text_wait))
				.content(CommonMethods.getKeyValueFromResourceFile(getApplicationContext(), R.string.app_text_loading))
				.progress(true,
						0).build();

		// The dialog is still built and stored when finishing, so hideProgress sees it but finds
		// it not showing.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	/**
	 * Hides Progress Dialog from the current active Activity
	 */
	public void hideProgress() {

		// Does nothing before the first showProgress or when the dialog is already dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
