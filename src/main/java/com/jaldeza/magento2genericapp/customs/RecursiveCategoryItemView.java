/*
 * Holds one category row's id, name and image URL, and gives access to its child views: the name
 * text, the icon, a divider and a layout for nested items. The child views are looked up among
 * this view's own children, so they can be found only after the layout has been inflated into it.
 * Each accessor looks a view up again while its field is still null.
 */
package com.jaldeza.magento2genericapp.customs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.squareup.picasso.Picasso;

public class RecursiveCategoryItemView extends LinearLayout {

    private String categoryName;
    private String categoryId;
    private String categoryImageUrl;

    /**
     * At construction the view has no inflated children yet, so these lookups can start out null.
     * The methods below repeat each lookup on first use.
     */
    private LinearLayout recursiveItemsLayout = (LinearLayout) this.findViewById(R.id.linearLayoutRecursiveItems);
    private View dividerView = this.findViewById(R.id.viewDivider);
    private ImageView iconView = (ImageView) this.findViewById(R.id.imageViewIcon);
    private TextView nameView = (TextView) this.findViewById(R.id.textViewName);


    public RecursiveCategoryItemView(Context context) {
        super(context);
    }

    public RecursiveCategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCategoryName(Context context, String categoryName) {
        this.categoryName = categoryName;

        // The name text is set to black on every call.
        if (nameView == null) {
            nameView = (TextView) this.findViewById(R.id.textViewName);
        }

        if (nameView != null) {
            nameView.setText(categoryName);
            nameView.setTextColor(Color.BLACK);
        }
    }

    public void setCategoryImageUrl(Context context, String imgUrl) {
        this.categoryImageUrl = imgUrl;

        if (iconView == null)
            iconView = (ImageView) this.findViewById(R.id.imageViewIcon);

        // A null or blank URL leaves the icon unchanged, visible or hidden. The context argument
        // is what Picasso loads with.
        if (iconView != null && imgUrl != null && !imgUrl.trim().isEmpty()) {
            Picasso.with(context).load(imgUrl).into(iconView);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryImageUrl() {
        return categoryImageUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public LinearLayout getLinearLayoutRecursiveItems() {
        if (recursiveItemsLayout == null)
            recursiveItemsLayout = (LinearLayout) this.findViewById(R.id.linearLayoutRecursiveItems);

        return recursiveItemsLayout;
    }

    public View getViewDivider() {
        if (dividerView == null)
            dividerView = this.findViewById(R.id.viewDivider);

        return dividerView;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
