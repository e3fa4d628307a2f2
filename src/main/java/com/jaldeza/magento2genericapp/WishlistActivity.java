/*
 * Shows the wishlist fetched from the server in a ListView and lets each row be removed. onCreate
 * binds the views and an adapter over the products list; when the extras carry a product id and
 * the device is online, it first sends an add request, and either outcome triggers loadWishlist.
 * loadWishlist posts the session data through RequestManager, and handleWishlistResponse refills
 * products in place, so the adapter keeps reading the same list. removeProduct goes through
 * AppUtils.removeFromWishlist and, on success, drops the row locally instead of reloading. The
 * addPending flag orders the calls: onResume loads only while no add is in flight.
 */
package com.jaldeza.magento2genericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.listeners.WishlistAddListener;
import com.jaldeza.magento2genericapp.listeners.WishlistRemoveListener;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.models.home.Products;
import com.jaldeza.magento2genericapp.network.RequestManager;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The wishlist: the store's list of wished products, each with a remove button. A product id in
 * the extras (a guest's heart tap, passed on by the login) is added first.
 */
public class WishlistActivity extends FragmentActivity {

    Context appContext;
    /**
     * The same application object as appContext, cast to GlobalClass to reach the session data and
     * the refresh flag.
     */
    GlobalClass globalApp;

    ListView listView;
    ProgressBar progressBar;
    TextView noDataView;

    /**
     * The one list the adapter reads. handleWishlistResponse and removeProduct change it in place
     * and then call notifyDataSetChanged. Assigning a new list here would leave the adapter on the
     * old one.
     */
    ArrayList<Products> products = new ArrayList<>();
    WishlistRowAdapter adapter;

    /**
     * True while the product from the extras is being added; the list loads after that.
     */
    boolean addPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;

        findViewById(R.id.wishlist_activity_top_main_layout).setBackgroundColor
                (Color.parseColor("#" + PreferenceHelper.getBackgroundColor(appContext)));
        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        AppUtils.setActionBarTitle(actionBar, this,
                AppUtils.getString(appContext, R.string.app_text_wishlist));

        listView = (ListView) findViewById(R.id.listViewWishlist);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        noDataView = (TextView) findViewById(R.id.textViewNoData);
        noDataView.setText(AppUtils.getString(appContext, R.string.app_text_no_data_found));

        adapter = new WishlistRowAdapter(this, products);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes products directly, since this ListView is given no
                // header rows.
                openProduct(products.get(position).getId());
            }
        });

        Bundle bundle = getIntent().getExtras();
        // All three conditions must hold. When offline, the extra is ignored, and only onResume's
        // load runs.
        if (bundle != null && bundle.getString(AppConstants.extraProductId) != null
                && AppUtils.isNetworkAvailable(appContext)) {
            // Set before the request so that the onResume following onCreate skips its own load.
            // Without this, a load could run before the add has finished.
            addPending = true;
            progressBar.setVisibility(View.VISIBLE);
            // Either outcome clears addPending and loads the list. The load's own callbacks hide
            // the spinner shown here.
            AppUtils.addToWishlist(appContext, this, bundle.getString(AppConstants.extraProductId),
                    new WishlistAddListener() {
                        @Override
                        public void onSuccess() {
                            addPending = false;
                            loadWishlist();
                        }

                        @Override
                        public void onFailure() {
                            addPending = false;
                            loadWishlist();
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen reloads on every resume, which also answers a retry on the no-internet screen.
        globalApp.setRefreshRequired(false);
        // Reloaded on every return: a product page may have changed the list.
        if (!addPending) {
            loadWishlist();
        }
    }

    private void loadWishlist() {
        // When offline, nothing is requested and the spinner is left as it is.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoInternetMessage(this);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        // The only parameter: the wishlist is requested with the session data held in GlobalClass.
        params.put("session_data", globalApp.getSessionData());

        NetworkModel networkModel = new NetworkModel(appContext)
                .setURL(AppConstants.apiGetWishlist)
                .setActivity(this)
                .setParams(params)
                .setMessage("Get Wishlist")
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The spinner is hidden before any parsing, so a failure inside
                        // handleWishlistResponse does not leave it running.
                        progressBar.setVisibility(View.GONE);
                        handleWishlistResponse(response);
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

    private void handleWishlistResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when the key is missing, so a response without install_module ends
            // in handleException and leaves the list as it was.
            String installModule = jsonObject.getString("install_module");
            // A non-blank install_module shows the module dialog and returns before the clear
            // below, so the current rows stay.
            if (!installModule.trim().isEmpty()) {
                AppUtils.showInstallModuleMessage(this, installModule.trim());
                return;
            }

            // The list is cleared first, so an answer without wishlist_products shows the empty
            // state. For example, {"install_module":"","status":"success"} leaves zero rows and
            // makes noDataView visible.
            products.clear();
            if (jsonObject.has("wishlist_products")) {
                // The JSONArray is turned back into text so that Gson can map each object in it to
                // a Products.
                Products[] list = new Gson().fromJson(
                        jsonObject.getJSONArray("wishlist_products").toString(), Products[].class);
                products.addAll(Arrays.asList(list));
            }
            adapter.notifyDataSetChanged();
            // After each refresh the empty text follows the list size; removeProduct repeats the
            // same check.
            noDataView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }

    /**
     * Opens the product; this screen's name in the extras makes a later add to cart also remove
     * it from the wishlist.
     */
    private void openProduct(String productId) {
        Intent intent = new Intent(this, ProductActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.extraProductId, productId);
        bundle.putString(AppConstants.loginSuccessActivityKey,
                "com.jaldeza.magento2genericapp.WishlistActivity");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void removeProduct(final Products product) {
        progressBar.setVisibility(View.VISIBLE);
        // The two empty strings are sent as id_product_attribute and wishlist_item_id, so only the
        // product id names the item.
        AppUtils.removeFromWishlist(appContext, this, product.getId(), "", "",
                new WishlistRemoveListener() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        // This removes the same instance the row showed, and no reload follows, so
                        // the row disappears without another request.
                        products.remove(product);
                        adapter.notifyDataSetChanged();
                        noDataView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);

                        // An open product page turns its heart grey.
                        Intent intent = new Intent(getString(R.string.action_remove_from_wishlist));
                        // The removed product's id travels under the key "productID".
                        intent.putExtra("productID", product.getId());
                        sendBroadcast(intent);

                        Toast.makeText(appContext, AppUtils.getString(appContext,
                                R.string.app_text_wishlist_item_removed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure() {
                        // On failure the row stays. Any reason the server gave was already toasted
                        // by AppUtils.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled by setupActionBar closes this screen instead of starting another
        // one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One row per wished product: image, name, price and a remove button.
     */
    private class WishlistRowAdapter extends ArrayAdapter<Products> {

        private LayoutInflater inflater;

        WishlistRowAdapter(Context context, ArrayList<Products> items) {
            // The ArrayAdapter is built over the activity's products list itself, so changes there
            // appear after notifyDataSetChanged.
            super(context, R.layout.list_wishlist_row, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is. Every field below is set again so that nothing from
            // its earlier product remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_wishlist_row, parent, false);
            }
            final Products product = getItem(position);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewProductImage);
            TextView nameView = (TextView) convertView.findViewById(R.id.textViewProductName);
            TextView priceView = (TextView) convertView.findViewById(R.id.textViewPrice);
            Button removeButton = (Button) convertView.findViewById(R.id.buttonRemove);

            nameView.setText(product.getName());
            // When a discount applies, the discount price is the price to pay.
            if (AppUtils.hasDiscount(product.getDiscount_price(), product.getDiscount_percentage())) {
                priceView.setText(product.getDiscount_price());
            } else {
                priceView.setText(product.getPrice());
            }
            AppUtils.applyFont(appContext, nameView);
            // Without an image address the placeholder is set directly, so a recycled row does not
            // keep the previous product's picture.
            if (product.getSrc() != null && !product.getSrc().trim().isEmpty()) {
                Picasso.with(appContext).load(product.getSrc()).placeholder(R.drawable.placeholder)
                        .error(R.drawable.error).into(imageView);
            } else {
                imageView.setImageResource(R.drawable.placeholder);
            }

            removeButton.setText(AppUtils.getString(appContext, R.string.account_text_remove));
            // The listener is replaced on each bind, so the button removes the product now shown,
            // not the one this row held before.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeProduct(product);
                }
            });
            return convertView;
        }
    }
}
