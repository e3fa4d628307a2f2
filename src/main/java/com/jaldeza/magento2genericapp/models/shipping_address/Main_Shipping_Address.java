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

    public void setDefault_country_id(String default_country_id) {
        this.default_country_id = default_country_id;
    }

    public void setDefault_state_id(String default_state_id) {
        this.default_state_id = default_state_id;
    }

    public void setShipping_address_items(Shipping_Address_Items[] shipping_address_items) {
        this.shipping_address_items = shipping_address_items;
    }

    public void setCountries(Countries[] countries) {
        this.countries = countries;
    }

    public void setStates(States[] states) {
        this.states = states;
    }

    public void setZipcode_required(String zipcode_required) {
        this.zipcode_required = zipcode_required;
    }
}
