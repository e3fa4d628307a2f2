/*
 * Builds one home page section: it reads a heading, a list of grid banners and the screen width
 * from the fragment arguments, colours and fills the heading bar, and hands the banners to
 * GridBannerAdapter inside a two-column grid. onAttach has to run before onCreateView, because the
 * saved context is used for the theme colour and the layout manager. Each column's share of the
 * screen width is passed to the adapter as the cell width.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.customs.GridBannerAdapter;
import com.jaldeza.magento2genericapp.models.home.GridBanner;

import java.util.ArrayList;

/**
 * Shows a themed heading above a two-column grid of square banners taken from the arguments.
 */
public class GridBannerFragment extends Fragment {

    /**
     * Number of grid columns. It also divides the device width to give the width handed to the
     * adapter, so changing it changes both.
     */
    private static final int SPAN_COUNT = 2;

    private Context context;
    private String heading;
    private int deviceWidth;
    private ArrayList<GridBanner> banners;

    @Override
    public void onAttach(Context context) {
        // Saved for onCreateView, which needs it for the theme colour lookup and the layout
        // manager.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.banner_section_layout, container, false);
        heading = getArguments().getString("heading");
        banners = (ArrayList<GridBanner>) getArguments().getSerializable("gridBannersList");
        // Read with getInt, so a missing key gives 0 and the adapter then receives 0 as its width.
        deviceWidth = getArguments().getInt("deviceWidth");

        TextView headingTv = rootView.findViewById(R.id.banner_section_heading_tv);
        // The stored theme colour gets a # in front before parsing, so it must be stored as bare
        // hex digits; Color.parseColor throws on any other form.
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
        recyclerView.setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
        // The section scrolls with the home page, not by itself.
        recyclerView.setNestedScrollingEnabled(false);
        // Example: a screen 1080 wide gives 1080 / 2 = 540 per cell. Integer division drops the
        // remainder, so 1081 also gives 540.
        recyclerView.setAdapter(new GridBannerAdapter(getActivity(), banners, deviceWidth / SPAN_COUNT));
        return rootView;
    }
}
