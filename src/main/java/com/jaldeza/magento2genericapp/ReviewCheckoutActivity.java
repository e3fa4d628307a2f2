/*
 * Loads the order review from the store, renders it, and hands the chosen address, shipping code
 * and message on to the payment screen. Every onResume sends apiCheckout, and updateCheckout sends
 * apiSetShippingMethod. Both requests go through sendCheckoutRequest, which adds the session,
 * email, address id and an empty user_type, and then passes the answer to showCheckout.
 * showCheckout fills in the address and product rows and settles the shipping code. It then swaps
 * in new shipping-method and totals fragments and keeps the totals for refreshTotals. addressId
 * and shippingCode hold the values from the last good answer, and Continue forwards them together
 * with the trimmed order message.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.fragments.CartTotalAmountFragment;
import com.jaldeza.magento2genericapp.fragments.ShippingMethodsFragment;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.models.cart.Total;
import com.jaldeza.magento2genericapp.models.cart.Vouchers;
import com.jaldeza.magento2genericapp.models.checkout.Shipping_methods;
import com.jaldeza.magento2genericapp.network.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The order review: shipping address, products, shipping methods (ShippingMethodsFragment with
 * RadioCheckoutAdapter rows), totals (CartTotalAmountFragment) and an order message. Without an
 * address extra the store uses the customer's address. Continue opens the payment page.
 */
public class ReviewCheckoutActivity extends FragmentActivity {

    Context appContext;
    GlobalClass globalApp;
    MaterialDialog progressDialog;

    View reviewLayout;
    TextView addressText, orderTotalText;
    LinearLayout productsLayout;
    EditText orderMessageField;
    Button changeAddressButton, continueButton;

    /**
     * addressId starts as the extra or empty and is overwritten from each answer; it is sent with
     * every request. shippingCode is set only by showCheckout.
     */
    String addressId = "", shippingCode = "";
    /**
     * Replaced by each answer; refreshTotals reads its last element as the grand total.
     */
    ArrayList<Total> totals = new ArrayList<Total>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_checkout);
        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;

        Bundle bundle = getIntent().getExtras();
        // A missing extra leaves addressId empty, and the request then goes out with an empty
        // id_shipping_address.
        if (bundle != null && bundle.getString(AppConstants.shippingAddressIdKey) != null) {
            addressId = bundle.getString(AppConstants.shippingAddressIdKey);
        }

        // Color.parseColor throws IllegalArgumentException if the stored preference is not a valid
        // hex colour once "#" is put in front of it.
        findViewById(R.id.review_checkout_top_layout).setBackgroundColor
                (Color.parseColor("#" + PreferenceHelper.getBackgroundColor(appContext)));
        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        AppUtils.setActionBarTitle(actionBar, this,
                AppUtils.getString(appContext, R.string.cart_review_order));

        reviewLayout = findViewById(R.id.scrollViewReview);
        addressText = (TextView) findViewById(R.id.textViewShippingAddress);
        orderTotalText = (TextView) findViewById(R.id.textViewOrderTotal);
        productsLayout = (LinearLayout) findViewById(R.id.linearLayoutReviewProducts);
        orderMessageField = (EditText) findViewById(R.id.editTextOrderMessage);
        changeAddressButton = (Button) findViewById(R.id.buttonChangeAddress);
        continueButton = (Button) findViewById(R.id.buttonContinue);

        ((TextView) findViewById(R.id.textViewAddressHeading))
                .setText(AppUtils.getString(appContext, R.string.cart_shipping_address));
        ((TextView) findViewById(R.id.textViewProductsHeading))
                .setText(AppUtils.getString(appContext, R.string.cart_products));
        ((TextView) findViewById(R.id.textViewShippingHeading))
                .setText(AppUtils.getString(appContext, R.string.cart_shipping_method));
        orderMessageField.setHint(AppUtils.getString(appContext, R.string.cart_order_message_hint));
        changeAddressButton.setText(AppUtils.getString(appContext, R.string.cart_change_address));
        continueButton.setText(AppUtils.getString(appContext, R.string.cart_continue));
        AppUtils.applyTextStyle(appContext, addressText);
        AppUtils.applyTextStyle(appContext, orderTotalText);
        for (Button button : new Button[]{changeAddressButton, continueButton}) {
            AppUtils.styleButton(button);
            AppUtils.applyThemeColor(appContext, button);
        }

        changeAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addressIntent = new Intent(ReviewCheckoutActivity.this, ShippingAddressActivity.class);
                // The address screen is opened in its shipping mode; the review reloads when the
                // user comes back, because onResume runs again.
                addressIntent.putExtra(AppConstants.shippingType, "shipping");
                startActivity(addressIntent);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent paymentIntent = new Intent(ReviewCheckoutActivity.this, MakePaymentActivity.class);
                // If no answer has arrived yet, addressId is the extra or empty and shippingCode
                // is still empty.
                paymentIntent.putExtra(AppConstants.shippingAddressIdKey, addressId);
                paymentIntent.putExtra(AppConstants.ppShippingsKey, shippingCode);
                paymentIntent.putExtra(AppConstants.orderMessageKey,
                        orderMessageField.getText().toString().trim());
                startActivity(paymentIntent);
            }
        });
    }

    /**
     * Reloaded on every resume, since the cart may have changed (for example after a payment that
     * did not go through).
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The screen reloads on every resume, which also answers a retry on the no-internet screen.
        globalApp.setRefreshRequired(false);
        // With no network, only the no-internet message is shown and no request is sent; the
        // review keeps whatever it showed before.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoInternetMessage(this);
        } else {
            sendCheckoutRequest(AppConstants.apiCheckout, new HashMap<String, String>(),
                    "ReviewCheckoutActivity.java - onResume - Get the checkout details");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes a dialog left open by a pending request when the screen is paused; a late answer
        // calls hideProgressDialog again, which then finds nothing showing.
        hideProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by RadioCheckoutAdapter after a shipping method was tapped (with ""): the code it
     * stored in GlobalClass is sent to the store, whose answer re-prices the review.
     */
    public void updateCheckout(String requestType) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The code is read from GlobalClass rather than passed in, so the caller must store the
        // selection before it calls this method.
        params.put("shipping_method", globalApp.getCheckoutSelection());
        sendCheckoutRequest(AppConstants.apiSetShippingMethod, params,
                "ReviewCheckoutActivity.java - updateCheckout - Set the shipping method");
    }

    /**
     * Called by CartTotalAmountFragment once its rows exist: the grand total, the last row, is
     * repeated beside Continue.
     */
    public void refreshTotals() {
        // This is empty before the first answer and when the store sends no totals. For example,
        // rows [Subtotal, Shipping, Total] show "Total: " followed by the value of the last row.
        if (totals.isEmpty()) {
            orderTotalText.setText("");
        } else {
            Total grandTotal = totals.get(totals.size() - 1);
            orderTotalText.setText(grandTotal.getName() + ": " + grandTotal.getValue());
        }
    }

    private void sendCheckoutRequest(String method, HashMap<String, String> params, String label) {
        // showProgressDialog first closes any earlier dialog, so overlapping requests leave only
        // one dialog on screen.
        showProgressDialog();
        // These keys are written into the caller's map and overwrite any entries with the same
        // names; both callers pass a new map.
        params.put("session_data", globalApp.getSessionData());
        params.put("email", AppUtils.getCustomerEmail(appContext));
        params.put("id_shipping_address", addressId);
        params.put("user_type", "");

        NetworkModel networkModel = new NetworkModel(appContext)
                .setActivity(this)
                .setContext(appContext)
                .setURL(method)
                .setMessage(label)
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        // On failure only the dialog is closed; the review keeps its previous
                        // content and nothing is retried.
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // showCheckout closes the progress dialog itself before it parses the
                        // answer.
                        showCheckout(response);
                    }
                });
        RequestManager.getInstance(appContext).addRequest(networkModel);
    }

    /**
     * appCheckout and appSetShippingMethod answer alike: the address, the products, the shipping
     * methods with the chosen one, and the totals.
     */
    private void showCheckout(String response) {
        hideProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws JSONException when install_module is missing, so such an answer
            // ends in handleException below instead of rendering.
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                AppUtils.showInstallModuleMessage(this, installModule.trim());
                return;
            }
            // An answer without a status counts as success; any other value shows the store's
            // message, or a generic one if that message is blank.
            String status = jsonObject.optString("status", "success");
            if (!status.equalsIgnoreCase("success")) {
                String message = jsonObject.optString("message");
                Toast.makeText(appContext, message.trim().isEmpty() ? AppUtils.getString(appContext,
                        R.string.app_text_msg_went_wrong) : message, Toast.LENGTH_SHORT).show();
                return;
            }

            // optString with a fallback keeps the current id when the answer leaves this key out.
            addressId = jsonObject.optString("id_shipping_address", addressId);
            JSONObject address = jsonObject.optJSONObject("shipping_address");
            if (address != null) {
                // The name fields go on the first line, joined by spaces, and the address fields
                // go on the second line, joined by commas.
                addressText.setText(ShippingAddressActivity.joinFields(address, " ", "firstname", "lastname")
                        + "\n" + ShippingAddressActivity.joinFields(address, ", ", "company", "address_1",
                        "address_2", "city", "state", "postcode", "country", "phone"));
            } else {
                addressText.setText(AppUtils.getString(appContext, R.string.cart_no_address));
            }

            // The old rows are cleared first, because every resume and every shipping change
            // renders the whole answer again.
            productsLayout.removeAllViews();
            JSONArray products = jsonObject.optJSONArray("products");
            if (products != null) {
                LayoutInflater inflater = getLayoutInflater();
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    View row = inflater.inflate(R.layout.list_review_product_row, productsLayout, false);
                    ((TextView) row.findViewById(R.id.textViewProductName))
                            .setText(product.optString("title", product.optString("name")));
                    ((TextView) row.findViewById(R.id.textViewProductQuantity))
                            .setText("x " + product.optString("quantity"));
                    ((TextView) row.findViewById(R.id.textViewProductPrice))
                            .setText(AppUtils.getChargedPrice(product));
                    productsLayout.addView(row);
                }
            }

            // The store's default_shipping wins. When it is blank, the code the adapter last
            // stored in GlobalClass is used, for example after the user taps a method the store
            // did not echo back.
            shippingCode = jsonObject.optString("default_shipping");
            if (shippingCode.trim().isEmpty()) {
                shippingCode = globalApp.getCheckoutSelection();
            }

            Gson gson = new Gson();
            // A missing key is parsed as "[]", which gives an empty array instead of null.
            Shipping_methods[] shippingMethods = gson.fromJson(
                    jsonObject.optString("shipping_methods", "[]"), Shipping_methods[].class);
            ShippingMethodsFragment shippingFragment = new ShippingMethodsFragment();
            Bundle shippingArguments = new Bundle();
            shippingArguments.putString("shippingAvailable", jsonObject.optString("shipping_available"));
            shippingArguments.putString("shippingMessage", jsonObject.optString("shipping_message"));
            shippingArguments.putString("defaultShipping", shippingCode);
            shippingArguments.putSerializable("shippingMethods", shippingMethods);
            shippingFragment.setArguments(shippingArguments);

            // The array is copied into an ArrayList, which is Serializable, so it can go into the
            // Bundle; Arrays.asList alone returns a fixed-size view.
            totals = new ArrayList<Total>(Arrays.asList(
                    gson.fromJson(jsonObject.optString("totals", "[]"), Total[].class)));
            Vouchers[] vouchers = gson.fromJson(jsonObject.optString("vouchers", "[]"), Vouchers[].class);
            // The totals fragment appends its rows, so a new instance replaces the old one.
            CartTotalAmountFragment totalsFragment = new CartTotalAmountFragment();
            Bundle totalsArguments = new Bundle();
            totalsArguments.putString("activityNameForClickEvent",
                    "com.jaldeza.magento2genericapp.ReviewCheckoutActivity");
            totalsArguments.putSerializable("attributesHashMap", totals);
            totalsArguments.putSerializable("discountsHashMap", vouchers);
            totalsFragment.setArguments(totalsArguments);

            // Both fragments are replaced in one transaction. commitAllowingStateLoss lets an
            // answer that arrives after onSaveInstanceState still commit, where commit would
            // throw.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayoutShippingMethods, shippingFragment)
                    .replace(R.id.frameLayoutCheckoutTotals, totalsFragment)
                    .commitAllowingStateLoss();
            // The review only becomes visible after a successful parse; errors and failure
            // statuses leave it as it was.
            reviewLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // A JSONException from a malformed answer or from a missing install_module also ends
            // up here.
            AppUtils.handleException(this, e);
        }
    }

    public void showProgressDialog() {
        // Any earlier dialog is closed first, so repeated calls never stack dialogs.
        hideProgressDialog();
        progressDialog = new MaterialDialog.Builder(this)
                .typeface(PreferenceHelper.getFontPath(appContext).replace("fonts/", ""),
                        PreferenceHelper.getFontPath(appContext).replace("fonts/", ""))
                .title(AppUtils.getString(appContext, R.string.app_text_wait))
                .content(AppUtils.getString(appContext, R.string.app_text_loading))
                .progress(true, 0).build();
        // The dialog is built either way, but it is only shown while the activity is not
        // finishing.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
