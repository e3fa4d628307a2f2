package com.jaldeza.magento2genericapp.models.seller;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A category a seller's products can be filtered by.
 */
public class Category implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
}
