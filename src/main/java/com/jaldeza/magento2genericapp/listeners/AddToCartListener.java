package com.jaldeza.magento2genericapp.listeners;

/**
 * Implemented by the product screen: SwipeGestureListener reports a horizontal swipe as a move to
 * the next or the previous product of the list the screen was opened with.
 */
public interface AddToCartListener {

    // Finger moved to the left
    void onSwipeNext();

    // Finger moved to the right
    void onSwipePrevious();
}
