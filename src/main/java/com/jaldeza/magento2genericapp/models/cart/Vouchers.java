/*
 * Read-only Gson model of one applied voucher. The id, name and value come from the keys of the
 * same names and stay null when a key is missing.
 */
package com.jaldeza.magento2genericapp.models.cart;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A voucher applied to the cart.
 */
public class Vouchers implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
