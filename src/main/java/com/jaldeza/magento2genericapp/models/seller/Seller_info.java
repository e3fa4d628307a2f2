/*
 * Holds a seller's full page data as Gson reads it: identity and rating, address, banner and logo,
 * shipping and return policy text, a review-enabled flag, a Filters object, and arrays of Products
 * and Comments. Main_Seller wraps it under seller_info. It implements Serializable, and Java
 * serialization of an instance also writes its nested filters, products and comments objects.
 */
package com.jaldeza.magento2genericapp.models.seller;

import com.google.gson.annotations.SerializedName;
import com.jaldeza.magento2genericapp.models.home.Products;

import java.io.Serializable;

public class Seller_info implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("rating")
    private String rating;
    @SerializedName("seller_id")
    private String seller_id;
    /**
     * The JSON key is Address with a capital A; Gson matches keys case-sensitively, so a lowercase
     * address key from the server would leave this null.
     */
    @SerializedName("Address")
    private String Address;
    @SerializedName("banner")
    private String banner;
    @SerializedName("logo")
    private String logo;
    @SerializedName("shipping_policy")
    private String shippingPolicy;
    @SerializedName("return_policy")
    private String returnPolicy;
    @SerializedName("is_write_review_enabled")
    private String isWriteReviewEnabled;
    @SerializedName("filters")
    private Filters filters;
    /**
     * Elements use the Products type from the home models package; this array and comments are
     * null, not empty, when the server omits them or sends null.
     */
    @SerializedName("products")
    private Products[] products;
    @SerializedName("comments")
    private Comments[] comments;

    public String getAddress() {
        return Address;
    }

    public String getBanner() {
        return banner;
    }

    public Comments[] getComments() {
        return comments;
    }

    public Filters getFilters() {
        return filters;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public Products[] getProducts() {
        return products;
    }

    public String getRating() {
        return rating;
    }

    public String getReturnPolicy() {
        return returnPolicy;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public String getShippingPolicy() {
        return shippingPolicy;
    }

    public String isWriteReviewEnabled() {
        return isWriteReviewEnabled;
    }

    /**
     * The setter writes the capitalised field directly, because its parameter is named address and
     * so needs no this qualifier.
     */
    public void setAddress(String address) {
        Address = address;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setComments(Comments[] comments) {
        this.comments = comments;
    }

    public void setFilters(Filters filters) {
        this.filters = filters;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProducts(Products[] products) {
        this.products = products;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setReturnPolicy(String returnPolicy) {
        this.returnPolicy = returnPolicy;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public void setShippingPolicy(String shippingPolicy) {
        this.shippingPolicy = shippingPolicy;
    }

    public void setWriteReviewEnabled(String isWriteReviewEnabled) {
        this.isWriteReviewEnabled = isWriteReviewEnabled;
    }
}
