/*
 * Read-only Gson model of a second-level menu category, the middle of the tree between
 * Menu_Categories and Third_children.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A second-level category; third_children is null when the key is absent.
 */
public class Second_children implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("third_children")
    private Third_children[] third_children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the raw array, which is null when third_children is missing, so callers must check
     * it before looping.
     */
    public Third_children[] getThird_children() {
        return third_children;
    }
}
