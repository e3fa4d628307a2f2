/*
 * Read-only Gson model of the top-level settings of the home answer. Arrays and nested blocks stay
 * null when their keys are missing, so callers must check them before use.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;

/**
 * The home answer (appGetHome) as Gson reads it: settings, menu categories, languages, currencies and
 * links. The page sections (elements) are read by MainActivity from the JSON itself. Flags are "1"/"0"
 * strings and null when the key is absent.
 */
public class Home {
    /**
     * A flag string: compare it with "1" rather than parsing it to a boolean.
     */
    @SerializedName("is_tab_bar_enabled")
    private String isTabBarEnabled;
    /**
     * Root of the menu tree: each entry holds second_children, which in turn hold third_children.
     */
    @SerializedName("menu_categories")
    private Menu_Categories[] menu_categories;
    /**
     * Nested settings object; it is null when spin_win is absent, so check it before calling
     * isSpinWinEnabled.
     */
    @SerializedName("spin_win")
    private SpinWinResponse spinWinResponse;
    @SerializedName("add_to_cart_redirect")
    private String addToCartRedirectEnabled;
    @SerializedName("display_logo_on_title_bar")
    private String displayLogoOnTitleBar;
    @SerializedName("title_bar_logo_url")
    private String titleBarLogoUrl;
    @SerializedName("wishlist_active")
    private String wishlist_active;
    @SerializedName("contact_us_available")
    private String contact_us_available;
    @SerializedName("contact_us_link")
    private String contact_us_link;
    @SerializedName("is_marketplace")
    private String marketplace;
    @SerializedName("is_customer_seller")
    private String customerSeller;
    @SerializedName("is_seller_registration_enabled")
    private String sellerRegistrationEnabled;
    /**
     * Null, not empty, when the answer has no cms_links key.
     */
    @SerializedName("cms_links")
    private Cms_links[] cms_links;
    @SerializedName("languages")
    private Languages languages;
    /**
     * Nested block whose own currencies list starts empty; the block itself is null when the key
     * is missing.
     */
    @SerializedName("currencies")
    private Currencies currencies;

    public String getIsTabBarEnabled() {
        return isTabBarEnabled;
    }

    public Menu_Categories[] getMenu_Categories() {
        return menu_categories;
    }

    public SpinWinResponse getSpinWinResponse() {
        return spinWinResponse;
    }

    public String getAddToCartRedirectEnabled() {
        return addToCartRedirectEnabled;
    }

    public String getDisplayLogoOnTitleBar() {
        return displayLogoOnTitleBar;
    }

    public String getTitleBarLogoUrl() {
        return titleBarLogoUrl;
    }

    public String getWishlist_active() {
        return wishlist_active;
    }

    public String getContact_us_available() {
        return contact_us_available;
    }

    public String getContact_us_link() {
        return contact_us_link;
    }

    /**
     * Returns the raw string despite the is- prefix. "1".equals(isMarketplace()) tests it and
     * stays false when the key is missing.
     */
    public String isMarketplace() {
        return marketplace;
    }

    public String isCustomerSeller() {
        return customerSeller;
    }

    public String isSellerRegistrationEnabled() {
        return sellerRegistrationEnabled;
    }

    public Cms_links[] getCms_links() {
        return cms_links;
    }

    public Languages getLanguages() {
        return languages;
    }

    public Currencies getCurrencies() {
        return currencies;
    }
}
