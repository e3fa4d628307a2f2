package com.jaldeza.magento2genericapp;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.CommonMethods;

/**
 * Shows a page of the store (About, Contact, CMS pages) in a web view. Extras: the title under
 * webViewPageName and the address under webViewPageLink.
 */
public class AboutUsActivity extends FragmentActivity {

    Context appContext;
    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        appContext = getApplicationContext();

        String title = "";
        String link = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString(AppConstants.webViewPageNameKey) != null) {
                title = bundle.getString(AppConstants.webViewPageNameKey);
            }
            if (bundle.getString(AppConstants.webViewPageLinkKey) != null) {
                link = bundle.getString(AppConstants.webViewPageLinkKey);
            }
        }

        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        AppUtils.setActionBarTitle(actionBar, this, title);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webViewPage);

        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoInternetMessage(this);
            return;
        }

        showPage(webView, progressBar, absoluteUrl(appContext, link));
    }

    /**
     * A link without a scheme is a path on the store.
     */
    static String absoluteUrl(Context context, String link) {
        if (link.startsWith("http://") || link.startsWith("https://")) {
            return link;
        }
        return CommonMethods.getFullUrl(context, link);
    }

    /**
     * Loads the address in the web view, keeping links inside it, with the progress bar up while
     * a page loads.
     */
    static void showPage(WebView webView, final ProgressBar progressBar, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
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
        // Back goes through the pages opened inside the web view first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
