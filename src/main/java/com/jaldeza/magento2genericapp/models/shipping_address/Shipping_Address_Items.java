/*
 * Gson maps one field description of the address form into this holder. The name, label and value
 * strings are kept exactly as sent. group_items carries the choices for choice-type fields and is
 * null when the key is absent. Each getter returns the parsed value itself.
 */
package com.jaldeza.magento2genericapp.models.shipping_address;

import com.google.gson.annotations.SerializedName;

/**
 * One field of the address form. type is textfield, textarea, datefield, dropdownfield or radiofield;
 * required is "1"/"0".
 */
public class Shipping_Address_Items {
    @SerializedName("type")
    private String type;
    @SerializedName("name")
    private String name;
    @SerializedName("label")
    private String label;
    @SerializedName("value")
    private String value;
    @SerializedName("required")
    private String required;
    @SerializedName("group_items")
    private Group_items[] group_items;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getRequired() {
        return required;
    }

    public Group_items[] getGroup_items() {
        return group_items;
    }
}
