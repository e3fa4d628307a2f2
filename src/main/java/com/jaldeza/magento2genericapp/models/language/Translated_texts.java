package com.jaldeza.magento2genericapp.models.language;

import com.google.gson.annotations.SerializedName;

/**
 * One translated text: name is the string resource name, value the text in language iso_code.
 */
public class Translated_texts {
    @SerializedName("iso_code")
    private String iso_code;
    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;

    public String getIso_code() {
        return iso_code;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
