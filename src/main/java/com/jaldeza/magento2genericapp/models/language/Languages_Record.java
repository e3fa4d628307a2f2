package com.jaldeza.magento2genericapp.models.language;

import com.google.gson.annotations.SerializedName;

/**
 * The time the texts of one language last changed, as an integer string.
 */
public class Languages_Record {
    @SerializedName("iso_code")
    private String iso_code;
    @SerializedName("timestamp")
    private String timestamp;

    public String getIso_code() {
        return iso_code;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
