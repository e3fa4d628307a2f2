package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

/**
 * The appGetProductDetails answer; the product sits under product.
 */
public class Main_Product {
    @SerializedName("product")
    private Product product;

    public Product getProduct() {
        return product;
    }
}
