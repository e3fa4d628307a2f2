package com.jaldeza.magento2genericapp.classes;

/**
 * Implemented by the screen hosting banner sections. ("hide", Integer position) asks it to hide the
 * section at that position; a call without arguments only reports that no banner is left.
 */
public interface BannerCallback {

    void onBannerEvent(Object... obj);
}
