/*
 * Models the full product-detail response that Gson builds from JSON, gathering scalar product
 * data with nested blocks for packs, accessories, customizations, combinations, attachments and
 * grouped products. Each field is written reflectively from the key named in its annotation, so
 * where Java names differ from JSON keys (customOptions, relatedProducts, product_attachments,
 * hasAttributes, shortDescription and others) the annotation governs the mapping. Every scalar but
 * cartQuantity is a String, and every nested value is null when its key is absent; cartQuantity is
 * the one primitive and defaults to 0. Grouped products reuse the cart package's Products type.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;
import com.jaldeza.magento2genericapp.models.cart.Products;

/**
 * Unlike Items or the customization classes, Product does not implement Serializable, so
 * ObjectOutputStream.writeObject throws NotSerializableException for it; only its Serializable
 * parts can go that way.
 */
public class Product {

    @SerializedName("discount_percentage")
    private String discount_percentage;

    @SerializedName("on_sale_products")
    private String on_sale_products;

    @SerializedName("discount_price")
    private String discount_price;

    /**
     * pack_products, accessories, customization_fields and relatedProducts are single nested
     * objects, not arrays; each is null when its key is missing, so check before calling
     * getIs_pack and similar.
     */
    @SerializedName("pack_products")
    private Pack_products pack_products;

    @SerializedName("quantity")
    private String quantity;

    @SerializedName("name")
    private String name;

    @SerializedName("price")
    private String price;

    @SerializedName("has_file_customization")
    private String has_file_customization;

    @SerializedName("new_products")
    private String new_products;

    /**
     * seller_info must arrive as a JSON array; if the response sends an object under this key,
     * Gson throws JsonSyntaxException.
     */
    @SerializedName("seller_info")
    private Seller_details [] seller_info;

    @SerializedName("id_product")
    private String id_product;

    @SerializedName("customization_fields")
    private Customization_fields customization_fields;

    @SerializedName("available_for_order")
    private String available_for_order;

    @SerializedName("show_price")
    private String show_price;

    /**
     * The field is named customOptions but Gson reads it from custom_options; renaming the field
     * is harmless, while changing the annotation string breaks the mapping.
     */
    @SerializedName("custom_options")
    private CustomOptions[] customOptions;

    /**
     * grouped_products holds Products from the cart model package rather than a type of this
     * package, so changes to that cart class alter what is parsed here.
     */
    @SerializedName("grouped_products")
    private Products[] grouped_products;

    /**
     * averagecomments arrives as text: Float.parseFloat("4.5") gives 4.5, while null throws
     * NullPointerException.
     */
    @SerializedName("averagecomments")
    private String averagecomments;

    /**
     * minimal_quantity and quantity are strings; compare them numerically after parsing, since as
     * text "10" is less than "2".
     */
    @SerializedName("minimal_quantity")
    private String minimal_quantity;

    @SerializedName("allow_out_of_stock")
    private String allow_out_of_stock;

    @SerializedName("product_url")
    private String product_url;

    @SerializedName("product_type")
    private String product_type;

    /**
     * Reaching one accessory needs two null checks: getAccessories(), then getAccessories_items()
     * on the result.
     */
    @SerializedName("accessories")
    private Accessories accessories;

    @SerializedName("related_products")
    private RelatedProducts relatedProducts;

    @SerializedName("customization_message")
    private String customization_message;

    @SerializedName("description")
    private String description;

    @SerializedName("is_grouped_product")
    private String is_grouped_product;

    /**
     * hasAttributes, shortDescription, displayReadReviews, displayWriteReviews and numberOfReviews
     * are camel-case fields read from snake-case keys such as has_attributes.
     */
    @SerializedName("has_attributes")
    private String hasAttributes;

    @SerializedName("short_description")
    private String shortDescription;

    @SerializedName("combinations")
    private Combinations[] combinations;

    /**
     * Reads the key product_attachments_array, so a response that uses product_attachments instead
     * leaves this field null.
     */
    @SerializedName("product_attachments_array")
    private Product_attachments[] product_attachments;

    @SerializedName("display_read_reviews")
    private String displayReadReviews;

    @SerializedName("display_write_reviews")
    private String displayWriteReviews;

    @SerializedName("number_of_reviews")
    private String numberOfReviews;

    @SerializedName("images")
    private Images [] images;

    /**
     * A primitive int, so a missing cart_quantity key yields 0 rather than null, and a fractional
     * value such as 2.5 makes Gson throw JsonSyntaxException.
     */
    @SerializedName("cart_quantity")
    private int cartQuantity;

    /**
     * product_youtube_url and product_url are passed through as text with no checking here.
     */
    @SerializedName("product_youtube_url")
    private String product_youtube_url;

    @SerializedName("product_info")
    private Product_info[] product_info;

    @SerializedName("is_in_wishlist")
    private String is_in_wishlist;

    /**
     * options and customOptions are separate arrays under different keys; nothing here combines
     * them.
     */
    @SerializedName("options")
    private Options[] options;

    public Accessories getAccessories() {
        return accessories;
    }

    public String getAllow_out_of_stock() {
        return allow_out_of_stock;
    }

    public String getAvailable_for_order() {
        return available_for_order;
    }

    public String getAveragecomments() {
        return averagecomments;
    }

    public int getCartQuantity() {
        return cartQuantity;
    }

    public Combinations[] getCombinations() {
        return combinations;
    }

    public CustomOptions[] getCustomOptions() {
        return customOptions;
    }

    public Customization_fields getCustomization_fields() {
        return customization_fields;
    }

    public String getCustomization_message() {
        return customization_message;
    }

    public String getDescription() {
        return description;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getDisplayReadReviews() {
        return displayReadReviews;
    }

    public String getDisplayWriteReviews() {
        return displayWriteReviews;
    }

    public Products[] getGrouped_products() {
        return grouped_products;
    }

    public String getHasAttributes() {
        return hasAttributes;
    }

    public String getHas_file_customization() {
        return has_file_customization;
    }

    public String getId_product() {
        return id_product;
    }

    public Images[] getImages() {
        return images;
    }

    public String getIs_grouped_product() {
        return is_grouped_product;
    }

    public String getIs_in_wishlist() {
        return is_in_wishlist;
    }

    public String getMinimal_quantity() {
        return minimal_quantity;
    }

    public String getName() {
        return name;
    }

    /**
     * getNew_product and getNew_products return the same field; either name reads new_products.
     */
    public String getNew_product() {
        return new_products;
    }

    public String getNew_products() {
        return new_products;
    }

    public String getNumberOfReviews() {
        return numberOfReviews;
    }

    /**
     * getOn_sale_product and getOn_sale_products are aliases over one field.
     */
    public String getOn_sale_product() {
        return on_sale_products;
    }

    public String getOn_sale_products() {
        return on_sale_products;
    }

    public Options[] getOptions() {
        return options;
    }

    public Pack_products getPack_products() {
        return pack_products;
    }

    public String getPrice() {
        return price;
    }

    public Product_attachments[] getProduct_attachments() {
        return product_attachments;
    }

    public Product_info[] getProduct_info() {
        return product_info;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getProduct_url() {
        return product_url;
    }

    public String getProduct_youtube_url() {
        return product_youtube_url;
    }

    public String getQuantity() {
        return quantity;
    }

    public RelatedProducts getRelatedProducts() {
        return relatedProducts;
    }

    public Seller_details[] getSeller_info() {
        return seller_info;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getShow_price() {
        return show_price;
    }

    public void setAccessories(Accessories accessories) {
        this.accessories = accessories;
    }

    public void setAllow_out_of_stock(String allow_out_of_stock) {
        this.allow_out_of_stock = allow_out_of_stock;
    }

    public void setAvailable_for_order(String available_for_order) {
        this.available_for_order = available_for_order;
    }

    public void setAveragecomments(String averagecomments) {
        this.averagecomments = averagecomments;
    }

    /**
     * Only stores the value on this object; no other call is made.
     */
    public void setCartQuantity(int cartQuantity) {
        this.cartQuantity = cartQuantity;
    }

    public void setCombinations(Combinations[] combinations) {
        this.combinations = combinations;
    }

    public void setCustomOptions(CustomOptions[] customOptions) {
        this.customOptions = customOptions;
    }

    public void setCustomization_fields(Customization_fields customization_fields) {
        this.customization_fields = customization_fields;
    }

    public void setCustomization_message(String customization_message) {
        this.customization_message = customization_message;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscount_percentage(String discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public void setDisplayReadReviews(String displayReadReviews) {
        this.displayReadReviews = displayReadReviews;
    }

    public void setDisplayWriteReviews(String displayWriteReviews) {
        this.displayWriteReviews = displayWriteReviews;
    }

    public void setGrouped_products(Products[] grouped_products) {
        this.grouped_products = grouped_products;
    }

    public void setHasAttributes(String hasAttributes) {
        this.hasAttributes = hasAttributes;
    }

    public void setHas_file_customization(String has_file_customization) {
        this.has_file_customization = has_file_customization;
    }

    public void setId_product(String id_product) {
        this.id_product = id_product;
    }

    /**
     * Setters keep the given array reference itself, so later changes to that array show through
     * getImages and the other array getters.
     */
    public void setImages(Images[] images) {
        this.images = images;
    }

    public void setIs_grouped_product(String is_grouped_product) {
        this.is_grouped_product = is_grouped_product;
    }

    public void setIs_in_wishlist(String is_in_wishlist) {
        this.is_in_wishlist = is_in_wishlist;
    }

    public void setMinimal_quantity(String minimal_quantity) {
        this.minimal_quantity = minimal_quantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * setNew_product and setNew_products write the same field, so whichever runs last wins; the
     * same holds for setOn_sale_product and setOn_sale_products.
     */
    public void setNew_product(String new_products) {
        this.new_products = new_products;
    }

    public void setNew_products(String new_products) {
        this.new_products = new_products;
    }

    public void setNumberOfReviews(String numberOfReviews) {
        this.numberOfReviews = numberOfReviews;
    }

    public void setOn_sale_product(String on_sale_products) {
        this.on_sale_products = on_sale_products;
    }

    public void setOn_sale_products(String on_sale_products) {
        this.on_sale_products = on_sale_products;
    }

    public void setOptions(Options[] options) {
        this.options = options;
    }

    public void setPack_products(Pack_products pack_products) {
        this.pack_products = pack_products;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct_attachments(Product_attachments[] product_attachments) {
        this.product_attachments = product_attachments;
    }

    public void setProduct_info(Product_info[] product_info) {
        this.product_info = product_info;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    public void setProduct_youtube_url(String product_youtube_url) {
        this.product_youtube_url = product_youtube_url;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setRelatedProducts(RelatedProducts relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    public void setSeller_info(Seller_details[] seller_info) {
        this.seller_info = seller_info;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setShow_price(String show_price) {
        this.show_price = show_price;
    }
}
