/*
 * Holds one selectable value with its id, value, hex_value, price and selection state, all read by
 * Gson from the annotated keys; it implements Serializable for Java serialization.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Items implements Serializable
{
    @SerializedName("hex_value")
    private String hex_value;

    @SerializedName("id")
    private String id;

    @SerializedName("value")

    private String value;

    @SerializedName("price")
    private String price;

    /**
     * is_selected is a boxed Boolean, so it is null when the key is absent; if
     * (item.getIs_selected()) then throws NullPointerException on unboxing, while
     * Boolean.TRUE.equals(item.getIs_selected()) treats null as false.
     */
    @SerializedName("is_selected")
    private Boolean is_selected;

    @SerializedName("selected_value")
    private String selected_value;

    public String getHex_value()
    {
        return hex_value;
    }

    public String getId()
    {
        return id;
    }

    public Boolean getIs_selected ()
    {
        return is_selected;
    }

    public String getPrice () {
        return price;
    }

    public String getSelected_value ()
    {
        return selected_value;
    }

    public String getValue() {
        return value;
    }

    public void setHex_value(String hex_value)
    {
        this.hex_value = hex_value;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setIs_selected (Boolean is_selected) {
        this.is_selected = is_selected;
    }

    public void setPrice (String price) {
        this.price = price;
    }

    public void setSelected_value (String selected_value) {
        this.selected_value = selected_value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
