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

    public String getQuantity() {
        return quantity;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public void setDiscount_percentage(String discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
