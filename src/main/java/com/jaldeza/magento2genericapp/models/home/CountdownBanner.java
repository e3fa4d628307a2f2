/*
 * Read-only Gson model of one countdown banner: image, click target and timer settings, all kept
 * as strings.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A banner of the banners_countdown home section. upto_time is the remaining seconds as a numeric
 * string; the timer colours are hex without '#'.
 */
public class CountdownBanner implements Serializable {
    @SerializedName("src")
    private String src;
    @SerializedName("image_content_mode")
    private String imageContentMode;
    /**
     * The same click_target and target_id pair as the other banner models.
     */
    @SerializedName("click_target")
    private String clickTarget;
    @SerializedName("target_id")
    private String targetId;
    /**
     * Kept as text, so code that counts down must parse it: "3600" is 3600 seconds, one hour, and
     * a non-numeric value fails that parse.
     */
    @SerializedName("upto_time")
    private String uptoTime;
    /**
     * Needs a '#' prefix before Color.parseColor, e.g. "FF0000" becomes "#FF0000".
     */
    @SerializedName("timer_text_color")
    private String timerTextColor;
    @SerializedName("timer_background_color")
    private String timerBackgroundColor;

    public String getSrc() {
        return src;
    }

    public String getImageContentMode() {
        return imageContentMode;
    }

    public String getClickTarget() {
        return clickTarget;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getUptoTime() {
        return uptoTime;
    }

    public String getTimerTextColor() {
        return timerTextColor;
    }

    public String getTimerBackgroundColor() {
        return timerBackgroundColor;
    }
}
