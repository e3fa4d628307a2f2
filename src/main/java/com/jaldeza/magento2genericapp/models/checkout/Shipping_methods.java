/*
 * Read-only Gson model of one checkout shipping choice, with the price and delay text kept as the
 * strings the server sends.
 */
package com.jaldeza.magento2genericapp.models.checkout;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A shipping method offered at checkout; code identifies it.
 */
public class Shipping_methods implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("code")
    private String code;
    @SerializedName("price")
    private String price;
    /**
     * Free text as sent, or null when the key is absent.
     */
    @SerializedName("delay_text")
    private String delay_text;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getPrice() {
        return price;
    }

    public String getDelay_text() {
        return delay_text;
    }
}
