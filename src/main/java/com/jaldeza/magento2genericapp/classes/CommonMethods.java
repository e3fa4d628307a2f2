/*
 * Most methods here pass their arguments unchanged to an AppUtils helper and return its result.
 * Two do work of their own. getFullUrl joins the stored store address and a path with exactly one
 * slash between them. clearLocalCart resets the cart in GlobalClass and in PreferenceHelper
 * together, so the copy in memory and the stored copy agree.
 */
package com.jaldeza.magento2genericapp.classes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

/**
 * The older names of some AppUtils helpers, used by the payment and no-network screens.
 */
public class CommonMethods {

    public static String getKeyValueFromResourceFile(Context context, int stringResId) {
        return AppUtils.getTranslatedText(context, stringResId);
    }

    public static void setLocale(Context context, String languageCode) {
        AppUtils.setLocale(context, languageCode);
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public static void openNoInternetActivity(Activity activity) {
        AppUtils.showNoNetwork(activity);
    }

    public static void setupActionBar(ActionBar actionBar, Activity activity, String title) {
        AppUtils.setupActionBar(actionBar, activity, title);
    }

    public static void styleActionBar(Context context, ActionBar actionBar) {
        AppUtils.applyActionBarColor(context, actionBar);
    }

    // Button background in the button colour
    public static void setButtonTheme(Context context, Button button) {
        AppUtils.applyButtonBackground(context, button);
    }

    public static String getCustomerEmail(Context context) {
        return AppUtils.getCustomerEmail(context);
    }

    // The store address with the given path after exactly one '/'
    public static String getFullUrl(Context context, String path) {
        // The stored base has no trailing slash when it was written by
        // PreferenceHelper.setStoreUrl, which strips every one. The default address loses one
        // trailing slash in getStoreUrl.
        String base = PreferenceHelper.getBaseUrl(context);
        // Every leading slash is stripped, so "//api/x" and "api/x" both give base + "/api/x". An
        // empty path gives base + "/". A null path throws NullPointerException at startsWith.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + "/" + path;
    }

    public static void logException(Context context, Exception e) {
        AppUtils.handleException(context, e);
    }

    /**
     * Empties the local cart (memory and preferences); with resetSession also forgets the session
     * id the cart belongs to.
     */
    public static void clearLocalCart(Context context, GlobalClass global, boolean resetSession) {
        // Memory and preferences are reset side by side. GlobalClass.restoreState reads the stored
        // cart count on the next start, so clearing only the in-memory value would bring the old
        // count back after a restart.
        global.setCartId("");
        global.setCartCount(0);
        global.setCartProductIds(new ArrayList<String>());
        PreferenceHelper.setCartId(context, "");
        PreferenceHelper.setCartProducts(context, new ArrayList<String>());
        PreferenceHelper.setCartCount(context, 0);
        // Without resetSession the session id is left as it is in both places. With it, both
        // copies become "", and the next start restores that empty value.
        if (resetSession) {
            global.setSessionId("");
            PreferenceHelper.saveSessionId(context, "");
        }
    }

    public static void setupBottomNavigation(Activity activity, ViewGroup container, String selectedTab) {
        AppUtils.setupBottomNavigation(activity, container, selectedTab);
    }

    public static void adjustLayoutForBottomNavigation(Activity activity, int bottomNavigationId, int[] viewIds) {
        AppUtils.adjustForBottomNavigation(activity, bottomNavigationId, viewIds);
    }

    public static String getCommonUrlParams(Context context) {
        return AppUtils.getUrlParameters(context);
    }

    public static void showInstallModuleMessage(Activity activity, String message) {
        AppUtils.showModuleNotInstalled(activity, message);
    }
}
