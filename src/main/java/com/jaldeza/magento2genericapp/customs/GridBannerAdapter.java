/*
 * Shows grid banners in a RecyclerView as square image tiles that open a category or product
 * screen when tapped. The caller's list is held as given and its size is the item count, so any
 * change to it needs a matching adapter notification. Each bind loads the image with Picasso,
 * sizes the tile and sets the tap target.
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
import com.jaldeza.magento2genericapp.models.home.GridBanner;

import java.util.ArrayList;

public class GridBannerAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<GridBanner> banners;

    /**
     * Side length of each square tile in pixels, applied to the whole row view as both width and
     * height.
     */
    private int itemSize;

    public GridBannerAdapter(Context context, ArrayList<GridBanner> banners, int size) {
        this.context = context;

        // The caller's list is held, not copied.
        this.banners = banners;

        this.itemSize = size;
    }

    public class GridBannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public GridBannerViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.grid_banner_iv);
        }
    }

    public GridBannerViewHolder createBannerViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.grid_banner_single_item_layout, parent, false);
        return new GridBannerViewHolder(v);
    }

    public void bindBanner(final GridBannerViewHolder holder, final int position) {
        final GridBanner banner = banners.get(position);

        // Picasso shows the error drawable when the image fails to load.
        Picasso.with(context)
                .load(banner.getSrc())
                .error(R.drawable.error)
                .into(holder.imageView);
        // Both sides take itemSize, so 300 gives a tile 300 by 300 pixels.
        holder.itemView.getLayoutParams().width = itemSize;
        holder.itemView.getLayoutParams().height = itemSize;
        holder.itemView.requestLayout();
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
        bindBanner((GridBannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createBannerViewHolder(parent, type);
    }
}
