package com.jaldeza.magento2genericapp.classes;

/**
 * Implemented by the screen hosting banner sections. ("hide", Integer position) asks it to hide the
 * section at that position: a countdown section sends it when it has no banner left to show.
 */
public interface BannerCallback {

    void onBannerEvent(Object... obj);
}
