/*
 * Holds the accessories block of a product response as Gson maps it: a has_accessories flag kept
 * as text, and an array of Accessories_items, each describing one accessory product.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class Accessories
{
    @SerializedName("has_accessories")
    private String has_accessories;

    @SerializedName("accessories_items")
    private Accessories_items[] accessories_items;

    public Accessories_items[] getAccessories_items()
    {
        return accessories_items;
    }

    public String getHas_accessories()
    {
        return has_accessories;
    }

    public void setAccessories_items(Accessories_items[] accessories_items)
    {
        this.accessories_items = accessories_items;
    }

    public void setHas_accessories(String has_accessories)
    {
        this.has_accessories = has_accessories;
    }

    @Override
    public String toString()
    {
        // Concatenating the array prints its type and identity hash rather than its entries, so
        // this text only shows whether accessories_items is set.
        return "ClassPojo [has_accessories = " + has_accessories + ", accessories_items = " + accessories_items + "]";
    }
}
