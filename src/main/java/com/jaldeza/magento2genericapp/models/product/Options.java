package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A product option: type, "1"/"0" required flag and its items. Serializable because a fragment
 * Bundle carries it.
 */
public class Options implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("required")
    private String required;
    @SerializedName("items")
    private Items[] items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getRequired() {
        return required;
    }

    public Items[] getItems() {
        return items;
    }
}
