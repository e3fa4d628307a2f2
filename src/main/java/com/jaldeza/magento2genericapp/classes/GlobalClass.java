/*
 * The Application subclass that keeps shared state in plain fields for the life of the process.
 * onCreate calls restoreState, and the static initialize lets any Context trigger the same
 * restore. A flag limits the restore to a single run. Only eleven login, session, cart-count and
 * guest values are read back from storage; every other field starts at its declared default on
 * each launch. Setters change memory only. Most String setters turn null into "", and the list
 * setters turn null into a new empty list.
 */
package com.jaldeza.magento2genericapp.classes;

import android.app.Application;
import android.content.Context;

import com.jaldeza.magento2genericapp.models.home.RecursiveCategoryItem;

import java.util.ArrayList;

/**
 * The application object: the state the screens share while the app runs (login, session, cart,
 * checkout, home settings). The login, session and cart values are restored from PreferenceHelper
 * when the app starts; the screens write PreferenceHelper themselves where a value must survive a
 * restart.
 */
public class GlobalClass extends Application {

    /**
     * Guards restoreState, so the preference reads run once per process whether onCreate or
     * initialize comes first.
     */
    private boolean restored = false;

    // Login
    private boolean loggedIn;
    private boolean googleLogin;
    private boolean facebookLogin;
    private boolean normalLogin;
    private String userName = "";
    private String userEmail = "";
    private String profileImageUrl = "";

    // Session
    private String sessionData = "";
    private String sessionId = "";

    // Cart and checkout
    private String cartId = "";
    private int cartCount;
    /**
     * Starts as an empty list rather than null. setCartProductIds keeps it non-null by putting a
     * new list in place of a null argument.
     */
    private ArrayList<String> cartProductIds = new ArrayList<>();
    private String lastOrderId = "";
    private boolean checkoutInProgress;
    private boolean guestCheckout;
    private String guestEmail = "";
    private String checkoutSelection = "";

    // Home settings
    private boolean addToCartRedirectEnabled;
    /**
     * Defaults to "1", so the bottom navigation shows until a different status is set. The value
     * is not restored from preferences.
     */
    private String tabBarStatus = "1";
    private int deviceWidth;
    private ArrayList<RecursiveCategoryItem> categoryItems = new ArrayList<>();

    // Set when NoInternetActivity closes online; the screen below reloads on resume
    private boolean refreshRequired;

    @Override
    public void onCreate() {
        // Application.onCreate runs before any activity is created, so the restored values are in
        // place before the first screen reads a getter.
        super.onCreate();
        restoreState();
    }

    /**
     * Restores the stored state once; later calls do nothing.
     */
    public static void initialize(Context context) {
        // Going through the application context lets an activity, a service or any other Context
        // reach the single GlobalClass. If the application object is of another class, the call
        // does nothing.
        Context appContext = context.getApplicationContext();
        if (appContext instanceof GlobalClass) {
            ((GlobalClass) appContext).restoreState();
        }
    }

    private void restoreState() {
        if (restored) {
            return;
        }
        // The flag is set before the reads. The eleven values read below are the only ones
        // restored; cartId, cartProductIds, checkoutSelection, categoryItems and the remaining
        // fields keep their declared defaults.
        restored = true;
        loggedIn = PreferenceHelper.isLoggedIn(this);
        googleLogin = PreferenceHelper.isGoogleLogin(this);
        facebookLogin = PreferenceHelper.isFacebookLogin(this);
        normalLogin = PreferenceHelper.isNormalLogin(this);
        userName = PreferenceHelper.getUserName(this);
        userEmail = PreferenceHelper.getUserEmail(this);
        sessionData = PreferenceHelper.getSessionData(this);
        sessionId = PreferenceHelper.getSessionId(this);
        cartCount = PreferenceHelper.getCartCount(this);
        guestEmail = PreferenceHelper.getGuestEmail(this);
        guestCheckout = PreferenceHelper.isGuestCheckout(this);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isGoogleLogin() {
        return googleLogin;
    }

    public void setGoogleLogin(boolean googleLogin) {
        this.googleLogin = googleLogin;
    }

    public boolean isFacebookLogin() {
        return facebookLogin;
    }

    public void setFacebookLogin(boolean facebookLogin) {
        this.facebookLogin = facebookLogin;
    }

    public boolean isNormalLogin() {
        return normalLogin;
    }

    public void setNormalLogin(boolean normalLogin) {
        this.normalLogin = normalLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        // This null-to-"" rule appears in every String setter except setTabBarStatus. So those
        // other String getters never return null, and callers can use isEmpty without a null
        // check.
        this.userName = userName == null ? "" : userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail == null ? "" : userEmail;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl == null ? "" : profileImageUrl;
    }

    // Login token posted as session_data; "" for a guest
    public String getSessionData() {
        return sessionData;
    }

    public void setSessionData(String sessionData) {
        this.sessionData = sessionData == null ? "" : sessionData;
    }

    // Session id (SID) put on every API address
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId == null ? "" : sessionId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId == null ? "" : cartId;
    }

    /**
     * Restored from the stored "cart_count" at start. setCartCount changes memory only, so a count
     * that must outlive the process also has to go through PreferenceHelper.setCartCount.
     */
    public int getCartCount() {
        return cartCount;
    }

    public void setCartCount(int cartCount) {
        // There is no range check: any int, including a negative one, is kept as given.
        this.cartCount = cartCount;
    }

    public void setCartProductIds(ArrayList<String> cartProductIds) {
        // The caller's list itself is kept, not a copy, so the caller's later changes to that list
        // show here too.
        this.cartProductIds = cartProductIds == null ? new ArrayList<String>() : cartProductIds;
    }

    public void setLastOrderId(String lastOrderId) {
        this.lastOrderId = lastOrderId == null ? "" : lastOrderId;
    }

    public boolean isCheckoutInProgress() {
        return checkoutInProgress;
    }

    public void setCheckoutInProgress(boolean checkoutInProgress) {
        this.checkoutInProgress = checkoutInProgress;
    }

    public boolean isGuestCheckout() {
        return guestCheckout;
    }

    public void setGuestCheckout(boolean guestCheckout) {
        this.guestCheckout = guestCheckout;
    }

    public String getGuestEmail() {
        return guestEmail;
    }

    public void setGuestEmail(String guestEmail) {
        this.guestEmail = guestEmail == null ? "" : guestEmail;
    }

    // Code of the shipping method chosen at checkout
    public String getCheckoutSelection() {
        return checkoutSelection;
    }

    public void setCheckoutSelection(String checkoutSelection) {
        this.checkoutSelection = checkoutSelection == null ? "" : checkoutSelection;
    }

    // Whether the cart opens after a product is added to it
    public boolean shouldOpenCartAfterAdd() {
        return addToCartRedirectEnabled;
    }

    public void setAddToCartRedirectEnabled(boolean addToCartRedirectEnabled) {
        this.addToCartRedirectEnabled = addToCartRedirectEnabled;
    }

    // "1" shows the bottom navigation
    public String getTabBarStatus() {
        return tabBarStatus;
    }

    public void setTabBarStatus(String tabBarStatus) {
        this.tabBarStatus = tabBarStatus;
    }

    public void setDeviceWidth(int deviceWidth) {
        this.deviceWidth = deviceWidth;
    }

    public ArrayList<RecursiveCategoryItem> getCategoryItems() {
        return categoryItems;
    }

    public void setCategoryItems(ArrayList<RecursiveCategoryItem> categoryItems) {
        // A null argument becomes a new empty list, so getCategoryItems never returns null. A
        // non-null list is kept as passed, not copied.
        this.categoryItems = categoryItems == null ? new ArrayList<RecursiveCategoryItem>() : categoryItems;
    }

    public boolean isRefreshRequired() {
        return refreshRequired;
    }

    public void setRefreshRequired(boolean refreshRequired) {
        // Not stored and not restored: a value set here is lost when the process ends.
        this.refreshRequired = refreshRequired;
    }
}
