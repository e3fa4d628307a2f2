/*
 * Read-only Gson model of a top-level menu category. It is the root of the tree that continues
 * through Second_children and their third_children.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A top-level category of the home menu with its children.
 */
public class Menu_Categories implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Null when the key is absent, so walking the tree needs a null check at this level.
     */
    @SerializedName("second_children")
    private Second_children[] second_children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Second_children[] getSecond_children() {
        return second_children;
    }
}
