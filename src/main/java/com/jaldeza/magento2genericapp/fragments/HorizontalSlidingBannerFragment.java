/*
 * Builds a home page section like the grid one, but lays the banners out in a single horizontally
 * scrolling row handed to HorizontalSlidingBannerAdapter. The heading, banner list and device
 * width come from the arguments under this section's own keys. The context saved in onAttach is
 * needed later for the theme colour and the layout manager. The width passed to the adapter is
 * computed as deviceWidth * 2 / 3. The multiplication runs first, so 1080 gives 720; computing 2 /
 * 3 first would give 0 in integer arithmetic.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.customs.HorizontalSlidingBannerAdapter;
import com.jaldeza.magento2genericapp.models.home.HorizontalSlidingBanner;

import java.util.ArrayList;

/**
 * Shows a themed heading above a horizontally scrolling row of banners taken from the arguments.
 */
public class HorizontalSlidingBannerFragment extends Fragment {

    private Context context;
    private String heading;
    private int deviceWidth;
    private ArrayList<HorizontalSlidingBanner> banners;

    @Override
    public void onAttach(Context context) {
        // Saved for onCreateView, which uses it for the theme colour lookup and the layout
        // manager.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.banner_section_layout, container, false);
        heading = getArguments().getString("heading");
        // Unchecked cast: the caller must store an ArrayList of HorizontalSlidingBanner under this
        // key.
        banners = (ArrayList<HorizontalSlidingBanner>) getArguments().getSerializable("horizontalSlidingBannersList");
        deviceWidth = getArguments().getInt("deviceWidth");

        TextView headingTv = rootView.findViewById(R.id.banner_section_heading_tv);
        // The theme colour is stored as bare hex digits; the # is added here because
        // Color.parseColor needs it.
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
        // reverseLayout is false, so the first banner sits at the start edge and the row scrolls
        // towards the end.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Scrolling is left to the page that holds this section, so the row only scrolls sideways.
        recyclerView.setNestedScrollingEnabled(false);
        // Each banner takes two thirds of the width, so the next one peeks in.
        recyclerView.setAdapter(new HorizontalSlidingBannerAdapter(getActivity(), banners, deviceWidth * 2 / 3));
        return rootView;
    }
}
