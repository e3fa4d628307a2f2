/*
 * A static wrapper over one private SharedPreferences file. Each value sits under a fixed key
 * string, and every getter supplies its own default. Setters write with apply(), which updates the
 * in-memory map at once and writes to disk in the background, so a get right after a set sees the
 * new value. Several getters are aliases that return the same key (getMainThemeColor,
 * getBackgroundColorCode, getButtonTextColorCode, getBaseUrl, getLanguageIsoCode,
 * isSellerInfoEnabled), and saveCartCount does the same for setCartCount. Defaults for colours,
 * font, store address and language come from AppConstants.
 */
package com.jaldeza.magento2genericapp.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The app's stored settings and user data (one SharedPreferences file). Every getter has a default,
 * so nothing read here is null.
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "app_preferences";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context opens the same file whichever activity or service
        // calls. MODE_PRIVATE limits the file to this app.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Colours: six hex digits without '#', as the home answer sends them
    public static String getThemeColor(Context context) {
        // Falls back to AppConstants.primaryColor until a theme colour has been stored. The button
        // colour falls back to AppConstants.secondaryColor in the same way.
        return prefs(context).getString("theme_color", AppConstants.primaryColor);
    }

    public static String getMainThemeColor(Context context) {
        // Alias: reads the same "theme_color" key as getThemeColor.
        return getThemeColor(context);
    }

    public static void setThemeColor(Context context, String value) {
        prefs(context).edit().putString("theme_color", value).apply();
    }

    public static String getButtonColor(Context context) {
        return prefs(context).getString("button_color", AppConstants.secondaryColor);
    }

    public static void setButtonColor(Context context, String value) {
        prefs(context).edit().putString("button_color", value).apply();
    }

    public static String getBackgroundColor(Context context) {
        // White ("ffffff") is the default for both the background and the button text colour.
        return prefs(context).getString("background_color", "ffffff");
    }

    public static String getBackgroundColorCode(Context context) {
        return getBackgroundColor(context);
    }

    public static void setBackgroundColor(Context context, String value) {
        prefs(context).edit().putString("background_color", value).apply();
    }

    public static String getButtonTextColor(Context context) {
        return prefs(context).getString("button_text_color", "ffffff");
    }

    public static String getButtonTextColorCode(Context context) {
        return getButtonTextColor(context);
    }

    public static void setButtonTextColor(Context context, String value) {
        prefs(context).edit().putString("button_text_color", value).apply();
    }

    public static void setAppTheme(Context context, String value) {
        prefs(context).edit().putString("app_theme", value).apply();
    }

    // Asset path of the app font
    public static String getFontPath(Context context) {
        return prefs(context).getString("font_path", AppConstants.fontPath);
    }

    // Spin & win times in ms as strings; the wheel counts as displayed when it was used
    public static String getSpinWinDisplayedTime(Context context) {
        // This getter reads the key "spin_win_used_time", the same key setSpinWinUsedTime writes.
        // It returns "" when the wheel has never been used.
        return prefs(context).getString("spin_win_used_time", "");
    }

    public static void setSpinWinUsedTime(Context context, String value) {
        prefs(context).edit().putString("spin_win_used_time", value).apply();
    }

    public static String getSpinWinClosedTime(Context context) {
        // Unlike the used time, this defaults to "0", so parsing it as a number gives zero instead
        // of failing on "".
        return prefs(context).getString("spin_win_closed_time", "0");
    }

    public static void setSpinWinClosedTime(Context context, String value) {
        prefs(context).edit().putString("spin_win_closed_time", value).apply();
    }

    // "1" when the store has the wishlist on
    public static String getWishlistEnabled(Context context) {
        // Defaults to "1", so the wishlist counts as on until the store says otherwise.
        // ExpandableGridAdapter shows its heart only when this is exactly "1".
        return prefs(context).getString("wishlist_active", "1");
    }

    public static void setWishlistActive(Context context, String value) {
        prefs(context).edit().putString("wishlist_active", value).apply();
    }

    // Number of products in the wishlist, as the store last reported it
    public static int getWishlistCount(Context context) {
        return prefs(context).getInt("wishlist_count", 0);
    }

    public static void setWishlistCount(Context context, int count) {
        prefs(context).edit().putInt("wishlist_count", count).apply();
    }

    // Settings of appGetConfig
    public static void setFingerprintEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("fingerprint_enabled", value).apply();
    }

    public static void setPhoneRegistrationMandatory(Context context, String value) {
        prefs(context).edit().putString("phone_registration_mandatory", value).apply();
    }

    public static void setPhoneRegistrationEnabled(Context context, String value) {
        prefs(context).edit().putString("phone_registration_enabled", value).apply();
    }

    // The share log setting: requests and answers are logged while it is on
    public static boolean isShareLogEnabled(Context context) {
        // The getter and setLogEnabled have different names but share the key "log_enabled". It
        // defaults to false.
        return prefs(context).getBoolean("log_enabled", false);
    }

    public static void setLogEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("log_enabled", value).apply();
    }

    // Cart
    public static String getCartId(Context context) {
        return prefs(context).getString("cart_id", "");
    }

    public static void setCartId(Context context, String value) {
        prefs(context).edit().putString("cart_id", value).apply();
    }

    public static int getCartCount(Context context) {
        return prefs(context).getInt("cart_count", 0);
    }

    public static void setCartCount(Context context, int count) {
        // Key "cart_count" is also the key GlobalClass.restoreState reads at start through
        // getCartCount.
        prefs(context).edit().putInt("cart_count", count).apply();
    }

    public static void saveCartCount(Context context, int count) {
        // Alias of setCartCount; it writes the same "cart_count" key.
        setCartCount(context, count);
    }

    public static void setCartProducts(Context context, ArrayList<String> productIds) {
        // Stored as one comma-joined string: ["12","7"] becomes "12,7", and an empty list becomes
        // "".
        prefs(context).edit().putString("cart_products", TextUtils.join(",", productIds)).apply();
    }

    public static void setCheckoutInProgress(Context context, boolean value) {
        prefs(context).edit().putBoolean("checkout_in_progress", value).apply();
    }

    // Time (integer string) of the texts stored for a language; "" when none are stored
    public static String getLanguageTimestamp(Context context, String isoCode) {
        // One key per language, with the ISO code appended: "en" reads "language_timestamp_en".
        return prefs(context).getString("language_timestamp_" + isoCode, "");
    }

    public static void setLanguageTimestamp(Context context, String isoCode, String timestamp) {
        prefs(context).edit().putString("language_timestamp_" + isoCode, timestamp).apply();
    }

    // Store address without a trailing '/'; the API and page paths are appended to it
    public static String getStoreUrl(Context context) {
        // Only one trailing slash is dropped from the default: a base ending in "x/" gives "x",
        // while one ending in "x//" keeps "x/". A stored value is returned exactly as it was
        // stored.
        String defaultUrl = AppConstants.baseUrl.endsWith("/")
                ? AppConstants.baseUrl.substring(0, AppConstants.baseUrl.length() - 1) : AppConstants.baseUrl;
        return prefs(context).getString("store_url", defaultUrl);
    }

    public static String getBaseUrl(Context context) {
        return getStoreUrl(context);
    }

    public static void setStoreUrl(Context context, String url) {
        // Every trailing slash is stripped before the value is stored: "shop//" becomes "shop",
        // and "/" alone becomes "". This lets CommonMethods.getFullUrl add exactly one '/'. A null
        // url throws NullPointerException.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        prefs(context).edit().putString("store_url", url).apply();
    }

    // Push token
    public static void setDeviceToken(Context context, String value) {
        prefs(context).edit().putString("device_token", value).apply();
    }

    // ISO code of the chosen language; getLanguage gives "" until one is stored
    public static String getLanguage(Context context) {
        // Returns the raw stored code. Code that needs a usable language goes through
        // getLanguageCode, which replaces "" with the app default.
        return prefs(context).getString("language", "");
    }

    public static void setLanguage(Context context, String isoCode) {
        prefs(context).edit().putString("language", isoCode).apply();
    }

    public static String getLanguageCode(Context context) {
        String code = getLanguage(context);
        // An empty value means no choice has been stored. With nothing stored the result is
        // AppConstants.defaultLanguage; with "fr" stored it is "fr".
        return code.isEmpty() ? AppConstants.defaultLanguage : code;
    }

    public static String getLanguageIsoCode(Context context) {
        // Alias: same result as getLanguageCode.
        return getLanguageCode(context);
    }

    public static void setLanguageId(Context context, String value) {
        prefs(context).edit().putString("language_id", value).apply();
    }

    public static String getShopId(Context context) {
        return prefs(context).getString("shop_id", "");
    }

    public static void setShopId(Context context, String value) {
        prefs(context).edit().putString("shop_id", value).apply();
    }

    public static String getStoreCode(Context context) {
        return prefs(context).getString("store_code", "");
    }

    // Chosen currency
    public static String getCurrencyId(Context context) {
        return prefs(context).getString("currency_id", "");
    }

    public static void setCurrencyId(Context context, String value) {
        prefs(context).edit().putString("currency_id", value).apply();
    }

    public static String getCurrencyCode(Context context) {
        return prefs(context).getString("currency_code", "");
    }

    public static void setCurrencyCode(Context context, String value) {
        prefs(context).edit().putString("currency_code", value).apply();
    }

    // Store flags of the home answer; seller details show on a marketplace
    public static boolean isMarketplace(Context context) {
        return prefs(context).getBoolean("marketplace", false);
    }

    public static boolean isSellerInfoEnabled(Context context) {
        // Seller details follow the marketplace flag directly: this returns the "marketplace" key,
        // which defaults to false.
        return isMarketplace(context);
    }

    public static void setMarketplace(Context context, boolean value) {
        prefs(context).edit().putBoolean("marketplace", value).apply();
    }

    public static boolean isCustomerSeller(Context context) {
        return prefs(context).getBoolean("customer_seller", false);
    }

    public static void setCustomerSeller(Context context, boolean value) {
        prefs(context).edit().putBoolean("customer_seller", value).apply();
    }

    public static void setSellerRegistrationEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("seller_registration_enabled", value).apply();
    }

    // Login state and kind
    public static boolean isLoggedIn(Context context) {
        // The four login flags default to false, so a fresh install starts logged out.
        // GlobalClass.restoreState reads all four at start.
        return prefs(context).getBoolean("logged_in", false);
    }

    public static void setLoggedIn(Context context, boolean value) {
        prefs(context).edit().putBoolean("logged_in", value).apply();
    }

    public static boolean isGoogleLogin(Context context) {
        return prefs(context).getBoolean("google_login", false);
    }

    public static void setGoogleLogin(Context context, boolean value) {
        prefs(context).edit().putBoolean("google_login", value).apply();
    }

    public static boolean isFacebookLogin(Context context) {
        return prefs(context).getBoolean("facebook_login", false);
    }

    public static void setFacebookLogin(Context context, boolean value) {
        prefs(context).edit().putBoolean("facebook_login", value).apply();
    }

    public static boolean isNormalLogin(Context context) {
        return prefs(context).getBoolean("normal_login", false);
    }

    public static void setNormalLogin(Context context, boolean value) {
        prefs(context).edit().putBoolean("normal_login", value).apply();
    }

    // Logged-in user
    public static String getUserName(Context context) {
        return prefs(context).getString("user_name", "");
    }

    public static void setUserName(Context context, String value) {
        prefs(context).edit().putString("user_name", value).apply();
    }

    public static String getUserEmail(Context context) {
        return prefs(context).getString("user_email", "");
    }

    public static void setUserEmail(Context context, String value) {
        prefs(context).edit().putString("user_email", value).apply();
    }

    public static void setProfileImageUrl(Context context, String value) {
        prefs(context).edit().putString("profile_image_url", value).apply();
    }

    public static String getFacebookUserId(Context context) {
        return prefs(context).getString("facebook_user_id", "");
    }

    public static void setFacebookUserId(Context context, String value) {
        prefs(context).edit().putString("facebook_user_id", value).apply();
    }

    public static String getFacebookUserName(Context context) {
        return prefs(context).getString("facebook_user_name", "");
    }

    public static void setFacebookUserName(Context context, String value) {
        prefs(context).edit().putString("facebook_user_name", value).apply();
    }

    // Login token sent as session_data
    public static String getSessionData(Context context) {
        // Defaults to "". GlobalClass.restoreState copies this value into memory at start.
        return prefs(context).getString("session_data", "");
    }

    public static void setSessionData(Context context, String value) {
        prefs(context).edit().putString("session_data", value).apply();
    }

    // Guest checkout
    public static String getGuestEmail(Context context) {
        return prefs(context).getString("guest_email", "");
    }

    public static void setGuestEmail(Context context, String value) {
        prefs(context).edit().putString("guest_email", value).apply();
    }

    public static boolean isGuestCheckout(Context context) {
        return prefs(context).getBoolean("guest_checkout", false);
    }

    public static void setGuestCheckout(Context context, boolean value) {
        prefs(context).edit().putBoolean("guest_checkout", value).apply();
    }

    // Session id (SID) the store returned
    public static String getSessionId(Context context) {
        // Written by saveSessionId; there is no setSessionId here. CommonMethods.clearLocalCart
        // writes "" to it when it resets the session.
        return prefs(context).getString("session_id", "");
    }

    public static void saveSessionId(Context context, String value) {
        prefs(context).edit().putString("session_id", value).apply();
    }

    // Recently viewed products as a JSON array
    public static String getRecentProducts(Context context) {
        // Defaults to "[]", an empty JSON array, so parsing it yields no items instead of failing
        // on "".
        return prefs(context).getString("recent_products", "[]");
    }

    public static void setRecentProducts(Context context, String value) {
        prefs(context).edit().putString("recent_products", value).apply();
    }
}
