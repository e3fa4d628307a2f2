/*
 * Holds a seller's name, rating, id and review-enabled flag as read from JSON, all four as
 * Strings; it implements Serializable, so instances can be passed as Java-serialized values.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Seller_details implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("rating")
    private String rating;
    @SerializedName("seller_id")
    private String seller_id;
    /**
     * The getter is named isWriteReviewEnabled but returns the raw String, so callers compare text
     * instead of using a boolean; the setter drops the is prefix.
     */
    @SerializedName("is_write_review_enabled")
    private String isWriteReviewEnabled;

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public String isWriteReviewEnabled() {
        return isWriteReviewEnabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public void setWriteReviewEnabled(String isWriteReviewEnabled) {
        this.isWriteReviewEnabled = isWriteReviewEnabled;
    }
}
