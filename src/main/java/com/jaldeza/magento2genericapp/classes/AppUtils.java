/*
 * Static helpers that the screens call instead of holding their own logic. Most of them read the
 * stored colours, font, language and login state from PreferenceHelper and the GlobalClass
 * application object, so their output follows whatever those hold at call time. The wishlist calls
 * build a parameter map, queue it through RequestManager and pass the answer to
 * handleWishlistResponse, which stores the wishlist count that updateCartBadge later shows. Two
 * static fields carry state between calls: the progress dialog opened by showProgressDialog and
 * closed by dismissProgressDialog, and a font cache filled by getTypeface. The share log is one
 * file in the app's files directory; appendLog rewrites it, and readLog and shareLog read it.
 */
package com.jaldeza.magento2genericapp.classes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldeza.magento2genericapp.CategoryProductsActivity;
import com.jaldeza.magento2genericapp.LoginSignupActivity;
import com.jaldeza.magento2genericapp.MainActivity;
import com.jaldeza.magento2genericapp.NoInternetActivity;
import com.jaldeza.magento2genericapp.OrderHistoryActivity;
import com.jaldeza.magento2genericapp.ShoppingBagActivity;
import com.jaldeza.magento2genericapp.customs.RecursiveCategoryItemView;
import com.jaldeza.magento2genericapp.database.TranslationStore;
import com.jaldeza.magento2genericapp.listeners.WishlistAddListener;
import com.jaldeza.magento2genericapp.listeners.WishlistRemoveListener;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.models.home.Products;
import com.jaldeza.magento2genericapp.models.home.RecursiveCategoryItem;
import com.jaldeza.magento2genericapp.models.product.Product;
import com.jaldeza.magento2genericapp.network.RequestManager;
import com.quick2door.androidapp.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by every screen: translated texts, styling from the stored colours and font,
 * messages, the progress dialog, the network check, cart count and menu badges, recently viewed
 * products, wishlist requests, language, the bottom navigation and the share log.
 */
public class AppUtils {

    /**
     * Log tag used by every Log call in this class.
     */
    private static final String TAG = "AppUtils";
    /**
     * Name of the share log file, kept in the app's private files directory.
     */
    private static final String LOG_FILE = "share_log.txt";
    /**
     * Tab bar height in dp, used by adjustForBottomNavigation. At density 3.0 it lifts views by
     * 168 pixels.
     */
    private static final int BOTTOM_NAVIGATION_HEIGHT_DP = 56;

    // The dialog shown by showProgressDialog, closed by dismissProgressDialog
    private static MaterialDialog progressDialog;
    /**
     * Fonts keyed by asset path. A path that failed to load maps to null, so it is tried only once
     * and callers then skip styling.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    // Build-time switches
    public static boolean isPushEnabled() {
        return true;
    }

    public static boolean isFeedbackEnabled() {
        return true;
    }

    // ---------------------------------------------------------------- texts

    /**
     * The text of a string resource in the current language: the text downloaded into
     * TranslationStore, else the app's own string.
     */
    public static String getTranslatedText(Context context, int stringResId) {
        try {
            // The resource's entry name is the lookup key. R.string.app_text_wishlist is looked up
            // as "app_text_wishlist" under the stored language code.
            String name = context.getResources().getResourceEntryName(stringResId);
            String text = TranslationStore.getText(context, PreferenceHelper.getLanguageCode(context), name);
            // A null or empty stored text falls back to the bundled string, so a missing
            // translation shows the app's own text rather than nothing.
            if (text != null && !text.isEmpty()) {
                return text;
            }
        } catch (Exception e) {
            // A failure in the lookup is only logged; the bundled string below is still returned.
            Log.e(TAG, "Translation lookup failed", e);
        }
        return context.getString(stringResId);
    }

    /**
     * Returns the same result as getTranslatedText. This method and the three after it only
     * forward the call.
     */
    public static String getString(Context context, int stringResId) {
        return getTranslatedText(context, stringResId);
    }

    public static String getLocalizedString(Context context, int stringResId) {
        return getTranslatedText(context, stringResId);
    }

    public static String getAppString(Context context, int stringResId) {
        return getTranslatedText(context, stringResId);
    }

    public static String getStringResource(Context context, int stringResId) {
        return getTranslatedText(context, stringResId);
    }

    // True when every string is non-null and not blank
    public static boolean areNotEmpty(String... values) {
        // An empty argument list has nothing to fail and yields true. A single null or all-space
        // value among the arguments yields false.
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- messages

    /**
     * Logs the exception (also to the share log when it is on) and toasts an error text.
     */
    public static void handleException(Context context, Exception e) {
        // The exception is logged even without a context, before the null check returns.
        Log.e(TAG, "Exception", e);
        if (context == null) {
            return;
        }
        // The full stack trace goes to the share log only when the user has turned logging on.
        if (PreferenceHelper.isShareLogEnabled(context)) {
            appendLog(context, "Exception: " + Log.getStackTraceString(e));
        }
        // The toast joins two translated texts with ": " and is shown through the application
        // context.
        Toast.makeText(context.getApplicationContext(), getTranslatedText(context, R.string.app_text_text_exception)
                + ": " + getTranslatedText(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
    }

    public static void handleError(Context context, Exception e) {
        handleException(context, e);
    }

    /**
     * Shows the store's "module not installed" text in a dialog.
     */
    public static void showModuleNotInstalled(Activity activity, String message) {
        // The title is the translated "module not installed" text; the body is the server's
        // message unchanged.
        showMessageDialog(activity, getTranslatedText(activity, R.string.app_text_module_not_installed), message);
    }

    public static void showInstallModuleMessage(Activity activity, String message) {
        showModuleNotInstalled(activity, message);
    }

    public static void handleInstallModule(Activity activity, String message) {
        showModuleNotInstalled(activity, message);
    }

    public static void installModule(Activity activity, String message) {
        showModuleNotInstalled(activity, message);
    }

    /**
     * Shows a failure text of the store in a dialog.
     */
    public static void showFailureMessage(Activity activity, Context context, String message) {
        // The title is looked up through context, while the dialog itself is built on activity.
        showMessageDialog(activity, getTranslatedText(context, R.string.app_text_text_exception), message);
    }

    private static void showMessageDialog(Activity activity, String title, String message) {
        // An AlertDialog needs a live window, so nothing is shown for a null or finishing
        // activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getTranslatedText(activity, R.string.app_text_text_okay), null)
                .show();
    }

    /**
     * Shows a notice bar under the action bar; a tap on the text tells the listener, the close
     * button removes the bar.
     */
    public static void showNotice(Context context, Activity activity, String text, Menu menu,
                                  final LabelListener labelListener) {
        // The notice is added to the activity's content frame, on top of the screen's own layout.
        final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        View old = content.findViewById(R.id.core_notice_layout);
        // Only one notice is shown at a time. A previous one, found by its layout id, is removed
        // before the new one is added.
        if (old != null) {
            content.removeView(old);
        }
        final View notice = LayoutInflater.from(activity).inflate(R.layout.core_notice, content, false);
        notice.setBackgroundColor(Color.parseColor("#" + PreferenceHelper.getButtonColor(context)));
        TextView noticeText = (TextView) notice.findViewById(R.id.core_notice_text);
        TextView closeView = (TextView) notice.findViewById(R.id.core_notice_close);
        int textColor = Color.parseColor("#" + PreferenceHelper.getButtonTextColor(context));
        noticeText.setText(text);
        noticeText.setTextColor(textColor);
        closeView.setTextColor(textColor);
        applyFont(context, noticeText);
        // A tap on the text removes the bar before the listener runs, so the listener is free to
        // show another notice or open a screen.
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content.removeView(notice);
                if (labelListener != null) {
                    labelListener.onLabelClicked();
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content.removeView(notice);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        TypedValue value = new TypedValue();
        // The top margin equals the theme's action bar height, so the bar sits just below the
        // action bar. If the theme lacks that attribute, the margin stays 0 and the bar is placed
        // at the very top.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            params.topMargin = TypedValue.complexToDimensionPixelSize(value.data,
                    activity.getResources().getDisplayMetrics());
        }
        content.addView(notice, params);
    }

    /**
     * Shows the loading dialog (kept here, so dismissProgressDialog closes it even when the caller's
     * own field stays null).
     */
    public static void showProgressDialog(MaterialDialog dialog, Context context) {
        // Any earlier dialog, both the caller's and the stored one, is closed first so that two
        // spinners do not stack.
        dismissProgressDialog(dialog);
        // The font is the stored path without its "fonts/" prefix, so "fonts/x.ttf" becomes
        // "x.ttf", and the same name is given for title and content. The dialog is not cancelable,
        // so it stays until dismissProgressDialog closes it.
        progressDialog = new MaterialDialog.Builder(context)
                .typeface(PreferenceHelper.getFontPath(context).replace("fonts/", ""),
                        PreferenceHelper.getFontPath(context).replace("fonts/", ""))
                .title(getTranslatedText(context, R.string.app_text_wait))
                .content(getTranslatedText(context, R.string.app_text_loading))
                .progress(true, 0)
                .cancelable(false)
                .build();
        progressDialog.show();
    }

    public static void dismissProgressDialog(MaterialDialog dialog) {
        // The caller's own dialog is closed first. It may be null, because showProgressDialog
        // keeps its dialog only in the static field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The field is cleared so that a second call does nothing and the finished dialog is
            // not held by a static field.
            progressDialog = null;
        }
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline, the same as having no active network.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A network that exists but is still connecting counts as offline, because isConnected is
        // false in that state.
        return info != null && info.isConnected();
    }

    /**
     * Opens the no-network screen; its Retry returns to this screen once online.
     */
    public static void showNoNetwork(Activity activity) {
        Intent intent = new Intent(activity, NoInternetActivity.class);
        // The full class name lets the no-network screen start this same class again.
        intent.putExtra("ClassNameOfPreviousActivity", activity.getClass().getName());
        activity.startActivity(intent);
    }

    public static void showNoInternetMessage(Activity activity) {
        showNoNetwork(activity);
    }

    // Language and currency parameters put after every API address
    public static String getUrlParameters(Context context) {
        // The result starts with "&", so it is appended to an address that already has a query.
        // Language "en", currency id "2" and code "USD" give
        // "&iso_code=en&id_currency=2&currency_code=USD". Each value is URL-encoded.
        return "&iso_code=" + Uri.encode(PreferenceHelper.getLanguageCode(context))
                + "&id_currency=" + Uri.encode(PreferenceHelper.getCurrencyId(context))
                + "&currency_code=" + Uri.encode(PreferenceHelper.getCurrencyCode(context));
    }

    // ---------------------------------------------------------------- user and cart

    // The logged-in user's email, else the guest checkout email, else ""
    public static String getCustomerEmail(Context context) {
        GlobalClass global = (GlobalClass) context.getApplicationContext();
        // Three cases: a logged-in user with an email in memory gets that email; a logged-in user
        // with an empty one in memory gets the stored preference; anyone else gets the guest
        // checkout email.
        if (global.isLoggedIn() && !global.getUserEmail().isEmpty()) {
            return global.getUserEmail();
        }
        if (global.isLoggedIn()) {
            return PreferenceHelper.getUserEmail(context);
        }
        return global.getGuestEmail();
    }

    /**
     * Forgets the logged-in user (memory and preferences); with resetCart also the cart and the
     * session id.
     */
    public static void clearUserData(Context context, GlobalClass global, boolean resetCart) {
        // Memory and preferences are cleared together, so the login is gone from both GlobalClass
        // and the stored values.
        global.setLoggedIn(false);
        global.setGoogleLogin(false);
        global.setFacebookLogin(false);
        global.setNormalLogin(false);
        global.setUserName("");
        global.setUserEmail("");
        global.setProfileImageUrl("");
        global.setSessionData("");
        global.setGuestEmail("");
        global.setGuestCheckout(false);
        PreferenceHelper.setLoggedIn(context, false);
        PreferenceHelper.setGoogleLogin(context, false);
        PreferenceHelper.setFacebookLogin(context, false);
        PreferenceHelper.setNormalLogin(context, false);
        PreferenceHelper.setUserName(context, "");
        PreferenceHelper.setUserEmail(context, "");
        PreferenceHelper.setProfileImageUrl(context, "");
        PreferenceHelper.setFacebookUserId(context, "");
        PreferenceHelper.setFacebookUserName(context, "");
        PreferenceHelper.setSessionData(context, "");
        PreferenceHelper.setGuestEmail(context, "");
        PreferenceHelper.setGuestCheckout(context, false);
        PreferenceHelper.setCustomerSeller(context, false);
        // Without resetCart, the cart id, cart count, product ids, session id and wishlist count
        // all survive the logout, so the same cart stays in use.
        if (resetCart) {
            global.setCartId("");
            global.setCartCount(0);
            global.setCartProductIds(new ArrayList<String>());
            global.setSessionId("");
            PreferenceHelper.setCartId(context, "");
            PreferenceHelper.setCartCount(context, 0);
            PreferenceHelper.setCartProducts(context, new ArrayList<String>());
            PreferenceHelper.saveSessionId(context, "");
            PreferenceHelper.setWishlistCount(context, 0);
        }
    }

    // Stores the number of products in the cart (memory and preferences)
    public static void setCartCount(Context context, int count) {
        ((GlobalClass) context.getApplicationContext()).setCartCount(count);
        // Memory is set for the badges that updateCartBadge draws, and preferences so that the
        // value outlasts the process.
        PreferenceHelper.setCartCount(context, count);
    }

    public static void updateCartCount(Context context, int count) {
        setCartCount(context, count);
    }

    /**
     * Shows the cart and wishlist counts on the action_cart / action_wishlist items of the menu (a
     * null menu is ignored). A tap on the badge acts as a tap on the item.
     */
    public static void updateCartBadge(Context context, Menu menu, final Activity activity) {
        // A screen may call this before its menu exists; in that case nothing changes.
        if (menu == null) {
            return;
        }
        // The cart count comes from GlobalClass memory, while the wishlist count comes from
        // preferences, where handleWishlistResponse stores it.
        setMenuBadge(menu.findItem(R.id.action_cart), activity,
                ((GlobalClass) context.getApplicationContext()).getCartCount());
        setMenuBadge(menu.findItem(R.id.action_wishlist), activity, PreferenceHelper.getWishlistCount(context));
    }

    public static void updateMenuBadges(Context context, Menu menu, Activity activity) {
        updateCartBadge(context, menu, activity);
    }

    private static void setMenuBadge(final MenuItem item, final Activity activity, int count) {
        // A menu without the item, or no activity to inflate with, is skipped.
        if (item == null || activity == null) {
            return;
        }
        View badgeView = item.getActionView();
        // The badge layout is inflated once per item and kept as its action view. Later calls find
        // it again and only change the number.
        if (badgeView == null || badgeView.findViewById(R.id.core_badge_count) == null) {
            badgeView = LayoutInflater.from(activity).inflate(R.layout.core_menu_badge, null);
            // The item's id and title are copied onto the custom view so it keeps the item's
            // identity and accessibility label.
            badgeView.setId(item.getItemId());
            badgeView.setContentDescription(item.getTitle());
            ((ImageView) badgeView.findViewById(R.id.core_badge_icon)).setImageDrawable(item.getIcon());
            badgeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A custom action view takes the taps, so each tap is passed to the activity's
                    // onOptionsItemSelected as if the item itself were chosen.
                    activity.onOptionsItemSelected(item);
                }
            });
            item.setActionView(badgeView);
        }
        TextView countView = (TextView) badgeView.findViewById(R.id.core_badge_count);
        countView.setText(String.valueOf(count));
        // A count of 0 or below hides the number; a count of 3 shows "3".
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    // ---------------------------------------------------------------- products

    // Recently viewed products, newest first; never null
    public static ArrayList<Products> getRecentProducts(Context context) {
        try {
            // The preference holds the JSON array that addRecentProduct writes. A null result or
            // unreadable JSON both end in the empty list returned below.
            ArrayList<Products> products = new Gson().fromJson(PreferenceHelper.getRecentProducts(context),
                    new TypeToken<ArrayList<Products>>() {
                    }.getType());
            if (products != null) {
                return products;
            }
        } catch (Exception e) {
            Log.e(TAG, "Recent products unreadable", e);
        }
        return new ArrayList<>();
    }

    // Puts the product first in the recently viewed list (an older entry of it is dropped)
    public static void addRecentProduct(Context context, Products product) {
        ArrayList<Products> products = getRecentProducts(context);
        Iterator<Products> iterator = products.iterator();
        // Every earlier entry with the same id is dropped, so a product appears only once. Entries
        // without an id are kept.
        while (iterator.hasNext()) {
            Products old = iterator.next();
            if (old.getId() != null && old.getId().equals(product.getId())) {
                iterator.remove();
            }
        }
        // The product is inserted at index 0 so the list stays newest first. For [B, A], viewing A
        // again gives [A, B].
        products.add(0, product);
        PreferenceHelper.setRecentProducts(context, new Gson().toJson(products));
    }

    /**
     * A discount is shown when there is a discount price and the percentage is a number above 0.
     */
    public static boolean hasDiscount(String discountPrice, String discountPercentage) {
        // A blank discount price or a null percentage means no discount, whatever the other value
        // is.
        if (discountPrice == null || discountPrice.trim().isEmpty() || discountPercentage == null) {
            return false;
        }
        // Everything except digits and dots is stripped. "15%" becomes "15", and "-20%" becomes
        // "20", so any sign is lost.
        String number = discountPercentage.replaceAll("[^0-9.]", "");
        try {
            // "0%" gives 0 and therefore false; "1.2.3" throws when parsed and therefore also
            // gives false.
            return !number.isEmpty() && Double.parseDouble(number) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isDiscountApplicable(String discountPrice, String discountPercentage) {
        return hasDiscount(discountPrice, discountPercentage);
    }

    /**
     * The price a cart line charges: its discount price when it has one, else its price.
     */
    public static String getChargedPrice(JSONObject line) {
        // optString yields "" for a missing key, so a line with no discount_price, or a blank one,
        // falls back to price. {"price":"10","discount_price":"8"} gives "8".
        String charged = line.optString("discount_price");
        return charged.trim().isEmpty() ? line.optString("price") : charged;
    }

    /**
     * Shows the product's availability in the stock text of the product screen.
     */
    public static void applyProductSettings(Activity activity, Product product) {
        TextView stockView = (TextView) activity.findViewById(R.id.textViewStockStatus);
        if (stockView == null) {
            return;
        }
        // Only the exact text "0" in available_for_order marks the product as not orderable. Null
        // or any other value counts as orderable.
        boolean inStock = !"0".equals(product.getAvailable_for_order());
        // The quantity is checked only when it is present and out-of-stock orders are not allowed
        // ("1"). In that case quantity "0" gives out of stock and "5" gives in stock.
        if (inStock && product.getQuantity() != null && !"1".equals(product.getAllow_out_of_stock())) {
            try {
                inStock = Integer.parseInt(product.getQuantity().trim()) > 0;
            } catch (NumberFormatException e) {
                // An unreadable quantity such as "many" keeps the product in stock.
                inStock = true;
            }
        }
        stockView.setText(getTranslatedText(activity, inStock ? R.string.core_in_stock : R.string.core_out_of_stock));
        stockView.setTextColor(activity.getResources().getColor(inStock ? R.color.in_stock_color : R.color.out_of_stock_color));
        stockView.setVisibility(View.VISIBLE);
    }

    // ---------------------------------------------------------------- wishlist

    /**
     * Asks the store to add the product to the wishlist; the listener hears the outcome (a failure
     * text is toasted here).
     */
    public static void addToWishlist(final Context context, Activity activity, String productId,
                                     final WishlistAddListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", productId);
        // The session data and the customer email from getCustomerEmail go with every wishlist
        // call; a guest without a checkout email sends "".
        params.put("session_data", ((GlobalClass) context.getApplicationContext()).getSessionData());
        params.put("email", getCustomerEmail(context));
        RequestManager.getInstance(context).addRequest(new NetworkModel(context)
                .setActivity(activity)
                .setURL(AppConstants.apiAddToWishlist)
                .setParams(params)
                .setMessage("AppUtils - addToWishlist")
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onError(VolleyError e) {
                        // Network errors reach the listener with no toast here; the caller decides
                        // what to show.
                        listener.onFailure();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // A reply from the server can still be a failure, because
                        // handleWishlistResponse returns true only for status "success".
                        if (handleWishlistResponse(context, response)) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                }));
    }

    /**
     * Asks the store to remove the product from the wishlist; the two further texts are sent as
     * id_product_attribute and wishlist_item_id. The listener hears the outcome.
     */
    public static void removeFromWishlist(final Context context, Activity activity, String productId,
                                          String productAttributeId, String wishlistItemId,
                                          final WishlistRemoveListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", productId);
        // The two extra texts are sent exactly as given, empty strings included, as
        // WishlistActivity passes them.
        params.put("id_product_attribute", productAttributeId);
        params.put("wishlist_item_id", wishlistItemId);
        params.put("session_data", ((GlobalClass) context.getApplicationContext()).getSessionData());
        params.put("email", getCustomerEmail(context));
        RequestManager.getInstance(context).addRequest(new NetworkModel(context)
                .setActivity(activity)
                .setURL(AppConstants.apiRemoveWishlist)
                .setParams(params)
                .setMessage("AppUtils - removeFromWishlist")
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onError(VolleyError e) {
                        listener.onFailure();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // This makes the same decision as addToWishlist, and the count in the
                        // reply is stored whatever the status is.
                        if (handleWishlistResponse(context, response)) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                }));
    }

    // True on status "success"; stores the wishlist count the store returns
    private static boolean handleWishlistResponse(Context context, String response) {
        try {
            JSONObject json = new JSONObject(response);
            String installModule = json.optString("install_module", "");
            // A non-blank install_module is toasted and counts as failure before the count or
            // status is read.
            if (!installModule.trim().isEmpty()) {
                Toast.makeText(context.getApplicationContext(), installModule.trim(), Toast.LENGTH_SHORT).show();
                return false;
            }
            // The count is stored before the status is checked, so even a failed reply updates the
            // badge value.
            if (json.has("wishlist_count")) {
                PreferenceHelper.setWishlistCount(context, json.optInt("wishlist_count"));
            }
            // The status is compared ignoring case, so "Success" also passes.
            if ("success".equalsIgnoreCase(json.optString("status"))) {
                return true;
            }
            // The server's message is toasted; when it is blank, the generic "went wrong" text is
            // used instead.
            String message = json.optString("message", "");
            Toast.makeText(context.getApplicationContext(), message.trim().isEmpty()
                    ? getTranslatedText(context, R.string.app_text_msg_went_wrong) : message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // A reply that is not JSON ends here and counts as failure.
            handleException(context, e);
        }
        return false;
    }

    // ---------------------------------------------------------------- styling

    private static int color(String hex) {
        // The stored colours are hex without "#". "FF5722" becomes the colour #FF5722, and an
        // invalid text makes Color.parseColor throw IllegalArgumentException.
        return Color.parseColor("#" + hex);
    }

    private static Typeface getTypeface(Context context, String path) {
        // containsKey is used instead of get, so a cached null for a missing font also returns at
        // once.
        if (typefaces.containsKey(path)) {
            return typefaces.get(path);
        }
        Typeface typeface = null;
        try {
            // The font is loaded from the application's assets rather than through the caller's
            // context.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
        } catch (Exception e) {
            Log.e(TAG, "Font not found: " + path, e);
        }
        typefaces.put(path, typeface);
        return typeface;
    }

    // Sets the app font on a TextView (other views are left alone)
    public static void applyFont(Context context, View view) {
        if (view instanceof TextView) {
            Typeface typeface = getTypeface(context, PreferenceHelper.getFontPath(context));
            if (typeface != null) {
                TextView textView = (TextView) view;
                Typeface current = textView.getTypeface();
                // The view's current style is kept, so a bold label stays bold in the app font. A
                // view without a typeface gets NORMAL.
                textView.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
            }
        }
    }

    // Sets the typeface of the given asset path (e.g. "fonts/x.ttf")
    public static void applyFontType(Context context, TextView textView, String fontType) {
        // The path is used as given and is cached in the same map as the app font.
        Typeface typeface = getTypeface(context, fontType);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public static void applyTextStyle(Context context, TextView textView) {
        applyFont(context, textView);
    }

    public static void styleTextView(Context context, TextView textView) {
        applyFont(context, textView);
    }

    public static void styleLabelText(Context context, TextView textView) {
        applyFont(context, textView);
    }

    // Font only: the caller decides the price's colour and size
    public static void stylePriceText(Context context, TextView textView) {
        applyFont(context, textView);
    }

    public static void applyHeadingStyle(Context context, TextView textView) {
        Typeface typeface = getTypeface(context, PreferenceHelper.getFontPath(context));
        // The text is always set bold, whatever style the view had before.
        textView.setTypeface(typeface, Typeface.BOLD);
    }

    private static GradientDrawable roundedBox(Context context, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        // The 4dp radius is converted to pixels: at density 2.0 the corners are 8 pixels.
        drawable.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    // Background in the button colour
    public static void applyButtonBackground(Context context, View view) {
        view.setBackground(roundedBox(context, color(PreferenceHelper.getButtonColor(context))));
    }

    // Background in the theme colour
    public static void applyThemeColor(Context context, View view) {
        view.setBackground(roundedBox(context, color(PreferenceHelper.getThemeColor(context))));
        // Only text views also get the button text colour on top of the background; other views
        // keep their own.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color(PreferenceHelper.getButtonTextColor(context)));
        }
    }

    public static void applyButtonColor(Context context, Button button, String textColorHex) {
        // Only the text colour changes; the background stays as the layout set it.
        button.setTextColor(color(textColorHex));
    }

    public static void styleButton(Button button) {
        button.setAllCaps(false);
        // The button's own context is used for the font lookup.
        applyFont(button.getContext(), button);
    }

    /**
     * A stepper button in the button colour, rounded on its outer side ("left" or "right").
     */
    public static void applyStepperButtonStyle(Context context, Button button, String side) {
        float r = 4 * context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color(PreferenceHelper.getButtonColor(context)));
        if ("left".equalsIgnoreCase(side)) {
            // Radii come in pairs for top-left, top-right, bottom-right and bottom-left. "left"
            // rounds the two left corners, and any other side rounds the two right ones.
            drawable.setCornerRadii(new float[]{r, r, 0, 0, 0, 0, r, r});
        } else {
            drawable.setCornerRadii(new float[]{0, 0, r, r, r, r, 0, 0});
        }
        button.setBackground(drawable);
        button.setTextColor(color(PreferenceHelper.getButtonTextColor(context)));
    }

    // A tappable selection row: white box with a border in the theme colour
    public static void styleLayout(View layout) {
        styleLayout(layout.getContext(), layout);
    }

    public static void styleLayout(Context context, View layout) {
        GradientDrawable drawable = roundedBox(context, Color.WHITE);
        // The border is one density unit wide and at least one pixel. Density 0.75 gives max(1, 0)
        // = 1, and density 3.0 gives 3.
        drawable.setStroke(Math.max(1, (int) context.getResources().getDisplayMetrics().density),
                color(PreferenceHelper.getThemeColor(context)));
        layout.setBackground(drawable);
    }

    public static void styleToolbar(Context context, Toolbar toolbar) {
        toolbar.setBackgroundColor(color(PreferenceHelper.getThemeColor(context)));
        toolbar.setTitleTextColor(color(PreferenceHelper.getButtonTextColor(context)));
    }

    // Status bar in a darker shade of the toolbar colour
    public static void setStatusBarColor(Toolbar toolbar, Window window, Resources resources) {
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int base = color(PreferenceHelper.getThemeColor(toolbar.getContext()));
            float[] hsv = new float[3];
            Color.colorToHSV(base, hsv);
            // The HSV value is cut to 80% while hue and saturation stay: a theme colour with value
            // 1.0 gives a status bar with value 0.8.
            hsv[2] *= 0.8f;
            window.setStatusBarColor(Color.HSVToColor(hsv));
        }
    }

    public static void styleFab(Context context, FloatingActionButton fab) {
        fab.setBackgroundTintList(ColorStateList.valueOf(color(PreferenceHelper.getButtonColor(context))));
    }

    // Action bar with the up button, in the theme colour
    public static void setupActionBar(ActionBar actionBar, Activity activity) {
        // A screen without an action bar is skipped, and so are its colour and title.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // The colour is set here as well, so a later applyActionBarColor call gives the same
        // result.
        applyActionBarColor(activity, actionBar);
    }

    public static void setupActionBar(ActionBar actionBar, Activity activity, String title) {
        setupActionBar(actionBar, activity);
        setActionBarTitle(actionBar, activity, title);
    }

    public static void applyActionBarColor(Context context, ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color(PreferenceHelper.getThemeColor(context))));
        }
    }

    public static void setActionBarTitle(ActionBar actionBar, Activity activity, String title) {
        if (actionBar == null || title == null) {
            return;
        }
        // The title is coloured through a span because this ActionBar has no title colour setter.
        SpannableString text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(color(PreferenceHelper.getButtonTextColor(activity))),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(text);
    }

    // ---------------------------------------------------------------- language

    /**
     * Puts the language into the resources' configuration; RTL languages turn the layout around.
     */
    public static void setLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        // Locale.setDefault also changes formatting for any code that reads the default locale.
        Locale.setDefault(locale);
        updateConfiguration(context.getResources(), locale);
        // The given context's resources and the application's are both updated, so texts read
        // through either one follow the new language.
        updateConfiguration(context.getApplicationContext().getResources(), locale);
        // The decor view's direction is set only when the context is an activity; for any other
        // context, only the configuration changes.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().setLayoutDirection(
                    isRtlLanguage(languageCode) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    private static void updateConfiguration(Resources resources, Locale locale) {
        // A copy of the current configuration is changed, so every other setting is kept.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static boolean isRtlLanguage(String languageCode) {
        for (String code : AppConstants.rtlLanguageCodes) {
            // Codes are compared ignoring case, so "AR" matches a listed "ar".
            if (code.equalsIgnoreCase(languageCode)) {
                return true;
            }
        }
        return false;
    }

    public static void applyLanguage(Context context, String languageCode) {
        setLocale(context, languageCode);
    }

    // Applies the stored language and rebuilds the screen so its texts change
    public static void applyLanguage(Activity activity) {
        setLocale(activity, PreferenceHelper.getLanguageCode(activity));
        // recreate rebuilds the activity, so its layouts and texts are read again in the new
        // language.
        activity.recreate();
    }

    // ---------------------------------------------------------------- bottom navigation

    /**
     * Fills the container with the tab bar (Home, Categories, Cart, Account) when the store has it
     * on, and hides the container otherwise. selectedTab is "Home", "Categories", "Cart", "Account"
     * or "Others".
     */
    public static void setupBottomNavigation(final Activity activity, ViewGroup container, String selectedTab) {
        if (container == null) {
            return;
        }
        GlobalClass global = (GlobalClass) activity.getApplicationContext();
        // Only the exact value "1" shows the bar. Any other value, null included, hides the
        // container.
        if (!"1".equals(global.getTabBarStatus())) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        // Old content is removed first, so repeated calls do not stack a second bar.
        container.removeAllViews();
        View bar = LayoutInflater.from(activity).inflate(R.layout.core_bottom_navigation, container, false);
        bar.setBackgroundColor(color(PreferenceHelper.getThemeColor(activity)));
        container.addView(bar);

        int textColor = color(PreferenceHelper.getButtonTextColor(activity));
        setupTab(activity, bar, R.id.core_tab_home, R.string.app_text_home, "Home", selectedTab, textColor);
        setupTab(activity, bar, R.id.core_tab_categories, R.string.core_categories, "Categories", selectedTab, textColor);
        setupTab(activity, bar, R.id.core_tab_cart, R.string.app_text_cart, "Cart", selectedTab, textColor);
        setupTab(activity, bar, R.id.core_tab_account, R.string.app_text_account, "Account", selectedTab, textColor);
    }

    private static void setupTab(final Activity activity, View bar, int tabId, int textId, final String tabName,
                                 String selectedTab, int textColor) {
        TextView tab = (TextView) bar.findViewById(tabId);
        tab.setText(getTranslatedText(activity, textId));
        tab.setTextColor(textColor);
        applyFont(activity, tab);
        // Tab names are matched ignoring case. "Others" names no tab, so all four stay unselected.
        boolean selected = tabName.equalsIgnoreCase(selectedTab);
        tab.setTypeface(tab.getTypeface(), selected ? Typeface.BOLD : Typeface.NORMAL);
        // Unselected tabs are drawn at 75% opacity.
        tab.setAlpha(selected ? 1f : 0.75f);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabSelected(activity, tabName);
            }
        });
    }

    private static void onTabSelected(Activity activity, String tabName) {
        GlobalClass global = (GlobalClass) activity.getApplicationContext();
        Intent intent = null;
        if ("Home".equals(tabName)) {
            // No screen starts when the tab's screen is already showing. Home also clears the
            // screens above an existing MainActivity.
            if (!(activity instanceof MainActivity)) {
                intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else if ("Categories".equals(tabName)) {
            // Categories opens a popup and starts no screen, so intent stays null.
            showCategoryPopup(activity);
        } else if ("Cart".equals(tabName)) {
            if (!(activity instanceof ShoppingBagActivity)) {
                intent = new Intent(activity, ShoppingBagActivity.class);
            }
        } else if ("Account".equals(tabName)) {
            // Account leads to the order history when logged in, and to the login screen
            // otherwise.
            if (global.isLoggedIn()) {
                if (!(activity instanceof OrderHistoryActivity)) {
                    intent = new Intent(activity, OrderHistoryActivity.class);
                }
            } else if (!(activity instanceof LoginSignupActivity)) {
                intent = new Intent(activity, LoginSignupActivity.class);
            }
        }
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * A dialog with the category tree of the home answer; a category with children opens and
     * closes them, a leaf opens its products.
     */
    private static void showCategoryPopup(final Activity activity) {
        GlobalClass global = (GlobalClass) activity.getApplicationContext();
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View popup = LayoutInflater.from(activity).inflate(R.layout.core_category_popup, null);
        TextView title = (TextView) popup.findViewById(R.id.core_category_popup_title);
        title.setText(getTranslatedText(activity, R.string.core_categories));
        title.setBackgroundColor(color(PreferenceHelper.getThemeColor(activity)));
        title.setTextColor(color(PreferenceHelper.getButtonTextColor(activity)));
        applyFont(activity, title);
        LinearLayout list = (LinearLayout) popup.findViewById(R.id.core_category_popup_list);
        // The tree comes from the category items held in GlobalClass. An empty list gives a popup
        // with only its title.
        addCategoryRows(activity, dialog, list, global.getCategoryItems());
        dialog.setContentView(popup);
        dialog.show();
        if (dialog.getWindow() != null) {
            // After show, the window is widened to the full screen width; its height follows the
            // content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static void addCategoryRows(final Activity activity, final Dialog dialog, LinearLayout parent,
                                        List<RecursiveCategoryItem> items) {
        for (int i = 0; i < items.size(); i++) {
            final RecursiveCategoryItem item = items.get(i);
            final RecursiveCategoryItemView row = (RecursiveCategoryItemView) LayoutInflater.from(activity)
                    .inflate(R.layout.core_category_row, parent, false);
            row.setCategoryId(item.getId());
            row.setCategoryName(activity, item.getName());
            row.setCategoryImageUrl(activity, item.getImageUrl());
            applyFont(activity, row.findViewById(R.id.textViewName));
            // Child rows go into the row's own nested layout, so the recursion builds the whole
            // tree before the popup opens.
            final LinearLayout children = row.getLinearLayoutRecursiveItems();
            if (!item.getCategoryItemList().isEmpty()) {
                addCategoryRows(activity, dialog, children, item.getCategoryItemList());
            }
            // The last row at each level hides its divider.
            if (i == items.size() - 1) {
                row.getViewDivider().setVisibility(View.GONE);
            }
            row.findViewById(R.id.core_category_row_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row with children toggles its nested rows. A leaf closes the dialog and
                    // starts the product list with the row's id and name.
                    if (!item.getCategoryItemList().isEmpty()) {
                        children.setVisibility(children.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    } else {
                        Intent intent = new Intent(activity, CategoryProductsActivity.class);
                        intent.putExtra(AppConstants.extraCategoryId, row.getCategoryId());
                        intent.putExtra(AppConstants.extraCategoryHeading, row.getCategoryName());
                        dialog.dismiss();
                        activity.startActivity(intent);
                    }
                }
            });
            parent.addView(row);
        }
    }

    /**
     * Lifts the given views by the tab bar's height while it is shown (bottom margin), and drops
     * the lift when it is hidden.
     */
    public static void adjustForBottomNavigation(Activity activity, int bottomNavigationId, int[] viewIds) {
        View bar = activity.findViewById(bottomNavigationId);
        int lift = 0;
        // The lift applies only when the bar view is visible and the tab bar is switched on.
        // Otherwise every margin below is reset to 0.
        if (bar != null && bar.getVisibility() == View.VISIBLE
                && "1".equals(((GlobalClass) activity.getApplicationContext()).getTabBarStatus())) {
            // 56dp in pixels: density 2.75 gives (int) 154.0 = 154.
            lift = (int) (BOTTOM_NAVIGATION_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
        }
        for (int id : viewIds) {
            View view = activity.findViewById(id);
            // Views without margin parameters, or not found on this screen, are left unchanged.
            if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // A view the layout already places above the bar needs no lift
                boolean placedAbove = params instanceof RelativeLayout.LayoutParams
                        && ((RelativeLayout.LayoutParams) params).getRules()[RelativeLayout.ABOVE] == bottomNavigationId;
                params.bottomMargin = placedAbove ? 0 : lift;
                view.setLayoutParams(params);
            }
        }
    }

    public static void adjustBottomNavigationPadding(Activity activity, int bottomNavigationId, int[] viewIds) {
        adjustForBottomNavigation(activity, bottomNavigationId, viewIds);
    }

    // ---------------------------------------------------------------- share log

    // Appends a dated entry to the share log
    public static synchronized void appendLog(Context context, String text) {
        // Locale.US keeps the timestamp in ASCII digits whatever language setLocale has set.
        String entry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text + "\n";
        // The whole log is read and written back with the new entry at the end, so the file grows
        // with each entry.
        String log = readLog(context) + entry;
        try {
            // FileOutputStream starts the file empty, which is why the old text was put in front
            // of the entry above.
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), LOG_FILE));
            try {
                out.write(log.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Share log not written", e);
        }
    }

    /**
     * Both this method and appendLog are static and synchronized on the class, so a read does not
     * overlap a write made through them.
     */
    public static synchronized String readLog(Context context) {
        File file = new File(context.getFilesDir(), LOG_FILE);
        // A log that was never written reads as "".
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    // read may return fewer bytes than asked, so the loop continues until the
                    // buffer is full or the stream ends early.
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                // Only the bytes actually read are decoded, as UTF-8, the same encoding appendLog
                // writes.
                return new String(data, 0, read, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Share log not read", e);
            // A read failure gives "", so shareLog still opens with an empty text.
            return "";
        }
    }

    // Shares the log text through the apps that take text
    public static void shareLog(Context context, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getTranslatedText(context, R.string.app_text_share_log));
        // The whole log is the shared text, and the subject is translated.
        intent.putExtra(Intent.EXTRA_TEXT, readLog(context));
        // A chooser lets the user pick which app receives the text.
        activity.startActivity(Intent.createChooser(intent, getTranslatedText(context, R.string.app_text_share_intent_title)));
    }
}
