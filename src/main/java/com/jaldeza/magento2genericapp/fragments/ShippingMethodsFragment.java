/*
 * Lists shipping methods as radio rows through RadioCheckoutAdapter, pre-selecting the method
 * whose code matches the default, or shows a message when shipping is not available. The three
 * message and flag arguments are optional and stay empty strings when absent; the methods array is
 * required. After the adapter is set, measureListView fixes the list's height to the sum of its
 * rows so it can sit inside a scrolling parent.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.CheckoutOption;
import com.jaldeza.magento2genericapp.classes.RadioCheckoutAdapter;
import com.jaldeza.magento2genericapp.models.checkout.Shipping_methods;

import java.util.ArrayList;

public class ShippingMethodsFragment extends Fragment {

    Context context;
    private LinearLayout noShippingLayout;
    private TextView noShippingText;
    public ListView listView;
    public String shippingMessage = "";
    public String shippingAvailable = "";
    public String defaultShipping = "";

    Shipping_methods[] shippingMethods;

    /****** Function to set height of ListView items With Scrollable
     * @param listView**************/
    public static boolean measureListView(ListView listView) {
        // Returns false and changes nothing when the list has no adapter; otherwise sets the
        // height and returns true.
        boolean measured = false;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int items = listAdapter.getCount();
            int totalHeight = 0;
            for (int i = 0; i < items; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) asks each row for its natural size with no width or height limit.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            // Dividers only sit between items
            int dividers = listView.getDividerHeight() * Math.max(items - 1, 0);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // E.g. three 48px rows with a 2px divider give 144 + 4 = 148px; no rows give 0.
            params.height = dividers + totalHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
            measured = true;
        }
        return measured;

    }

    // This event fires 1st, before creation of fragment or any views
    // The onAttach method is called when the Fragment instance is associated with an Activity.
    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_checkout_radio_button,
                container, false);
        listView = (ListView) view.findViewById(R.id.listView);

        this.noShippingText = (TextView) view.findViewById(R.id.textBoxNoShippingMessage);
        this.noShippingLayout = (LinearLayout) view.findViewById(R.id.linearLayoutNoShippingMessage);
        this.noShippingText.setText(
                AppUtils.getString(context, R.string.app_text_no_shipping_method_available)
        );


        CheckoutOption option = null;

        ArrayList<CheckoutOption> CheckoutOption_list = new ArrayList<CheckoutOption>();


        if (getArguments().containsKey("shippingMessage")){
            shippingMessage = getArguments().getString("shippingMessage");
        }

        if (getArguments().containsKey("shippingAvailable")){
            shippingAvailable = getArguments().getString("shippingAvailable");
        }

        if (getArguments().containsKey("defaultShipping")){
            defaultShipping = getArguments().getString("defaultShipping");
        }

        shippingMethods = (Shipping_methods[]) getArguments().getSerializable("shippingMethods");

        // Rows are built only when shippingAvailable is "1" and at least one method exists.
        if (
                (shippingAvailable.equalsIgnoreCase("1")) &&
                        (shippingMethods.length > 0)
                ) {
            for (Shipping_methods method : shippingMethods) {
                option = new CheckoutOption();
                option.setName(method.getName());
                option.setCode(method.getCode());
                option.setPrice(method.getPrice());
                option.setDelayText(method.getDelay_text());
                // The method code is trimmed and compared case-insensitively with defaultShipping,
                // e.g. code " flat " matches default "FLAT".
                if (method.getCode().trim().equalsIgnoreCase(defaultShipping)) {
                    option.setSelected(true);
                } else {
                    option.setSelected(false);
                }
                CheckoutOption_list.add(option);
            }
            noShippingLayout.setVisibility(View.GONE);
        } else {
            // Available but with no methods shows the message in the in-stock color; otherwise it
            // uses the out-of-stock color.
            noShippingText.setText(shippingMessage);
            noShippingLayout.setVisibility(View.VISIBLE);
            if (shippingAvailable.equalsIgnoreCase("1")) {
                noShippingText.setTextColor(ContextCompat.getColor(context, R.color.in_stock_color));
            } else {
                noShippingText.setTextColor(ContextCompat.getColor(context, R.color.out_of_stock_color));
            }
        }

        // The adapter is set even when no rows were built, so the list is then empty and measured
        // to zero height.
        RadioCheckoutAdapter adapter = new RadioCheckoutAdapter(
                context,
                R.layout.list_checkout_radiobutton_row,
                CheckoutOption_list
        );
        listView.setAdapter(adapter);
        measureListView(listView);

        return view;
    }
}
