/*
 * Shows the cart and sends every change to it: quantity steps, removals and vouchers. onResume
 * calls refreshCart, and showCart turns the answer into cart lines for the CartLineAdapter, the
 * badge count and a totals fragment. Row buttons and the voucher button build form parameters and
 * go out through sendCartChange. handleCartChange receives the answer and on success calls
 * refreshCart again. The lines are never edited locally; they change only when showCart reloads
 * them. Every request passes through sendRequest, and one shared MaterialDialog shows while a
 * request is out. The checkout button sets the checkout flag, which the address screen reads,
 * before opening the address screen or the login screen.
 */
package com.jaldeza.magento2genericapp;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.models.cart.Total;
import com.jaldeza.magento2genericapp.models.cart.Vouchers;
import com.jaldeza.magento2genericapp.network.RequestManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shopping bag. It lists the cart lines with a quantity stepper and a remove button, shows the
 * vouchers and totals through a fresh CartTotalAmountFragment on every load, applies a voucher and
 * starts the checkout. The cart is reloaded on every resume.
 */
public class ShoppingBagActivity extends FragmentActivity {

    Context appContext;
    GlobalClass globalApp;
    /**
     * The single loading dialog. showProgressDialog replaces it and hideProgressDialog dismisses
     * it, so at most one is open.
     */
    MaterialDialog progressDialog;

    View cartLayout;
    TextView emptyCartText;
    RecyclerView productsView;
    EditText voucherField;
    Button applyVoucherButton, checkoutButton;

    /**
     * Backing data of CartLineAdapter, which reads this field directly. showCart clears and
     * refills it in place.
     */
    ArrayList<JSONObject> cartLines = new ArrayList<JSONObject>();
    CartLineAdapter cartLineAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_bag);
        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;

        findViewById(R.id.shopping_bag_top_layout).setBackgroundColor
                (Color.parseColor("#" + PreferenceHelper.getBackgroundColor(appContext)));
        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        AppUtils.setActionBarTitle(actionBar, this,
                AppUtils.getString(appContext, R.string.app_text_cart));

        cartLayout = findViewById(R.id.scrollViewCart);
        emptyCartText = (TextView) findViewById(R.id.textViewEmptyCart);
        productsView = (RecyclerView) findViewById(R.id.recyclerViewCartProducts);
        voucherField = (EditText) findViewById(R.id.editTextVoucher);
        applyVoucherButton = (Button) findViewById(R.id.buttonApplyVoucher);
        checkoutButton = (Button) findViewById(R.id.buttonCheckout);

        emptyCartText.setText(AppUtils.getString(appContext, R.string.cart_empty));
        voucherField.setHint(AppUtils.getString(appContext, R.string.cart_voucher_hint));
        applyVoucherButton.setText(AppUtils.getString(appContext, R.string.app_text_apply));
        checkoutButton.setText(AppUtils.getString(appContext, R.string.cart_checkout));
        AppUtils.applyTextStyle(appContext, emptyCartText);
        // Both buttons get the same button style and theme colour.
        for (Button button : new Button[]{applyVoucherButton, checkoutButton}) {
            AppUtils.styleButton(button);
            AppUtils.applyThemeColor(appContext, button);
        }

        cartLineAdapter = new CartLineAdapter();
        productsView.setLayoutManager(new LinearLayoutManager(this));
        productsView.setNestedScrollingEnabled(false);
        productsView.setAdapter(cartLineAdapter);

        applyVoucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is trimmed first; a blank field only shows the required error and sends
                // nothing.
                String code = voucherField.getText().toString().trim();
                if (code.isEmpty()) {
                    voucherField.setError(AppUtils.getString(appContext, R.string.app_text_required));
                } else {
                    // Clears an error left by an earlier empty attempt.
                    voucherField.setError(null);
                    applyVoucher(code);
                }
            }
        });

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCheckout();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen reloads on every resume, which also answers a retry on the no-internet screen.
        globalApp.setRefreshRequired(false);
        refreshCart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause so the dialog does not stay open while the activity is in the
        // background.
        hideProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the cart again and rebuilds the lines, the totals and the empty state. Also called
     * by CartTotalAmountFragment after it removed a voucher.
     */
    public void refreshCart() {
        // Without a network nothing is sent and no dialog is shown.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoInternetMessage(this);
            return;
        }
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_data", globalApp.getSessionData());
        params.put("email", AppUtils.getCustomerEmail(appContext));
        params.put("user_type", "");

        sendRequest(AppConstants.apiCartDetails, params,
                "ShoppingBagActivity.java - refreshCart - Get the cart details",
                new RequestManager.NetworkCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        // On an error only the dialog closes; the lines and totals from the last
                        // load stay.
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(String response) {
                        showCart(response);
                    }
                });
    }

    private void showCart(String response) {
        // The dialog is hidden first, so every path below ends with it closed, including the early
        // returns and the catch.
        hideProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing "install_module" throws here and reaches handleException. A non-empty
            // value shows the module message and keeps the old screen.
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                AppUtils.showInstallModuleMessage(this, installModule.trim());
                return;
            }

            // A session id in the answer is kept both in memory and in preferences.
            if (jsonObject.has("SID")) {
                String sessionId = jsonObject.getString("SID");
                globalApp.setSessionId(sessionId);
                PreferenceHelper.saveSessionId(appContext, sessionId);
            }
            // optInt gives 0 when "total_cart_items" is missing, so the badge count then becomes
            // 0.
            AppUtils.setCartCount(appContext, jsonObject.optInt("total_cart_items"));

            // Cleared before refilling so each load replaces the lines. A missing or non-array
            // "products" leaves the cart empty.
            cartLines.clear();
            JSONArray products = jsonObject.optJSONArray("products");
            if (products != null) {
                for (int i = 0; i < products.length(); i++) {
                    cartLines.add(products.getJSONObject(i));
                }
            }
            cartLineAdapter.notifyDataSetChanged();

            // An empty cart hides the cart layout and the checkout button. It returns before any
            // totals fragment is built, so an earlier totals fragment is left in place.
            if (cartLines.isEmpty()) {
                emptyCartText.setVisibility(View.VISIBLE);
                cartLayout.setVisibility(View.GONE);
                checkoutButton.setVisibility(View.GONE);
                return;
            }
            emptyCartText.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            checkoutButton.setVisibility(View.VISIBLE);

            Gson gson = new Gson();
            // optString falls back to "[]" when the key is missing, which Gson reads as an empty
            // array. Arrays that are present are read from their JSON text.
            Total[] totals = gson.fromJson(jsonObject.optString("totals", "[]"), Total[].class);
            Vouchers[] vouchers = gson.fromJson(jsonObject.optString("vouchers", "[]"), Vouchers[].class);

            // The fragment appends its rows, so a new instance replaces the old one every time.
            CartTotalAmountFragment totalsFragment = new CartTotalAmountFragment();
            Bundle arguments = new Bundle();
            arguments.putString("activityNameForClickEvent",
                    "com.jaldeza.magento2genericapp.ShoppingBagActivity");
            // The totals are copied into an ArrayList, a Serializable type as putSerializable
            // requires. The voucher array is passed as is, since Java arrays are Serializable.
            arguments.putSerializable("attributesHashMap", new ArrayList<Total>(Arrays.asList(totals)));
            arguments.putSerializable("discountsHashMap", vouchers);
            totalsFragment.setArguments(arguments);
            // The answer can arrive after the activity has saved its state. There commit would
            // throw IllegalStateException, while commitAllowingStateLoss goes ahead.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayoutCartTotals, totalsFragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }

    /**
     * Sends a new quantity for a cart line; a quantity below one removes the line.
     */
    private void updateQuantity(JSONObject line, int quantity) {
        // Example: a line at quantity 1 whose minus is tapped arrives here as 0 and is removed;
        // plus from 3 sends 4.
        if (quantity < 1) {
            removeProduct(line);
            return;
        }
        HashMap<String, String> params = cartLineParams(line, String.valueOf(quantity), "update_product");
        // Only the quantity update carries this empty shipping list.
        params.put("pp_shippings", "[]");
        sendCartChange(AppConstants.apiUpdateCartQuantity, params,
                "ShoppingBagActivity.java - updateQuantity - Update quantity of the product");
    }

    private void removeProduct(JSONObject line) {
        // A removal sends quantity "1" and request type "remove_product" for the line.
        sendCartChange(AppConstants.apiRemoveProduct, cartLineParams(line, "1", "remove_product"),
                "ShoppingBagActivity.java - removeProduct - Remove products from Cart");
    }

    private void applyVoucher(String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        // No product goes with a voucher, only an empty cart_products wrapper.
        params.put("cart_products", "{\"cart_products\":[]}");
        params.put("session_data", globalApp.getSessionData());
        params.put("voucher", code);
        params.put("user_type", "");
        params.put("request_type", "apply_voucher");
        sendCartChange(AppConstants.apiApplyVoucher, params,
                "ShoppingBagActivity.java - applyVoucher - Apply a voucher to the cart");
    }

    /**
     * The line is sent in the form the home screen uses: {"cart_products":[{...}]} as one field.
     */
    private HashMap<String, String> cartLineParams(JSONObject line, String quantity, String requestType) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            JSONObject product = new JSONObject();
            // The product id comes from "id", or from "product_id" when "id" is absent. The
            // attribute id falls back to "0".
            product.put("product_id", line.optString("id", line.optString("product_id")));
            product.put("quantity", quantity);
            product.put("id_product_attribute", line.optString("id_product_attribute", "0"));
            product.put("id_customization_field", "");
            JSONObject cartProducts = new JSONObject();
            // This gives one field whose text is, for example,
            // {"cart_products":[{"product_id":"12","quantity":"2","id_product_attribute":"0","id_customization_field":""}]}.
            cartProducts.put("cart_products", new JSONArray().put(product));
            params.put("cart_products", cartProducts.toString());
        } catch (Exception e) {
            // If building the JSON throws, cart_products is left out and the remaining fields are
            // still sent.
            AppUtils.handleException(this, e);
        }
        params.put("session_data", globalApp.getSessionData());
        params.put("voucher", "");
        params.put("user_type", "");
        params.put("request_type", requestType);
        return params;
    }

    private void sendCartChange(String method, HashMap<String, String> params, String label) {
        // The dialog opens before the request and is closed by whichever callback runs.
        showProgressDialog();
        sendRequest(method, params, label, new RequestManager.NetworkCallback() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(String response) {
                // handleCartChange closes the dialog itself before reading the answer.
                handleCartChange(response);
            }
        });
    }

    /**
     * The answer to a quantity change, a removal or a voucher: on success the badge count is
     * stored and the cart is loaded again.
     */
    private void handleCartChange(String response) {
        hideProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                AppUtils.showInstallModuleMessage(this, installModule.trim());
                return;
            }
            // getString throws when "status" is missing, which reaches handleException. The match
            // is case-insensitive, so "SUCCESS" also counts.
            String status = jsonObject.getString("status");
            String message = jsonObject.optString("message");
            if (status.equalsIgnoreCase("success")) {
                // A "cart" object in the answer updates the badge at once; without it, the next
                // refreshCart sets the count.
                if (jsonObject.has("cart")) {
                    AppUtils.setCartCount(appContext,
                            jsonObject.getJSONObject("cart").getInt("total_cart_items"));
                }
                // The voucher field is emptied after every successful change, not only after a
                // voucher.
                voucherField.setText("");
                // The success message appears while the reload is already under way.
                refreshCart();
                if (!message.trim().isEmpty()) {
                    showSuccessMessage(message);
                }
            } else if (status.equalsIgnoreCase("failure")) {
                // A failure leaves the cart as it is and shows a message only when the answer gave
                // one.
                if (!message.trim().isEmpty()) {
                    showFailureMessage(message);
                }
            } else {
                // Any other status gives only the generic error toast.
                Toast.makeText(appContext, AppUtils.getString(appContext,
                        R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }

    /**
     * A customer or a guest with an e-mail goes on to the addresses; anyone else logs in first,
     * and the login screen opens the addresses afterwards.
     */
    private void startCheckout() {
        // The flag is stored both in memory and in preferences before leaving. The address screen
        // checks it to send a tapped address on to the review.
        globalApp.setCheckoutInProgress(true);
        PreferenceHelper.setCheckoutInProgress(appContext, true);
        if (globalApp.isLoggedIn() || globalApp.isGuestCheckout()) {
            Intent addressIntent = new Intent(this, ShippingAddressActivity.class);
            addressIntent.putExtra(AppConstants.shippingType, "shipping");
            startActivity(addressIntent);
        } else {
            Intent loginIntent = new Intent(this, LoginSignupActivity.class);
            // The class name is passed as text for the login screen to open after success.
            loginIntent.putExtra(AppConstants.loginSuccessActivityKey,
                    "com.jaldeza.magento2genericapp.ShippingAddressActivity");
            startActivity(loginIntent);
        }
    }

    private void sendRequest(String method, HashMap<String, String> params, String label,
                             RequestManager.NetworkCallback callback) {
        // Each request gets the application context, this activity, the label as its message and
        // no header parameters.
        NetworkModel networkModel = new NetworkModel(appContext)
                .setActivity(this)
                .setContext(appContext)
                .setURL(method)
                .setMessage(label)
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(callback);
        RequestManager.getInstance(appContext).addRequest(networkModel);
    }

    public void showProgressDialog() {
        // Any dialog still open is dismissed first, so repeated calls never stack dialogs.
        hideProgressDialog();
        // The font path with its "fonts/" prefix removed is given as both typefaces of the dialog.
        progressDialog = new MaterialDialog.Builder(this)
                .typeface(PreferenceHelper.getFontPath(appContext).replace("fonts/", ""),
                        PreferenceHelper.getFontPath(appContext).replace("fonts/", ""))
                .title(AppUtils.getString(appContext, R.string.app_text_wait))
                .content(AppUtils.getString(appContext, R.string.app_text_loading))
                .progress(true, 0).build();
        // The dialog is built but not shown while the activity is finishing.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // Does nothing when no dialog has been built yet or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showSuccessMessage(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    public void showFailureMessage(String message) {
        // Failure messages go through the shared helper, with both this activity and the
        // application context.
        AppUtils.showFailureMessage(this, appContext, message);
    }

    /**
     * One row per cart line: image, name, unit price, quantity stepper and remove.
     */
    class CartLineAdapter extends RecyclerView.Adapter<CartLineAdapter.LineHolder> {

        @Override
        public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LineHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_cart_product_row, parent, false));
        }

        @Override
        public void onBindViewHolder(LineHolder holder, int position) {
            // The line and its quantity are captured per bind. The buttons work from this bound
            // quantity, and the row shows the new value only after the cart reloads.
            final JSONObject line = cartLines.get(position);
            // A quantity that is not an integer, such as "" or "2.5", is read as 1.
            final int quantity = parseQuantity(line.optString("quantity", "1"));

            // "title" is preferred, and "name" is used when it is missing.
            holder.nameView.setText(line.optString("title", line.optString("name")));
            holder.priceView.setText(AppUtils.getChargedPrice(line));
            holder.quantityView.setText(String.valueOf(quantity));
            String image = line.optString("images");
            // Lines without an image get the placeholder directly, so a recycled row does not keep
            // another product's picture.
            if (!image.trim().isEmpty()) {
                Picasso.with(ShoppingBagActivity.this).load(image)
                        .placeholder(R.drawable.placeholder).into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.placeholder);
            }

            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateQuantity(line, quantity - 1);
                }
            });
            holder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateQuantity(line, quantity + 1);
                }
            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeProduct(line);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cartLines.size();
        }

        /**
         * "3" and " 3 " both give 3 after the trim; anything that fails to parse gives 1.
         */
        private int parseQuantity(String quantity) {
            try {
                return Integer.parseInt(quantity.trim());
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        class LineHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView nameView, priceView, quantityView;
            Button minusButton, plusButton, removeButton;

            LineHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageViewProduct);
                nameView = (TextView) itemView.findViewById(R.id.textViewProductName);
                priceView = (TextView) itemView.findViewById(R.id.textViewProductPrice);
                quantityView = (TextView) itemView.findViewById(R.id.textViewQuantity);
                minusButton = (Button) itemView.findViewById(R.id.buttonMinus);
                plusButton = (Button) itemView.findViewById(R.id.buttonPlus);
                removeButton = (Button) itemView.findViewById(R.id.buttonRemove);
                // The remove label and the fonts are set once per holder.
                removeButton.setText(AppUtils.getString(appContext, R.string.cart_remove));
                AppUtils.applyFont(appContext, nameView);
                AppUtils.applyFont(appContext, priceView);
            }
        }
    }
}
