/*
 * Lists products in a grid from one of three sources chosen by the extras: a seller when sellerId
 * is set, otherwise a category, a search term or both. onCreate reads the extras into fields,
 * styles the screen and calls loadProducts, which sends one request through RequestManager; the
 * success callback passes the body to handleProductsResponse, which parses a Products list and
 * rebuilds the grid with showProducts. The filter panel reports back through applyFilters, which
 * stores the ticked values and repeats the request, so each reload reads categoryId, searchText,
 * sellerId and filters as they are at that moment. onResume also reloads when the application-wide
 * refresh flag is set.
 */
package com.jaldeza.magento2genericapp;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.CheckBoxListAdapter;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.fragments.ExpandableGridFragment;
import com.jaldeza.magento2genericapp.fragments.FilterFragment;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.models.home.Products;
import com.jaldeza.magento2genericapp.models.seller.Main_Seller;
import com.jaldeza.magento2genericapp.models.seller.Seller_info;
import com.jaldeza.magento2genericapp.network.RequestManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The products of a category (extra categoryId), of a search (extra searchText) or of a seller
 * (extra sellerId, with the seller's name and rating) in a grid. Categories and searches can be
 * narrowed with the filter panel (FilterFragment).
 */
public class CategoryProductsActivity extends FragmentActivity
        implements CheckBoxListAdapter.OnCheckBoxToggleListener {

    Context appContext;
    GlobalClass globalApp;
    ActionBar actionBar;

    /**
     * Each of these starts as "" and never becomes null, because extra() turns a missing key into
     * ""; the code picks the source by testing isEmpty(), not null.
     */
    String categoryId = "";
    String heading = "";
    String searchText = "";
    String sellerId = "";
    /**
     * The ticked filter values as JSON text, "" for none.
     */
    String filters = "";
    /**
     * Screen width in pixels, measured once in onCreate and handed to every grid fragment that
     * showProducts builds.
     */
    int deviceWidth;

    ProgressBar progressBar;
    Button filterButton;
    FrameLayout filterLayout;
    LinearLayout sellerInfoLayout;
    TextView sellerNameView;
    RatingBar sellerRatingBar;

    /**
     * Null until the first showFilters call, then kept, so the same panel gets every check-box
     * toggle and keeps its ticks each time it is opened again.
     */
    FilterFragment filterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_products);
        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            categoryId = extra(bundle, AppConstants.extraCategoryId);
            heading = extra(bundle, AppConstants.extraCategoryHeading);
            searchText = extra(bundle, AppConstants.extraSearchText);
            sellerId = extra(bundle, AppConstants.sellerIdKey);
        }
        // A search opened without a heading takes the search text as its title; for example,
        // searchText "shoes" gives the title "shoes".
        if (heading.isEmpty()) {
            heading = searchText;
        }

        findViewById(R.id.category_products_activity_top_main_layout).setBackgroundColor
                (Color.parseColor("#" + PreferenceHelper.getBackgroundColor(appContext)));
        actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        // With neither heading nor search text the generic category label is shown;
        // handleProductsResponse may later replace it with the server's title.
        AppUtils.setActionBarTitle(actionBar, this, heading.isEmpty()
                ? AppUtils.getString(appContext, R.string.app_text_category) : heading);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        deviceWidth = metrics.widthPixels;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        filterButton = (Button) findViewById(R.id.buttonFilter);
        filterLayout = (FrameLayout) findViewById(R.id.frameLayoutFilter);
        sellerInfoLayout = (LinearLayout) findViewById(R.id.linearLayoutSellerInfo);
        sellerNameView = (TextView) findViewById(R.id.textViewSellerName);
        sellerRatingBar = (RatingBar) findViewById(R.id.ratingBarSeller);

        filterButton.setText(AppUtils.getString(appContext, R.string.account_text_filter));
        AppUtils.applyButtonBackground(appContext, filterButton);
        // Filters are sent only for category and search listings, so a seller listing hides the
        // button.
        filterButton.setVisibility(sellerId.isEmpty() ? View.VISIBLE : View.GONE);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilters();
            }
        });

        loadProducts();
    }

    /**
     * Returns the string extra, or "" when the key is absent or holds null.
     */
    private static String extra(Bundle bundle, String key) {
        String value = bundle.getString(key);
        return value == null ? "" : value;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the no-internet screen: load again.
        if (globalApp.isRefreshRequired()) {
            // The flag is cleared before loading so that a later resume does not load a second
            // time.
            globalApp.setRefreshRequired(false);
            loadProducts();
        }
    }

    private void loadProducts() {
        // Offline, the no-internet message is shown, no request is sent and the progress bar stays
        // hidden; onResume repeats the load when the refresh flag is set.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoInternetMessage(this);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("session_data", globalApp.getSessionData());
        String method;
        // A seller listing uses its own API method and sends neither category, search nor filters;
        // otherwise each non-empty value is added, so a category search sends both the category id
        // and the term.
        if (!sellerId.isEmpty()) {
            method = AppConstants.apiGetSellerProducts;
            params.put("seller_id", sellerId);
        } else {
            method = AppConstants.apiCategoryDetails;
            if (!categoryId.isEmpty()) {
                params.put(AppConstants.paramCategoryId, categoryId);
            }
            if (!searchText.isEmpty()) {
                params.put("search_term", searchText);
            }
            // filters is the JSON text given to applyFilters; "" leaves out the filter parameter
            // entirely.
            if (!filters.isEmpty()) {
                params.put("filter", filters);
            }
        }

        NetworkModel networkModel = new NetworkModel(appContext)
                .setURL(method)
                .setActivity(this)
                .setParams(params)
                .setMessage("Get Products")
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The bar is hidden on both outcomes before anything else is done.
                        progressBar.setVisibility(View.GONE);
                        handleProductsResponse(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(appContext, AppUtils.getString(appContext,
                                R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
        RequestManager.getInstance(appContext).addRequest(networkModel);
    }

    private void handleProductsResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when install_module is absent, which ends in the catch; a non-blank
            // value is shown through showInstallModuleMessage and no grid is built.
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                AppUtils.showInstallModuleMessage(this, installModule.trim());
                return;
            }
            // A failure status only shows the server message; parsing goes on, so whatever
            // products came back are still shown, possibly as an empty grid.
            if (jsonObject.optString("status").equalsIgnoreCase("failure")) {
                Toast.makeText(appContext, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
            }

            ArrayList<Products> products = new ArrayList<>();
            if (!sellerId.isEmpty()) {
                // Seller responses are parsed whole into Main_Seller; without seller_info the list
                // stays empty and the seller header stays hidden.
                Seller_info sellerInfo = new Gson().fromJson(response, Main_Seller.class).getSeller_info();
                if (sellerInfo != null) {
                    showSeller(sellerInfo);
                    if (sellerInfo.getProducts() != null) {
                        products.addAll(Arrays.asList(sellerInfo.getProducts()));
                    }
                }
            } else {
                // The server title is used only when neither the extras nor the search text gave a
                // heading.
                if (heading.isEmpty() && !jsonObject.optString("title").isEmpty()) {
                    heading = jsonObject.optString("title");
                    AppUtils.setActionBarTitle(actionBar, this, heading);
                }
                // Without a products key the list is empty, and the empty list still replaces the
                // current grid.
                if (jsonObject.has("products")) {
                    products.addAll(Arrays.asList(new Gson().fromJson(
                            jsonObject.getJSONArray("products").toString(), Products[].class)));
                }
            }
            showProducts(products);
        } catch (Exception e) {
            // Any JSON or Gson error, including a missing install_module, goes to handleException
            // and leaves the previous grid on screen.
            AppUtils.handleException(this, e);
        }
    }

    private void showSeller(Seller_info sellerInfo) {
        // The seller name becomes the title; the grid heading stays empty for sellers because
        // showProducts passes "" whenever sellerId is set.
        heading = sellerInfo.getName() == null ? "" : sellerInfo.getName();
        AppUtils.setActionBarTitle(actionBar, this, heading);
        sellerNameView.setText(heading);
        try {
            // A rating that is null or not a number falls to 0 through the catch; for example,
            // "4.5" shows four and a half stars and "" shows none.
            sellerRatingBar.setRating(Float.parseFloat(sellerInfo.getRating()));
        } catch (Exception e) {
            sellerRatingBar.setRating(0);
        }
        sellerInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A fresh grid each time, in two columns.
     */
    private void showProducts(ArrayList<Products> products) {
        ExpandableGridFragment fragment = new ExpandableGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", sellerId.isEmpty() ? heading : "");
        bundle.putSerializable("fproductDetails", products);
        // The fragment is given the product screen as a fully qualified class name string.
        bundle.putString("activityNameForClickEvent", "com.jaldeza.magento2genericapp.ProductActivity");
        bundle.putInt("spanCount", 2);
        bundle.putInt("deviceWidth", deviceWidth);
        fragment.setArguments(bundle);
        // replace drops the previous grid, and commitAllowingStateLoss lets a response that
        // arrives after the activity saved its state still swap the grid in.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayoutProductsGrid, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Opens the filter panel; its groups load once and keep their ticks.
     */
    private void showFilters() {
        if (filterFragment == null) {
            filterFragment = new FilterFragment();
            Bundle bundle = new Bundle();
            bundle.putString("categoryId", categoryId);
            filterFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayoutFilter, filterFragment)
                    .commitAllowingStateLoss();
        }
        // The panel is only shown or hidden after that, so closing it never discards its state.
        filterLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called by FilterFragment's Apply: closes the panel and lists the products again with these
     * filters.
     */
    public void applyFilters(String selectedFilters) {
        // A null selection is stored as "", so loadProducts omits the filter parameter.
        filters = selectedFilters == null ? "" : selectedFilters;
        filterLayout.setVisibility(View.GONE);
        loadProducts();
    }

    @Override
    public void onCheckBoxToggled(String id, boolean selected) {
        // Toggles from the check-box lists are passed to the panel; any that arrive before the
        // panel exists are dropped.
        if (filterFragment != null) {
            filterFragment.onItemToggled(id, selected);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel, leaving the grid and the panel's ticks as they
        // are.
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed through onBackPressed, so it too closes the filter panel before
            // leaving.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
