/*
 * Shows a themed heading above a vertical list of countdown banners, taking the heading, banners,
 * position and device width from the fragment arguments. The list itself is drawn by
 * CountdownBannerAdapter, which gets the position, banners and width unchanged. The heading is
 * hidden when its text is blank or there are no banners, and the adapter is detached in
 * onDestroyView.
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
import com.jaldeza.magento2genericapp.customs.CountdownBannerAdapter;
import com.jaldeza.magento2genericapp.models.home.CountdownBanner;

import java.util.ArrayList;

public class CountdownBannerFragment extends Fragment {

    private Context context;
    private String heading;
    private int position;
    private View rootView;
    private int deviceWidth;
    /**
     * Read from the "countdownBannersList" argument; an empty list hides the heading.
     */
    private ArrayList<CountdownBanner> banners;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(this.context).inflate(R.layout.countdown_banner_layout, container, false);
        position = getArguments().getInt("fragmentPosition");
        heading = getArguments().getString("heading");
        banners = (ArrayList<CountdownBanner>) getArguments().getSerializable("countdownBannersList");
        deviceWidth = getArguments().getInt("deviceWidth");
        TextView headingTv = rootView.findViewById(R.id.countdown_banner_heading_tv);
        // The stored theme color has no leading "#", e.g. "FF5722" becomes "#FF5722";
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        headingTv.setBackgroundColor(Color.parseColor("#" + PreferenceHelper.getThemeColor(context)));
        // Both the frame and the text are hidden so no empty colored strip is left; otherwise the
        // heading is shown in upper case.
        if ((heading.trim().isEmpty()) || (banners.size() == 0)) {
            FrameLayout headingFrameLayout = rootView.findViewById(R.id.countdown_banner_heading_frame_layout);
            headingFrameLayout.setVisibility(View.GONE);
            headingTv.setVisibility(View.GONE);
        } else {
            headingTv.setText(heading.toUpperCase());
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.countdown_banner_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that item changes do not change its own size, so it can skip a full
        // relayout.
        recyclerView.setHasFixedSize(true);
        CountdownBannerAdapter countdownBannerAdapter = new CountdownBannerAdapter(position, context, banners, deviceWidth);
        recyclerView.setAdapter(countdownBannerAdapter);

        return rootView;
    }

    // Taking the adapter off the list stops its countdown timers once the section is gone.
    @Override
    public void onDestroyView() {
        ((RecyclerView) rootView.findViewById(R.id.countdown_banner_recycler_view)).setAdapter(null);
        super.onDestroyView();
    }

}
