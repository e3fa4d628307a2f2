/*
 * Gson decodes both address answers into this one class. It holds the default country and state
 * ids, the form's field descriptions, the country and state lists, and a zip-code flag. Since one
 * class serves two answers, any field that a given answer does not send is left null. Callers read
 * everything through plain getters that return the parsed arrays themselves, not copies.
 */
package com.jaldeza.magento2genericapp.models.shipping_address;

import com.google.gson.annotations.SerializedName;

/**
 * The address form (appGetAddressForm) and regions (appGetRegions) answers.
 */
public class Main_Shipping_Address {
    @SerializedName("default_country_id")
    private String default_country_id;
    @SerializedName("default_state_id")
    private String default_state_id;
    @SerializedName("shipping_address_items")
    private Shipping_Address_Items[] shipping_address_items;
    @SerializedName("countries")
    private Countries[] countries;
    @SerializedName("states")
    private States[] states;
    /**
     * Kept as the string sent rather than a boolean, so callers compare its text themselves.
     */
    @SerializedName("zipcode_required")
    private String zipcode_required;

    public String getDefault_country_id() {
        return default_country_id;
    }

    public String getDefault_state_id() {
        return default_state_id;
    }

    public Shipping_Address_Items[] getShipping_address_items() {
        return shipping_address_items;
    }

    public Countries[] getCountries() {
        return countries;
    }

    public States[] getStates() {
        return states;
    }

    public String getZipcode_required() {
        return zipcode_required;
    }
}
