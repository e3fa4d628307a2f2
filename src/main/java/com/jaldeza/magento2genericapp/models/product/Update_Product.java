/*
 * Wraps the product_details object of a JSON response so Gson can unpack it into a
 * Product_details; the getter returns null if the key is missing.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class Update_Product {
    @SerializedName("product_details")
    private Product_details product_details;

    public Product_details getProduct_details() {
        return product_details;
    }

    public void setProduct_details(Product_details product_details) {
        this.product_details = product_details;
    }
}
