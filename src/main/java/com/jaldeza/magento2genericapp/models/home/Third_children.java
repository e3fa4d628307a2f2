/*
 * Holds one third-level category node that Gson fills from JSON through the SerializedName keys:
 * an id, a name, an image URL and the next level down as an array. Only getters are exposed, so
 * instances are read-only after parsing.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A third-level category; fourth_children is null when the key is absent.
 */
public class Third_children implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("fourth_children")
    private Fourth_children[] fourth_children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Fourth_children[] getFourth_children() {
        return fourth_children;
    }
}
