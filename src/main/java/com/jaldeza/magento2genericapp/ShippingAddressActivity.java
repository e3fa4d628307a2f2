/*
 * Lists the customer's saved addresses of one type, lets each be edited and lets a new one be
 * added. onCreate picks the type from the extras, styles the screen and binds an AddressAdapter to
 * the addresses list. onResume requests the list through loadAddresses and fills it through
 * showList, which changes that shared list in place and notifies the adapter. Row taps come back
 * through the AddressClickListener. The edit button and the add button open the address form with
 * a request type built from the type word. A row tap goes on to the order review only while the
 * global checkout flag is set. loadAddresses, showList and joinFields are static and take every
 * view they touch as arguments.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer's addresses, of the type given by the "shipping" or "billing" extra (shipping when
 * neither is given). Each row can be edited; "add" opens an empty form. During a checkout a tapped
 * address goes on to the order review.
 */
public class ShippingAddressActivity extends FragmentActivity {

    Context appContext;
    GlobalClass globalApp;

    ProgressBar progressBar;
    TextView noAddressText;
    RecyclerView addressesView;
    Button addAddressButton;

    /**
     * Default type. Only the words "shipping" and "billing" are used to build the title and the
     * request types.
     */
    String addressType = "shipping";
    /**
     * Shared with the adapter by reference, so what showList clears and refills here is exactly
     * what the rows show.
     */
    ArrayList<JSONObject> addresses = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address);
        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;

        Bundle bundle = getIntent().getExtras();
        // Billing is chosen only when the shipping key is absent and the billing key is present.
        // No extras, or both keys, keep shipping.
        if (bundle != null && !bundle.containsKey(AppConstants.shippingType)
                && bundle.containsKey(AppConstants.billingType)) {
            addressType = "billing";
        }

        findViewById(R.id.shipping_address_top_layout).setBackgroundColor
                (Color.parseColor("#" + PreferenceHelper.getBackgroundColor(appContext)));
        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        AppUtils.setActionBarTitle(actionBar, this, AppUtils.getString(appContext,
                addressType.equals("billing") ? R.string.cart_billing_address : R.string.cart_shipping_address));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        noAddressText = (TextView) findViewById(R.id.textViewNoAddress);
        addressesView = (RecyclerView) findViewById(R.id.recyclerViewAddresses);
        addAddressButton = (Button) findViewById(R.id.buttonAddAddress);

        noAddressText.setText(AppUtils.getString(appContext, R.string.cart_no_address));
        AppUtils.applyTextStyle(appContext, noAddressText);
        addAddressButton.setText(AppUtils.getString(appContext, R.string.cart_add_address));
        AppUtils.styleButton(addAddressButton);
        AppUtils.applyThemeColor(appContext, addAddressButton);

        // A RecyclerView lays out no rows until a layout manager is set.
        addressesView.setLayoutManager(new LinearLayoutManager(this));
        addressesView.setAdapter(new AddressAdapter(this, addresses, new AddressAdapter.AddressClickListener() {
            @Override
            public void onAddressClick(String addressId) {
                // The review opens only during a checkout, with the tapped id under the shipping
                // address key for either type. Outside a checkout a row tap does nothing.
                if (globalApp.isCheckoutInProgress()) {
                    Intent reviewIntent = new Intent(ShippingAddressActivity.this, ReviewCheckoutActivity.class);
                    reviewIntent.putExtra(AppConstants.shippingAddressIdKey, addressId);
                    startActivity(reviewIntent);
                }
            }

            @Override
            public void onEditClick(String addressId) {
                Intent editIntent = new Intent(ShippingAddressActivity.this, AddNewShippingAddress.class);
                // For billing this gives "edit_billing_address"; for shipping it gives
                // "edit_shipping_address".
                editIntent.putExtra("request_type", "edit_" + addressType + "_address");
                editIntent.putExtra(AppConstants.addressIdKey, addressId);
                // The type word is sent as both the extra's key and its value.
                editIntent.putExtra(addressType, addressType);
                startActivity(editIntent);
            }
        }));

        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addIntent = new Intent(ShippingAddressActivity.this, AddNewShippingAddress.class);
                // Same scheme without an id: "add_shipping_address" or "add_billing_address".
                addIntent.putExtra("request_type", "add_" + addressType + "_address");
                addIntent.putExtra(addressType, addressType);
                startActivity(addIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen reloads on every resume, which also answers a retry on the no-internet screen.
        globalApp.setRefreshRequired(false);
        // Without a network only the message is shown and the list keeps its previous rows.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoInternetMessage(this);
        } else {
            loadAddresses(this, globalApp, progressBar, new RequestManager.NetworkCallback() {
                @Override
                public void onError(VolleyError error) {
                    // An error only hides the progress bar; the rows from the last load stay.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(String response) {
                    progressBar.setVisibility(View.GONE);
                    // The answer's list is read under "shipping_address" whatever type was chosen.
                    showList(ShippingAddressActivity.this, response, "shipping_address", addresses,
                            addressesView, noAddressText);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home acts like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the customer's addresses (appGetCustomerAddress); the order history's address
     * section uses the same request.
     */
    static void loadAddresses(FragmentActivity activity, GlobalClass globalApp, ProgressBar progressBar,
                              RequestManager.NetworkCallback callback) {
        // The progress bar is shown here but hidden only by the caller's callback, so every
        // callback must hide it in both onSuccess and onError.
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_data", globalApp.getSessionData());
        // The customer's e-mail goes along with the session data.
        params.put("email", AppUtils.getCustomerEmail(globalApp));
        params.put("user_type", "");

        // Built with the application as context and the activity set separately. The caller's
        // callback receives the raw answer text.
        NetworkModel networkModel = new NetworkModel(globalApp)
                .setActivity(activity)
                .setContext(globalApp)
                .setURL(AppConstants.apiGetCustomerAddress)
                .setMessage("ShippingAddressActivity.java - loadAddresses - Get the customer's addresses")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(callback);
        RequestManager.getInstance(globalApp).addRequest(networkModel);
    }

    /**
     * Fills the list from the answer's array under the key (addresses, orders), or shows the
     * empty text.
     */
    static void showList(FragmentActivity activity, String response, String key, ArrayList<JSONObject> items,
                         RecyclerView listView, TextView emptyText) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when "install_module" is missing, and the exception goes to
            // handleException. A non-empty value shows the module message and returns before the
            // list is touched, so the old rows remain.
            String installModule = jsonObject.getString("install_module");
            if (!installModule.trim().isEmpty()) {
                AppUtils.showInstallModuleMessage(activity, installModule.trim());
                return;
            }
            // The list is cleared first so a reload replaces the rows. optJSONArray gives null for
            // a missing or non-array key, which leaves the list empty and shows the empty text.
            items.clear();
            JSONArray array = jsonObject.optJSONArray(key);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getJSONObject(i));
                }
            }
            // The list's adapter must be the one built over items, or this notify will not show
            // the new content.
            listView.getAdapter().notifyDataSetChanged();
            emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            AppUtils.handleException(activity, e);
        }
    }

    /**
     * Joins the non-empty parts of an address into one line each for the name and the address.
     */
    static String joinFields(JSONObject address, String separator, String... keys) {
        // Example: firstname "A" and lastname "" with separator " " give "A". Company "",
        // address_1 "1 Road" and city "Town" with ", " give "1 Road, Town".
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            // optString returns "" for a missing key, so missing fields are skipped just like
            // empty ones.
            String value = address.optString(key).trim();
            if (!value.isEmpty()) {
                // The separator goes only between two kept values, never first or last.
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(value);
            }
        }
        return text.toString();
    }

    /**
     * Address rows: name, the address on one line, and an edit button.
     */
    static class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {

        interface AddressClickListener {
            void onAddressClick(String addressId);

            void onEditClick(String addressId);
        }

        /**
         * Context the holders use for the edit label and fonts. It must be set before any holder
         * is created, which the constructor ensures.
         */
        Context context;
        /**
         * The activity's own list, read on every bind and every count.
         */
        ArrayList<JSONObject> addresses;
        AddressClickListener listener;

        AddressAdapter(Context context, ArrayList<JSONObject> addresses, AddressClickListener listener) {
            this.context = context;
            this.addresses = addresses;
            this.listener = listener;
        }

        @Override
        public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_address_row, parent, false));
        }

        @Override
        public void onBindViewHolder(AddressHolder holder, int position) {
            JSONObject address = addresses.get(position);
            // An address without this key gets "" as its id, which is still passed to the
            // listener.
            final String addressId = address.optString("id_shipping_address");
            holder.nameView.setText(joinFields(address, " ", "firstname", "lastname"));
            holder.addressView.setText(joinFields(address, ", ", "company", "address_1", "address_2",
                    "city", "state", "postcode", "country", "phone"));
            // Listeners are set on every bind because holders are recycled. Each listener captures
            // the id of the address now shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAddressClick(addressId);
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEditClick(addressId);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The size is read live from the shared list, so it matches after showList refills it.
            return addresses.size();
        }

        class AddressHolder extends RecyclerView.ViewHolder {
            TextView nameView, addressView;
            Button editButton;

            AddressHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.textViewAddressName);
                addressView = (TextView) itemView.findViewById(R.id.textViewAddress);
                editButton = (Button) itemView.findViewById(R.id.buttonEditAddress);
                // The label and fonts are set once per holder, not per bind, because they do not
                // depend on the address.
                editButton.setText(AppUtils.getString(context, R.string.cart_edit));
                AppUtils.applyFont(context, nameView);
                AppUtils.applyFont(context, addressView);
            }
        }
    }
}
