/*
 * Gson-mapped state of a country: state_id is its key and name its text. Each stays null when the
 * JSON lacks it.
 */
package com.jaldeza.magento2genericapp.models.shipping_address;

import com.google.gson.annotations.SerializedName;

/**
 * A state of a country.
 */
public class States {
    @SerializedName("state_id")
    private String state_id;
    @SerializedName("name")
    private String name;

    public String getState_id() {
        return state_id;
    }

    public String getName() {
        return name;
    }
}
