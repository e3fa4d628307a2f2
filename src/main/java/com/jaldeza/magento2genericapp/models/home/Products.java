/*
 * Gson model of a product card. Most values, including the price and the flags, stay the strings
 * the server sent, while the cart quantity and review count are read as ints. Setters exist for
 * the id, image, name, price and discount fields; the wishlist flag is the only flag with one.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A product card of the home product sections (also the related and recently viewed lists).
 * cart_quantity and number_of_reviews are integers.
 */
public class Products implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("src")
    private String src;
    @SerializedName("name")
    private String name;
    @SerializedName("price")
    private String price;
    /**
     * Null when the key is absent, which callers must handle before showing it.
     */
    @SerializedName("discount_price")
    private String discount_price;
    @SerializedName("discount_percentage")
    private String discount_percentage;
    @SerializedName("new_products")
    private String new_products;
    @SerializedName("on_sale_products")
    private String on_sale_products;
    @SerializedName("available_for_order")
    private String available_for_order;
    @SerializedName("show_price")
    private String show_price;
    /**
     * This flag has a setter, so it is the one flag that can change after parsing.
     */
    @SerializedName("is_in_wishlist")
    private String is_in_wishlist;
    @SerializedName("image_content_mode")
    private String imageContentMode;
    @SerializedName("has_attributes")
    private String hasAttributes;
    /**
     * An int field: an absent key leaves 0, Gson accepts a numeric string such as "3", and a
     * non-numeric value makes Gson fail to parse the answer.
     */
    @SerializedName("cart_quantity")
    private int cartQuantity;
    /**
     * Kept as a string, unlike number_of_reviews, so it needs parsing before any numeric use.
     */
    @SerializedName("averagecomments")
    private String averagecomments;
    @SerializedName("number_of_reviews")
    private int numberOfReviews;

    public String getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public String getNew_products() {
        return new_products;
    }

    public String getOn_sale_products() {
        return on_sale_products;
    }

    public String getAvailable_for_order() {
        return available_for_order;
    }

    public String getShow_price() {
        return show_price;
    }

    public String getIs_in_wishlist() {
        return is_in_wishlist;
    }

    public String getImageContentMode() {
        return imageContentMode;
    }

    public String getHasAttributes() {
        return hasAttributes;
    }

    public int getCartQuantity() {
        return cartQuantity;
    }

    public String getAveragecomments() {
        return averagecomments;
    }

    public int getNumberOfReviews() {
        return numberOfReviews;
    }

    /**
     * Each setter replaces only its own value; nothing here keeps the price and discount fields
     * consistent with each other.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public void setDiscount_percentage(String discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public void setIs_in_wishlist(String is_in_wishlist) {
        this.is_in_wishlist = is_in_wishlist;
    }
}
