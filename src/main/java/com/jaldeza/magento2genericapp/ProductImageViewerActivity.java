/*
 * Shows a list of image addresses, taken from the intent extras, as full-screen pages that the
 * user swipes through. onCreate sets up the action bar, replaces the empty imageUrls list with the
 * extra when there is one, and then attaches an inner PagerAdapter. The adapter reads imageUrls
 * directly, so the list has to be settled before setAdapter is called. The adapter builds one
 * ImageView per page when the pager asks for it, and removes that view when the pager drops the
 * page.
 */
package com.jaldeza.magento2genericapp;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quick2door.androidapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;

import java.util.ArrayList;

/**
 * Shows the product images passed in the productImageViewerArray extra full screen, one page per
 * image; swiping moves between them.
 */
public class ProductImageViewerActivity extends FragmentActivity {

    /**
     * Starts empty, so getCount returns 0 and the pager shows no pages when the extra is absent or
     * null.
     */
    ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_image_viewer);

        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(getApplicationContext(), actionBar);
        AppUtils.setActionBarTitle(actionBar, this,
                AppUtils.getLocalizedString(getApplicationContext(), R.string.app_text_product));

        Bundle bundle = getIntent().getExtras();
        // The list is only replaced when the extra is present, so imageUrls is never null when the
        // adapter reads it.
        if (bundle != null && bundle.getStringArrayList(AppConstants.extraProductImageViewerArray) != null) {
            imageUrls = bundle.getStringArrayList(AppConstants.extraProductImageViewerArray);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerProductImages);
        viewPager.setAdapter(new ImagePagerAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The size is read on every call, but the list is set before the adapter is attached
            // and is not changed afterwards.
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so the pager matches a
            // page to its view by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ProductImageViewerActivity.this);
            // FIT_CENTER scales the whole image to fit inside the page without cropping it.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A missing source shows the error drawable, as the product slider does.
            if (imageUrls.get(position) != null && !imageUrls.get(position).isEmpty()) {
                Picasso.with(ProductImageViewerActivity.this)
                        .load(imageUrls.get(position))
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.error)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.error);
            }
            // The view fills the pager in both directions, so each image is centred in the full
            // page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object here is the ImageView returned by instantiateItem, so the cast always
            // holds.
            container.removeView((View) object);
        }
    }
}
