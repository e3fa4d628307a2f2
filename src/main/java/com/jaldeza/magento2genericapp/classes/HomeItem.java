package com.jaldeza.magento2genericapp.classes;

/**
 * An entry of the home screen: title, subtitle, visibility ("show" / "hide") and icon resource.
 */
public class HomeItem {
    private String title;
    private String subtitle;
    private String visibility;
    private int iconResId;

    public HomeItem(String title, String subtitle, String visibility, int iconResId) {
        this.title = title;
        this.subtitle = subtitle;
        this.visibility = visibility;
        this.iconResId = iconResId;
    }
}
