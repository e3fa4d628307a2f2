/*
 * Carries one product's price, discount and stock values as Gson reads them from JSON, and
 * Update_Product reaches it through its product_details key. Every value stays a String, so
 * callers parse prices and percentages themselves, and a key absent from the response leaves its
 * field null.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class Product_details {
    /**
     * Gson matches on the annotation string, not the field name, so renaming a field is harmless
     * but editing the string breaks the mapping.
     */
    @SerializedName("discount_percentage")
    private String discount_percentage;
    @SerializedName("discount_price")
    private String discount_price;
    @SerializedName("id_product")
    private String id_product;
    @SerializedName("price")
    private String price;
    @SerializedName("stock_status")
    private String stock_status;

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getId_product() {
        return id_product;
    }

    public String getPrice() {
        return price;
    }

    public String getStock_status() {
        return stock_status;
    }

    public void setDiscount_percentage(String discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public void setId_product(String id_product) {
        this.id_product = id_product;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStock_status(String stock_status) {
        this.stock_status = stock_status;
    }
}
