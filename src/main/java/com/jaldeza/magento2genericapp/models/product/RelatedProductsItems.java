/*
 * Describes one element of the related_products_items array in RelatedProducts: an id, a name, a
 * src value, prices, and a set of status flags. Gson fills each field from the JSON key named in
 * its annotation, and every value, the flags and prices included, is stored as a String, so
 * callers parse or compare text and must allow for null when a key is absent.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class RelatedProductsItems {

    /**
     * The flag fields (order availability, wishlist, new, on-sale, out-of-stock, show-price) hold
     * whatever text the server sends; nothing in this class turns them into booleans.
     */
    @SerializedName("available_for_order")
    private String availableForOrder;

    @SerializedName("discount_percentage")
    private String discountPercentage;

    @SerializedName("discount_price")
    private String discountPrice;

    /**
     * The id is a String even when the server sends a number, because Gson reads a JSON number
     * into a String field as its text.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("is_in_wishlist")
    private String isInWishlist;

    @SerializedName("name")
    private String name;

    @SerializedName("new_products")
    private String newProducts;

    @SerializedName("on_sale_products")
    private String onSaleProducts;

    @SerializedName("out_of_stock")
    private String outOfStock;

    /**
     * The price and the two discount fields are independent strings; no relation between them is
     * computed or checked here.
     */
    @SerializedName("price")
    private String price;

    @SerializedName("show_price")
    private String showPrice;

    @SerializedName("src")
    private String src;

    public String getAvailableForOrder() {
        return availableForOrder;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getId() {
        return id;
    }

    public String getIsInWishlist() {
        return isInWishlist;
    }

    public String getName() {
        return name;
    }

    public String getNewProducts() {
        return newProducts;
    }

    public String getOnSaleProducts() {
        return onSaleProducts;
    }

    public String getOutOfStock() {
        return outOfStock;
    }

    public String getPrice() {
        return price;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public String getSrc() {
        return src;
    }

    public void setAvailableForOrder(String availableForOrder) {
        this.availableForOrder = availableForOrder;
    }

    public void setDiscountPercentage(String discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsInWishlist(String isInWishlist) {
        this.isInWishlist = isInWishlist;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewProducts(String newProducts) {
        this.newProducts = newProducts;
    }

    public void setOnSaleProducts(String onSaleProducts) {
        this.onSaleProducts = onSaleProducts;
    }

    public void setOutOfStock(String outOfStock) {
        this.outOfStock = outOfStock;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
