/*
 * Builds the related products row of a product page. It reads a heading, a list of products, the
 * name of the activity class to open and the device width from the arguments, then shows the
 * products in a horizontal list through the inner ProductsAdapter. The adapter reads the
 * fragment's products and context fields directly, so onAttach and onCreateView must set both
 * before any row is bound. Each card is a third of the device width wide, and its image is as tall
 * as the card is wide. A tap calls openProduct, which resolves the class by name and sends the
 * tapped id together with the ids of the whole row.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.models.home.Products;

import java.util.ArrayList;

/**
 * Shows a themed heading above a horizontal row of products. A tap opens the activity named by the
 * "activityNameForClickEvent" argument with the product id.
 */
public class RelatedProductsFragment extends Fragment {

    private Context context;
    private String heading;
    /**
     * Fully qualified class name, resolved with Class.forName on each tap. A name that matches no
     * class goes to AppUtils.handleException instead of opening anything.
     */
    private String activityName;
    private int deviceWidth;
    private ArrayList<Products> products;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.banner_section_layout, container, false);
        heading = getArguments().getString("headingFragment");
        products = (ArrayList<Products>) getArguments().getSerializable("sproductDetails");
        activityName = getArguments().getString("activityNameForClickEvent");
        deviceWidth = getArguments().getInt("deviceWidth");

        TextView headingTv = rootView.findViewById(R.id.banner_section_heading_tv);
        headingTv.setBackgroundColor(Color.parseColor("#" + PreferenceHelper.getThemeColor(context)));
        // Unlike the banner sections, a missing heading is treated the same as a blank one here.
        if (heading == null || heading.trim().isEmpty() || products.size() == 0) {
            FrameLayout headingFrameLayout = rootView.findViewById(R.id.banner_section_heading_frame_layout);
            headingFrameLayout.setVisibility(View.GONE);
            headingTv.setVisibility(View.GONE);
        } else {
            headingTv.setText(heading.toUpperCase());
        }
        AppUtils.styleTextView(context, headingTv);

        RecyclerView recyclerView = rootView.findViewById(R.id.banner_section_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        // Three cards fit across the screen.
        recyclerView.setAdapter(new ProductsAdapter(deviceWidth / 3));
        return rootView;
    }

    //Opens the click target activity for a product
    private void openProduct(String productId) {
        // Class.forName throws ClassNotFoundException for an unknown name, and that is caught
        // below, so startActivity runs only when the name resolves.
        try {
            Intent intent = new Intent(getActivity(), Class.forName(activityName));
            intent.putExtra(AppConstants.extraProductId, productId);
            // The ids of the row let the product page swipe to its neighbours.
            ArrayList<String> productIds = new ArrayList<>();
            // Ids are collected in list order, so the tapped product's index in productIdsList
            // matches its adapter position; duplicate ids are kept as they are.
            for (Products product : products) {
                productIds.add(product.getId());
            }
            intent.putStringArrayListExtra("productIdsList", productIds);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            AppUtils.handleException(getActivity(), e);
        }
    }

    /**
     * Null-safe trim used for every product field shown on a card: null becomes "" and "  499 "
     * becomes "499".
     */
    private static String valueOf(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * An inner, non-static class because it reads the fragment's products list, its context and
     * openProduct; the only state it keeps itself is the card size.
     */
    private class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductViewHolder> {

        /**
         * Card width and image height, in the same units as deviceWidth; for example 1080 / 3
         * gives 360.
         */
        private int itemSize;

        ProductsAdapter(int itemSize) {
            this.itemSize = itemSize;
        }

        class ProductViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView nameView, priceView, oldPriceView, discountView;

            ProductViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.related_product_iv);
                nameView = (TextView) itemView.findViewById(R.id.related_product_name_tv);
                priceView = (TextView) itemView.findViewById(R.id.related_product_price_tv);
                oldPriceView = (TextView) itemView.findViewById(R.id.related_product_old_price_tv);
                discountView = (TextView) itemView.findViewById(R.id.related_product_discount_tv);
            }
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.related_product_single_item_layout, parent, false);
            return new ProductViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            final Products product = products.get(position);
            // Sizes are written on every bind, so a recycled view always carries the current card
            // size, whatever the layout file declares.
            holder.itemView.getLayoutParams().width = itemSize;
            holder.imageView.getLayoutParams().height = itemSize;
            // Only a non-blank url is passed to Picasso, which shows the placeholder while loading
            // and the error drawable if loading fails. A blank url shows the placeholder at once.
            if (!valueOf(product.getSrc()).isEmpty()) {
                Picasso.with(context).load(product.getSrc()).placeholder(R.drawable.placeholder).error(R.drawable.error).into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.placeholder);
            }
            holder.nameView.setText(valueOf(product.getName()));

            String discountPrice = valueOf(product.getDiscount_price());
            String discountPercentage = valueOf(product.getDiscount_percentage());
            // AppUtils decides from both trimmed strings whether a discount applies. When it does,
            // the discount price becomes the main price, the regular price is shown struck
            // through, and the percentage gets the percent-off text appended.
            if (AppUtils.isDiscountApplicable(discountPrice, discountPercentage)) {
                holder.priceView.setText(discountPrice);
                holder.oldPriceView.setText(valueOf(product.getPrice()));
                // The strike flag is OR-ed into the existing flags, so other paint flags on the
                // view are kept.
                holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.oldPriceView.setVisibility(View.VISIBLE);
                holder.discountView.setText(discountPercentage + AppUtils.getString(context, R.string.app_text_percent_off));
                holder.discountView.setVisibility(View.VISIBLE);
            } else {
                holder.priceView.setText(valueOf(product.getPrice()));
                // Both extra views are hidden again, because a recycled holder may still show them
                // from a discounted product.
                holder.oldPriceView.setVisibility(View.GONE);
                holder.discountView.setVisibility(View.GONE);
            }
            AppUtils.applyFont(context, holder.nameView);
            AppUtils.applyFont(context, holder.priceView);

            // The listener captures this binding's product, so a recycled view opens the product
            // it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProduct(product.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's list, so it counts the same products that openProduct sends as
            // productIdsList.
            return products.size();
        }
    }
}
