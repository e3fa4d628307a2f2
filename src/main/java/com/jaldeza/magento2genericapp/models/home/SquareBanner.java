/*
 * Read-only Gson model of one square banner; its fields match GridBanner and
 * HorizontalSlidingBanner field for field.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A banner of the banners_square home section. click_target is "category" or "product".
 */
public class SquareBanner implements Serializable {
    @SerializedName("src")
    private String src;
    @SerializedName("image_content_mode")
    private String imageContentMode;
    @SerializedName("click_target")
    private String clickTarget;
    /**
     * The id of the category or product chosen by click_target, as a string; null when absent.
     */
    @SerializedName("target_id")
    private String targetId;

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
}
