/*
 * Describes one customization field of a product with the same scalar keys as
 * Customizable_grp_items, plus a customizable_grp_items array that nests further fields one level
 * down. Gson fills each field from its annotated key; absent keys leave nulls, and an absent array
 * stays null rather than empty, so loops over getCustomizable_grp_items need a null check. Both
 * classes implement Serializable, which lets the whole nested structure pass through Java
 * serialization; a new field of a type that is not Serializable would make that throw
 * NotSerializableException.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Customizable_items implements Serializable{
    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private String type;

    @SerializedName("required")
    private String required;

    @SerializedName("text_value")
    private String text_value;

    @SerializedName("quantity")
    private String quantity;

    @SerializedName("id_customization_field")
    private String id_customization_field;

    @SerializedName("customizable_grp_items")
    private Customizable_grp_items [] customizable_grp_items;

    public Customizable_grp_items[] getCustomizable_grp_items() {
        return customizable_grp_items;
    }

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

    public void setCustomizable_grp_items(Customizable_grp_items[] customizable_grp_items) {
        this.customizable_grp_items = customizable_grp_items;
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
