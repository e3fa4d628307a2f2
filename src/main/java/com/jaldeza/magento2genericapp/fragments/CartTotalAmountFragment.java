/*
 * Renders the cart's voucher rows and total rows into one vertical layout, using data passed in
 * the fragment arguments. onAttach stores the host activity and the application-wide GlobalClass.
 * onCreateView reads the arguments, finds the rows container and calls addTotals, which draws
 * every voucher row before the total rows. On the shopping bag screen each voucher row gets a
 * remove icon; tapping it sends the voucher code with the session data, and the reply goes through
 * handleCartResponse, which updates the cart badge count and asks the ShoppingBagActivity to
 * refresh. On the review checkout screen, the host's refreshTotals is called once the rows are
 * drawn.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.ReviewCheckoutActivity;
import com.jaldeza.magento2genericapp.ShoppingBagActivity;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.models.cart.Total;
import com.jaldeza.magento2genericapp.models.cart.Vouchers;
import com.jaldeza.magento2genericapp.network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartTotalAmountFragment extends Fragment {

    /**
     * Host set in onAttach; it is the Context for every view and toast built here.
     */
    private FragmentActivity activity;
    /**
     * Fully qualified class name of the host, compared case-insensitively: it decides whether
     * remove icons are drawn and whether refreshTotals is called.
     */
    String activityName = "";
    LinearLayout itemsLayout;
    /**
     * Replaced in onCreateView by the list stored under the "attributesHashMap" argument.
     */
    public ArrayList<Total> totals = new ArrayList<Total>();
    /**
     * Read from the "discountsHashMap" argument; addVouchers reads its length, so it must be
     * non-null when addTotals runs.
     */
    Vouchers[] vouchers;

    /**
     * Application context cast to GlobalClass, used here only to supply session data for the
     * remove request.
     */
    private GlobalClass globalClass;

    /**
     * Casts the host to ShoppingBagActivity, which holds because the remove icon is only drawn
     * when the host is that activity. The progress dialog shown first is closed later by onError
     * or by handleCartResponse.
     */
    private void removeVoucher(String voucherCode) {
        ((ShoppingBagActivity) getActivity()).showProgressDialog();
        JSONObject jSonCartData = new JSONObject();
        JSONArray productsArray = new JSONArray();
        JSONObject productDictionary = new JSONObject();
        try {
            // The cart products are sent as an empty JSON array inside a JSON string, e.g.
            // {"cart_products":[]}, so the request carries only the voucher code and the session.
            jSonCartData.put("cart_products", productsArray);
            String cartAsString = jSonCartData.toString();
            HashMap<String, String> params = new HashMap<>();
            params.put("cart_products", cartAsString);
            params.put("session_data", globalClass.getSessionData());
            params.put("voucher", voucherCode);
            // user_type is sent empty and request_type is fixed, so this request differs from
            // others only in those fields and the URL.
            params.put("user_type", "");
            params.put("request_type", "remove_voucher");
            NetworkModel model = new NetworkModel(activity);
            model
                    .setURL(AppConstants.apiRemoveVoucher)
                    .setActivity(getActivity())
                    .setHeaderParams(null)
                    .setParams(params)
                    .setMessage("FragmentCartTotalAmount.java - removeVoucherFromTotal - Remove voucher cost from total")
                    .setVolleyCallback(new RequestManager.NetworkCallback() {
                        @Override
                        public void onError(VolleyError error) {
                            // A fragment already gone from its screen has nothing to update.
                            if (getActivity() != null) {
                                ((ShoppingBagActivity) getActivity()).hideProgressDialog();
                            }
                        }

                        @Override
                        public void onSuccess(String result) {
                            handleCartResponse(result);
                        }
                    })
            ;
            // Queued on the RequestManager singleton built from the application context; the
            // callbacks above run later, possibly after the fragment has left the screen.
            RequestManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(model);

        } catch (Exception ex) {
            // An exception while building or queueing the request ends up as a long toast with the
            // exception text.
            Toast.makeText(activity, AppUtils.getString(activity, R.string.app_text_text_exception) + " " + ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Adds one horizontal row per voucher to itemsLayout: a right-aligned group with the name
     * (and, on the shopping bag, a remove icon) on the left, and the value on the right. An empty
     * array adds nothing.
     */
    private void addVouchers(Vouchers[] vouchers) {
        float density = getResources().getDisplayMetrics().density;
        // Converts 5dp to whole pixels with rounding: density 2.0 gives 10.5, cut to 10; density
        // 1.5 gives 8.0, so 8.
        int padding = (int) (5 * density + 0.5f);
        int margin = (int) (density * 5 + 0.5f);

        if (vouchers.length > 0 ) {
            for (final Vouchers voucher : vouchers) {
                LinearLayout orderItemLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemLayoutParams.weight = 3;
                orderItemLayout.setOrientation(LinearLayout.HORIZONTAL);
                orderItemLayout.setLayoutParams(itemLayoutParams);

                // Zero widths with weights 2 and 1 split the row 2:1, e.g. a 300px row gives 200px
                // to the name group and 100px to the value.
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewParams.weight = 2;
                LinearLayout.LayoutParams textViewParamsPrice = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewParamsPrice.weight = 1;

                LinearLayout linearValueLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams linearValueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewParams.gravity = Gravity.RIGHT;
                // This top margin is in raw pixels and is not scaled by density.
                textViewParams.setMargins(0,5, 0, 0);
                linearValueLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearValueLayout.setLayoutParams(textViewParams);
                linearValueLayout.setGravity(Gravity.RIGHT);

                // Textview for voucher name
                TextView textview = new TextView(activity);
                textview.setGravity(Gravity.RIGHT);
                textview.setPadding(padding, padding, padding, padding);
                textview.setText(voucher.getName());
                textview.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));
                AppUtils.applyFont(activity, textview);
                linearValueLayout.addView(textview);

                // Matching a hard-coded class name string means moving or renaming
                // ShoppingBagActivity would hide the remove icons.
                if (
                        (activityName != null) &&
                                (activityName.equalsIgnoreCase("com.jaldeza.magento2genericapp.ShoppingBagActivity"))
                        ) {
                    ImageView crossImage = new ImageView((activity));
                    crossImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Raw pixel padding, unlike the density-scaled padding on the text views.
                    crossImage.setPadding(0, 20, 10, 0);
                    crossImage.setClickable(false);
                    crossImage.setBackgroundResource(R.drawable.ic_close_circle_outline_color_24dp);
                    crossImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each listener captures its own final loop voucher, so a tap removes
                            // that row's voucher by its id.
                            removeVoucher(voucher.getId());
                        }
                    });
                    linearValueLayout.addView(crossImage);
                }

                // Textview for voucher value
                TextView priceTextView = new TextView(activity);
                priceTextView.setGravity(Gravity.RIGHT);
                priceTextView.setPadding(padding, padding, padding, padding);
                priceTextView.setLayoutParams(textViewParamsPrice);
                priceTextView.setText(voucher.getValue());
                AppUtils.applyFont(activity, priceTextView);

                orderItemLayout.addView(linearValueLayout);
                orderItemLayout.addView(priceTextView);
                // Rows are appended and the layout is never cleared, so drawing a second time
                // would duplicate every row.
                itemsLayout.addView(orderItemLayout);
            }
        }

    }

    /**
     * While the fragment is on its screen, the progress dialog is hidden first so every path below,
     * including a parse failure, closes it.
     */
    private void handleCartResponse(String result) {
        // The reply can arrive after the fragment is detached; with no host there is no dialog to
        // close and nothing to refresh.
        if (getActivity() == null) {
            return;
        }
        ((ShoppingBagActivity) getActivity()).hideProgressDialog();
        try {
            JSONObject jSonCart = new JSONObject(result);
            // getString throws when a key is missing, which lands in the catch below; a non-empty
            // install_module wins and status and message are not read.
            String strInstallModule = jSonCart.getString("install_module");
            if (! strInstallModule.toString().trim().isEmpty()) {
                AppUtils.installModule(getActivity(), strInstallModule.toString().trim());
            } else {
                String strStatus = jSonCart.getString("status");
                String strMessage = jSonCart.getString("message");
                // Status is matched case-insensitively; any value other than success or failure
                // shows a generic toast.
                if (strStatus.equalsIgnoreCase("success")) {
                    JSONObject cartObj = jSonCart.getJSONObject("cart");
                    // The new item count is stored through AppUtils.updateCartCount before the
                    // host reloads the cart.
                    String strTotalCartItems = cartObj.getInt("total_cart_items") + "";
                    AppUtils.updateCartCount(getActivity().getApplicationContext(), Integer.parseInt(strTotalCartItems));
                    ((ShoppingBagActivity) getActivity()).refreshCart();
                    // An empty or blank message shows nothing, on both the success and the failure
                    // branch.
                    if (! strMessage.trim().isEmpty()) {
                        ((ShoppingBagActivity) getActivity()).showSuccessMessage(strMessage);
                    }
                } else if (strStatus.equalsIgnoreCase("failure")) {
                    if (! strMessage.trim().isEmpty()) {
                        ((ShoppingBagActivity) getActivity()).showFailureMessage(strMessage);
                    }
                } else {
                    Toast.makeText(activity, AppUtils.getString(activity,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            // Malformed JSON and missing keys both end here and are passed to
            // AppUtils.handleError.
            AppUtils.handleError(getActivity(), ex);
        }
    }

    /**
     * Public entry that draws the vouchers first and then one row per Total, name on two thirds
     * and value on one third. It appends to itemsLayout, so it expects the layout to be set and
     * empty.
     */
    public void addTotals() {

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (5 * density + 0.5f);
        int margin = (int) (density * 5 + 0.5f);

        addVouchers(vouchers);

        for (Total total : totals) {
            LinearLayout orderItemLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.weight = 3;
            orderItemLayout.setOrientation(LinearLayout.HORIZONTAL);
            orderItemLayout.setLayoutParams(itemLayoutParams);

            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.weight = 2;
            LinearLayout.LayoutParams textViewParamsPrice = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParamsPrice.weight = 1;

            // Textview for total items
            TextView textview = new TextView(activity);
            textview.setGravity(Gravity.RIGHT);
            textview.setPadding(padding, padding, padding, padding);
            textview.setLayoutParams(textViewParams);
            textview.setText(total.getName());
            textview.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));
            AppUtils.applyFont(activity, textview);

            // Textview for total value
            TextView priceTextView = new TextView(activity);
            priceTextView.setGravity(Gravity.RIGHT);
            priceTextView.setPadding(padding, padding, padding, padding);
            priceTextView.setLayoutParams(textViewParamsPrice);
            priceTextView.setText(total.getValue());
            // Lowercasing before equalsIgnoreCase does not change the outcome. A row whose name
            // matches either of the two localized strings gets its value in green.
            if (
                (total.getName().toLowerCase().equalsIgnoreCase(AppUtils.getString(activity, R.string.app_text_total_price))) ||
                (total.getName().toLowerCase().equalsIgnoreCase(AppUtils.getString(activity, R.string.app_text_text_totals)))
            ) {
                priceTextView.setTextColor(ContextCompat.getColor(activity, R.color.dark_green));
            }
            AppUtils.applyFont(activity, priceTextView);

            orderItemLayout.addView(textview);
            orderItemLayout.addView(priceTextView);
            itemsLayout.addView(orderItemLayout);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity, and its application context must be a GlobalClass,
        // or these casts throw.
        this.activity = (FragmentActivity) activity;
        globalClass = (GlobalClass) getActivity().getApplicationContext();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_cart_total_amount, container, false);
        FragmentManager fm = activity.getSupportFragmentManager();
        // getArguments must not be null and should carry all three keys; a missing activity name
        // leaves it null, which the checks further on allow.
        activityName = getArguments().getString("activityNameForClickEvent");
        totals = (ArrayList<Total>) getArguments().getSerializable("attributesHashMap");
        vouchers = (Vouchers[]) getArguments().getSerializable("discountsHashMap");

        // itemsLayout must be found before addTotals runs, since every row is added to it.
        itemsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCartAmountItems);
        addTotals();

        // Only the review checkout host is told to refresh its totals after the rows are drawn.
        if (
                (activityName != null) &&
                        (activityName.equalsIgnoreCase("com.jaldeza.magento2genericapp.ReviewCheckoutActivity"))
                ) {
            ((ReviewCheckoutActivity)getActivity()).refreshTotals();
        }
        return view;
    }



}
