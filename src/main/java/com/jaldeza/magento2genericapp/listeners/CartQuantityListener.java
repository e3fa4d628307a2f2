package com.jaldeza.magento2genericapp.listeners;

/**
 * Implemented by the screen hosting product cards with a cart stepper; the card reports the new
 * quantity of a product. A quantity of "0" removes the product from the cart.
 */
public interface CartQuantityListener {

    boolean onUpdateQuantity(String productId, String quantity);

    boolean onDecreaseQuantity(String productId, String quantity);

    boolean onChangeQuantity(String productId, String quantity);
}
