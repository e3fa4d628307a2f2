/*
 * Maps a JSON object that pairs a related-products flag with an array of RelatedProductsItems
 * entries, one per related product.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

public class RelatedProducts {

    /**
     * The flag is kept as text, so callers compare the string rather than test a boolean.
     */
    @SerializedName("has_related_products")
    private String hasRelatedProducts;

    /**
     * Null, not an empty array, when the key is missing or null in the JSON.
     */
    @SerializedName("related_products_items")
    private RelatedProductsItems[] relatedProductsItems;

    public String getHasRelatedProducts() {
        return hasRelatedProducts;
    }

    public RelatedProductsItems[] getRelatedProductsItems() {
        return relatedProductsItems;
    }

    public void setHasRelatedProducts(String hasRelatedProducts) {
        this.hasRelatedProducts = hasRelatedProducts;
    }

    public void setRelatedProductsItems(RelatedProductsItems[] relatedProductsItems) {
        this.relatedProductsItems = relatedProductsItems;
    }
}
