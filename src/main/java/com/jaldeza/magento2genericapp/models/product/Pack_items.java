/*
 * Carries one product inside a pack, using the same keys as Accessories_items plus pack_quantity.
 * Gson sets each field from the key in its annotation and leaves null for absent keys, and every
 * value, prices and quantities included, is a String that callers must parse. Instances are
 * reached through Pack_products.getPack_items.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class Pack_items
{
    /**
     * pack_quantity is text: Integer.parseInt gives 3 for "3" but throws NumberFormatException for
     * null, an empty string or a decimal such as "2.0", so guard the parse.
     */
    @SerializedName("pack_quantity")
    private String pack_quantity;

    @SerializedName("id")
    private String id;

    @SerializedName("discount_percentage")
    private String discount_percentage;

    @SerializedName("available_for_order")
    private String available_for_order;

    /**
     * price, discount_price and discount_percentage are independent strings; none is computed from
     * the others here.
     */
    @SerializedName("price")
    private String price;

    @SerializedName("name")
    private String name;

    @SerializedName("discount_price")
    private String discount_price;

    @SerializedName("src")
    private String src;

    @SerializedName("on_sale_products")
    private String on_sale_products;

    @SerializedName("show_price")
    private String show_price;

    /**
     * is_in_wishlist has a getter but no setter, so outside Gson's reflective write it keeps
     * whatever value the JSON gave.
     */
    @SerializedName("is_in_wishlist")
    private String is_in_wishlist;

    @SerializedName("new_products")
    private String new_products;

    public String getAvailable_for_order() {
        return available_for_order;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getId() {
        return id;
    }

    public String getIs_in_wishlist() {
        return is_in_wishlist;
    }

    public String getName() {
        return name;
    }

    public String getNew_products() {
        return new_products;
    }

    public String getOn_sale_products() {
        return on_sale_products;
    }

    public String getPack_quantity() {
        return pack_quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getShow_price() {
        return show_price;
    }

    public String getSrc() {
        return src;
    }

    public void setAvailable_for_order(String available_for_order) {
        this.available_for_order = available_for_order;
    }

    public void setDiscount_percentage(String discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew_products(String new_products) {
        this.new_products = new_products;
    }

    public void setOn_sale_products(String on_sale_products) {
        this.on_sale_products = on_sale_products;
    }

    public void setPack_quantity(String pack_quantity) {
        this.pack_quantity = pack_quantity;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShow_price(String show_price) {
        this.show_price = show_price;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * Lists every field except is_in_wishlist.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [pack_quantity = "+pack_quantity+", id = "+id+", new_products = "+new_products+", available_for_order = "+available_for_order+", price = "+price+", name = "+name+", discount_price = "+discount_price+", src = "+src+", on_sale_products = "+on_sale_products+", show_price = "+show_price+", discount_percentage = "+discount_percentage+"]";
    }
}
