/*
 * Gson-mapped holder for one image's src string, which is null when omitted.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

/**
 * One product image URL.
 */
public class Images {
    @SerializedName("src")
    private String src;

    public String getSrc() {
        return src;
    }
}
