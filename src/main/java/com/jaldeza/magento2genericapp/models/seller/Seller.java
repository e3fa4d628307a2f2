/*
 * Maps a seller summary from JSON: rating, id, name, banner and logo values, and the
 * review-enabled flag, all as strings.
 */
package com.jaldeza.magento2genericapp.models.seller;

import com.google.gson.annotations.SerializedName;

public class Seller {
    @SerializedName("rating")
    private String rating;
    @SerializedName("seller_id")
    private String sellerId;
    /**
     * The JSON keys name, banner and logo land in sellerName, srcBanner and srcLogo, so the
     * annotations must keep the server's names even though the Java names differ.
     */
    @SerializedName("name")
    private String sellerName;
    @SerializedName("banner")
    private String srcBanner;
    @SerializedName("logo")
    private String srcLogo;
    /**
     * Read through isWriteReviewEnabled, which returns this String unchanged rather than a
     * boolean.
     */
    @SerializedName("is_write_review_enabled")
    private String isWriteReviewEnabled;

    public String getRating() {
        return rating;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSrcBanner() {
        return srcBanner;
    }

    public String getSrcLogo() {
        return srcLogo;
    }

    public String isWriteReviewEnabled() {
        return isWriteReviewEnabled;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setSrcBanner(String srcBanner) {
        this.srcBanner = srcBanner;
    }

    public void setSrcLogo(String srcLogo) {
        this.srcLogo = srcLogo;
    }

    public void setWriteReviewEnabled(String isWriteReviewEnabled) {
        this.isWriteReviewEnabled = isWriteReviewEnabled;
    }
}
