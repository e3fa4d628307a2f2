package com.jaldeza.magento2genericapp.models.cart;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One total row of the cart or checkout (e.g. subtotal, shipping, total).
 */
public class Total implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
