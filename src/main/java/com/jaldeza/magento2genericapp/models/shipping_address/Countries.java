/*
 * Gson-mapped country with an id and a name read from the matching JSON keys. Either stays null
 * when its key is absent.
 */
package com.jaldeza.magento2genericapp.models.shipping_address;

import com.google.gson.annotations.SerializedName;

/**
 * A country of the address form.
 */
public class Countries {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
