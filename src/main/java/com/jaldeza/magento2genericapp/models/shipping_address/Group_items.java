package com.jaldeza.magento2genericapp.models.shipping_address;

import com.google.gson.annotations.SerializedName;

/**
 * One choice of a dropdown or radio address field.
 */
public class Group_items {
    @SerializedName("name")
    private String name;
    @SerializedName("label")
    private String label;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
