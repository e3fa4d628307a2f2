/*
 * Wrapper that Gson fills from a response whose seller_info object becomes a Seller_info; its
 * getter yields null if that key is missing.
 */
package com.jaldeza.magento2genericapp.models.seller;

import com.google.gson.annotations.SerializedName;

public class Main_Seller {
    @SerializedName("seller_info")
    private Seller_info seller_info;

    public Seller_info getSeller_info() {
        return seller_info;
    }

    public void setSeller_info(Seller_info seller_info) {
        this.seller_info = seller_info;
    }
}
