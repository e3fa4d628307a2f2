/*
 * Exposes app-wide settings as public static fields: the server base address and API query
 * fragments, server method names, log tags, theme and platform names, language and currency code
 * lists, intent-extra and data keys, form field types and menu labels. All fields except the two
 * arrays are non-final, so any code can reassign them at runtime. Fields built from others (the
 * query suffix, the activity tags and the default platform) are computed once when the class
 * initialises and keep that text afterwards. Static fields initialise in declaration order, so a
 * field must stay below the fields it is built from.
 */
package com.jaldeza.magento2genericapp.classes;

/**
 * This class stores all the app important constants values
 */
public class AppConstants {

    // Number related constants
    public static int timeoutLong = 500;
    public static int timeoutShort = 200;

    // String related constants
    public static String defaultLanguage = "en";
    /**
     * Uses the same uppercase three-letter form as the entries of currencyCodes below.
     */
    public static String defaultCurrency = "INR";
    /**
     * Holds the same text as themeCustom further down, so the two compare equal with equals().
     */
    public static String themeNameCustom = "CUSTOM";
    /**
     * Both colours are six hex digits with no leading '#'; anything that parses them as an Android
     * colour string has to prepend it.
     */
    public static String primaryColor = "c91215";
    public static String secondaryColor = "f2703e";
    /**
     * Ends with a slash; fragments joined to it are plain string concatenation, with no separator
     * handling in this class.
     */
    public static String baseUrl = "https://shop.example/";
    public static String fontPath = "fonts/agency_fb.ttf";
    /**
     * Must stay declared above apiQuerySuffix: static fields initialise top to bottom, and reading
     * AppConstants.apiVersion from an earlier line would see null and embed the text 'null'.
     */
    public static String apiVersion = "1.7";
    public static String adUnitId = "YOUR_APP_ID";
    /**
     * Kept as a String and concatenated into each activity tag below, so it must stay declared
     * before them for the same initialisation-order reason as apiVersion.
     */
    public static String versionCode = "31";
    public static String packageName = "com.jaldeza.magento2genericapp";

    // API Path
    public static String apiPathPrefix = "/mobileappbuilder/index/api?method=";
    /**
     * Evaluated once at class load: with apiVersion '1.7' it is '&version=1.7&SID=', and
     * reassigning apiVersion later does not change it. It continues the open method= parameter of
     * apiPathPrefix, e.g. apiPathPrefix + apiHome + apiQuerySuffix gives
     * '/mobileappbuilder/index/api?method=appGetHome&version=1.7&SID=', and ends on an open SID
     * parameter whose value is whatever gets appended next.
     */
    public static String apiQuerySuffix = "&version=" + AppConstants.apiVersion + "&SID=";

    /**
     * Both controller paths end on an open version= parameter; this one carries its own /index.php
     * script, whereas langUpdatePath starts at the '?' and only forms a query when appended to a
     * base that ends in a script or directory path.
     */
    public static String sellerControllerPath = "/index.php?fc=module&module=kbmobileapp&controller=AppSeller&version=";
    public static String langUpdatePath = "?fc=module&module=kbmobileapp&controller=ApiCall&route=AppUpdateLangPage&version=";
    /**
     * A bare segment with no slash or query characters, unlike the paths above.
     */
    public static String paymentMethodsPath = "paymentmethods";

    // API method names
    public static String apiHome = "appGetHome";
    public static String apiLogout = "appLogout";

    /**
     * Method names are plain values with no URL encoding applied here; each one names a server
     * method only once it is placed after the method= in apiPathPrefix.
     */
    public static String apiCategoryDetails = "appGetCategoryDetails";
    public static String apiFilters = "appGetFilters";

    public static String apiProductDetails = "appGetProductDetails";
    public static String apiAddToCart = "appAddToCart";
    public static String apiGetMobilePaymentMethods = "appGetMobilePaymentMethods";
    public static String apiCreateOrder = "appCreateOrder";

    public static String apiCartDetails = "appGetCartDetails";
    public static String apiReorder = "appReorder";
    public static String apiApplyDelayShipping = "appApplyDelayShipping";
    public static String apiRemoveDelayShipping = "appRemoveDelayShipping";
    public static String apiAddGiftWrapping = "appAddGiftWrapping";
    public static String apiRemoveGiftWrapping = "appRemoveGiftWrapping";
    public static String apiUpdateCartQuantity = "appUpdateCartQuantity";
    public static String apiApplyVoucher = "appApplyVoucher";
    public static String apiRemoveVoucher = "appRemoveVoucher";
    public static String apiRemoveProduct = "appRemoveProduct";

    public static String apiLogin = "appLogin";
    public static String apiLoginViaEmail = "appLoginViaEmail";
    public static String apiLoginViaPhone = "appLoginViaPhone";
    public static String apiCheckContactNumberExists = "appCheckIfContactNumberExists";
    public static String apiSocialLogin = "appSocialLogin";
    public static String apiRegisterUser = "appRegisterUser";
    public static String apiMapEmailWithUuid = "appMapEmailWithUUID";
    public static String apiUpdateProfile = "appUpdateProfile";
    public static String apiGetRegistrationForm = "appGetRegistrationForm";

    public static String apiGetCustomerAddress = "appGetCustomerAddress";
    public static String apiAddAddress = "appAddAddress";
    public static String apiUpdateAddress = "appUpdateAddress";
    public static String apiGetAddressForm = "appGetAddressForm";
    public static String apiGetRegions = "appGetRegions";

    public static String apiCheckout = "appCheckout";
    public static String apiSetShippingMethod = "appSetShippingMethod";

    public static String apiGetOrders = "appGetOrders";
    public static String apiGetOrderDetails = "appGetOrderDetails";

    public static String apiGetWishlist = "appGetWishlist";
    public static String apiAddToWishlist = "appAddToWishlist";
    public static String apiRemoveWishlist = "appRemoveWishlist";

    public static String apiForgotPassword = "appForgotPassword";
    public static String apiGetTranslations = "appGetTranslations";
    public static String apiCheckOrderStatus = "appCheckOrderStatus";
    public static String apiCheckLogStatus = "appCheckLogStatus";
    public static String apiGuestRegistration = "appGuestRegistration";

    /**
     * A module name, not an app-prefixed method name, even though it sits among them.
     */
    public static String webViewModuleName = "mobileappbuilder_webview";

    public static String apiGetProductReviews = "appGetProductReviews";
    public static String apiSaveProductReview = "appSaveProductReview";

    public static String apiGetSellers = "appGetSellers";
    public static String apiGetSellerProducts = "appGetSellerProducts";
    public static String apiGetSellerReviews = "appGetSellerReviews";
    public static String apiSaveSellerReview = "appSaveSellerReview";

    // App builder website links
    public static String appBuilderLink = "https://www.appvendor.example/magento-android-mobile-app-builder-free";
    public static String sellerRedirectKey = "kbmobileappsellerredirect";

    public static String apiFcmRegister = "appFCMregister";
    public static String apiCheckLiveChatSupportStatus = "appCheckLiveChatSupportStatus";

    public static String apiGetConfig = "appGetConfig";
    public static String apiHandleDeepLink = "appHandleDeepLink";

    // Tags / Flags
    public static String mainActivityTag = "SC_MAIN_ACT_" + AppConstants.versionCode;
    /**
     * Each tag is its prefix plus versionCode, fixed at class load. For example,
     * productActivityTag is 'SC_PRODUCT_ACT_31', and later changes to versionCode leave all ten
     * tags as they were.
     */
    public static String productActivityTag = "SC_PRODUCT_ACT_" + AppConstants.versionCode;
    public static String categoryActivityTag = "SC_CATEGORY_ACT_" + AppConstants.versionCode;
    public static String filterActivityTag = "SC_FILTER_ACT_" + AppConstants.versionCode;
    public static String cartActivityTag = "SC_SHOPPING_CART_ACT_" + AppConstants.versionCode;
    public static String reviewCartActivityTag = "SC_REVIEW_CART_ACT_" + AppConstants.versionCode;
    public static String shippingAddressActivityTag = "SC_SHIPPING_ADDRESS_ACT_" + AppConstants.versionCode;
    public static String paymentMethodActivityTag = "SC_PAYMENT_METHOD_ACT_" + AppConstants.versionCode;
    public static String orderDetailsActivityTag = "SC_ORDER_DETAILS_ACT_" + AppConstants.versionCode;
    public static String loginActivityTag = "SC_LOGIN_ACT_" + AppConstants.versionCode;

    // Platform related constants
    public static String platformAndroid = "android";
    public static String platformMagento = "magento";
    public static String platformPrestashop = "prestashop";
    /**
     * Copies platformMagento's value at initialisation; reassigning platformMagento later does not
     * update defaultPlatform, and the reverse holds too.
     */
    public static String defaultPlatform = platformMagento;

    // Language codes list for rtl languages
    public static final String[] rtlLanguageCodes = new String[] {"ar", "arc", "dv", "fa", "ha", "he", "khw", "ks", "ku", "ps", "ur", "yi"};

    // Currency code list
    public static final String[] currencyCodes = new String[]{"AUD", "BRL", "CAD", "CZK", "DKK", "EUR", "HKD",
            "HUF", "ILS", "JPY", "MYR", "MXN", "TWD", "NZD", "NOK", "PHP", "PLN", "GBP", "RUB", "SGD", "SEK",
            "CHF", "THB", "USD"};

    // Theme related constants
    public static String themeDefault = "DEFAULT";
    /**
     * Theme names are uppercase, and equals() is case-sensitive, so 'orange' would not match
     * themeOrange.
     */
    public static String themeOrange = "ORANGE";
    public static String themeGreen = "GREEN";
    public static String themeBlack = "BLACK";
    public static String themeCustom = "CUSTOM";

    // Keys for intent extras
    public static String extraCategoryHeading = "headingOfCategoryTitle";
    /**
     * Extra keys are matched exactly, so the sender and the receiver of an intent must use the
     * same field; extraItemId is snake_case while the others are camelCase.
     */
    public static String extraCategoryId = "categoryId";
    public static String extraProductId = "productId";
    public static String extraItemId = "item_id";
    public static String extraProductAttributeId = "idProductAttribute";
    public static String extraCartProductJson = "cartProductRequestJson";

    public static String extraSearchText = "searchText";

    public static String extraFilterSelectionItem = "filterSelectionItem";
    public static String extraFilterSelection = "filterSelection";

    public static String extraProductImageViewerArray = "productImageViewerArray";

    // API parameter names
    public static String paramCategoryId = "category_id";
    public static String paramManufacturerId = "manufacturer_id";

    // Address types
    public static String shippingType = "shipping";
    /**
     * Lowercase address type values, a separate vocabulary from the camelCase shippingAddressIdKey
     * and billingAddressIdKey below.
     */
    public static String billingType = "billing";

    // Data keys
    public static String shippingAddressIdKey = "shippingAddressId";
    public static String billingAddressIdKey = "billingAddressId";
    public static String addressIdKey = "addressId";
    public static String ppShippingsKey = "pp_shippings";
    public static String shippingAddressDetailsKey = "shippingAddressDetails";
    public static String billingAddressDetailsKey = "billingAddressDetails";
    public static String loginSuccessActivityKey = "activityNameForSuccessfulLogin";
    public static String paymentRequestDetailsKey = "paymentRequestDetails";
    public static String orderTotalPriceKey = "orderTotalPrice";
    public static String orderIdKey = "orderId";
    public static String cartIdKey = "cartId";
    public static String shippingToReviewCheckoutKey = "shippingToReviewCheckout";
    public static String webViewPageNameKey = "webViewPageName";
    public static String webViewPageLinkKey = "webViewPageLink";
    public static String productOutOfStockKey = "productOutOfStock";
    public static String orderMessageKey = "orderMessage";
    public static String currencyCodeKey = "currencyCode";
    public static String currencySymbolKey = "currencySymbol";
    public static String clientIdKey = "clientID";
    public static String pushNotificationKey = "pushNotification";
    public static String sellerIdKey = "sellerId";
    public static String environmentKey = "environment";

    /**
     * Four of these end in 'field' while the text area type is plain 'textarea', so no type name
     * can be built from another by a suffix rule.
     */
    public static String fieldTypeText = "textfield";
    public static String fieldTypeTextArea = "textarea";
    public static String fieldTypeDate = "datefield";
    public static String fieldTypeDropdown = "dropdownfield";
    public static String fieldTypeRadio = "radiofield";

    public static String phoneKey = "phone";
    /**
     * Two distinct keys, 'phone' and 'phone_mobile'; a lookup by one does not find a value stored
     * under the other.
     */
    public static String phoneMobileKey = "phone_mobile";

    // Menu related constants
    public static String menuMyAccount = "My Account";
    /**
     * Menu labels are literal English text, not Android string resources, so the resource system
     * does not localise them.
     */
    public static String menuAboutUs = "About Us";
    public static String menuContactUs = "Contact Us";
    public static String menuCategories = "Categories";
    public static String menuLanguages = "Language(s)";
    public static String menuHome = "Home";
}
