/*
 * Read-only Gson model of one offered language: its id, ISO code, display name and shop id, all
 * strings read from the annotated keys.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One language the store offers.
 */
public class Lang_list implements Serializable {
    @SerializedName("id_lang")
    private String id_lang;
    @SerializedName("iso_code")
    private String iso_code;
    @SerializedName("name")
    private String name;
    /**
     * A shop id kept for each language; Languages also carries a default shop id.
     */
    @SerializedName("id_shop")
    private String id_shop;

    public String getId_lang() {
        return id_lang;
    }

    public String getIso_code() {
        return iso_code;
    }

    public String getName() {
        return name;
    }

    public String getId_shop() {
        return id_shop;
    }
}
