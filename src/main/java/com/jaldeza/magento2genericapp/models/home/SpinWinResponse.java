package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;

/**
 * Spin & win settings of the home answer. The two periods are day counts as numeric strings.
 */
public class SpinWinResponse {
    @SerializedName("is_spin_win_enabled")
    private boolean spinWinEnabled;
    @SerializedName("wheel_display_interval")
    private String wheelDisplayInterval;
    @SerializedName("maximum_display_frequency")
    private String maximumDisplayFrequency;

    public boolean isSpinWinEnabled() {
        return spinWinEnabled;
    }

    public String getWheelDisplayInterval() {
        return wheelDisplayInterval;
    }

    public String getMaximumDisplayFrequency() {
        return maximumDisplayFrequency;
    }
}
