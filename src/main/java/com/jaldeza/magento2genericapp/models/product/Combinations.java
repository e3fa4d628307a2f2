/*
 * Represents one entry of a product's combinations array, linking an attribute-combination id and
 * code to its own price, stock quantity and minimal quantity. All values are kept as strings
 * exactly as Gson reads them from the keys in the annotations, and a key missing from the response
 * leaves its field null.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class Combinations
{
    @SerializedName("price")
    private String price;

    @SerializedName("id_product_attribute")
    private String id_product_attribute;

    @SerializedName("combination_code")
    private String combination_code;

    /**
     * quantity and minimal_quantity are strings, so they need parsing before any numeric
     * comparison; compared as text, "10" sorts before "9".
     */
    @SerializedName("quantity")
    private String quantity;

    @SerializedName("minimal_quantity")
    private String minimal_quantity;

    public String getCombination_code()
    {
        return combination_code;
    }

    public String getId_product_attribute()
    {
        return id_product_attribute;
    }

    public String getMinimal_quantity()
    {
        return minimal_quantity;
    }

    public String getPrice()
    {
        return price;
    }

    public String getQuantity()
    {
        return quantity;
    }

    public void setCombination_code(String combination_code)
    {
        this.combination_code = combination_code;
    }

    public void setId_product_attribute(String id_product_attribute)
    {
        this.id_product_attribute = id_product_attribute;
    }

    public void setMinimal_quantity(String minimal_quantity)
    {
        this.minimal_quantity = minimal_quantity;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public void setQuantity(String quantity)
    {
        this.quantity = quantity;
    }

    /**
     * Lists four of the five fields; minimal_quantity does not appear in this text.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [price = " + price + ", id_product_attribute = " + id_product_attribute + ", combination_code = " + combination_code + ", quantity = " + quantity + "]";
    }
}
