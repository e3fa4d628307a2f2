package com.jaldeza.magento2genericapp.listeners;

/**
 * Result of AppUtils.removeFromWishlist: onSuccess when the store removed the product, onFailure
 * otherwise.
 */
public interface WishlistRemoveListener {

    void onSuccess();

    void onFailure();
}
