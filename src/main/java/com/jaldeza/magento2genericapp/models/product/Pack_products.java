/*
 * Wraps a product's pack data: an is_pack flag held as text and the Pack_items array, both filled
 * by Gson; an absent pack_items key leaves the array null, not empty.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class Pack_products
{
    @SerializedName("pack_items")
    private Pack_items[] pack_items;

    @SerializedName("is_pack")
    private String is_pack;

    public String getIs_pack() {
        return is_pack;
    }

    public Pack_items[] getPack_items() {
        return pack_items;
    }

    public void setIs_pack(String is_pack) {
        this.is_pack = is_pack;
    }

    public void setPack_items(Pack_items[] pack_items) {
        this.pack_items = pack_items;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [pack_items = "+pack_items+", is_pack = "+is_pack+"]";
    }
}
