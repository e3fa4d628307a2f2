/*
 * Holds one grouped customization field nested inside a Customizable_items entry: its type,
 * required flag, text value, quantity, field id and title, each mapped by Gson from its annotated
 * key and kept as a String. It implements Serializable so that a Customizable_items object holding
 * an array of these can be written with Java serialization.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Customizable_grp_items implements Serializable {
    @SerializedName("type")
    private String type;

    @SerializedName("required")
    private String required;

    /**
     * setText_value lets a caller store entered text on the same object Gson produced; the change
     * stays local to this instance.
     */
    @SerializedName("text_value")
    private String text_value;

    @SerializedName("quantity")
    private String quantity;

    @SerializedName("id_customization_field")
    private String id_customization_field;

    @SerializedName("title")
    private String title;


    public String getId_customization_field() {
        return id_customization_field;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getRequired() {
        return required;
    }

    public String getText_value() {
        return text_value;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setId_customization_field(String id_customization_field) {
        this.id_customization_field = id_customization_field;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public void setText_value(String text_value) {
        this.text_value = text_value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
