/*
 * Read-only Gson model of the language block: the offered languages plus the default language's
 * name, id and shop id.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The languages block of the home answer: the list and the store defaults.
 */
public class Languages implements Serializable {
    /**
     * A plain array, unlike the currency list, so it is null rather than empty when lang_list is
     * absent.
     */
    @SerializedName("lang_list")
    private Lang_list[] lang_list;
    @SerializedName("default_lang")
    private String default_lang;
    @SerializedName("default_lang_id")
    private String default_lang_id;
    @SerializedName("default_id_shop")
    private String default_id_shop;

    public Lang_list[] getLang_list() {
        return lang_list;
    }

    public String getDefault_lang() {
        return default_lang;
    }

    public String getDefault_lang_id() {
        return default_lang_id;
    }

    public String getDefault_id_shop() {
        return default_id_shop;
    }
}
