/*
 * Shows one store product and lets the user put it in the cart, toggle it in the wishlist, and
 * read or write reviews. onCreate binds the views and posts a product-details request. The
 * response runs through onProductDetailsLoaded into showProductInfo, which parses it with Gson,
 * fills the labels and image slider, and adds one fragment per option under a tag recorded in
 * optionSelections or customOptionSelections. An add-to-cart tap makes buildCartPayload look those
 * fragments up by tag; it opens the selector of the first required option left empty, or else
 * posts the JSON payload. Horizontal swipes reopen the activity on the neighbouring id of a passed
 * product list.
 */
package com.jaldeza.magento2genericapp;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.listeners.WishlistAddListener;
import com.jaldeza.magento2genericapp.listeners.WishlistRemoveListener;
import com.jaldeza.magento2genericapp.listeners.AddToCartListener;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.classes.SwipeGestureListener;
import com.jaldeza.magento2genericapp.customs.ReviewsAdapter;
import com.jaldeza.magento2genericapp.fragments.RadioSelectionPopupFragment;
import com.jaldeza.magento2genericapp.fragments.CheckboxOptionsFragment;
import com.jaldeza.magento2genericapp.fragments.CustomOptionsTextFieldFragment;
import com.jaldeza.magento2genericapp.fragments.RadioSelectionFragment;
import com.jaldeza.magento2genericapp.fragments.GroupedProductFragment;
import com.jaldeza.magento2genericapp.fragments.RelatedProductsFragment;
import com.jaldeza.magento2genericapp.fragments.SingleSelectOptionFragment;
import com.jaldeza.magento2genericapp.fragments.SellerDetailsFragment;
import com.jaldeza.magento2genericapp.fragments.ProductDescriptionFragment;
import com.jaldeza.magento2genericapp.fragments.TextAreaFragment;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.models.cart.Products;
import com.jaldeza.magento2genericapp.models.product.CustomOptions;
import com.jaldeza.magento2genericapp.models.product.Images;
import com.jaldeza.magento2genericapp.models.product.Main_Product;
import com.jaldeza.magento2genericapp.models.product.Options;
import com.jaldeza.magento2genericapp.models.product.Product;
import com.jaldeza.magento2genericapp.models.product.Product_info;
import com.jaldeza.magento2genericapp.models.product.RelatedProductsItems;
import com.jaldeza.magento2genericapp.models.product.Review;
import com.jaldeza.magento2genericapp.models.product.Seller_details;
import com.jaldeza.magento2genericapp.network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ProductActivity.java - This activity displays the complete product details,
 * its options and calls the add to cart api displaying the cart count.
 */

public class ProductActivity extends FragmentActivity implements BaseSliderView.OnSliderClickListener,
        AddToCartListener,
        RadioSelectionPopupFragment.OnPopupDoneListener,
        RadioSelectionFragment.OnSelectionListener,
        SingleSelectOptionFragment.OnFragmentInteractionListener {

    /**
     * The application object, cast from the application context. It holds the login state, session
     * id, session data and cart count that the requests and responses here read and update.
     */
    GlobalClass globalApp;
    private Context appContext;
    /**
     * The one progress dialog this screen shows. showProgressDialog dismisses any earlier instance
     * before building a new one, so at most one is visible, and hideProgressDialog may be called
     * freely when none is showing.
     */
    MaterialDialog progressDialog;
    /**
     * Assigned only in setupImageSlider, after a successful product response. Until then it is
     * null, and isTouchInsideViews skips null views, so early touches are not excluded from swipe
     * detection.
     */
    private SliderLayout sliderLayout;
    /**
     * Item count sent in the cart payload. It starts at 1, the stepper buttons change it, and
     * applyQuantityLimits raises it to the product's minimal quantity once the response arrives.
     */
    int quantity;
    /**
     * Id read from the launching intent. It is sent with the details, review and wishlist
     * requests, located in productIds for swipe navigation, and compared with the id in
     * wishlist-removal broadcasts.
     */
    private String productId;
    private String sourceName = "";
    /**
     * Target passed in by the login flow. When it equals the WishlistActivity class name and the
     * user is logged in, a successful add to cart also removes this product from the wishlist.
     */
    private String clickTargetActivity = "";

    Button viewReviewsButton, writeReviewButton, saveReviewButton,
            cancelReviewButton, updateQuantityButton;

    TextView writeReviewTitle, qualityRatingLabel, newProductLabel,
            onSaleLabel;
    public Button wishlistButton;
    public Button addToCartButton;

    EditText reviewTitleField, nickNameField, reviewCommentField,
            updateQuantityField;

    /**
     * Filled only when the product has no discount; it then holds the trimmed plain price that is
     * also put into discountPriceLabel.
     */
    String displayPrice = "";

    LinearLayout optionsContainer, horizontalProductsLayout,
            overflowButtonsLayout, priceLayout, writeReviewFormLayout,
            groupedProductLayout, discountAppliedLayout;

    ImageButton writeReviewFab;

    View centerLine;
    ImageView shareButton;

    RatingBar avgRatingBar, qualityRatingBar;

    RelativeLayout writeReviewLayout, updateQuantityLayout;

    DialogPlus reviewsDialog;

    DialogPlus addReviewDialog;

    TextView productNameLabel, priceLabel, discountPriceLabel,
            discountPercentLabel, stockStatusLabel, updateQuantityLabel;

    /**
     * Ordered ids the user can swipe through, passed in the "productIdsList" extra. It stays null
     * when the extra is absent, and both swipe handlers then do nothing.
     */
    ArrayList<String> productIds;
    /**
     * Image URLs in response order. The image viewer receives the whole list whichever slide was
     * tapped, and the first entry becomes the recently viewed product's image.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Id of the grouped product whose quantity is being edited. showQuantityEditor sets it, and
     * the update button finds the fragment tagged "groupedFragment" plus this id.
     */
    private String selectedGroupedId = "";

    /**
     * Listens for the remove-from-wishlist broadcast action. It is registered at the end of
     * onCreate, whether or not the network is available, and unregistered in onDestroy.
     */
    public WishlistReceiver wishlistReceiver;

    ScrollView scrollView;
    ProgressBar progressBar;

    /**
     * One entry per normal option and per grouped product, in the order their fragments were
     * added. buildCartPayload walks this list in that order, so the first required option left
     * empty is the one whose selector opens.
     */
    ArrayList<OptionSelection> optionSelections = new ArrayList<>();
    /**
     * One entry per custom option fragment, in response order. buildCartPayload checks these only
     * after every normal option has passed.
     */
    ArrayList<OptionSelection> customOptionSelections = new ArrayList<>();
    private Menu optionsMenu;
    /**
     * Set when add to cart is tapped and cleared only when the payload is complete. While it stays
     * true, onPopupDone repeats the tap once a selector opened by the check is answered.
     */
    public boolean addToCartRequested = false;
    public boolean isActive = true;
    private String productDetailsUrl = AppConstants.apiProductDetails;
    /**
     * Replaced in onCreate with the stored base URL, this path, the shared URL parameters and
     * "&SID=" plus the saved session id.
     */
    private String addToCartUrl = AppConstants.apiAddToCart;
    /**
     * Stays false until the product request ends, with success or with an error. Until then
     * onOptionsItemSelected ignores the home, wishlist and cart items.
     */
    private boolean canNavigate = false;
    private String defaultQuantity = "1";
    /**
     * Sent as product_type in the cart payload. It keeps "1" unless the response carries a
     * non-blank product_type.
     */
    private String productType = "1";
    /**
     * Holds "true" or "false" as text once the response sets it. The wishlist tap adds only on
     * "false"; any other value, including the initial empty string left when the response has no
     * wishlist flag, takes the remove path.
     */
    private String wishlistStatus = "";
    public int selectedOptionCount = 0;
    /**
     * Width of the default display in pixels, handed to the related-products fragment as
     * "deviceWidth".
     */
    private int screenWidth;
    /**
     * Set when the intent marks a push-notification launch. onBackPressed then starts MainActivity
     * after the normal back, so the user lands in the app rather than leaving it.
     */
    private boolean openedFromPush = false;
    private GestureDetector gestureDetector;

    LinearLayout quantityContainer;
    TextView quantityValueText;
    Button minusButton, plusButton;
    /**
     * Lower bound for the minus button. It starts at 1 and applyQuantityLimits replaces it with
     * the product's minimal quantity.
     */
    int minimumQuantity = 1;
    int quantityStep = 1;

    /**
     * Review count from the response, kept as text. A null, empty or "0" value hides the count
     * label and makes loadReviews show a toast instead of sending a request.
     */
    String numberOfReviews = "";

    /**
     * Binds the screen and starts the product load. Theme, action bar and screen width are set
     * first; then, only with a network connection, the intent extras are read, the views bound and
     * styled, and the details request queued. The wishlist receiver, gesture detector and review
     * buttons are set up in every case, so with no connection most view fields stay null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        appContext = getApplicationContext();
        globalApp = (GlobalClass) appContext;

        // The stored colour preference holds hex digits without the leading "#", so it is prefixed
        // here; Color.parseColor throws IllegalArgumentException on a malformed value.
        findViewById(R.id.product_activity_top_main_layout).setBackgroundColor
                (Color.parseColor("#" + PreferenceHelper.getBackgroundColor(appContext)));
        ActionBar actionBar = getActionBar();
        AppUtils.setupActionBar(actionBar, this);
        AppUtils.applyActionBarColor(appContext, actionBar);
        AppUtils.setActionBarTitle(actionBar, this,
                AppUtils.getLocalizedString(appContext,
                        R.string.app_text_product));

        // The width read here later sizes the related-products strip through the fragment
        // arguments.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        String sessionId = PreferenceHelper.getSessionId(appContext);

        // Example with base "B", path "P", parameters "?x=1" and session "S": the result is
        // "BP?x=1&SID=S".
        addToCartUrl = PreferenceHelper.getBaseUrl(appContext) +
                addToCartUrl +
                AppUtils.getUrlParameters(appContext) +
                "&SID=" + sessionId;

        // Without a connection only the no-internet message is shown; onResume recreates the
        // activity when a later retry sets the global refresh flag.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoInternetMessage(this);
        } else {

            // Each key is read only when present, so a missing extra keeps the field default;
            // productId stays null without its extra.
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                if (bundle.containsKey(AppConstants.extraProductId)) {
                    productId = bundle.getString(AppConstants.extraProductId);
                }
                if (bundle.containsKey(AppConstants.loginSuccessActivityKey)) {
                    clickTargetActivity = bundle.getString(AppConstants.loginSuccessActivityKey);
                }
                if (bundle.containsKey(AppConstants.extraItemId)) {
                    sourceName = bundle.getString(AppConstants.extraItemId);
                }

                if (bundle.containsKey("productIdsList")) {
                    productIds = bundle.getStringArrayList("productIdsList");
                }

                // Marks a launch from a push notification, detected by the exact
                // "Push_Notification" value under the push key.
                if (bundle.containsKey(AppConstants.pushNotificationKey)
                        && bundle.getString(AppConstants.pushNotificationKey)
                        .equals("Push_Notification")) { // Products got by push notifications
                    openedFromPush = true;
                }

            }

            // The content stays hidden and the spinner visible until the response is handled;
            // showProductInfo reveals the content only after every step has succeeded.
            scrollView = (ScrollView) findViewById(R.id.scrollViewProductInfo);
            scrollView.setVisibility(View.GONE);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            optionsContainer = (LinearLayout) findViewById(R.id.lnrLayoutLoadFragments);
            horizontalProductsLayout = (LinearLayout) findViewById(R.id.lnrLayoutLoadHorizontalProductsFragments);
            overflowButtonsLayout = (LinearLayout) findViewById(R.id.linearLayoutOverFlowButtons);
            writeReviewFormLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentReview);
            groupedProductLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentGroupedProducts);
            writeReviewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWriteReview);
            updateQuantityLayout = (RelativeLayout) findViewById(R.id.relativeLayoutUpdateQuantity);

            // Tapping the dimmed quantity overlay closes it without applying the entered value.
            updateQuantityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideUpdateQuantityLayout();
                }
            });

            addToCartButton = (Button) findViewById(R.id.buttonAddToCart);
            wishlistButton = (Button) findViewById(R.id.buttonAddToWishlist);
            updateQuantityButton = (Button) findViewById(R.id.buttonUpdateQuantity);
            productNameLabel = (TextView) findViewById(R.id.textViewProductName);
            priceLabel = (TextView) findViewById(R.id.textViewPrice);
            updateQuantityLabel = (TextView) findViewById(R.id.textViewUpdateQuantity);
            discountPriceLabel = (TextView) findViewById(R.id.textViewDiscountPrice);
            discountPercentLabel = (TextView) findViewById(R.id.textViewDiscountPercentage);
            newProductLabel = (TextView) findViewById(R.id.textViewNewProduct);
            onSaleLabel = (TextView) findViewById(R.id.textViewOnSaleProduct);
            stockStatusLabel = (TextView) findViewById(R.id.textViewStockStatus);
            priceLayout = (LinearLayout) findViewById(R.id.frameLayout);
            centerLine = findViewById(R.id.viewCenterHorizontalLine);

            discountAppliedLayout = (LinearLayout) findViewById(R.id.linearLayoutDiscountApplied);
            writeReviewFab = (ImageButton) findViewById(R.id.buttonWriteReview);

            reviewTitleField = (EditText) findViewById(R.id.editTextTitle);
            nickNameField = (EditText) findViewById(R.id.editTextNickName);
            reviewCommentField = (EditText) findViewById(R.id.editTextComment);
            updateQuantityField = (EditText) findViewById(R.id.editTextUpdateQuantity);
            qualityRatingBar = (RatingBar) findViewById(R.id.qualityRatingBar);

            cancelReviewButton = (Button) findViewById(R.id.buttonCancelWriteReview);
            saveReviewButton = (Button) findViewById(R.id.buttonSaveWriteReview);

            writeReviewTitle = (TextView) findViewById(R.id.textViewWriteReview);
            qualityRatingLabel = (TextView) findViewById(R.id.textViewQualityRating);

            writeReviewTitle.setText(AppUtils.getLocalizedString(getApplicationContext(),
                    R.string.app_text_write_review));
            qualityRatingLabel.setText(AppUtils.getLocalizedString(getApplicationContext(),
                    R.string.app_text_review_rating));
            reviewTitleField.setHint(AppUtils.getLocalizedString(getApplicationContext(),
                    R.string.app_text_review_title));
            reviewCommentField.setHint(AppUtils.getLocalizedString(getApplicationContext(),
                    R.string.app_text_review_comment));

            shareButton = (ImageView) findViewById(R.id.shareProductImageButton);

            AppUtils.applyButtonBackground(appContext, addToCartButton);
            AppUtils.applyButtonBackground(appContext, writeReviewFab);
            addToCartButton.setTextColor(Color.parseColor(
                    "#" + PreferenceHelper.getButtonTextColor(appContext)));
            AppUtils.applyButtonColor(appContext, addToCartButton, PreferenceHelper.getButtonTextColor(appContext));
            AppUtils.styleButton(addToCartButton);

            AppUtils.applyHeadingStyle(appContext, productNameLabel);
            AppUtils.applyHeadingStyle(appContext, qualityRatingLabel);

            AppUtils.applyTextStyle(appContext, priceLabel);
            AppUtils.applyTextStyle(appContext, writeReviewTitle);
            AppUtils.applyTextStyle(appContext, updateQuantityLabel);

            AppUtils.applyTextStyle(appContext, addToCartButton);
            AppUtils.applyTextStyle(appContext, cancelReviewButton);
            AppUtils.applyTextStyle(appContext, saveReviewButton);
            AppUtils.applyTextStyle(appContext, updateQuantityButton);

            newProductLabel.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_new));
            onSaleLabel.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_sale));

            wishlistButton.setText(AppUtils.getLocalizedString(appContext,
                    R.string.app_text_add_to_wishlist));

            addToCartButton.setText(AppUtils.getLocalizedString(appContext,
                    R.string.app_text_add_to_cart));

            updateQuantityLabel.setText(AppUtils.getLocalizedString(appContext,
                    R.string.app_text_update_quantity));

            updateQuantityField.setHint(AppUtils.getLocalizedString(appContext,
                    R.string.app_text_enter_quantity));

            saveReviewButton.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_save));

            cancelReviewButton.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_cancel));

            updateQuantityButton.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_apply));

            View quantityStepper = findViewById(R.id.product_quantity_stepper);
            quantityContainer = (LinearLayout) quantityStepper
                    .findViewById(R.id.quantity_stepper_container_ll);
            quantityValueText = (TextView) quantityStepper
                    .findViewById(R.id.quantity_stepper_quantity_value_tv);
            minusButton = (Button) quantityStepper
                    .findViewById(R.id.quantity_stepper_minus_btn);
            plusButton = (Button) quantityStepper
                    .findViewById(R.id.quantity_stepper_plus_btn);
            AppUtils.applyStepperButtonStyle(appContext, minusButton, "left");
            AppUtils.applyStepperButtonStyle(appContext, plusButton, "right");

            // Starts at 1 before the product's minimum is known; applyQuantityLimits later raises
            // it if needed.
            quantity = 1;

            quantityValueText.setText(String.valueOf(quantity));

            // Stops at minimumQuantity. Example: with a minimum of 2 and a quantity of 2, the tap
            // changes nothing; with a quantity of 3 it drops to 2.
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (quantity > minimumQuantity) {
                        quantity--;
                        quantityValueText.setText(String.valueOf(quantity));
                    }
                }
            });

            // Adds one per tap with no upper limit in this handler.
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quantity++;
                    quantityValueText.setText(String.valueOf(quantity));
                }
            });

            addToCartButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                    .ic_shopping_cart_white_24dp, 0, 0, 0);

            // The wishlist button shows only when the stored setting is "1"; showProductInfo
            // repeats this check and attaches the click handler only in that case.
            if (PreferenceHelper.getWishlistEnabled(appContext).equalsIgnoreCase("1")) {
                AppUtils.styleButton(wishlistButton);
                AppUtils.applyTextStyle(appContext, wishlistButton);
                wishlistButton.setVisibility(View.VISIBLE);
            } else {
                wishlistButton.setVisibility(View.GONE);
            }

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("product_id", productId);

            // On error the spinner and content are both hidden but canNavigate is set, so the user
            // can still leave through the menu. On success the whole response goes to
            // onProductDetailsLoaded.
            NetworkModel networkModel = new NetworkModel(getApplicationContext())
                    .setActivity(this)
                    .setContext(getApplicationContext())
                    .setURL(productDetailsUrl)
                    .setMessage("ProductActivity.java - onCreate - Fetching product details")
                    .setHeaderParams(null)
                    .setParams(params)
                    .setVolleyCallback(
                            new RequestManager.NetworkCallback() {
                                @Override
                                public void onError(VolleyError error) {
                                    canNavigate = true;
                                    scrollView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    onProductDetailsLoaded(response);
                                }
                            });
            RequestManager.getInstance(appContext).addRequest(networkModel);

        }

        // The receiver is registered even when offline so that the unregister call in onDestroy
        // always has a matching registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.action_remove_from_wishlist));
        wishlistReceiver = new WishlistReceiver();
        registerReceiver(wishlistReceiver, intentFilter);

        // Detect swipe gestures
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));

        // The review controls are bound outside the network branch, so loadReviews and
        // showAddReviewDialog stay reachable even when the product failed to load.
        viewReviewsButton = (Button) findViewById(R.id.btnViewReview);
        writeReviewButton = (Button) findViewById(R.id.btnWriteReview);
        avgRatingBar = (RatingBar) findViewById(R.id.avgRatingBar);
        reviewCountLabel = (TextView) findViewById(R.id.textViewNumberOfReviews);

        viewReviewsButton.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_view_reviews));
        writeReviewButton.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_write_reviews));

        // Change only the review buttons background color
        viewReviewsButton.setBackgroundColor(Color.parseColor("#" + PreferenceHelper.getButtonColor(appContext)));
        writeReviewButton.setBackgroundColor(Color.parseColor("#" + PreferenceHelper.getButtonColor(appContext)));

        // loadReviews checks numberOfReviews first and only sends a request when a non-zero count
        // arrived with the product.
        viewReviewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadReviews();
            }
        });

        writeReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddReviewDialog();
            }
        });

    }

    /**
     * Trims the text before testing, so a field holding only spaces fails. A failing field gets
     * the localized required error; a passing one has any earlier error cleared.
     */
    private boolean validateRequiredField(EditText field) {
        boolean isValid = true;

        if (field.getText().toString().trim().isEmpty()) {
            isValid = false;
            field.setError(AppUtils.getLocalizedString(appContext, R.string.app_text_required));
        } else { // Clear the error
            field.setError(null);
        }

        return isValid;
    }

    /**
     * Sends a seller review from the inline form. The rating is written with
     * String.valueOf(float), so four stars are sent as "4.0". The progress dialog opened here is
     * closed in both callbacks.
     */
    private void submitReview(String sellerId) { // Add customer reviews for sellers
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("seller_id", sellerId);
        params.put("title", reviewTitleField.getText().toString().trim());
        params.put("text", reviewCommentField.getText().toString().trim());
        params.put("rating", String.valueOf(qualityRatingBar.getRating()));

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.apiSaveSellerReview)
                .setMessage("ProductActivity.java - saveUserDetails - Save User Reviews for the seller")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(
                        new RequestManager.NetworkCallback() {
                            @Override
                            public void onError(VolleyError error) {
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(),
                                        AppUtils.getLocalizedString(appContext,
                                                R.string.app_text_msg_went_wrong),
                                        Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(String response) {
                                onReviewResponse(response);
                            }
                        });
        RequestManager.getInstance(appContext).addRequest(networkModel);
    }

    /**
     * A non-blank install_module value means a server-side module is missing; its message is shown
     * and status is not read. A success status shows the message, closes the form and resets it; a
     * failure shows the message and keeps the form open. A missing key throws JSONException, which
     * goes to the shared exception handler.
     */
    private void onReviewResponse(String response) {
        try {
            hideProgressDialog();
            JSONObject jsonObject = new JSONObject(String.valueOf(response));

            String installModule = jsonObject.getString("install_module");

            if (!installModule.toString().trim().isEmpty()) {
                AppUtils.showInstallModuleMessage(this,
                        installModule.toString().trim());
            } else {
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    hideWriteReviewLayout();
                    clearReviewForm();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(appContext, AppUtils.getLocalizedString(getApplicationContext(),
                            R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }

    /**
     * Makes the form visible before starting the slide-up animation so the animation has something
     * to draw; the duration comes from AppConstants.timeoutLong.
     */
    public void showWriteReviewLayout() {
        writeReviewLayout.setVisibility(View.VISIBLE);
        Animation slideUpAnimation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
        writeReviewLayout.startAnimation(slideUpAnimation);
        slideUpAnimation.setDuration(AppConstants.timeoutLong);
    }

    /**
     * Hides the keyboard first, since the form's text fields may hold focus, then slides the form
     * down.
     */
    public void hideWriteReviewLayout() {
        hideKeyboard();
        writeReviewLayout.setVisibility(View.GONE);
        Animation slideDownAnimation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
        writeReviewLayout.startAnimation(slideDownAnimation);
        slideDownAnimation.setDuration(AppConstants.timeoutLong);
    }

    /**
     * Same as hideWriteReviewLayout but also hides the floating write-review button; onBackPressed
     * uses it when the form is open.
     */
    public void hideWriteReviewAndButton() {
        hideKeyboard();
        writeReviewFab.setVisibility(View.GONE);
        writeReviewLayout.setVisibility(View.GONE);
        Animation slideDownAnimation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
        writeReviewLayout.startAnimation(slideDownAnimation);
        slideDownAnimation.setDuration(AppConstants.timeoutLong);
    }

    /**
     * Opens the quantity editor for grouped products with the same slide-up animation as the
     * review form.
     */
    public void showUpdateQuantityLayout() {
        updateQuantityLayout.setVisibility(View.VISIBLE);
        Animation slideUpAnimation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_up);
        updateQuantityLayout.startAnimation(slideUpAnimation);
        slideUpAnimation.setDuration(AppConstants.timeoutLong);
    }

    /**
     * The keyboard is hidden first because the quantity field usually has focus when the overlay
     * closes.
     */
    public void hideUpdateQuantityLayout() {
        hideKeyboard();
        updateQuantityLayout.setVisibility(View.GONE);
        Animation slideDownAnimation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_down);
        updateQuantityLayout.startAnimation(slideDownAnimation);
        slideDownAnimation.setDuration(AppConstants.timeoutLong);
    }

    /**
     * Posting the scroll onto the view's queue lets it run after pending layout, so the scroll
     * reaches the bottom of content added just before the call.
     */
    public void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Moves to the next id in the passed list; without a list nothing happens.
     */
    @Override
    public void onSwipeNext() {
        if (productIds != null) {
            openNextProduct();
        }
    }

    /**
     * Moves to the previous id in the passed list; without a list nothing happens.
     */
    @Override
    public void onSwipePrevious() {
        if (productIds != null) {
            openPreviousProduct();
        }
    }

    /**
     * Dismisses any open progress dialog so it is not left attached to the destroyed window, and
     * drops the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        unregisterReceiver(wishlistReceiver);
    }

    /**
     * Every slide opens the viewer with the full image list; the tapped slide's position is not
     * passed.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        Intent intent = new Intent(appContext, ProductImageViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(AppConstants.extraProductImageViewerArray,
                imageUrls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void clearQuantityInput() {
        updateQuantityField.setText("");
    }

    /**
     * Records which grouped product is being edited and pre-fills its current quantity; the apply
     * button later writes the new value back to that product's fragment.
     */
    public void showQuantityEditor(String quantity, String groupedId) {
        selectedGroupedId = groupedId;
        updateQuantityField.setText(quantity);
        showUpdateQuantityLayout();
    }

    /**
     * Resets the inline seller-review form; the rating returns to five stars rather than zero, so
     * validateRating passes unless the user lowers it.
     */
    private void clearReviewForm() {
        reviewTitleField.setText("");
        nickNameField.setText("");
        reviewCommentField.setText("");
        qualityRatingBar.setRating(5);
    }

    /**
     * Hides the soft keyboard only when some view has focus; with no focused view there is no
     * window token to use.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The typeface names come from the stored font path with its "fonts/" prefix removed; the same
     * name is passed for both typefaces. The dialog shows an indeterminate spinner.
     */
    public void showProgressDialog() {
        hideProgressDialog();

        progressDialog = new MaterialDialog.Builder(this)
                .typeface(PreferenceHelper.getFontPath(appContext).
                        replace("fonts/", ""), PreferenceHelper.getFontPath(appContext).
                        replace("fonts/", ""))
                .title(AppUtils.getLocalizedString(appContext, R.string.app_text_wait))
                .content(AppUtils.getLocalizedString(appContext, R.string.app_text_loading))
                .progress(true, 0).build();
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Posts a product review from the dialog built in showAddReviewDialog. session_data is added
     * only for a logged-in user, so guest reviews go without it.
     */
    public void postReview(String nickName, String title, String comment, float rating) {
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("product_id", productId);
        params.put("title", title);
        params.put("content", comment);
        params.put("customer_name", nickName);
        params.put("rating", String.valueOf(rating));
        if (globalApp.isLoggedIn()) {
            params.put("session_data", globalApp.getSessionData());
        }

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.apiSaveProductReview)
                .setMessage("ProductActivity.java - onCreate - Fetch product details")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(
                        new RequestManager.NetworkCallback() {
                            @Override
                            public void onError(VolleyError error) {
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(),
                                        AppUtils.getLocalizedString(appContext,
                                                R.string.app_text_msg_went_wrong),
                                        Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(String response) {
                                hideProgressDialog();
                                try {
                                    JSONObject reviewStatus = new JSONObject(response);

                                    // A response without a status key shows nothing. Success
                                    // closes the add-review dialog and shows the message; any
                                    // other status keeps it open so the user can retry.
                                    if (reviewStatus.has("status")) {
                                        String status = reviewStatus.getString("status");

                                        if (status.equalsIgnoreCase("success")) {

                                            if (addReviewDialog.isShowing()) {
                                                addReviewDialog.dismiss();
                                            }

                                            Toast.makeText(getApplicationContext(),
                                                    reviewStatus.getString("message"),
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(),
                                                    reviewStatus.getString("message"),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(getApplicationContext(),
                                            AppUtils.getLocalizedString(appContext,
                                                    R.string.app_text_msg_went_wrong),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
        RequestManager.getInstance(appContext).addRequest(networkModel);
    }

    /**
     * Lists the given reviews in a full-screen dialog that cannot be cancelled by touch;
     * onBackPressed closes it instead.
     */
    public void showReviews(ArrayList<Review> reviews) {

        View dialogView = LayoutInflater.from(
                appContext).inflate(R.layout.container_reviews_layout, null);

        ReviewsAdapter reviewAdapter = new ReviewsAdapter(reviews,
                getApplicationContext(), this);
        RecyclerView recyclerView = (RecyclerView)
                dialogView.findViewById(R.id.recyclerViewReviews);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(reviewAdapter);

        reviewsDialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(dialogView))
                .setCancelable(false)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .create();
        reviewsDialog.show();
    }

    /**
     * The checks run left to right and stop at the first failure, so only one error shows at a
     * time. Example: with an empty title, the comment and rating are not checked. sellerId is
     * captured when the handler is set.
     */
    private void setupSaveReviewClick(final String sellerId) {

        saveReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                if (validateRequiredField(reviewTitleField)
                        && validateRequiredField(reviewCommentField)
                        && validateRating()) {
                    submitReview(sellerId);
                }
            }
        });
    }

    /**
     * Tapping the dimmed area around the form closes it but keeps its contents.
     */
    private void setupWriteReviewDismiss() {
        writeReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWriteReviewLayout();
            }
        });
    }

    /**
     * Cancel closes the form and clears its fields and rating.
     */
    private void setupCancelReviewClick() {

        cancelReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideWriteReviewLayout();
                clearReviewForm();
            }
        });
    }

    /**
     * Shares plain text through the system chooser. Example: a product "Mug" gives the localized
     * subject prefix followed by "Mug", and the text is the localized share prefix followed by the
     * product URL.
     */
    public void setupShareButton(final String productName, final String productURL) {

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent productIntent = new Intent(Intent.ACTION_SEND);
                productIntent.setType("text/plain");
                productIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                productIntent.putExtra(Intent.EXTRA_SUBJECT,
                        AppUtils.getLocalizedString(appContext, R.string.app_text_subject)
                                + productName);
                productIntent.putExtra(Intent.EXTRA_TEXT,
                        AppUtils.getLocalizedString(appContext, R.string.app_text_text_extra_share) +
                                productURL);

                startActivity(Intent.createChooser(productIntent,
                        AppUtils.getLocalizedString(appContext, R.string.app_text_share_intent_title)));
            }
        });
    }

    /**
     * buildCartPayload runs twice: the first call decides, and may open the selector for a missing
     * option; the second builds the payload sent. addToCartRequested stays true when the check
     * fails, so answering the opened selector can repeat this tap through onPopupDone.
     */
    public void setupAddToCartButton() {

        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToCartRequested = true;

                if (buildCartPayload("").canAddToCart) {
                    addToCartRequested = false;
                    addProductToCart(buildCartPayload("").getPayload());
                }
            }
        });
    }

    /**
     * Toggles the product in the wishlist for a logged-in user. A guest is sent to the login
     * screen with the wishlist screen as return target and this product's id. Both outcomes update
     * the icon, status and menu badges only in the success callbacks.
     */
    public void setupWishlistButton() {
        wishlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (globalApp.isLoggedIn()) {
                    // Only the exact text "false" leads to adding; the success callback then turns
                    // the icon pink and stores "true".
                    if (wishlistStatus.equalsIgnoreCase("false")) {
                        AppUtils.addToWishlist(appContext, ProductActivity.this,
                                productId, new WishlistAddListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            wishlistButton.setCompoundDrawablesWithIntrinsicBounds(
                                                    getResources().getDrawable(R.drawable
                                                            .ic_favorite_pink_500_24dp, getTheme()),
                                                    null, null, null);
                                        } else {
                                            wishlistButton.setCompoundDrawablesWithIntrinsicBounds(
                                                    getResources().getDrawable(R.drawable
                                                            .ic_favorite_pink_500_24dp), null, null,
                                                    null);
                                        }
                                        Toast.makeText(appContext,
                                                AppUtils.getLocalizedString(appContext,
                                                        R.string.app_text_wishlist_item_added),
                                                Toast.LENGTH_SHORT).show();
                                        wishlistStatus = "true";

                                        AppUtils.updateMenuBadges(appContext,
                                                optionsMenu, ProductActivity.this);
                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                });
                    } else {
                        // The remove success callback sets the status to "false" first, then turns
                        // the icon grey and refreshes the badges.
                        AppUtils.removeFromWishlist(
                                appContext.getApplicationContext(), ProductActivity.this,
                                productId, "", "", new WishlistRemoveListener() {
                                    @Override
                                    public void onSuccess() {
                                        wishlistStatus = "false";
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            wishlistButton.setCompoundDrawablesWithIntrinsicBounds(
                                                    getResources().getDrawable(R.drawable
                                                            .ic_favorite_grey_400_24dp, getTheme()),
                                                    null, null, null);
                                        } else {
                                            wishlistButton.setCompoundDrawablesWithIntrinsicBounds(
                                                    getResources().getDrawable(R.drawable
                                                            .ic_favorite_grey_400_24dp), null, null,
                                                    null);
                                        }
                                        Toast.makeText(appContext,
                                                AppUtils.getLocalizedString(appContext,
                                                        R.string.app_text_wishlist_item_removed),
                                                Toast.LENGTH_SHORT).show();

                                        AppUtils.updateMenuBadges(appContext.getApplicationContext(),
                                                optionsMenu, ProductActivity.this);
                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                });
                    }
                } else {
                    Intent intent = new Intent(ProductActivity.this,
                            LoginSignupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.loginSuccessActivityKey,
                            "com.jaldeza.magento2genericapp.WishlistActivity");
                    bundle.putString(AppConstants.extraProductId, productId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Wraps from the first id to the last. Example: with ids [a, b, c] and current a, index 0
     * becomes 3 and c opens. The current activity finishes so swiping does not stack screens.
     */
    private void openPreviousProduct() {

        Intent intent = new Intent(this, ProductActivity.class);

        Bundle b = new Bundle();
        int index = productIds.indexOf(productId);

        if (index == 0) {
            index = productIds.size();
        }

        b.putString(AppConstants.extraProductId, productIds.get(index - 1));
        b.putStringArrayList("productIdsList", productIds);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    /**
     * Wraps from the last id to the first. Example: with ids [a, b, c] and current c, index 2
     * equals size minus one, becomes -1, and a opens. The list is passed on so swiping can
     * continue.
     */
    private void openNextProduct() {

        Intent intent = new Intent(this, ProductActivity.class);

        Bundle b = new Bundle();
        int index = productIds.indexOf(productId);

        if (index == (productIds.size() - 1)) {
            index = -1;
        }

        b.putString(AppConstants.extraProductId, productIds.get(index + 1));
        b.putStringArrayList("productIdsList", productIds);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    /**
     * Gives the swipe detector first look at each touch, except touches over the image slider or
     * related-products strip, whose own horizontal scrolling would otherwise be read as a product
     * swipe. When the detector consumes the event, true is returned and child views do not receive
     * it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // To solve the touch conflict of image slider and horizontal scrolling
        if (gestureDetector == null) {
            return super.dispatchTouchEvent(ev);
        } else if (!isTouchInsideViews(ev, sliderLayout, horizontalProductsLayout) &&
                gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tests only the vertical span of each non-null view, using its on-screen position so the
     * check holds when the page is scrolled. Example: a view at top 300 and height 400 counts y =
     * 500 as inside, while y = 300 and y = 700 are outside. It returns true at the first match and
     * false when no view matches or all are null.
     */
    private boolean isTouchInsideViews(MotionEvent ev, View... v) {
        boolean isTouchInsideSliderView = false;

        for (View view : v) {
            if (view != null) {
                //here we need to fetch Location upon screen..
                //because here can be Scroll behavior...
                int[] sliderLocation = new int[2];

                view.getLocationOnScreen(sliderLocation);

                if (ev.getY() > sliderLocation[1]
                        && ev.getY() < sliderLocation[1] + view.getHeight()) {
                    isTouchInsideSliderView = true;
                } else {
                    isTouchInsideSliderView = false;
                }
                if (isTouchInsideSliderView) {
                    break;
                }
            }
        }
        return isTouchInsideSliderView;
    }

    /**
     * Touches that no view consumed also go to the swipe detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * A success status stores the returned session id globally and in preferences, updates the
     * cart count and badges when total_cart_items is present, removes the product from the
     * wishlist in the wishlist flow, opens the cart if configured, and shows the server message. A
     * failure status shows the message. Parse errors dismiss the dialog and go to the shared
     * handler.
     */
    private void onCartResponse(String response) {
        try {
            hideProgressDialog();
            JSONObject jsonObject = new JSONObject(String.valueOf(response));

            String installModule = jsonObject.getString("install_module");

            if (!installModule.toString().trim().isEmpty()) {
                AppUtils.showInstallModuleMessage(ProductActivity.this,
                        installModule.toString().trim());
            } else {

                String status = jsonObject.getString("status");

                if (status.equalsIgnoreCase("success")) {
                    String sessionId = jsonObject.getString("SID");
                    globalApp.setSessionId(sessionId);
                    PreferenceHelper.saveSessionId(appContext, sessionId);

                    // Set the total_cart_items to preferences
                    if (jsonObject.has("total_cart_items")) {
                        int cartItemCount = jsonObject.getInt("total_cart_items");
                        globalApp.setCartCount(cartItemCount);
                        PreferenceHelper.saveCartCount(appContext, cartItemCount);
                        AppUtils.updateMenuBadges(appContext, optionsMenu, ProductActivity.this);
                    }

                    // The removal runs only for a logged-in user who reached this screen from the
                    // wishlist flow; its callbacks are empty, so its result is not shown.
                    if (globalApp.isLoggedIn()) {
                        if (clickTargetActivity
                                .equalsIgnoreCase("com.jaldeza.magento2genericapp.WishlistActivity")) {
                            AppUtils.removeFromWishlist(appContext, ProductActivity.this,
                                    productId, "", "",
                                    new WishlistRemoveListener() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onFailure() {
                                        }
                                    });
                        }
                    }

                    hideProgressDialog();

                    // Whether to open the cart screen after each add is an app-wide setting held
                    // by the application object.
                    if (globalApp.shouldOpenCartAfterAdd()) {
                        Intent shoppingBagIntent = new Intent(ProductActivity.this,
                                ShoppingBagActivity.class);
                        startActivity(shoppingBagIntent);
                    }
                    Toast.makeText(appContext, jsonObject.getString("message"),
                            Toast.LENGTH_SHORT).show();
                } else if (status.equalsIgnoreCase("failure")) {
                    Toast.makeText(appContext, jsonObject.getString("message"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            hideProgressDialog();
            AppUtils.handleException(ProductActivity.this, e);
        }
    }

    /**
     * Applies the typed quantity to the grouped product chosen in showQuantityEditor. Empty input
     * shows the required error, zero shows the minimum error, and a positive number is copied into
     * that product's fragment before the overlay closes. Example: typing "3" for grouped id 42
     * sets the quantity text of "groupedFragment42" to "3".
     */
    public void setupUpdateQuantityButton() {
        updateQuantityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (updateQuantityField.getText().toString().trim().isEmpty()) {
                    updateQuantityField.setError(AppUtils.getLocalizedString(appContext, R.string.app_text_required));
                } else if (
                        Integer.valueOf(updateQuantityField.getText().toString().trim()) > 0) {
                    GroupedProductFragment groupedProductsFragment = (GroupedProductFragment)
                            getSupportFragmentManager().findFragmentByTag("groupedFragment"
                                    + selectedGroupedId);

                    if (groupedProductsFragment != null) {
                        groupedProductsFragment.quantityText.setText(updateQuantityField.getText()
                                .toString().trim());
                    }
                    clearQuantityInput();
                    hideUpdateQuantityLayout();
                } else if (
                        Integer.valueOf(updateQuantityField.getText().toString().trim()) == 0) {
                    updateQuantityField.setError(AppUtils.getLocalizedString(appContext,
                            R.string.app_text_error_minimum_value));
                }
            }
        });
    }

    /**
     * canNavigate is set before parsing, so the menu works even when parsing fails, and the
     * spinner is hidden on every path. The SID from the response is stored after the product is
     * displayed.
     */
    private void onProductDetailsLoaded(String response) {

        try {
            canNavigate = true;

            JSONObject jsonObject = new JSONObject(String.valueOf(response));

            String installModule = jsonObject.getString("install_module");

            // A non-blank install_module means a required server module is missing; only its
            // message is shown and the product stays hidden.
            if (!installModule.toString().trim().isEmpty()) {
                AppUtils.showInstallModuleMessage(ProductActivity.this,
                        installModule.toString().trim());
            } else {

                showProductInfo(String.valueOf(response));

                if (jsonObject.has("SID")) {
                    String sessionId = jsonObject.getString("SID");
                    globalApp.setSessionId(sessionId);
                    PreferenceHelper.saveSessionId(appContext, sessionId);
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(ProductActivity.this, e);
            scrollView.setVisibility(View.GONE);
            overflowButtonsLayout.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
    }

    private void showProductInfo(String response) {
        try {
            HashMap<String, String> sliderData = new LinkedHashMap<String, String>();

            // Entity-encoded quotes become escaped quotes before parsing. Example: a name sent as
            // 5&quot; screen becomes 5\" screen inside the JSON string, which parses to 5" screen;
            // &amp; becomes a plain &.
            String optimizedResponse = response;
            optimizedResponse = optimizedResponse.replace("&quot;", "\\\"");
            optimizedResponse = optimizedResponse.replaceAll("&amp;", "&");

            JSONObject jsonObject = new JSONObject(optimizedResponse);

            Gson gson = new Gson();
            // The JSONObject step validates the text, then Gson maps the whole document onto the
            // Main_Product model.
            Main_Product mainProduct = gson.fromJson(jsonObject
                    .toString(), Main_Product.class);

            numberOfReviews = mainProduct.getProduct().getNumberOfReviews();

            if (mainProduct.getProduct().getDisplayReadReviews() != null
                    && mainProduct.getProduct().getDisplayReadReviews().equalsIgnoreCase("1")) {
                viewReviewsButton.setVisibility(View.VISIBLE);
            } else {
                viewReviewsButton.setVisibility(View.GONE);
            }

            if (numberOfReviews == null || numberOfReviews.isEmpty()
                    || numberOfReviews.equalsIgnoreCase("0")) {
                reviewCountLabel.setVisibility(View.GONE);
            } else {
                reviewCountLabel.setText(
                        AppUtils.getLocalizedString(appContext, R.string.app_text_number_of_reviews) +
                                numberOfReviews);
                reviewCountLabel.setVisibility(View.VISIBLE);
            }

            // A non-numeric average makes parseDouble throw; the catch below then hides the whole
            // page.
            if (mainProduct.getProduct().getAveragecomments() == null
                    || mainProduct.getProduct().getAveragecomments().isEmpty()) {
                avgRatingBar.setVisibility(View.GONE);
            } else {
                avgRatingBar.setRating(
                        (float) Double.parseDouble(mainProduct.getProduct().getAveragecomments()));
            }

            if (mainProduct.getProduct().getDisplayWriteReviews() != null
                    && mainProduct.getProduct().getDisplayWriteReviews().equalsIgnoreCase("1")) {
                writeReviewButton.setVisibility(View.VISIBLE);
            } else {
                writeReviewButton.setVisibility(View.GONE);
            }

            AppUtils.applyProductSettings(ProductActivity.this, mainProduct.getProduct());

            setupShareButton(mainProduct.getProduct().getName(),
                    mainProduct.getProduct().getProduct_url());

            // With no wishlist flag in the response, the status stays empty and the icon is left
            // unchanged.
            if (mainProduct.getProduct().getIs_in_wishlist() != null) {
                if (mainProduct.getProduct().getIs_in_wishlist().equalsIgnoreCase("true")) {
                    wishlistStatus = "true";
                    // The two-argument getDrawable with a theme exists from Lollipop on; older
                    // versions use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable
                                        .ic_favorite_pink_500_24dp, getTheme()),
                                null, null, null);
                    } else {
                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable
                                        .ic_favorite_pink_500_24dp), null, null,
                                null);
                    }
                } else {
                    wishlistStatus = "false";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable
                                        .ic_favorite_grey_400_24dp, getTheme()),
                                null, null, null);
                    } else {
                        wishlistButton.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable
                                        .ic_favorite_grey_400_24dp), null, null,
                                null);
                    }
                }
            }

            if (mainProduct.getProduct().getNew_product() != null
                    && mainProduct.getProduct().getNew_product().equalsIgnoreCase("1")) {
                newProductLabel.setVisibility(View.VISIBLE);
            } else {
                newProductLabel.setVisibility(View.GONE);
            }

            if (mainProduct.getProduct().getOn_sale_product() != null
                    && mainProduct.getProduct().getOn_sale_product().equalsIgnoreCase("1")) {
                onSaleLabel.setVisibility(View.VISIBLE);
            } else {
                onSaleLabel.setVisibility(View.GONE);
            }

            productNameLabel.setText(mainProduct.getProduct().getName());
            priceLabel.setText(mainProduct.getProduct().getPrice());

            // With a discount, the discounted price and the percent-off text are shown and the
            // original price is greyed and struck through. Without one, both discount layouts are
            // hidden and discountPriceLabel shows the plain price.
            if (mainProduct.getProduct().getDiscount_price() != null
                    && mainProduct.getProduct().getDiscount_percentage() != null
                    && AppUtils.hasDiscount(mainProduct.getProduct().getDiscount_price().trim(),
                            mainProduct.getProduct().getDiscount_percentage().trim())) {
                discountPriceLabel
                        .setText(mainProduct.getProduct().getDiscount_price().trim());

                String percentText = mainProduct.getProduct().getDiscount_percentage()
                        + AppUtils.getLocalizedString(appContext, R.string.app_text_percent_off);
                discountPercentLabel.setText(percentText);
                AppUtils.applyTextStyle(appContext, discountPriceLabel);
                priceLabel.setTextColor(ContextCompat.getColor(appContext, R.color.dark_gary));
                priceLabel.setPaintFlags(priceLabel.getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                discountPriceLabel.setText("");
                discountPercentLabel.setText("");
                priceLayout.setVisibility(View.GONE);
                discountAppliedLayout.setVisibility(View.GONE);
                displayPrice = mainProduct.getProduct().getPrice().trim();
                discountPriceLabel.setText(displayPrice);
            }

            // A product that cannot be ordered and whose price must not be shown has every price
            // view hidden.
            if (mainProduct.getProduct().getAvailable_for_order() != null
                    && mainProduct.getProduct().getAvailable_for_order().trim().equalsIgnoreCase("0")
                    && mainProduct.getProduct().getShow_price().trim().equalsIgnoreCase("0")) {
                priceLabel.setVisibility(View.GONE);
                discountPriceLabel.setVisibility(View.GONE);
                discountPercentLabel.setVisibility(View.GONE);
                centerLine.setVisibility(View.GONE);
                discountAppliedLayout.setVisibility(View.GONE);
            }

            // The keys "0", "1", "2" follow the image order, and the LinkedHashMap keeps that
            // insertion order when setupImageSlider iterates it, so slides appear in response
            // order.
            int i = 0;
            for (Images image :
                    mainProduct.getProduct().getImages()) {
                imageUrls.add(image.getSrc());
                sliderData.put(String.valueOf(i), image.getSrc());
                i++;
            }

            // The minimum is parsed together with the quantity field, so a quantity present
            // without a numeric minimal_quantity throws into the catch below.
            if (mainProduct.getProduct().getQuantity() != null) {
                applyQuantityLimits(
                        Integer.parseInt(mainProduct.getProduct().getQuantity()),
                        Integer.parseInt(mainProduct.getProduct().getMinimal_quantity()));
            }

            setupImageSlider(sliderData);

            // Option types choose the fragment: select or radio give a single-choice picker,
            // multiselect, checkbox or multi give a popup list, and text gives a
            // RadioSelectionFragment. Other types get no fragment and are not sent to the cart.
            for (Options options :
                    mainProduct.getProduct().getOptions()) {

                if (options.getType().equalsIgnoreCase("select") ||
                        options.getType().equalsIgnoreCase("radio")) {
                    addSingleSelectOptionFragment(options);
                } else if (options.getType().equalsIgnoreCase("multiselect") ||
                        options.getType().equalsIgnoreCase("checkbox") ||
                        options.getType().equalsIgnoreCase("multi")) {
                    addMultiSelectOptionFragment(options);
                } else if (options.getType().equalsIgnoreCase("text")) {
                    addTextOptionFragment(options);
                }
            }

            // Custom option types are matched separately; select, drop_down and radio share the
            // single-choice picker, and checkbox or multiple share the checkbox fragment.
            if (mainProduct.getProduct().getCustomOptions() != null) {
                for (CustomOptions customOptions :
                        mainProduct.getProduct().getCustomOptions()) {

                    if (customOptions.getType().equalsIgnoreCase("select") ||
                            customOptions.getType().equalsIgnoreCase("drop_down") ||
                            customOptions.getType().equalsIgnoreCase("radio")) {
                        addSelectCustomOptionFragment(customOptions);
                    } else if (customOptions.getType().equalsIgnoreCase("textfield")) {
                        addTextFieldCustomOptionFragment(customOptions);
                    } else if (customOptions.getType().equalsIgnoreCase("textarea")) {
                        addTextAreaCustomOptionFragment(customOptions);
                    } else if (customOptions.getType().equalsIgnoreCase("checkbox") ||
                            customOptions.getType().equalsIgnoreCase("multiple")) {
                        addCheckboxCustomOptionFragment(customOptions);
                    }
                }
            }

            // The description is added after the option fragments in the same container, so it
            // appears below them.
            addDescriptionFragment(mainProduct.getProduct());

            // Each seller gets its own fragment, but sellerId ends as the last seller's id, which
            // is the one the inline review form submits for.
            if (PreferenceHelper.isSellerInfoEnabled(getApplicationContext())
                    && mainProduct.getProduct().getSeller_info() != null
                    && mainProduct.getProduct().getSeller_info().length > 0) {

                String sellerId = "";

                for (Seller_details sellerDetails
                        : mainProduct.getProduct().getSeller_info()) {
                    addSellerFragment(sellerDetails);
                    sellerId = sellerDetails.getSeller_id();
                }

                setupWriteReviewDismiss();
                setupCancelReviewClick();
                setupSaveReviewClick(sellerId);
            }

            // Each grouped product gets a fragment tagged "groupedFragment" plus its id, which the
            // quantity editor uses to find it again.
            if (mainProduct.getProduct().getIs_grouped_product() != null
                    && mainProduct.getProduct().getIs_grouped_product().equalsIgnoreCase("1")
                    && mainProduct.getProduct().getGrouped_products().length > 0) {

                for (Products products : mainProduct.getProduct().getGrouped_products()) {
                    addGroupedProductFragment(products, "groupedFragment" + products.getProduct_id());
                }
            }

            if (mainProduct.getProduct().getProduct_type() != null
                    && !mainProduct.getProduct().getProduct_type().trim().isEmpty()) {
                productType = mainProduct.getProduct().getProduct_type();
            }

            if (mainProduct.getProduct().getRelatedProducts() != null
                    && mainProduct.getProduct().getRelatedProducts()
                    .getRelatedProductsItems() != null
                    && mainProduct.getProduct().getRelatedProducts()
                    .getRelatedProductsItems().length > 0) {
                addRelatedProductsFragment(mainProduct.getProduct());
            }

            // The action buttons receive handlers only after the product has been parsed, so taps
            // before that trigger no request.
            setupAddToCartButton();

            if (PreferenceHelper.getWishlistEnabled(appContext).equalsIgnoreCase("1")) {
                setupWishlistButton();
                wishlistButton.setVisibility(View.VISIBLE);
            } else {
                wishlistButton.setVisibility(View.GONE);
            }

            setupUpdateQuantityButton();

            if (globalApp.isLoggedIn()) {
                writeReviewFab.setVisibility(View.GONE);
            } else {
                writeReviewFab.setVisibility(View.GONE);
            }

            // The product opened heads the recently viewed list that the home page shows.
            com.jaldeza.magento2genericapp.models.home.Products recentProduct =
                    new com.jaldeza.magento2genericapp.models.home.Products();
            recentProduct.setId(productId);
            recentProduct.setName(mainProduct.getProduct().getName());
            // A product without images is stored with an empty image source.
            recentProduct.setSrc(imageUrls.isEmpty() ? "" : imageUrls.get(0));
            recentProduct.setPrice(mainProduct.getProduct().getPrice());
            recentProduct.setDiscount_price(mainProduct.getProduct().getDiscount_price());
            recentProduct.setDiscount_percentage(mainProduct.getProduct().getDiscount_percentage());
            recentProduct.setIs_in_wishlist(wishlistStatus);
            AppUtils.addRecentProduct(appContext, recentProduct);

            // The content is revealed only here, at the end, so an exception at any earlier step
            // leaves it hidden.
            scrollView.setVisibility(View.VISIBLE);
            overflowButtonsLayout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            AppUtils.handleException(ProductActivity.this, e);
            scrollView.setVisibility(View.GONE);
            overflowButtonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the product's minimum and raises the current quantity to it when lower. Example: a
     * minimum of 3 with quantity 1 sets quantity to 3; with quantity 5 it stays 5. The label is
     * refreshed in both cases.
     */
    private void applyQuantityLimits(int quantity, int minimumQuantity) {

        this.minimumQuantity = minimumQuantity;

        if (this.quantity < this.minimumQuantity) {
            this.quantity = this.minimumQuantity;
            quantityValueText.setText(String.valueOf(this.quantity));
        } else {
            quantityValueText.setText(String.valueOf(this.quantity));
        }
    }

    /**
     * Builds the add to cart request payload.
     * If a required option is missing, its selector is opened
     * and canAddToCart is false.
     */
    private CartPayload buildCartPayload(String requestType) {
        // Holds the result of the try block or of the JSONException branch below.
        CartPayload result;

        try {
            // Starts true and turns false at the first required option found empty; the normal
            // option loop then breaks and the custom option loop does not start.
            boolean canAddToCart = true;

            JSONObject cartPayload = new JSONObject();
            JSONArray cartProductsArray = new JSONArray();
            JSONObject productObject = new JSONObject();

            // The quantity is sent as text, for example "2".
            productObject.put("product_id", productId);
            productObject.put("quantity", String.valueOf(quantity));
            productObject.put("product_type", productType);
            JSONArray idProductAttributeArray = new JSONArray();

            // Normal options
            for (OptionSelection selection : optionSelections) {

                // Each option is read back from the fragment registered under its tag when it was
                // added; a missing fragment is skipped.
                FragmentManager fragmentManager = getSupportFragmentManager();

                if (selection.getOptionType().equalsIgnoreCase("select") ||
                        selection.getOptionType().equalsIgnoreCase("radio")) {

                    SingleSelectOptionFragment singleSelectOptionFragment = (SingleSelectOptionFragment)
                            fragmentManager.findFragmentByTag(selection.fragmentTag);

                    JSONObject idProductAttributeObject = new JSONObject();

                    if (singleSelectOptionFragment == null) {
                        continue;
                    }

                    // Passes when a required option has a value, or an optional one has a value or
                    // was skipped. Example: required and empty fails; optional, empty and not
                    // skipped also fails and opens the picker. An optional skipped option is still
                    // sent, with an empty value.
                    if ((!singleSelectOptionFragment.isRequired()
                            || !singleSelectOptionFragment.selectedValue.isEmpty())
                            && (singleSelectOptionFragment.isRequired()
                            || singleSelectOptionFragment.isSkipped()
                            || !singleSelectOptionFragment.selectedValue.isEmpty())) {
                        idProductAttributeObject.put("id", selection.getOptionId());
                        idProductAttributeObject.put("value", singleSelectOptionFragment.selectedValue);
                        idProductAttributeObject.put("qty", "1");
                        idProductAttributeArray.put(idProductAttributeObject);
                        continue;
                    }

                    if (!requestType.trim().equalsIgnoreCase("requestToUpdateProductTotal")) {
                    }
                    // Opening the picker shows the user what is missing; the break after this
                    // branch stops the scan.
                    singleSelectOptionFragment.selectionLayout.performClick();
                    canAddToCart = false;
                } else if (selection.getOptionType().equalsIgnoreCase("multiselect") ||
                        selection.getOptionType().equalsIgnoreCase("checkbox") ||
                        selection.getOptionType().equalsIgnoreCase("multi")) {

                    RadioSelectionPopupFragment radioSelectionPopupFragment = (RadioSelectionPopupFragment)
                            fragmentManager.findFragmentByTag(selection.fragmentTag);

                    if (radioSelectionPopupFragment == null) {
                        continue;
                    }

                    // Same rule as the single-choice case. Each selected id becomes its own entry
                    // with this option's id, so two picks give two entries; a skipped optional
                    // option with no picks adds none.
                    if ((!radioSelectionPopupFragment.isRequired()
                            || radioSelectionPopupFragment.selectedIds.size() > 0)
                            && (radioSelectionPopupFragment.isRequired()
                            || radioSelectionPopupFragment.isSkipped()
                            || radioSelectionPopupFragment.selectedIds.size() > 0)) {
                        for (String id : radioSelectionPopupFragment.selectedIds) {
                            JSONObject idProductAttributeObject = new JSONObject();

                            idProductAttributeObject.put("id", selection.getOptionId());
                            idProductAttributeObject.put("value", id);

                            idProductAttributeArray.put(idProductAttributeObject);
                        }
                        continue;
                    }

                    if (!requestType.trim().equalsIgnoreCase("requestToUpdateProductTotal")) {
                    }
                    radioSelectionPopupFragment.layout.performClick();
                    canAddToCart = false;
                } else if (selection.getOptionType().equalsIgnoreCase("text")) {

                    RadioSelectionFragment radioSelectionFragment = (RadioSelectionFragment)
                            fragmentManager.findFragmentByTag(selection.fragmentTag);

                    if (radioSelectionFragment == null) {
                        continue;
                    }

                    // Same rule again, with one entry per selected item's value.
                    if ((!radioSelectionFragment.isRequired()
                            || radioSelectionFragment.selectedItems.size() > 0)
                            && (radioSelectionFragment.isRequired()
                            || radioSelectionFragment.isSkipped()
                            || radioSelectionFragment.selectedItems.size() > 0)) {
                        for (RadioSelectionFragment.SelectedItem item : radioSelectionFragment.selectedItems) {
                            JSONObject idProductAttributeObject = new JSONObject();
                            idProductAttributeObject.put("id", selection.getOptionId());
                            idProductAttributeObject.put("value", item.getValue());
                            idProductAttributeArray.put(idProductAttributeObject);
                        }
                        continue;
                    }

                    if (!requestType.trim().equalsIgnoreCase("requestToUpdateProductTotal")) {
                    }
                    radioSelectionFragment.container.performClick();
                    canAddToCart = false;
                } else {
                    // Grouped products never block the add; each sends value "1" and the quantity
                    // shown in its fragment.
                    if (selection.getOptionType().equalsIgnoreCase("group")) {
                        GroupedProductFragment groupedProductFragment = (GroupedProductFragment)
                                fragmentManager.findFragmentByTag(selection.fragmentTag);

                        if (groupedProductFragment != null) {
                            JSONObject idProductAttributeObject = new JSONObject();
                            idProductAttributeObject.put("id", selection.getOptionId());
                            idProductAttributeObject.put("value", "1");
                            idProductAttributeObject.put("qty",
                                    groupedProductFragment.quantityText.getText().toString().trim());
                            idProductAttributeArray.put(idProductAttributeObject);
                        }
                    }
                    continue;
                }

                // A missing required option stops the check of the remaining options
                break;
            }

            // Custom options
            JSONArray customOptionsArray = new JSONArray();

            // Custom options are skipped entirely when a normal option already failed.
            for (OptionSelection selection : customOptionSelections) {
                if (!canAddToCart) {
                    break;
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                // One object per custom option; when its fragment is not found, the object stays
                // empty and is still appended.
                JSONObject optionObject = new JSONObject();

                // Custom options are checked only when the normal options passed, and also stop at
                // the first required one left empty. That option's own error or selector is shown,
                // and canAddToCart becomes false.
                if (selection.getOptionType().equalsIgnoreCase("select") ||
                        selection.getOptionType().equalsIgnoreCase("drop_down") ||
                        selection.getOptionType().equalsIgnoreCase("radio")) {

                    SingleSelectOptionFragment singleSelectOptionFragment = (SingleSelectOptionFragment)
                            fragmentManager.findFragmentByTag(selection.fragmentTag);

                    if (singleSelectOptionFragment != null) {
                        if (singleSelectOptionFragment.isRequired() &&
                                singleSelectOptionFragment.selectedValue.isEmpty()) {

                            singleSelectOptionFragment.selectionLayout.performClick();
                            canAddToCart = false;
                            break;
                        }
                        // Single-choice custom options send the selected value with a fixed qty of
                        // "1".
                        optionObject.put("id", selection.getOptionId());
                        optionObject.put("qty", "1");
                        optionObject.put("value", singleSelectOptionFragment.selectedValue);
                    }

                } else if (selection.getOptionType().equalsIgnoreCase("textfield")) {

                    CustomOptionsTextFieldFragment customOptionsTextFieldFragment = (CustomOptionsTextFieldFragment)
                            fragmentManager.findFragmentByTag(selection.fragmentTag);

                    if (customOptionsTextFieldFragment != null) {
                        if (customOptionsTextFieldFragment.isRequired() &&
                                customOptionsTextFieldFragment.getValue().isEmpty()) {
                            customOptionsTextFieldFragment.showRequiredError();
                            canAddToCart = false;
                            break;
                        }
                        optionObject.put("id", selection.getOptionId());
                        optionObject.put("qty", "1");
                        optionObject.put("value", customOptionsTextFieldFragment.getValue());
                    }

                } else if (selection.getOptionType().equalsIgnoreCase("textarea")) {

                    TextAreaFragment textAreaFragment = (TextAreaFragment)
                            fragmentManager.findFragmentByTag(selection.fragmentTag);

                    if (textAreaFragment != null) {
                        if (textAreaFragment.isRequired() &&
                                textAreaFragment.getText().isEmpty()) {
                            textAreaFragment.showError();
                            canAddToCart = false;
                            break;
                        }
                        optionObject.put("id", selection.getOptionId());
                        optionObject.put("qty", "1");
                        optionObject.put("value", textAreaFragment.getText());
                    }

                } else if (selection.getOptionType().equalsIgnoreCase("checkbox") ||
                        selection.getOptionType().equalsIgnoreCase("multiple")) {

                    CheckboxOptionsFragment checkboxOptionsFragment = (CheckboxOptionsFragment)
                            fragmentManager.findFragmentByTag(selection.fragmentTag);

                    if (checkboxOptionsFragment != null) {
                        if (checkboxOptionsFragment.isRequired() &&
                                checkboxOptionsFragment.getSelectedIds().length() == 0) {
                            checkboxOptionsFragment.showError();
                            canAddToCart = false;
                            break;
                        }
                        optionObject.put("id", selection.getOptionId());
                        optionObject.put("qty", "1");
                        optionObject.put("value", checkboxOptionsFragment.getSelectedIds());
                    }
                }

                customOptionsArray.put(optionObject);
            }

            // The result has the shape
            // {"cart_products":[{"product_id":…,"quantity":…,"product_type":…,"custom_options":[…],"id_product_attribute":[…]}]}.
            productObject.put("custom_options", customOptionsArray);
            productObject.put("id_product_attribute", idProductAttributeArray);
            cartProductsArray.put(productObject);
            cartPayload.put("cart_products", cartProductsArray);

            // Any request type other than "requestToUpdateProductTotal" also gets the session,
            // contact and "add" fields; the add-to-cart button passes an empty type, so its
            // payload always has them.
            if (!requestType.trim().equalsIgnoreCase(
                    "requestToUpdateProductTotal")) {
                cartPayload.put("session_id", globalApp.getSessionId());
                cartPayload.put("coupon", "");
                cartPayload.put("voucher", "");
                cartPayload.put("email", AppUtils.getCustomerEmail(appContext));
                cartPayload.put("user_type", "");
                cartPayload.put("request_type", "add");
            }

            result = new CartPayload();
            result.canAddToCart = canAddToCart;
            result.payload = cartPayload.toString();
            return result;
        } catch (JSONException e) {
            result = new CartPayload();
            result.canAddToCart = false;
            result.payload = "";
        }

        return result;
    }

    /**
     * Add a product to the cart
     */
    private void addProductToCart(String payload) {
        // The whole payload string travels as the single cart_products form parameter; an error
        // only closes the progress dialog.
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cart_products", payload);

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.apiAddToCart)
                .setMessage("ProductActivity.java - addProductToCart - Adding Product to cart")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(
                        new RequestManager.NetworkCallback() {
                            @Override
                            public void onError(VolleyError error) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onSuccess(String response) {
                                onCartResponse(String.valueOf(response));
                            }
                        });
        RequestManager.getInstance(appContext).addRequest(networkModel);
    }

    /**
     * Result of buildCartPayload: whether every required option is filled, and the JSON text to
     * send.
     */
    private class CartPayload {
        private boolean canAddToCart;
        private String payload;

        public String getPayload() {
            return payload;
        }
    }

    // ### SINGLE SELECT OPTION FRAGMENT

    private void addSingleSelectOptionFragment(Options options) {

        // Adds a single-choice picker for a normal option under the tag "optionFragment_" plus its
        // id. commitAllowingStateLoss is used because the response can arrive after the activity
        // saved its state, when a plain commit would throw IllegalStateException.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        SingleSelectOptionFragment optionsFragment = new SingleSelectOptionFragment();
        optionsFragment.setRequired(options.getRequired().equalsIgnoreCase("1"));
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", options.getTitle());
        bundle.putString("headingPopup", AppUtils.getLocalizedString(appContext,
                R.string.app_text_select) + " "
                + options.getTitle());
        bundle.putSerializable("optionItems", options.getItems());
        optionsFragment.setArguments(bundle);

        String optionFragmentTag = "optionFragment_" + options.getId();

        OptionSelection selection = new OptionSelection();
        selection.optionId = options.getId();
        selection.fragmentTag = optionFragmentTag;
        selection.optionType = options.getType();
        selection.required = options.getRequired();
        optionSelections.add(selection);

        fragmentTransaction.add(optionsContainer.getId(), optionsFragment,
                optionFragmentTag);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Custom options use the prefix "customOptionFragment_", so a normal and a custom option with
     * the same id get distinct tags.
     */
    private void addCheckboxCustomOptionFragment(CustomOptions customOptions) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        CheckboxOptionsFragment checkboxOptionsFragment = new CheckboxOptionsFragment();
        checkboxOptionsFragment.setRequired(customOptions.getRequired().equalsIgnoreCase("1"));
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", customOptions.getTitle());
        bundle.putSerializable("optionItems", customOptions.getItems());
        checkboxOptionsFragment.setArguments(bundle);

        String optionFragmentTag = "customOptionFragment_" + customOptions.getId();

        OptionSelection selection = new OptionSelection();
        selection.optionId = customOptions.getId();
        selection.fragmentTag = optionFragmentTag;
        selection.optionType = customOptions.getType();
        selection.required = customOptions.getRequired();
        customOptionSelections.add(selection);

        fragmentTransaction.add(optionsContainer.getId(), checkboxOptionsFragment,
                optionFragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Collects the product_info name and value pairs into a map; a repeated name keeps its last
     * value. The fragment also receives the short and full descriptions.
     */
    private void addDescriptionFragment(Product product) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        HashMap<String, String> attributes = new HashMap<String, String>();

        for (Product_info product_info : product.getProduct_info()) {
            attributes.put(product_info.getName(), product_info.getValue());
        }

        Fragment productDescriptionFragment = new ProductDescriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", AppUtils.getLocalizedString(appContext,
                R.string.app_text_product_info_and_care));
        bundle.putString("shortTextDescription", product.getShortDescription());
        bundle.putString("textDescription", product.getDescription());
        bundle.putSerializable("attributesHashMap", attributes);
        productDescriptionFragment.setArguments(bundle);
        fragmentTransaction.add(optionsContainer.getId(),
                productDescriptionFragment,
                "descriptionFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Every seller fragment is added under the same tag "sellerDetailFragment".
     */
    private void addSellerFragment(Seller_details sellerDetails) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        Fragment sellerDetailsFragment = new SellerDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", AppUtils.getLocalizedString(appContext,
                R.string.app_text_seller_details));
        bundle.putSerializable("sellerDetails", sellerDetails);
        sellerDetailsFragment.setArguments(bundle);
        fragmentTransaction.add(optionsContainer.getId(),
                sellerDetailsFragment,
                "sellerDetailFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Free-text custom option; buildCartPayload reads its value and shows its required error
     * through the fragment.
     */
    private void addTextFieldCustomOptionFragment(CustomOptions customOptions) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        CustomOptionsTextFieldFragment textFieldFragment = new CustomOptionsTextFieldFragment();
        textFieldFragment.setRequired(customOptions.getRequired().equalsIgnoreCase("1"));
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", customOptions.getTitle());
        textFieldFragment.setArguments(bundle);

        String optionFragmentTag = "customOptionFragment_" + customOptions.getId();

        OptionSelection selection = new OptionSelection();
        selection.optionId = customOptions.getId();
        selection.fragmentTag = optionFragmentTag;
        selection.optionType = customOptions.getType();
        selection.required = customOptions.getRequired();
        customOptionSelections.add(selection);

        fragmentTransaction.add(optionsContainer.getId(), textFieldFragment,
                optionFragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Multi-line custom option; buildCartPayload reads its text and shows its error through the
     * fragment.
     */
    private void addTextAreaCustomOptionFragment(CustomOptions customOptions) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        TextAreaFragment textAreaFragment = new TextAreaFragment();
        textAreaFragment.setRequired(customOptions.getRequired().equalsIgnoreCase("1"));
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", customOptions.getTitle());
        textAreaFragment.setArguments(bundle);

        String optionFragmentTag = "customOptionFragment_" + customOptions.getId();

        OptionSelection selection = new OptionSelection();
        selection.optionId = customOptions.getId();
        selection.fragmentTag = optionFragmentTag;
        selection.optionType = customOptions.getType();
        selection.required = customOptions.getRequired();
        customOptionSelections.add(selection);

        fragmentTransaction.add(optionsContainer.getId(), textAreaFragment, optionFragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Single-choice custom option, built like the normal one but registered in
     * customOptionSelections with the custom prefix.
     */
    private void addSelectCustomOptionFragment(CustomOptions customOptions) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        SingleSelectOptionFragment optionsFragment = new SingleSelectOptionFragment();
        optionsFragment.setRequired(customOptions.getRequired().equalsIgnoreCase("1"));
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", customOptions.getTitle());
        bundle.putString("headingPopup", AppUtils.getLocalizedString(appContext,
                R.string.app_text_select) + " "
                + customOptions.getTitle());
        bundle.putSerializable("optionItems", customOptions.getItems());
        optionsFragment.setArguments(bundle);

        String optionFragmentTag = "customOptionFragment_" + customOptions.getId();

        OptionSelection selection = new OptionSelection();
        selection.optionId = customOptions.getId();
        selection.fragmentTag = optionFragmentTag;
        selection.optionType = customOptions.getType();
        selection.required = customOptions.getRequired();
        customOptionSelections.add(selection);

        fragmentTransaction.add(optionsContainer.getId(), optionsFragment, optionFragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Multi-choice normal option shown as a popup list; its selected ids are read back when
     * building the cart payload.
     */
    private void addMultiSelectOptionFragment(Options options) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        RadioSelectionPopupFragment optionsFragment = new RadioSelectionPopupFragment();
        optionsFragment.setRequired(options.getRequired().equalsIgnoreCase("1"));
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", options.getTitle());
        bundle.putString("headingPopup", AppUtils.getLocalizedString(appContext,
                R.string.app_text_select) + " "
                + options.getTitle());
        bundle.putSerializable("optionItems", options.getItems());
        optionsFragment.setArguments(bundle);

        String optionFragmentTag = "optionFragment_" + options.getId();

        OptionSelection selection = new OptionSelection();
        selection.optionId = options.getId();
        selection.fragmentTag = optionFragmentTag;
        selection.optionType = options.getType();
        selection.required = options.getRequired();
        optionSelections.add(selection);

        fragmentTransaction.add(optionsContainer.getId(), optionsFragment,
                optionFragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Unlike the other option fragments, this one receives the whole Options object under
     * "optionItems" rather than only its items.
     */
    private void addTextOptionFragment(Options options) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        RadioSelectionFragment optionsFragment = new RadioSelectionFragment();
        optionsFragment.setRequired(options.getRequired().equalsIgnoreCase("1"));

        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", options.getTitle());
        bundle.putString("headingPopup", AppUtils.getLocalizedString(appContext,
                R.string.app_text_select) + " "
                + options.getTitle());
        bundle.putSerializable("optionItems", options);
        optionsFragment.setArguments(bundle);

        String optionFragmentTag = "optionFragment_" + options.getId();

        OptionSelection selection = new OptionSelection();
        selection.optionId = options.getId();
        selection.fragmentTag = optionFragmentTag;
        selection.optionType = options.getType();
        selection.required = options.getRequired();
        optionSelections.add(selection);

        fragmentTransaction.add(optionsContainer.getId(), optionsFragment,
                optionFragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Converts each related item into the home-screen product model, keeping id, name, image,
     * prices and wishlist flag. The strip goes into horizontalProductsLayout, which
     * dispatchTouchEvent excludes from swipe detection.
     */
    private void addRelatedProductsFragment(Product product) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        ArrayList<com.jaldeza.magento2genericapp.models.home.Products> productsArrayList =
                new ArrayList<com.jaldeza.magento2genericapp.models.home.Products>();

        for (RelatedProductsItems item : product.getRelatedProducts()
                .getRelatedProductsItems()) {
            com.jaldeza.magento2genericapp.models.home.Products products =
                    new com.jaldeza.magento2genericapp.models.home.Products();
            products.setId(item.getId());
            products.setName(item.getName());
            products.setSrc(item.getSrc());
            products.setPrice(item.getPrice());
            products.setDiscount_price(item.getDiscountPrice());
            products.setDiscount_percentage(item.getDiscountPercentage());
            products.setIs_in_wishlist(item.getIsInWishlist());
            productsArrayList.add(products);
        }

        Fragment horizontalProductsFragment = new RelatedProductsFragment();
        Bundle relatedProductsBundle = new Bundle();
        relatedProductsBundle.putString("headingFragment", AppUtils.getLocalizedString(appContext,
                R.string.app_text_related_products));
        relatedProductsBundle.putSerializable("sproductDetails", productsArrayList);
        relatedProductsBundle.putString("activityNameForClickEvent",
                "com.jaldeza.magento2genericapp.ProductActivity");
        relatedProductsBundle.putInt("deviceWidth", screenWidth);
        horizontalProductsFragment.setArguments(relatedProductsBundle);
        fragmentTransaction.add(horizontalProductsLayout.getId(),
                horizontalProductsFragment, "relatedProductsFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Each grouped product is marked required and registered with type "group" and the given tag,
     * so buildCartPayload sends its quantity.
     */
    private void addGroupedProductFragment(Products products,
                                           String fragmentTag) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        GroupedProductFragment groupedProductFragment = new GroupedProductFragment();
        groupedProductFragment.setRequired(true);
        Bundle groupedProductBundle = new Bundle();
        groupedProductBundle.putString("activityNameForClickEvent",
                "com.jaldeza.magento2genericapp.CategoryProductsActivity");
        groupedProductBundle.putString("fragmentActivity",
                "Shopping Bag");
        groupedProductBundle.putSerializable("productInfo", products);
        groupedProductFragment.setArguments(groupedProductBundle);

        OptionSelection optionSelection = new OptionSelection();
        optionSelection.optionId = products.getProduct_id();
        optionSelection.fragmentTag = fragmentTag;
        optionSelection.optionType = "group";
        optionSelection.required = "1";
        optionSelections.add(optionSelection);

        fragmentTransaction.add(groupedProductLayout.getId(),
                groupedProductFragment, fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Links an option id to the tag and type of the fragment showing it. The required text is
     * stored, but buildCartPayload asks the fragment itself whether the option is required.
     */
    private class OptionSelection {
        private String optionId;
        private String fragmentTag;
        private String optionType;
        private String required;

        public String getOptionId() {
            return optionId;
        }

        public String getOptionType() {
            return optionType;
        }
    }

    /**
     * Adds one slide per entry; a null URL shows the error drawable instead. Each slide calls
     * onSliderClick when tapped. The slider height is then set to the display width, making it
     * square; for example a 1080-pixel-wide display gives a 1080-pixel-high slider.
     */
    private void setupImageSlider(HashMap<String, String> slideshowData) {

        sliderLayout = (SliderLayout) findViewById(R.id.slider);

        for (String name : slideshowData.keySet()) {
            DefaultSliderView sliderView =
                    new DefaultSliderView(ProductActivity.this);

            if (slideshowData.get(name) != null) {

                sliderView
                        // Set a URL of a image
                        .image(slideshowData.get(name))
                        // Set the transformation effect
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        // Set a slider click listener
                        .setOnSliderClickListener(ProductActivity.this);
            } else {
                sliderView
                        // Set a drawable instead of an image URL
                        .image(R.drawable.error)
                        // Set the transformation effect
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        // Set a slider click listener
                        .setOnSliderClickListener(ProductActivity.this);

            }

            sliderLayout.addSlider(sliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);

        sliderLayout.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));

        // Make the slider as tall as the screen is wide
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        ViewGroup.LayoutParams params = sliderLayout.getLayoutParams();
        params.height = width;
        sliderLayout.setLayoutParams(params);

    }

    /**
     * After the first menu creation, restarting rebuilds the menu so its badges reflect changes
     * made on other screens.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (optionsMenu != null) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * When a retry from the no-internet screen set the global refresh flag, the flag is cleared
     * and the activity rebuilt; the early return skips the rest, which the new instance repeats.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Back from NoInternetActivity after a successful retry: the page is loaded again.
        if (globalApp.isRefreshRequired()) {
            globalApp.setRefreshRequired(false);
            recreate();
            return;
        }
        AppUtils.setupBottomNavigation(ProductActivity.this,
                (ViewGroup) findViewById(R.id.
                        bottom_navigation_view_product_activity), "Others");
        // Adds bottom padding to the overflow button bar so the bottom navigation does not cover
        // it.
        AppUtils.adjustBottomNavigationPadding(ProductActivity.this,
                R.id.bottom_navigation_view_product_activity,
                new int[]{R.id.linearLayoutOverFlowButtons});
        AppUtils.applyLanguage(ProductActivity.this, PreferenceHelper.getLanguageCode(getApplicationContext()));
        AppUtils.updateMenuBadges(appContext, optionsMenu, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
    }

    /**
     * Called by a single-choice option fragment; it re-runs the add-to-cart tap, including its
     * option checks, without testing addToCartRequested.
     */
    @Override
    public void onSelectionLayoutPerformClick() {
        addToCartButton.performClick();
    }

    @Override
    public void onPopupDone() {
        // A popup opened by the add to cart check repeats the tap once it is answered; a popup
        // opened by the user alone does not add to cart.
        if (addToCartRequested) {
            addToCartButton.performClick();
        }
    }

    /**
     * Keeps the menu so later wishlist and cart updates can redraw its badges.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_only_cart, menu);
        optionsMenu = menu;
        AppUtils.updateMenuBadges(appContext, optionsMenu, this);
        return true;
    }

    /**
     * Each item works only after the product request has ended; the superclass result is returned
     * in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (canNavigate && id == android.R.id.home) {
            onBackPressed();
        }

        if (canNavigate && id == R.id.action_wishlist) {
            Intent wishlistIntent = new Intent(ProductActivity.this,
                    WishlistActivity.class);
            startActivity(wishlistIntent);
        }

        if (canNavigate && id == R.id.action_cart) {
            Intent cartIntent = new Intent(ProductActivity.this,
                    ShoppingBagActivity.class);
            startActivity(cartIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the topmost layer first: the inline review form (also cleared), then the reviews
     * dialog together with any add-review dialog, then the add-review dialog. Only with none open
     * does the normal back run, and a push launch then opens MainActivity.
     */
    @Override
    public void onBackPressed() {
        if (writeReviewLayout != null && writeReviewLayout.getVisibility() == View.VISIBLE) {
            hideWriteReviewAndButton();
            clearReviewForm();
        } else if (reviewsDialog != null && reviewsDialog.isShowing()) {
            reviewsDialog.dismiss();

            if (addReviewDialog != null && addReviewDialog.isShowing()) {
                addReviewDialog.dismiss();
            }
        } else if (addReviewDialog != null && addReviewDialog.isShowing()) {
            addReviewDialog.dismiss();

            if (reviewsDialog != null && reviewsDialog.isShowing()) {
                reviewsDialog.dismiss();
            }
        } else {
            super.onBackPressed();

            if (openedFromPush) {
                Intent mainActivityIntent = new Intent(this,
                        MainActivity.class);
                startActivity(mainActivityIntent);
                finish();
            }
        }
    }

    /**
     * Receives removals made elsewhere. When the broadcast product id matches this product,
     * ignoring case, the status becomes "false", the icon turns grey and the badges refresh; other
     * ids are ignored.
     */
    public class WishlistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String result = intent.getStringExtra("productID");
            if (result.equalsIgnoreCase(productId)) {
                wishlistStatus = "false";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp,
                                    getTheme()), null, null, null);
                } else {
                    wishlistButton.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.ic_favorite_grey_400_24dp),
                            null, null, null);
                }
                AppUtils.updateMenuBadges(context.getApplicationContext(), optionsMenu, ProductActivity.this);
            }
        }
    }

    /**
     * Shows the review count; bound near the end of onCreate.
     */
    TextView reviewCountLabel;

    /**
     * Without a review count only a toast is shown. Otherwise the product's reviews are fetched
     * and shown in a dialog, with session_data added for a logged-in user.
     */
    public void loadReviews() {
        if (numberOfReviews == null || numberOfReviews.isEmpty()
                || numberOfReviews.equalsIgnoreCase("0")) {
            Toast.makeText(getApplicationContext(),
                    AppUtils.getLocalizedString(appContext, R.string.app_text_no_reviews),
                    Toast.LENGTH_LONG).show();
        } else {
            showProgressDialog();

            final ArrayList<Review> reviews = new ArrayList<>();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("product_id", productId);
            if (globalApp.isLoggedIn()) {
                params.put("session_data", globalApp.getSessionData());
            }

            NetworkModel networkModel = new NetworkModel(getApplicationContext())
                    .setActivity(this)
                    .setContext(getApplicationContext())
                    .setURL(AppConstants.apiGetProductReviews)
                    .setMessage("ProductActivity.java - onCreate - Fetch product details")
                    .setHeaderParams(null)
                    .setParams(params)
                    .setVolleyCallback(
                            new RequestManager.NetworkCallback() {
                                @Override
                                public void onError(VolleyError error) {
                                    hideProgressDialog();
                                }

                                @Override
                                public void onSuccess(String response) {

                                    hideProgressDialog();
                                    try {
                                        JSONObject jsonObject = new JSONObject(String.valueOf(response));
                                        JSONObject reviewsObject = jsonObject.getJSONObject("reviews");

                                        final JSONArray commentsArray = reviewsObject.getJSONArray("comments");

                                        // Each comment is parsed separately with Gson. A JSON
                                        // error leaves the dialog unopened and tells the user.
                                        for (int i = 0; i < commentsArray.length(); i++) {

                                            Gson gson = new Gson();
                                            Review review = gson.fromJson(commentsArray.getString(i),
                                                    Review.class);
                                            reviews.add(review);
                                        }

                                        // The dialog opens only after every comment has parsed.
                                        showReviews(reviews);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AppUtils.handleException(ProductActivity.this, e);
                                    }
                                }
                            });
            RequestManager.getInstance(appContext).addRequest(networkModel);
        }
    }

    /**
     * Builds a fresh add-review dialog each time. Its local field names shadow the inline form's
     * fields, but they refer to views in this dialog's layout, separate from the seller review
     * form.
     */
    public void showAddReviewDialog() {

        View dialogView = LayoutInflater.from(
                appContext).inflate(R.layout.layout_add_review, null);
        addReviewDialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(dialogView))
                .setCancelable(false)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .create();
        addReviewDialog.show();

        final EditText nickNameField = (EditText) dialogView.findViewById(R.id.editTextNick);
        final EditText reviewTitleField = (EditText) dialogView.findViewById(R.id.editTextTitle);
        final EditText reviewCommentField = (EditText) dialogView.findViewById(R.id.editTextComment);
        final RatingBar qualityRatingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);

        final Button cancelReviewButton = (Button) dialogView.findViewById(R.id.btnClose);
        final Button saveReviewButton = (Button) dialogView.findViewById(R.id.btnAddReview);
        TextView writeReviewTitle = (TextView) dialogView
                .findViewById(R.id.textViewHeading);

        cancelReviewButton.setText(AppUtils.getLocalizedString(appContext, R.string.app_text_close));

        saveReviewButton.setText(AppUtils.getLocalizedString(appContext,
                R.string.app_text_add_review));

        writeReviewTitle.setText(AppUtils.getLocalizedString(appContext,
                R.string.app_text_write_a_review));

        nickNameField.setHint(AppUtils.getLocalizedString(appContext, R.string.app_text_nick));

        reviewTitleField.setHint(AppUtils.getLocalizedString(appContext,
                R.string.app_text_review_title));

        reviewCommentField.setHint(AppUtils.getLocalizedString(appContext,
                R.string.app_text_review_comment));

        // Change only the add review dialog buttons background color
        cancelReviewButton.setBackgroundColor(Color.parseColor(
                "#" + PreferenceHelper.getButtonColor(appContext)));
        saveReviewButton.setBackgroundColor(Color.parseColor(
                "#" + PreferenceHelper.getButtonColor(appContext)));

        saveReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three text fields must be non-blank after trimming before the rating is
                // checked.
                if (nickNameField.getText().toString().trim().isEmpty()
                        || reviewTitleField.getText().toString().trim().isEmpty()
                        || reviewCommentField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            AppUtils.getLocalizedString(appContext,
                                    R.string.app_text_please_fill_all_details),
                            Toast.LENGTH_LONG).show();
                } else {

                    // A rating below one star is refused; a valid review goes to postReview with
                    // the trimmed texts.
                    if (qualityRatingBar.getRating() < 1) {
                        Toast.makeText(getApplicationContext(),
                                AppUtils.getLocalizedString(appContext,
                                        R.string.app_text_minimum_rating),
                                Toast.LENGTH_LONG).show();
                    } else {
                        postReview(nickNameField.getText().toString().trim(),
                                reviewTitleField.getText().toString().trim(),
                                reviewCommentField.getText().toString().trim(),
                                qualityRatingBar.getRating());
                    }
                }
            }
        });

        cancelReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addReviewDialog.isShowing()) {
                    addReviewDialog.dismiss();
                }
            }
        });
    }

    /**
     * Only an exact zero rating fails; the toast explains why, and the form stays open.
     */
    private boolean validateRating() {

        boolean isRatingValid = true;

        if (qualityRatingBar.getRating() == 0) {
            isRatingValid = false;
            Toast.makeText(appContext, AppUtils.getLocalizedString(appContext,
                    R.string.app_text_msg_rating), Toast.LENGTH_SHORT).show();
        }
        return isRatingValid;
    }

}
