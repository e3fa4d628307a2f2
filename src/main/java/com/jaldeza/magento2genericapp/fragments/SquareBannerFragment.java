/*
 * Builds a home page section of square banners in one horizontal row, using the inner
 * SquareBannerAdapter instead of a shared adapter class. The heading, banner list and device width
 * come from the arguments. The context saved in onAttach is used for the theme colour, the layout
 * manager, inflation and Picasso. Each square is deviceWidth * 2 / 5 on each side, e.g. 1080 * 2 /
 * 5 = 432; the multiplication runs first, so the integer result is not 0. Tapping a banner routes
 * it by its click target to CategoryProductsActivity or ProductActivity with the banner's target
 * id.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.magento2genericapp.CategoryProductsActivity;
import com.jaldeza.magento2genericapp.ProductActivity;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.models.home.SquareBanner;

import java.util.ArrayList;

/**
 * Shows a themed heading above a horizontal row of square banners. A tap opens the banner's
 * category or product.
 */
public class SquareBannerFragment extends Fragment {

    private Context context;
    private String heading;
    private int deviceWidth;
    private ArrayList<SquareBanner> banners;

    @Override
    public void onAttach(Context context) {
        // Saved for onCreateView and the inner adapter, which both rely on it.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.banner_section_layout, container, false);
        heading = getArguments().getString("heading");
        // Unchecked cast: the caller must store an ArrayList of SquareBanner under this key.
        banners = (ArrayList<SquareBanner>) getArguments().getSerializable("squareBannersList");
        deviceWidth = getArguments().getInt("deviceWidth");

        TextView headingTv = rootView.findViewById(R.id.banner_section_heading_tv);
        // The theme colour is stored as bare hex digits, and the # is added for Color.parseColor.
        headingTv.setBackgroundColor(Color.parseColor("#" + PreferenceHelper.getThemeColor(context)));
        // A blank heading or no banners hides the heading bar.
        if ((heading.trim().isEmpty()) || (banners.size() == 0)) {
            FrameLayout headingFrameLayout = rootView.findViewById(R.id.banner_section_heading_frame_layout);
            headingFrameLayout.setVisibility(View.GONE);
            headingTv.setVisibility(View.GONE);
        } else {
            headingTv.setText(heading.toUpperCase());
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.banner_section_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        // Two and a half squares fit across the screen, so the row visibly scrolls.
        recyclerView.setAdapter(new SquareBannerAdapter(banners, deviceWidth * 2 / 5));
        return rootView;
    }

    private class SquareBannerAdapter extends RecyclerView.Adapter<SquareBannerAdapter.SquareBannerViewHolder> {

        private ArrayList<SquareBanner> items;
        /**
         * Side length of each square, written to both the width and the height of the item view.
         */
        private int itemSize;

        SquareBannerAdapter(ArrayList<SquareBanner> items, int itemSize) {
            this.items = items;
            this.itemSize = itemSize;
        }

        class SquareBannerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            SquareBannerViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.grid_banner_iv);
            }
        }

        @Override
        public SquareBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.grid_banner_single_item_layout, parent, false);
            return new SquareBannerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SquareBannerViewHolder holder, int position) {
            final SquareBanner banner = items.get(position);
            // Picasso shows the error drawable if the load fails; no placeholder is requested
            // here.
            Picasso.with(context).load(banner.getSrc()).error(R.drawable.error).into(holder.imageView);
            holder.itemView.getLayoutParams().width = itemSize;
            holder.itemView.getLayoutParams().height = itemSize;
            // The size is changed in place on the existing params, so requestLayout is needed for
            // a recycled view to pick it up.
            holder.itemView.requestLayout();
            // CENTER_CROP fills the square and trims whatever overflows it.
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // adjustViewBounds is on only when the banner's content mode equals scaleAspectFit,
            // ignoring case.
            holder.imageView.setAdjustViewBounds("scaleAspectFit".equalsIgnoreCase(banner.getImageContentMode()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only "category" and "product" targets open a screen.
                    if ("category".equalsIgnoreCase(banner.getClickTarget())) {
                        Intent intent = new Intent(getActivity(), CategoryProductsActivity.class);
                        // The target id goes under the category extra, so for a category target it
                        // must be a category id.
                        intent.putExtra(AppConstants.extraCategoryId, banner.getTargetId());
                        startActivity(intent);
                    } else if ("product".equalsIgnoreCase(banner.getClickTarget())) {
                        Intent intent = new Intent(getActivity(), ProductActivity.class);
                        // For a product target, the same target id goes under the product extra
                        // instead.
                        intent.putExtra(AppConstants.extraProductId, banner.getTargetId());
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list given to the constructor, which is the list the fragment read from
            // its arguments.
            return items.size();
        }
    }
}
