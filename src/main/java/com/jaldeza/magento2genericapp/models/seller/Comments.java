/*
 * Maps one entry of the comments array in Seller_info: date, author, id, rating, text and title,
 * each stored as the String the server sends. It implements Serializable, as does Seller_info,
 * which holds an array of these objects.
 */
package com.jaldeza.magento2genericapp.models.seller;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comments implements Serializable {
    @SerializedName("comment_date")
    private String comment_date;
    @SerializedName("commented_by")
    private String commented_by;
    @SerializedName("id")
    private String id;
    /**
     * The rating is text, so any numeric use, such as averaging, needs a parse that copes with
     * null and non-numeric values.
     */
    @SerializedName("rating")
    private String rating;
    @SerializedName("text")
    private String text;
    @SerializedName("title")
    private String title;

    public String getComment_date() {
        return comment_date;
    }

    public String getCommented_by() {
        return commented_by;
    }

    public String getId() {
        return id;
    }

    public String getRating() {
        return rating;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public void setComment_date(String comment_date) {
        this.comment_date = comment_date;
    }

    public void setCommented_by(String commented_by) {
        this.commented_by = commented_by;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
