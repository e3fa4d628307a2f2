/*
 * Fills the seller panel of a product page from its arguments: a heading and a Seller_details
 * object. The name is shown as styled text, and the rating string is parsed into the rating bar.
 * The write review button is themed and wired only when isWriteReviewEnabled returns "1". Its
 * click casts the host activity to ProductActivity, so the button only works when this fragment
 * lives inside that activity.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.ProductActivity;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.models.product.Seller_details;

/**
 * Shows the seller of the product: name and rating, and, when the seller takes reviews, a button
 * that opens the host's write review panel.
 */
public class SellerDetailsFragment extends Fragment {

    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for the styling helpers and the button colour lookups in onCreateView.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_seller_details, container, false);

        String heading = getArguments().getString("headingFragment");
        Seller_details sellerDetails = (Seller_details) getArguments().getSerializable("sellerDetails");

        TextView headingView = (TextView) rootView.findViewById(R.id.textViewHeadingFragmentSellerDetails);
        TextView nameView = (TextView) rootView.findViewById(R.id.textViewSellerName);
        RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBarSeller);
        Button writeReviewButton = (Button) rootView.findViewById(R.id.buttonSellerWriteReview);

        headingView.setText(heading);
        AppUtils.applyHeadingStyle(context, headingView);
        nameView.setText(sellerDetails.getName());
        AppUtils.applyTextStyle(context, nameView);

        // A blank or non-numeric rating hides the bar.
        try {
            // Example: " 4.5 " trims and parses to 4.5. An empty string or "n/a" throws
            // NumberFormatException, and a null rating throws on trim; both are caught by the
            // broad catch.
            ratingBar.setRating(Float.parseFloat(sellerDetails.getRating().trim()));
        } catch (Exception e) {
            ratingBar.setVisibility(View.GONE);
        }

        // The literal comes first in the comparison, so a null flag counts as disabled instead of
        // throwing.
        if ("1".equals(sellerDetails.isWriteReviewEnabled())) {
            writeReviewButton.setText(AppUtils.getString(context, R.string.app_text_write_review));
            AppUtils.applyTextStyle(context, writeReviewButton);
            // Button colours are stored as bare hex digits; the # is added here for
            // Color.parseColor.
            writeReviewButton.setBackgroundColor(Color.parseColor("#" + PreferenceHelper.getButtonColor(context)));
            writeReviewButton.setTextColor(Color.parseColor("#" + PreferenceHelper.getButtonTextColor(context)));
            writeReviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProductActivity) getActivity()).showWriteReviewLayout();
                }
            });
        } else {
            writeReviewButton.setVisibility(View.GONE);
        }

        return rootView;
    }
}
