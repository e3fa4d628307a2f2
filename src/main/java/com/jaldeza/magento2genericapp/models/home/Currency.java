/*
 * Read-only Gson model of one offered currency: its id, its code and its display name. Each is
 * read from the annotated key and is null when absent.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One currency the store offers.
 */
public class Currency implements Serializable {
    @SerializedName("id_currency")
    private String id_currency;
    @SerializedName("currency_code")
    private String currency_code;
    @SerializedName("name")
    private String name;

    public String getId_currency() {
        return id_currency;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getName() {
        return name;
    }
}
