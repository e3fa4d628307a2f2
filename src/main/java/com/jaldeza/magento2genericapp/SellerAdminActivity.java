/*
 * Opens the store's seller dashboard page in a WebView. onCreate turns a fixed relative path into
 * a full address through AboutUsActivity.absoluteUrl and loads it with AboutUsActivity.showPage.
 * With no network it shows the no-internet message and loads nothing. onResume recreates the
 * activity when GlobalClass asks for a refresh, and the back key steps through the web history
 * before it leaves.
 */
package com.jaldeza.magento2genericapp;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;

/**
 * The seller dashboard: the store's seller page in a web view.
 */
public class SellerAdminActivity extends FragmentActivity {

    /**
     * A relative path, resolved against the store's address by AboutUsActivity.absoluteUrl.
     */
    static final String sellerDashboardPath = "/seller/dashboard";

    Context appContext;
    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        appContext = getApplicationContext();

        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        AppUtils.setActionBarTitle(actionBar, this,
                AppUtils.getString(appContext, R.string.app_text_seller_dashboard));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webViewPage);

        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoInternetMessage(this);
            // Returning here leaves the WebView found but empty; the page only loads once onResume
            // recreates the activity.
            return;
        }

        AboutUsActivity.showPage(webView, progressBar,
                AboutUsActivity.absoluteUrl(appContext, sellerDashboardPath));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from NoInternetActivity after a successful retry: the page is loaded again.
        if (((GlobalClass) appContext).isRefreshRequired()) {
            ((GlobalClass) appContext).setRefreshRequired(false);
            recreate();
        }
    }

    @Override
    public void onBackPressed() {
        // Pages opened inside the dashboard are left one at a time before the activity itself
        // closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike the back key, the home button closes the screen at once and skips the web
            // history.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
