package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

/**
 * One product attribute shown in the description (name and value).
 */
public class Product_info {
    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
