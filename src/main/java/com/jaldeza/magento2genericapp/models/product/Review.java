/*
 * Maps one review object from JSON into text fields for its body, date, author, grade, title and
 * two counters. Several Java names differ from their JSON keys, so the annotations, not the field
 * names, decide what lands where.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class Review {
    /**
     * The key content lands in comment, customer_name in nick and grade in rating, and the getters
     * follow the Java names.
     */
    @SerializedName("content")
    private String comment;
    @SerializedName("date_add")
    private String date_added;
    @SerializedName("customer_name")
    private String nick;
    @SerializedName("grade")
    private String rating;
    @SerializedName("title")
    private String title;
    /**
     * Both counters stay as strings, so totals must be parsed before comparing or summing.
     */
    @SerializedName("total_advice")
    private String totalAdvice;
    @SerializedName("total_useful")
    private String totalUseful;

    public String getComment() {
        return comment;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getNick() {
        return nick;
    }

    public String getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalAdvice() {
        return totalAdvice;
    }

    public String getTotalUseful() {
        return totalUseful;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalAdvice(String totalAdvice) {
        this.totalAdvice = totalAdvice;
    }

    public void setTotalUseful(String totalUseful) {
        this.totalUseful = totalUseful;
    }
}
