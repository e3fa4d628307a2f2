/*
 * Read-only Gson model of the currency block: the offered currencies plus the default currency's
 * id and code.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The currencies block of the home answer: the list and the store defaults.
 */
public class Currencies implements Serializable {
    /**
     * Starts as an empty list, so it stays empty rather than null when the answer omits the
     * currencies key.
     */
    @SerializedName("currencies")
    private ArrayList<Currency> currencies = new ArrayList<>();
    @SerializedName("default_currency_id")
    private String defaultCurrencyId;
    @SerializedName("default_currency_code")
    private String defaultCurrencyCode;

    public ArrayList<Currency> getCurrencies() {
        return currencies;
    }

    public String getDefaultCurrencyId() {
        return defaultCurrencyId;
    }

    public String getDefaultCurrencyCode() {
        return defaultCurrencyCode;
    }
}
