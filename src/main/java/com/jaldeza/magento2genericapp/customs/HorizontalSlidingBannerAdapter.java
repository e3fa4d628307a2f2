/*
 * Shows horizontally sliding banners in a RecyclerView. Each row loads its image with Picasso into
 * a box three units wide by two high, and opens a category or product screen when tapped. The
 * caller's list is held as given and its size is the item count, so it must change only together
 * with adapter notifications.
 */
package com.jaldeza.magento2genericapp.customs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quick2door.androidapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.magento2genericapp.CategoryProductsActivity;
import com.jaldeza.magento2genericapp.ProductActivity;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.models.home.HorizontalSlidingBanner;

import java.util.ArrayList;

public class HorizontalSlidingBannerAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<HorizontalSlidingBanner> banners;

    /**
     * Image width in pixels. The height is two thirds of it with integer division, so 400 gives
     * 266.
     */
    private int itemSize;

    public HorizontalSlidingBannerAdapter(Context context, ArrayList<HorizontalSlidingBanner> banners, int size) {
        this.context = context;

        this.banners = banners;

        this.itemSize = size;
    }

    public class HorizontalSlidingBannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public HorizontalSlidingBannerViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.horizontal_sliding_banner_iv);
        }
    }

    public HorizontalSlidingBannerViewHolder createBannerViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.horizontal_sliding_banner_single_item_layout, parent, false);
        return new HorizontalSlidingBannerViewHolder(v);
    }

    public void bindBanner(final HorizontalSlidingBannerViewHolder holder, final int position) {
        final HorizontalSlidingBanner banner = banners.get(position);

        Picasso.with(context)
                .load(banner.getSrc())
                .error(R.drawable.error)
                .into(holder.imageView);
        // Only the image view is resized; the row view keeps the size from its layout.
        holder.imageView.getLayoutParams().width = itemSize;
        holder.imageView.getLayoutParams().height = itemSize * 2 / 3;
        holder.imageView.requestLayout();
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Any other content mode keeps the layout's adjustViewBounds setting. Centre crop applies
        // in every case.
        if (banner.getImageContentMode().equalsIgnoreCase("scaleAspectFit")) {
            holder.imageView.setAdjustViewBounds(true);
        } else if (banner.getImageContentMode().equalsIgnoreCase("scaleAspectFill")) {
            holder.imageView.setAdjustViewBounds(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Targets are compared ignoring case, and any other target makes the tap do
                // nothing. The id is sent as a string extra under the matching AppConstants key.
                if (banner.getClickTarget().equalsIgnoreCase("category")) {
                    Intent intent = new Intent(context, CategoryProductsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.extraCategoryId, banner.getTargetId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else if (banner.getClickTarget().equalsIgnoreCase("product")) {
                    Intent intent = new Intent(context, ProductActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.extraProductId, banner.getTargetId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only this holder type.
        bindBanner((HorizontalSlidingBannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createBannerViewHolder(parent, type);
    }
}
