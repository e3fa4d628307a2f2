package com.jaldeza.magento2genericapp.classes;

/**
 * An entry of the navigation drawer: title, subtitle, visibility ("show" / "hide") and icon resource.
 */
public class NavigationItem {
    private String title;
    private String subtitle;
    private String visibility;
    private int iconResId;

    public NavigationItem(String title, String subtitle, String visibility, int iconResId) {
        this.title = title;
        this.subtitle = subtitle;
        this.visibility = visibility;
        this.iconResId = iconResId;
    }
}
