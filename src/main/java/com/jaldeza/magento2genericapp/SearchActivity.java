/*
 * Takes a search phrase and opens CategoryProductsActivity with it. The button and the keyboard's
 * search key both call search. search trims the text and marks the field as required when nothing
 * is left. Otherwise it passes the query both as the search text and as the heading of the results
 * screen. Each search starts a new results activity, and this screen stays on the back stack.
 */
package com.jaldeza.magento2genericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;

/**
 * Takes a search text and shows the matching products in CategoryProductsActivity.
 */
public class SearchActivity extends FragmentActivity {

    Context appContext;
    EditText searchText;
    Button searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        appContext = getApplicationContext();

        findViewById(R.id.search_activity_top_main_layout).setBackgroundColor
                (Color.parseColor("#" + PreferenceHelper.getBackgroundColor(appContext)));
        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        AppUtils.setActionBarTitle(actionBar, this,
                AppUtils.getString(appContext, R.string.app_text_search));

        searchText = (EditText) findViewById(R.id.editTextSearch);
        searchButton = (Button) findViewById(R.id.buttonSearch);
        searchText.setHint(AppUtils.getString(appContext, R.string.app_text_search));
        searchButton.setText(AppUtils.getString(appContext, R.string.app_text_search));
        AppUtils.applyButtonBackground(appContext, searchButton);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        // The keyboard's search key does the same as the button.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the keyboard's default handling still
                // applies to them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        String query = searchText.getText().toString().trim();
        // For example, "  shoes " is searched as "shoes", while "   " only shows the required
        // error and opens nothing.
        if (query.isEmpty()) {
            searchText.setError(AppUtils.getString(appContext, R.string.app_text_required));
            return;
        }

        Intent intent = new Intent(this, CategoryProductsActivity.class);
        Bundle bundle = new Bundle();
        // The same trimmed query is used for the search and as the title of the results screen.
        bundle.putString(AppConstants.extraSearchText, query);
        bundle.putString(AppConstants.extraCategoryHeading, query);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button behaves like the back key and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
