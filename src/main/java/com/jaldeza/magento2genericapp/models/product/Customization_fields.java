/*
 * Wraps a product's customization data: an is_customizable flag held as text and an array of
 * Customizable_items, both filled by Gson from the annotated keys.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

/**
 * Unlike the item classes it holds, this wrapper does not implement Serializable, so only its
 * Customizable_items array, not the wrapper itself, can go through Java serialization.
 */
public class Customization_fields {

    @SerializedName("customizable_items")
    private Customizable_items [] customizable_items;

    @SerializedName("is_customizable")
    private String is_customizable;

    public Customizable_items[] getCustomizable_items ()
    {
        return customizable_items;
    }

    public String getIs_customizable ()
    {
        return is_customizable;
    }

    public void setCustomizable_items (Customizable_items[] customizable_items)
    {
        this.customizable_items = customizable_items;
    }

    public void setIs_customizable (String is_customizable)
    {
        this.is_customizable = is_customizable;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [customizable_items = "+customizable_items+", is_customizable = "+is_customizable+"]";
    }
}
