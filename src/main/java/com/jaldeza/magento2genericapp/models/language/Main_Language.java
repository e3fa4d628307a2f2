/*
 * Gson decodes the translations answer into these arrays. The getter returns the parsed array
 * itself, so callers share it, and it is null if the key is missing.
 */
package com.jaldeza.magento2genericapp.models.language;

import com.google.gson.annotations.SerializedName;

/**
 * The appGetTranslations answer. translated_texts is [] for a timestamp answer.
 */
public class Main_Language {
    @SerializedName("translated_texts")
    private Translated_texts[] translated_texts;
    @SerializedName("languages_record")
    private Languages_Record[] languages_record;

    public Translated_texts[] getTranslated_texts() {
        return translated_texts;
    }
}
