package com.jaldeza.magento2genericapp.listeners;

/**
 * Result of AppUtils.addToWishlist: onSuccess when the store added the product, onFailure otherwise.
 */
public interface WishlistAddListener {

    void onSuccess();

    void onFailure();
}
