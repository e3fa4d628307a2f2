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

    public void setId_lang(String id_lang) {
        this.id_lang = id_lang;
    }

    public void setIso_code(String iso_code) {
        this.iso_code = iso_code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId_shop(String id_shop) {
        this.id_shop = id_shop;
    }
}
