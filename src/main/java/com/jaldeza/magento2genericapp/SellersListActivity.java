/*
 * Shows the sellers returned by the sellers request in a list and opens a seller's products on
 * tap. onCreate styles the screen, binds the adapter to the sellers list and starts loadSellers,
 * whose answer goes through handleSellersResponse. That handler refills the same list and asks the
 * adapter to redraw. The sellers field is read by the adapter, the click listener and the response
 * handler, so it is only changed in place and never replaced. onResume loads again only when the
 * global refresh flag is set.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.models.seller.Seller;
import com.jaldeza.magento2genericapp.network.RequestManager;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The store's sellers (appGetSellers); a tap shows that seller's products.
 */
public class SellersListActivity extends FragmentActivity {

    Context appContext;
    GlobalClass globalApp;

    ListView listView;
    ProgressBar progressBar;
    TextView noDataView;

    /**
     * Backing list of the adapter. ArrayAdapter keeps this very list, so clearing and refilling it
     * and then calling notifyDataSetChanged updates the rows.
     */
    ArrayList<Seller> sellers = new ArrayList<>();
    SellerRowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellers_list);
        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;

        // The stored colour is kept without the leading "#", which is added here before parsing.
        findViewById(R.id.sellers_activity_top_main_layout).setBackgroundColor
                (Color.parseColor("#" + PreferenceHelper.getBackgroundColor(appContext)));
        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        AppUtils.setActionBarTitle(actionBar, this,
                AppUtils.getString(appContext, R.string.app_text_sellers));

        listView = (ListView) findViewById(R.id.listViewSellers);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        noDataView = (TextView) findViewById(R.id.textViewNoData);
        noDataView.setText(AppUtils.getString(appContext, R.string.app_text_no_data_found));

        adapter = new SellerRowAdapter(this, sellers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the click position indexes sellers directly.
                openSeller(sellers.get(position));
            }
        });

        // First load. onResume repeats it only when the refresh flag is set, so an ordinary resume
        // does not fetch a second time.
        loadSellers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the no-internet screen: load again.
        if (globalApp.isRefreshRequired()) {
            // The flag is cleared before loading so a later resume does not load again.
            globalApp.setRefreshRequired(false);
            loadSellers();
        }
    }

    private void loadSellers() {
        // Without a network nothing is sent, the progress bar stays hidden and the list keeps what
        // it had.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoInternetMessage(this);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("session_data", globalApp.getSessionData());

        NetworkModel networkModel = new NetworkModel(appContext)
                .setURL(AppConstants.apiGetSellers)
                .setActivity(this)
                .setParams(params)
                .setMessage("Get Sellers")
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Both callbacks hide the progress bar first, so it does not stay visible
                        // after an answer or an error.
                        progressBar.setVisibility(View.GONE);
                        handleSellersResponse(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On an error the list keeps its previous rows and only a short toast is
                        // shown.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(appContext, AppUtils.getString(appContext,
                                R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
        RequestManager.getInstance(appContext).addRequest(networkModel);
    }

    private void handleSellersResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when the key is missing, and that JSONException lands in the catch
            // below. A non-empty value shows the module message and leaves the list unchanged.
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                AppUtils.showInstallModuleMessage(this, installModule.trim());
                return;
            }

            // The list is cleared before refilling so a reload replaces the rows rather than
            // appending. An answer without "sellers" leaves the list empty and shows the no-data
            // text.
            sellers.clear();
            if (jsonObject.has("sellers")) {
                // Gson turns the JSON array text into a Seller array, which is wrapped as a list
                // and appended.
                sellers.addAll(Arrays.asList(new Gson().fromJson(
                        jsonObject.getJSONArray("sellers").toString(), Seller[].class)));
            }
            adapter.notifyDataSetChanged();
            noDataView.setVisibility(sellers.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }

    private void openSeller(Seller seller) {
        Intent intent = new Intent(this, CategoryProductsActivity.class);
        Bundle bundle = new Bundle();
        // The seller id and the seller's name travel in the extras, with the name under the
        // heading key.
        bundle.putString(AppConstants.sellerIdKey, seller.getSellerId());
        bundle.putString(AppConstants.extraCategoryHeading, seller.getSellerName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One row per seller: logo, name and rating.
     */
    private class SellerRowAdapter extends ArrayAdapter<Seller> {

        /**
         * Created once in the constructor and reused for every new row.
         */
        private LayoutInflater inflater;

        SellerRowAdapter(Context context, ArrayList<Seller> items) {
            super(context, R.layout.list_seller_row, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a null convertView is inflated afresh.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_seller_row, parent, false);
            }
            Seller seller = getItem(position);

            ImageView logoView = (ImageView) convertView.findViewById(R.id.imageViewSellerLogo);
            TextView nameView = (TextView) convertView.findViewById(R.id.textViewSellerName);
            RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBarSeller);

            nameView.setText(seller.getSellerName());
            AppUtils.applyFont(appContext, nameView);
            try {
                // The rating arrives as text. "4.5" shows 4.5 stars, while "", an unreadable value
                // or a null rating throws and the catch sets 0.
                ratingBar.setRating(Float.parseFloat(seller.getRating()));
            } catch (Exception e) {
                ratingBar.setRating(0);
            }
            // Picasso shows the placeholder while loading and the error image if loading fails.
            // Without a logo the placeholder is set directly, so a recycled row does not keep the
            // previous seller's logo.
            if (seller.getSrcLogo() != null && !seller.getSrcLogo().trim().isEmpty()) {
                Picasso.with(appContext).load(seller.getSrcLogo()).placeholder(R.drawable.placeholder)
                        .error(R.drawable.error).into(logoView);
            } else {
                logoView.setImageResource(R.drawable.placeholder);
            }
            return convertView;
        }
    }
}
