/*
 * Builds a titled grid of product cards from fragment arguments: a serialized product list, a
 * heading, the activity name passed on to each card, a column count and the device width.
 * onCreateView turns each product into a MenuItemData, using an image width derived from the
 * column count. It hands that list to an ExpandableGridAdapter, and it shows a no-data panel
 * instead when the list is empty. The heading bar is tinted with the stored main theme colour and
 * hidden when the heading is blank.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.MenuItemData;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.customs.ExpandableGridAdapter;
import com.jaldeza.magento2genericapp.customs.ExpandableHeightGridView;
import com.jaldeza.magento2genericapp.models.home.Products;

import java.util.ArrayList;

public class ExpandableGridFragment extends Fragment {

    private FragmentActivity activity;
    int spanCount, deviceWidth;
    String heading = "Fragment Name", activityName = "";
    ArrayList<Products> products = new ArrayList<>();

    TextView noDataView;
    TextView contactAdminView;
    LinearLayout noDataLayout;

    @Override
    public void onAttach(Activity activity) {
        // Keeps the host as a FragmentActivity for theming, styling and the adapter; the cast
        // throws ClassCastException if the host is a plain Activity.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_expandable_grid_view, container, false);


        heading = getArguments().getString("headingFragment");
        products = (ArrayList<Products>) getArguments().getSerializable("fproductDetails");
        activityName = getArguments().getString("activityNameForClickEvent");
        spanCount = getArguments().getInt("spanCount");
        deviceWidth = getArguments().getInt("deviceWidth");

        noDataLayout = (LinearLayout) view.findViewById(R.id.linearLayoutNoProductFound);
        noDataView = (TextView) view.findViewById(R.id.textViewNoData);
        contactAdminView = (TextView) view.findViewById(R.id.textViewContactAdmin);

        noDataView.setText(AppUtils.getString(getActivity().getApplicationContext(), R.string.app_text_no_data_found));
        contactAdminView.setText(AppUtils.getString(getActivity().getApplicationContext(), R.string.app_text_module_not_installed));

        /* Handling Heading of a grid */
        TextView headingView = (TextView) view.findViewById(R.id.textViewHeadingNameFragmentExpandableGridView);
        // The stored colour is expected as hex digits without a leading '#', since one is
        // prepended before Color.parseColor, which throws IllegalArgumentException on a string it
        // cannot parse.
        String maintheme = PreferenceHelper.getMainThemeColor(activity);

        headingView.setBackgroundColor(Color.parseColor("#" + maintheme));
        // A heading of only spaces counts as blank and removes the bar from the layout; otherwise
        // it is shown upper-cased using the default locale.
        if (heading.trim().isEmpty()) {
            headingView.setVisibility(View.GONE);
        } else {
            headingView.setText(heading.toUpperCase());
        }

        AppUtils.styleTextView(activity, headingView);

        ExpandableHeightGridView gridView = (ExpandableHeightGridView) view.findViewById(R.id.gridViewFragmentExpandableGridView);
        gridView.setExpanded(true);
        gridView.setFocusable(false);
        gridView.setNumColumns(spanCount);

        // Each card's image width is the device width divided by the column count for one or two
        // columns, and any other count keeps the full width. For example, deviceWidth 1080 with
        // spanCount 2 gives 540, while spanCount 3 still gives 1080.
        int imgWidth = deviceWidth;
        switch (spanCount) {
            case 1:
                imgWidth = deviceWidth;
                break;
            case 2:
                imgWidth = deviceWidth / 2;
                break;
        }

        // Every product becomes one MenuItemData in list order, carrying the shared activity name
        // and imgWidth alongside its own fields.
        ArrayList<MenuItemData> gridItems = new ArrayList<>();
        if (products.size() > 0) {
            for (Products product : products) {
                gridItems.add(new MenuItemData(product.getId(),
                        product.getSrc(),
                        product.getName(),
                        product.getPrice(),
                        activityName,
                        product.getDiscount_price(),
                        product.getDiscount_percentage(),
                        product.getNew_products(),
                        product.getOn_sale_products(),
                        product.getAvailable_for_order(),
                        product.getShow_price(),
                        product.getIs_in_wishlist(), imgWidth,
                        product.getImageContentMode(),
                        product.getHasAttributes(),
                        product.getCartQuantity(),
                        product.getAveragecomments(),
                        product.getNumberOfReviews()));
            }

            // With items, the no-data panel is hidden. With an empty list, the grid gets an empty
            // adapter and the panel shows the no-data and module-not-installed texts set above.
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }

        // Both the stored host and getActivity() are passed; while the fragment is attached they
        // refer to the same activity.
        ExpandableGridAdapter expandableGridAdapter = new ExpandableGridAdapter(activity, getActivity(), R.layout.expandable_grid_item, gridItems);

        gridView.setAdapter(expandableGridAdapter);

        return view;
    }

}
