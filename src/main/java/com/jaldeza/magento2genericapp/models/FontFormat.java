package com.jaldeza.magento2genericapp.models;

/**
 * A font choice: the title shown for it and its typeface as an asset path (e.g. "fonts/x.ttf").
 */
public class FontFormat {
    private String title;
    private String fontType;

    public FontFormat() {
    }

    public FontFormat(String title, String fontType) {
        this.title = title;
        this.fontType = fontType;
    }

    public String getTitle() {
        return title;
    }

    public String getFontType() {
        return fontType;
    }
}
