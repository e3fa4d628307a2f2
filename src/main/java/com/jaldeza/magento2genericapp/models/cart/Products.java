/*
 * Gson model of a cart or grouped-product line. The prices, percentage and quantity stay the
 * strings the server sent, so any arithmetic needs parsing by the caller, and a missing key leaves
 * null.
 */
package com.jaldeza.magento2genericapp.models.cart;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A product line of a grouped product or the cart. images is a single image URL.
 */
public class Products implements Serializable {
    @SerializedName("product_id")
    private String product_id;
    @SerializedName("title")
    private String title;
    @SerializedName("price")
    private String price;
    @SerializedName("images")
    private String images;
    /**
     * Null when the answer has no discount_price key, so read it with a null check before showing
     * a discounted price.
     */
    @SerializedName("discount_price")
    private String discount_price;
    @SerializedName("discount_percentage")
    private String discount_percentage;
    @SerializedName("quantity")
    private String quantity;

    public String getProduct_id() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getImages() {
        return images;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }
}
