/*
 * Turns a fling into a previous or next swipe on the listener it is given. A mostly horizontal,
 * long and fast fling to the right calls onSwipePrevious, and one to the left calls onSwipeNext.
 * The fling is reported as handled only in those two cases.
 */
package com.jaldeza.magento2genericapp.classes;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jaldeza.magento2genericapp.listeners.AddToCartListener;

/**
 * Custom gesture listener class for adapter swipe event
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private AddToCartListener listener = null;

    public SwipeGestureListener(AddToCartListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        if (event1 != null && event2 != null) {
            // Vertical drift must be under 200 pixels either way. A fling with no vertical change
            // at all (difference 0) fails both tests and is ignored.
            if (((event2.getY() - event1.getY()) > 0 && (event2.getY() - event1.getY()) < 200) || ((event1.getY() - event2.getY()) > 0 && (event1.getY() - event2.getY()) < 200)) {
                // The fling must travel over 300 pixels and move faster than 3000 pixels per
                // second in x. For example, x going from 100 to 450 at velocityX 3500 counts as a
                // swipe to the previous item.
                if (event2.getX() > event1.getX() && (event2.getX() - event1.getX()) > 300 && (Math.abs(velocityX) > 3000)) {
                    listener.onSwipePrevious();
                    return true;
                } else if (event1.getX() > event2.getX() && (event1.getX() - event2.getX()) > 300 && (Math.abs(velocityX) > 3000)) {
                    listener.onSwipeNext();
                    return true;
                }
            }
        }

        // Any other fling is left unconsumed.
        return false;
    }
}
