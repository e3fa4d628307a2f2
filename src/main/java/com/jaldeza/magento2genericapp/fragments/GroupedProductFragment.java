/*
 * Builds one product entry inside a grouped-product screen: onAttach captures the host activity,
 * and onCreateView reads the product from the fragment arguments, fills the name, price, image and
 * discount views, and wires two click handlers. The image opens a ProductActivity for that
 * product, while the quantity box hands the shown quantity and product id back to the hosting
 * ProductActivity. onAttach must run before onCreateView, because image loading, styling and both
 * handlers use the stored host activity.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.magento2genericapp.ProductActivity;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.models.cart.Products;

public class GroupedProductFragment extends Fragment {

    /**
     * The activity this instance is attached to; the click handler and image loads all read this
     * field.
     */
    private FragmentActivity hostActivity;
    private GlobalClass globalApp;
    /**
     * Deserialized from the "productInfo" argument in onCreateView; both click handlers read its
     * id when tapped.
     */
    Products product;
    public ImageView menuIcon, productImageView;
    View centerLineView;

    TextView productNameView, priceView;
    LinearLayout discountAppliedLayout, productImageLayout, quantityLayout;
    private Boolean pendingFlag = false;
    private Boolean enabled = true;
    private Boolean required = true;
    TextView discountPercentageView, discountPriceView;
    TextView quantityTitleView;
    /**
     * Its trimmed text is what the quantity click handler passes on as the current quantity.
     */
    public TextView quantityText;
    String clickActivityName, fragmentActivityName;

    // Opens the product screen when the thumbnail is tapped
    private void bindImageClick() {
        productImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The new screen receives only the product id, under AppConstants.extraProductId,
                // so it must load the rest of the product from that id.
                Intent intent = new Intent(hostActivity, ProductActivity.class);
                Bundle extras = new Bundle();
                extras.putString(AppConstants.extraProductId, product.getProduct_id());
                intent.putExtras(extras);
                hostActivity.startActivity(intent);

            }
        });
    }

    private void bindQuantityClick() {
        // The handler casts the host to ProductActivity, so embedding this fragment in any other
        // activity throws ClassCastException on tap.
        quantityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProductActivity) getActivity()).showQuantityEditor(quantityText.getText().toString().trim(), product.getProduct_id());
            }
        });
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires a FragmentActivity host, and globalApp likewise requires the
        // application object to be a GlobalClass.
        hostActivity = (FragmentActivity) activity;
        globalApp = ((GlobalClass) getActivity().getApplicationContext());
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_grouped_product, container, false);
        // getArguments() must be non-null and carry "productInfo"; without it product is null and
        // the setText calls below throw.
        clickActivityName = getArguments().getString("activityNameForClickEvent");
        fragmentActivityName = getArguments().getString("fragmentActivity");
        product = (Products) getArguments().getSerializable("productInfo");

        menuIcon = (ImageView) fragmentView.findViewById(R.id.iconMenu);
        productImageView = (ImageView) fragmentView.findViewById(R.id.imageViewProductImage);
        centerLineView = fragmentView.findViewById(R.id.viewCenterHorizontalLine);
        discountAppliedLayout = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutDiscountApplied);
        productImageLayout = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutProductImage);
        quantityLayout = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutProductQuantity);
        productNameView = (TextView) fragmentView.findViewById(R.id.textViewProductName);
        priceView = (TextView) fragmentView.findViewById(R.id.textViewPrice);
        discountPercentageView = (TextView) fragmentView.findViewById(R.id.textViewDiscountPercentage);
        discountPriceView = (TextView) fragmentView.findViewById(R.id.textViewDiscountPrice);
        quantityTitleView = (TextView) fragmentView.findViewById(R.id.textViewProductQuantityTitle);
        quantityText = (TextView) fragmentView.findViewById(R.id.textViewProductQuantity);

        AppUtils.styleLayout(hostActivity, quantityLayout);

        productNameView.setText(product.getTitle());
        priceView.setText(product.getPrice());

        // A null image, or one whose string form is empty, takes the else branch, which loads the
        // error drawable so the slot never stays blank; both requests are tagged with the host
        // activity so Picasso can pause or cancel them by that tag.
        if (product.getImages() != null && !product.getImages().toString().isEmpty()) {
            Picasso.with(hostActivity)
                    .load(product.getImages())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.error)
                    .tag(hostActivity)
                    .into(productImageView);
        } else {
            Picasso.with(hostActivity)
                    .load(R.drawable.error)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.error)
                    .tag(hostActivity)
                    .into(productImageView);
        }


        // The image container is one quarter of the screen width tall, e.g. a 1080 px wide display
        // gives 270 px.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams layoutParamsImageView = productImageLayout.getLayoutParams();
        layoutParamsImageView.height = (int) (display.getWidth() / 4.0);
        productImageLayout.setLayoutParams(layoutParamsImageView);

        // Discount views are shown only when both discount strings exist and
        // AppUtils.isDiscountApplicable accepts their trimmed values; a percentage of "20" is
        // shown as "20" followed by the percent-off string resource.
        if (product.getDiscount_price() != null && product.getDiscount_percentage() != null &&
                AppUtils.isDiscountApplicable(product.getDiscount_price().trim(), product.getDiscount_percentage().trim())) {

            discountPriceView.setText(product.getDiscount_price().trim());
            discountPercentageView.setText(product.getDiscount_percentage().trim() + AppUtils.getStringResource(hostActivity, R.string.app_text_percent_off));

            // The discounted price gets the larger size (_11sdp) and price styling, while the
            // original price shrinks to _10sdp in dark grey and gets a line drawn over it, sized
            // to at least the price text's measured width.
            discountPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimension(R.dimen._11sdp));
            discountPercentageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimension(R.dimen._10sdp));

            AppUtils.stylePriceText(hostActivity, discountPriceView);
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hostActivity.getResources().getDimension(R.dimen._10sdp));
            priceView.setTextColor(ContextCompat.getColor(hostActivity, R.color.dark_gary));

            centerLineView.setVisibility(View.VISIBLE);
            centerLineView.setMinimumWidth(priceView.getMeasuredWidth());

        } else {
            // Without a valid discount the texts are cleared and the whole discount layout and
            // line are hidden.
            discountPriceView.setText("");
            discountPercentageView.setText("");

            centerLineView.setVisibility(View.GONE);
            discountAppliedLayout.setVisibility(View.GONE);
        }

        // These run after the discount branch, so anything stylePriceText sets on priceView
        // overrides the size or colour set above where they overlap.
        AppUtils.styleLabelText(hostActivity, productNameView);
        AppUtils.styleLabelText(hostActivity, quantityTitleView);
        AppUtils.stylePriceText(hostActivity, priceView);

        // Listeners are bound last, once product and every view field have been assigned.
        bindImageClick();
        bindQuantityClick();

        return fragmentView;
    }
}
