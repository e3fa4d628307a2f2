/*
 * Builds a horizontal row of square category tiles from the fragment arguments and opens
 * CategoryProductsActivity for the tapped tile. onAttach keeps the Context. onCreateView reads the
 * category list and the screen width from the arguments and hands both to the inner adapter. The
 * adapter then sizes, fills and wires each tile as it binds it. It uses the fragment's context and
 * starts the activity through the fragment, so it works only while the fragment is attached.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.content.Context;
import android.content.Intent;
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
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.models.home.TopCategory;

import java.util.ArrayList;

/**
 * Shows the top categories of the home page as a horizontal row of images with names. A tap opens
 * the products of that category.
 */
public class TopCategoryFragment extends Fragment {

    /**
     * Stored in onAttach, which runs before onCreateView; the adapter uses it to inflate rows,
     * load images and apply the font.
     */
    private Context context;
    private ArrayList<TopCategory> categories;
    private int deviceWidth;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.banner_section_layout, container, false);
        // Requires arguments that hold an ArrayList of TopCategory under "topCategoryList". The
        // adapter keeps this same list, so a null list fails later in getItemCount.
        categories = (ArrayList<TopCategory>) getArguments().getSerializable("topCategoryList");
        // A missing "deviceWidth" key reads as 0, which makes every tile 0 pixels wide.
        deviceWidth = getArguments().getInt("deviceWidth");

        // This section has no heading.
        FrameLayout headingFrameLayout = rootView.findViewById(R.id.banner_section_heading_frame_layout);
        headingFrameLayout.setVisibility(View.GONE);

        RecyclerView recyclerView = rootView.findViewById(R.id.banner_section_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Keeps this row out of nested scrolling with an enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // Four tiles fit across the screen.
        recyclerView.setAdapter(new TopCategoryAdapter(categories, deviceWidth / 4));
        return rootView;
    }

    private class TopCategoryAdapter extends RecyclerView.Adapter<TopCategoryAdapter.TopCategoryViewHolder> {

        private ArrayList<TopCategory> items;
        private int itemSize;

        TopCategoryAdapter(ArrayList<TopCategory> items, int itemSize) {
            this.items = items;
            this.itemSize = itemSize;
        }

        class TopCategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView nameView;

            TopCategoryViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.top_category_iv);
                nameView = (TextView) itemView.findViewById(R.id.top_category_name_tv);
            }
        }

        @Override
        public TopCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.top_category_single_item_layout, parent, false);
            return new TopCategoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(TopCategoryViewHolder holder, int position) {
            final TopCategory category = items.get(position);
            // The width is set on every bind because a recycled row may have held any position;
            // the image is then made square at the tile size.
            holder.itemView.getLayoutParams().width = itemSize;
            holder.imageView.getLayoutParams().width = itemSize;
            holder.imageView.getLayoutParams().height = itemSize;
            // A blank or missing URL skips Picasso and shows the placeholder at once. Otherwise
            // Picasso shows the placeholder while loading and the error drawable if the load
            // fails.
            if (category.getSrc() != null && !category.getSrc().trim().isEmpty()) {
                Picasso.with(context).load(category.getSrc()).placeholder(R.drawable.placeholder).error(R.drawable.error).into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.placeholder);
            }
            holder.nameView.setText(category.getName());
            AppUtils.applyFont(context, holder.nameView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only two extras are passed: the category id, and its name for the screen
                    // heading. The final category captured here ties each listener to the item
                    // bound at that time.
                    Intent intent = new Intent(getActivity(), CategoryProductsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.extraCategoryId, category.getId());
                    bundle.putString(AppConstants.extraCategoryHeading, category.getName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
