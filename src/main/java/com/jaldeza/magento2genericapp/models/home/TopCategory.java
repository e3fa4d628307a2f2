/*
 * Maps one home tile from JSON into private fields that Gson sets by reflection. Callers read the
 * id, name and image source through the getters.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A tile of the categories_top home section. click_target is "category" or "product".
 */
public class TopCategory implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("src")
    private String src;
    @SerializedName("image_content_mode")
    private String imageContentMode;
    @SerializedName("click_target")
    private String clickTarget;
    @SerializedName("target_id")
    private String targetId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returned exactly as parsed, with no URL building, so it is null when the answer lacks the
     * key.
     */
    public String getSrc() {
        return src;
    }
}
