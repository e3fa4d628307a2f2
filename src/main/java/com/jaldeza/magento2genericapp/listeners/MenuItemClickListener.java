package com.jaldeza.magento2genericapp.listeners;

/**
 * Told of a tap on a top-level row of the drawer menu, by its position in the menu list.
 */
public interface MenuItemClickListener {

    void onItemClick(int position);
}
