package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The languages block of the home answer: the list and the store defaults.
 */
public class Languages implements Serializable {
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

    public void setLang_list(Lang_list[] lang_list) {
        this.lang_list = lang_list;
    }

    public void setDefault_lang(String default_lang) {
        this.default_lang = default_lang;
    }

    public void setDefault_lang_id(String default_lang_id) {
        this.default_lang_id = default_lang_id;
    }

    public void setDefault_id_shop(String default_id_shop) {
        this.default_id_shop = default_id_shop;
    }
}
