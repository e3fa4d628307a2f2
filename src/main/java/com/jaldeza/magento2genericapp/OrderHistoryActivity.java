/*
 * Shows one of two lists, the customer's orders or the saved shipping addresses, switched by two
 * tab buttons that set showAddresses and call loadSection. loadSection shows the matching section
 * and fetches its data, addresses through ShippingAddressActivity.loadAddresses and orders through
 * loadOrders. Both responses go to ShippingAddressActivity.showList together with the response key
 * ("shipping_address" or "order_history"), the list, the recycler view and the empty-state text.
 * onResume calls loadSection every time, so the visible section is fetched again after returning
 * from the address form or the no-internet screen.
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

import org.json.JSONObject;

/**
 * The account screen: the customer's orders, and a Shipping Address section listing the addresses
 * with edit. The extra "orderPlaced"="success" (after a payment) shows the order-placed notice;
 * "activityFragment"="Shipping Address" opens the address section.
 */
public class OrderHistoryActivity extends FragmentActivity {

    /**
     * Compared ignoring case with the activityFragment extra; any other value, or none, opens the
     * orders section.
     */
    static final String addressSection = "Shipping Address";

    Context appContext;
    GlobalClass globalApp;

    ProgressBar progressBar;
    TextView orderPlacedText, noOrdersText, noAddressText;
    Button ordersTabButton, addressesTabButton;
    View ordersSection, addressesSection;
    RecyclerView ordersView, addressesView;

    /**
     * false shows orders; set only from the extras and by the two tab buttons.
     */
    boolean showAddresses = false;
    /**
     * Both start empty; addresses is handed to the address adapter in onCreate and to showList,
     * while OrderAdapter reads orders through this field.
     */
    ArrayList<JSONObject> orders = new ArrayList<JSONObject>();
    ArrayList<JSONObject> addresses = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;

        findViewById(R.id.order_history_top_layout).setBackgroundColor
                (Color.parseColor("#" + PreferenceHelper.getBackgroundColor(appContext)));
        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        AppUtils.setActionBarTitle(actionBar, this,
                AppUtils.getString(appContext, R.string.app_text_account));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        orderPlacedText = (TextView) findViewById(R.id.textViewOrderPlaced);
        noOrdersText = (TextView) findViewById(R.id.textViewNoOrders);
        noAddressText = (TextView) findViewById(R.id.textViewNoAddress);
        ordersTabButton = (Button) findViewById(R.id.buttonOrdersTab);
        addressesTabButton = (Button) findViewById(R.id.buttonAddressesTab);
        ordersSection = findViewById(R.id.linearLayoutOrders);
        addressesSection = findViewById(R.id.linearLayoutAddresses);
        ordersView = (RecyclerView) findViewById(R.id.recyclerViewOrders);
        addressesView = (RecyclerView) findViewById(R.id.recyclerViewAddresses);

        orderPlacedText.setText(AppUtils.getString(appContext, R.string.cart_order_placed));
        noOrdersText.setText(AppUtils.getString(appContext, R.string.cart_no_orders));
        noAddressText.setText(AppUtils.getString(appContext, R.string.cart_no_address));
        ordersTabButton.setText(AppUtils.getString(appContext, R.string.cart_my_orders));
        addressesTabButton.setText(AppUtils.getString(appContext, R.string.cart_shipping_address));
        for (TextView textView : new TextView[]{orderPlacedText, noOrdersText, noAddressText}) {
            AppUtils.applyTextStyle(appContext, textView);
        }
        for (Button button : new Button[]{ordersTabButton, addressesTabButton}) {
            AppUtils.styleButton(button);
            AppUtils.applyThemeColor(appContext, button);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When extras exist, only "success" in any case shows the notice, and a missing
            // orderPlaced hides it.
            orderPlacedText.setVisibility("success".equalsIgnoreCase(bundle.getString("orderPlaced"))
                    ? View.VISIBLE : View.GONE);
            showAddresses = addressSection.equalsIgnoreCase(bundle.getString("activityFragment"));
        }

        ordersView.setLayoutManager(new LinearLayoutManager(this));
        ordersView.setAdapter(new OrderAdapter());
        addressesView.setLayoutManager(new LinearLayoutManager(this));
        addressesView.setAdapter(new ShippingAddressActivity.AddressAdapter(this, addresses,
                new ShippingAddressActivity.AddressAdapter.AddressClickListener() {
                    @Override
                    public void onAddressClick(String addressId) {
                    }

                    @Override
                    public void onEditClick(String addressId) {
                        // The form is asked to edit this id as a shipping address, which overrides
                        // its add-new defaults; the changed list appears because onResume reloads
                        // the section on return.
                        Intent editIntent = new Intent(OrderHistoryActivity.this, AddNewShippingAddress.class);
                        editIntent.putExtra("request_type", "edit_shipping_address");
                        editIntent.putExtra(AppConstants.addressIdKey, addressId);
                        editIntent.putExtra(AppConstants.shippingType, AppConstants.shippingType);
                        editIntent.putExtra("fragmentActivity", "OrderHistoryShippingAddress");
                        startActivity(editIntent);
                    }
                }));

        ordersTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap fetches again, even when that section is already showing.
                showAddresses = false;
                loadSection();
            }
        });
        addressesTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddresses = true;
                loadSection();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen reloads on every resume, which also answers a retry on the no-internet screen.
        globalApp.setRefreshRequired(false);
        loadSection();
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
     * Shows the chosen section and loads its list.
     */
    private void loadSection() {
        // Both sections are switched before the network check, so the chosen tab appears even
        // offline, with whatever rows it held.
        ordersSection.setVisibility(showAddresses ? View.GONE : View.VISIBLE);
        addressesSection.setVisibility(showAddresses ? View.VISIBLE : View.GONE);
        // Offline, no request is made and the progress bar is left as it was.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoInternetMessage(this);
        } else if (showAddresses) {
            ShippingAddressActivity.loadAddresses(this, globalApp, progressBar,
                    new RequestManager.NetworkCallback() {
                        @Override
                        public void onError(VolleyError error) {
                            // The bar is hidden on both outcomes; an error leaves the previous
                            // rows unchanged.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(String response) {
                            progressBar.setVisibility(View.GONE);
                            ShippingAddressActivity.showList(OrderHistoryActivity.this, response,
                                    "shipping_address", addresses, addressesView, noAddressText);
                        }
                    });
        } else {
            loadOrders();
        }
    }

    private void loadOrders() {
        // The bar is shown here and hidden again by either callback.
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_data", globalApp.getSessionData());
        // Orders are requested by the customer e-mail from AppUtils together with the session
        // data; user_type is sent empty.
        params.put("email", AppUtils.getCustomerEmail(appContext));
        params.put("user_type", "");

        NetworkModel networkModel = new NetworkModel(appContext)
                .setActivity(this)
                .setContext(appContext)
                .setURL(AppConstants.apiGetOrders)
                .setMessage("OrderHistoryActivity.java - loadOrders - Get the customer's orders")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String response) {
                        progressBar.setVisibility(View.GONE);
                        // Same path as addresses, with the orders list and its own empty-state
                        // text.
                        ShippingAddressActivity.showList(OrderHistoryActivity.this, response,
                                "order_history", orders, ordersView, noOrdersText);
                    }
                });
        RequestManager.getInstance(appContext).addRequest(networkModel);
    }

    /**
     * Order rows: number, date, status and total.
     */
    class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

        @Override
        public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_order_row, parent, false));
        }

        @Override
        public void onBindViewHolder(OrderHolder holder, int position) {
            JSONObject order = orders.get(position);
            // The label is the localized order word, " #" and order_number, or order_id when
            // order_number is absent; for example, with only order_id 57 it ends in " #57", and
            // with neither it ends in " #".
            holder.numberView.setText(AppUtils.getString(appContext, R.string.cart_order) + " #"
                    + order.optString("order_number", order.optString("order_id")));
            // optString gives "" for a missing key, so an incomplete order shows blank fields
            // instead of failing.
            holder.dateView.setText(order.optString("date_added"));
            holder.statusView.setText(order.optString("status"));
            holder.totalView.setText(order.optString("total"));
        }

        @Override
        public int getItemCount() {
            // The count follows the shared orders list at each call.
            return orders.size();
        }

        class OrderHolder extends RecyclerView.ViewHolder {
            TextView numberView, dateView, statusView, totalView;

            OrderHolder(View itemView) {
                super(itemView);
                numberView = (TextView) itemView.findViewById(R.id.textViewOrderNumber);
                dateView = (TextView) itemView.findViewById(R.id.textViewOrderDate);
                statusView = (TextView) itemView.findViewById(R.id.textViewOrderStatus);
                totalView = (TextView) itemView.findViewById(R.id.textViewOrderTotal);
                // Only the order number gets the app font; the other three views keep the layout's
                // style.
                AppUtils.applyFont(appContext, numberView);
            }
        }
    }
}
