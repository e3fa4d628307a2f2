/*
 * Read-only Gson model of a fourth-level category. It holds only an id, a name and an image URL,
 * with no child array, so the category tree ends here.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A fourth-level (leaf) category.
 */
public class Fourth_children implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("image_url")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
