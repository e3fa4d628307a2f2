/*
 * Loads the store's home screen from the network and builds it out of section fragments, one per
 * entry of the response's "elements" array, each placed in a fixed container picked by the entry's
 * index. onCreate sends the home request; its success path runs handleHomeResponse, then
 * handleHomeData, then renderElements, which calls one of the add…Section methods per element. The
 * same activity answers cart quantity callbacks from those fragments with update and remove
 * requests, reloads the chat, log, fingerprint and phone-registration settings on every onResume,
 * and refreshes translations when the server reports a newer timestamp. The fields
 * responseReceived, sectionCount, recentProductIndexes and the static menu carry state between
 * these network callbacks and the lifecycle methods.
 */
package com.jaldeza.magento2genericapp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.listeners.CartQuantityListener;
import com.jaldeza.magento2genericapp.listeners.NoticeCallback;
import com.jaldeza.magento2genericapp.network.RequestManager;
import com.jaldeza.magento2genericapp.database.TranslationStore;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.BannerCallback;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.HomeItem;
import com.jaldeza.magento2genericapp.classes.LabelListener;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.fragments.CountdownBannerFragment;
import com.jaldeza.magento2genericapp.fragments.DrawerFragment;
import com.jaldeza.magento2genericapp.fragments.SquareBannerFragment;
import com.jaldeza.magento2genericapp.fragments.TopCategoryFragment;
import com.jaldeza.magento2genericapp.fragments.ExpandableGridFragment;
import com.jaldeza.magento2genericapp.fragments.GridBannerFragment;
import com.jaldeza.magento2genericapp.fragments.RelatedProductsFragment;
import com.jaldeza.magento2genericapp.fragments.HorizontalSlidingBannerFragment;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.models.home.CountdownBanner;
import com.jaldeza.magento2genericapp.models.home.Fourth_children;
import com.jaldeza.magento2genericapp.models.home.GridBanner;
import com.jaldeza.magento2genericapp.models.home.Home;
import com.jaldeza.magento2genericapp.models.home.HorizontalSlidingBanner;
import com.jaldeza.magento2genericapp.models.home.Menu_Categories;
import com.jaldeza.magento2genericapp.models.home.Products;
import com.jaldeza.magento2genericapp.models.home.RecursiveCategoryItem;
import com.jaldeza.magento2genericapp.models.home.Second_children;
import com.jaldeza.magento2genericapp.models.home.SpinWinResponse;
import com.jaldeza.magento2genericapp.models.home.SquareBanner;
import com.jaldeza.magento2genericapp.models.home.Third_children;
import com.jaldeza.magento2genericapp.models.home.TopCategory;
import com.jaldeza.magento2genericapp.models.language.Languages_Record;
import com.jaldeza.magento2genericapp.models.language.Main_Language;
import com.jaldeza.magento2genericapp.models.language.Translated_texts;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainActivity.java - This is the default activity.
 */
public class MainActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, GoogleApiClient.OnConnectionFailedListener,
        NoticeCallback, CartQuantityListener, BannerCallback {

    ArrayList<HomeItem> items = new ArrayList<>();
    MaterialDialog loadingDialog;
    TextView userNameView,homeTitleView,noDataView,contactAdminView;
    ImageView profileImageView;
    GlobalClass global;
    /**
     * Static so that cart badge updates from the response handlers can reach the toolbar menu; it
     * is assigned in onCreateOptionsMenu and stays null until the menu has been inflated.
     */
    public static Menu menu;
    HomeItem homeItem;
    ProgressBar progressBar;
    LinearLayout emptyHomeLayout, specialProductsLayout, newProductsLayout;
    View toolbarChildView, searchView, cartView;
    private String homeTitle = "";
    private String shareLogText = "";
    /**
     * Endpoint for the home request sent at the end of onCreate.
     */
    private String homeUrl = AppConstants.apiHome;
    /**
     * sectionCount grows by one for every element renderElements walks, and handleHomeData uses it
     * to choose between the empty-home layout and the scroll view; screenWidth is passed to every
     * section fragment as "deviceWidth".
     */
    private int sectionCount = 0, screenHeight, screenWidth;
    /**
     * Set to true only after a home answer without an install_module message;
     * onOptionsItemSelected ignores search, wishlist and cart taps until then, and a failed home
     * request sets it back to false.
     */
    private boolean responseReceived = false;
    /**
     * Filled from the "orderPlaced" intent extra; the value "success" makes the first home answer
     * show the order-placed dialog once, and the flag is then cleared.
     */
    private String orderPlacedFlag = "";
    private Context appContext;
    private BroadcastReceiver registrationReceiver;
    private String savedLabel = "", savedSubtitle = "";
    public DrawerFragment drawerFragment;
    private GoogleApiClient apiClient;
    /**
     * True when either WhatsApp or Zopim chat is configured; only then does the scroll listener
     * hide or show the chat button.
     */
    private Boolean chatAvailable = false;
    /**
     * Scroll offset from the previous scroll event, used to measure how far and in which direction
     * each scroll moved.
     */
    private int lastScrollY = 0;
    private FloatingActionButton chatFab;
    private FloatingActionButton feedbackFab;

    /**
     * Set by fetchConfigurations; when true, the chat button opens WhatsApp with whatsappNumber
     * instead of the Zopim chat screen.
     */
    boolean whatsappEnabled;
    String whatsappNumber;
    LinearLayout socialIconsLayout;
    NestedScrollView scrollView;

    /**
     * Element indexes at which the home answer asked for recently viewed products; onResume
     * rebuilds those sections because the locally stored recent list can change while other
     * screens are open.
     */
    private ArrayList<Integer> recentProductIndexes = new ArrayList<>();
    /**
     * One heading shared by all recent-product sections; a later "products_recent" element
     * overwrites an earlier one's heading.
     */
    private String recentProductsHeading = "";

    //Returns the container layout for a home page position
    private LinearLayout getLayoutAt(int position) {
        // Positions 0 to 19 each have their own container, and every position from 20 upward
        // resolves to the last container; the view is looked up again on every call rather than
        // cached.
        switch (position) {
            case 0:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_0);
            case 1:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_1);
            case 2:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_2);
            case 3:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_3);
            case 4:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_4);
            case 5:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_5);
            case 6:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_6);
            case 7:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_7);
            case 8:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_8);
            case 9:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_9);
            case 10:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_10);
            case 11:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_11);
            case 12:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_12);
            case 13:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_13);
            case 14:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_14);
            case 15:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_15);
            case 16:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_16);
            case 17:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_17);
            case 18:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_18);
            case 19:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_19);
            default:
                return (LinearLayout) findViewById(R.id.design_fragment_linear_layout_20);
        }
    }

    //Add horizontal products section
    private void addHorizontalProductsSection(int position, String heading, ArrayList<Products> products) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag carries the position, so each slot's fragment can be told apart from sections of
        // the same kind in other slots.
        String fragmentTag = "horizontal_products" + position;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new RelatedProductsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", heading);
        // The products list travels in the fragment arguments as a Serializable under the key this
        // fragment reads, so the Products model must stay serializable.
        bundle.putSerializable("sproductDetails", products);
        bundle.putString("activityNameForClickEvent", "com.jaldeza.magento2genericapp.ProductActivity");
        bundle.putInt("deviceWidth", screenWidth);
        fragment.setArguments(bundle);
        // replace() clears whatever fragment the slot already holds, which lets onResume call this
        // again for the same position without stacking duplicates.
        fragmentTransaction.replace(getLayoutAt(position).getId(), fragment, fragmentTag);
        // These sections are added from network callbacks and from onResume, which may come after
        // the activity saved its state, where commit() would throw; the sections are rebuilt from
        // the answer anyway, so losing them from the saved state costs nothing.
        fragmentTransaction.commitAllowingStateLoss();
    }

    //Add square products section
    private void addSquareProductsSection(int position, String heading, ArrayList<Products> products, int spanCount) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String fragmentTag = "square_products" + position;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new ExpandableGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headingFragment", heading);
        bundle.putSerializable("fproductDetails", products);
        bundle.putString("activityNameForClickEvent", "com.jaldeza.magento2genericapp.ProductActivity");
        // spanCount is the number of grid columns: renderElements passes 1 for "products_square"
        // and 2 for "products_grid".
        bundle.putInt("spanCount", spanCount);
        bundle.putInt("deviceWidth", screenWidth);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(getLayoutAt(position).getId(), fragment, fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    //Add top category section
    private void addTopCategorySection(int position, ArrayList<TopCategory> topCategories) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String fragmentTag = "top_category" + position;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new TopCategoryFragment();
        Bundle bundle = new Bundle();
        // Top categories carry no heading, so only the list and the screen width are passed.
        bundle.putSerializable("topCategoryList", topCategories);
        bundle.putString("activityNameForClickEvent", "com.jaldeza.magento2genericapp.ProductActivity");
        bundle.putInt("deviceWidth", screenWidth);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(getLayoutAt(position).getId(), fragment, fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    //Keeps references to the toolbar child views once they are laid out
    private void watchToolbarLayout(final Toolbar toolbar) {
        // The menu item views exist only once the options menu has been inflated and the toolbar
        // laid out, so the lookup is repeated on every layout pass instead of being done once in
        // onCreate.
        final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
                // Takes the toolbar's second child view as it stands at that layout pass.
                toolbarChildView = toolbar.getChildAt(1);
                // The search and cart views are looked up from the view that changed layout, which
                // is the toolbar the listener was attached to.
                searchView = view.findViewById(R.id.action_search);
                cartView = view.findViewById(R.id.action_cart);
                // The listener removes itself only after all three views are found; until then it
                // runs again on every later layout pass of the toolbar.
                if (searchView != null && cartView != null && toolbarChildView != null) {
                    toolbar.removeOnLayoutChangeListener(this);
                }
            }
        };
        toolbar.addOnLayoutChangeListener(layoutListener);
    }

    //Removes a cart product
    private void removeProductFromCart(String quantity, String product_id, String attribute_id, String customization_id) {

        // The loading dialog stays up until handleRemoveResponse or the error callback hides it.
        showLoading();

        JSONObject jsonObject = new JSONObject();
        JSONArray cartProducts = new JSONArray();

        JSONObject jsonParamObjectChild = new JSONObject();

        try {

            if (AppConstants.platformMagento.equalsIgnoreCase(AppConstants.platformPrestashop)) {
                jsonParamObjectChild.put("product_id", product_id);
            } else if (AppConstants.platformMagento.equalsIgnoreCase(AppConstants.defaultPlatform)) {
                jsonParamObjectChild.put("product_id", product_id);
            }

            // The item is sent as a one-element "cart_products" array holding quantity, attribute
            // id and customization id as strings.
            jsonParamObjectChild.put("quantity", quantity);
            jsonParamObjectChild.put("id_product_attribute", attribute_id);
            jsonParamObjectChild.put("id_customization_field", customization_id);
            cartProducts.put(jsonParamObjectChild);

            jsonObject.put("cart_products", cartProducts);

            // The JSON is sent as a string inside an ordinary form parameter, not as a JSON
            // request body.
            String cart_products = jsonObject.toString();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cart_products", cart_products);
            // session_data ties the removal to the session saved by handleHomeResponse, so it acts
            // on the same cart the home screen shows.
            params.put("session_data", global.getSessionData());
            params.put("voucher", "");
            params.put("user_type", "");
            // request_type tells the endpoint to remove a line; updateProductQuantity sends
            // "update_product" in the same field.
            params.put("request_type", "remove_product");

            NetworkModel nwMod = new NetworkModel(appContext);
            nwMod.setURL(AppConstants.apiRemoveProduct);
            nwMod.setActivity(this);
            nwMod.setHeaderParams(null);
            nwMod.setParams(params);
            nwMod.setMessage("FragmentCartItem.java - removeProductFromCart - Remove products from Cart");
            nwMod.setVolleyCallback(new RequestManager.NetworkCallback() {
                @Override
                public void onError(VolleyError e) {
                    hideLoading();

                }

                @Override
                public void onSuccess(String response) {
                    handleRemoveResponse(response);
                }
            });
            // The request queue is a singleton obtained with the application context, so it is not
            // tied to this activity instance.
            RequestManager.getInstance(appContext.getApplicationContext()).addRequest(nwMod);
        } catch (Exception e) {
            // JSON put failures and request-setup failures end here with a toast; in that case the
            // loading dialog opened above is not closed by this path.
            Toast.makeText(appContext, AppUtils.getTranslatedText(appContext,R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    //Stores all the categories in global list
    private void buildCategoryTree(Menu_Categories[] menuCategoryArr) {
        // Turns the home answer's nested category arrays, down to four levels, into
        // RecursiveCategoryItem trees and stores them in the global object for the category
        // screens.
        ArrayList<RecursiveCategoryItem> categoryItems = new ArrayList<>();
        for (Menu_Categories item : menuCategoryArr) {
            RecursiveCategoryItem categoryItem_1 = new RecursiveCategoryItem();
            categoryItem_1.setId(item.getId());
            categoryItem_1.setName(item.getName());
            categoryItem_1.setImageUrl(item.getImageUrl());

            // When a top category has children, an "All" entry with the parent's own id is placed
            // first in its list. Example: category 5 with children 6 and 7 becomes 5 → [All(5), 6,
            // 7], so picking All opens the parent category itself.
            if (item.getSecond_children().length > 0) {
                RecursiveCategoryItem categoryItem_all = new RecursiveCategoryItem();
                categoryItem_all.setId(item.getId());
                categoryItem_all.setName(AppUtils.getTranslatedText(appContext,R.string.app_text_all));
                categoryItem_all.setImageUrl(null);
                categoryItem_1.getCategoryItemList().add(categoryItem_all);
            }


            for (Second_children second_children_item : item.getSecond_children()) {
                RecursiveCategoryItem categoryItem_2 = new RecursiveCategoryItem();
                categoryItem_2.setId(second_children_item.getId());
                categoryItem_2.setName(second_children_item.getName());
                categoryItem_2.setImageUrl(second_children_item.getImageUrl());

                // Deeper child arrays may be null in the answer, so each is checked before reading
                // its length or looping over it.
                if (second_children_item.getThird_children() != null) {
                    if (second_children_item.getThird_children().length > 0) {
                        RecursiveCategoryItem categoryItem_all = new RecursiveCategoryItem();
                        categoryItem_all.setId(second_children_item.getId());
                        categoryItem_all.setName(AppUtils.getTranslatedText(appContext,R.string.app_text_all));
                        categoryItem_all.setImageUrl(null);
                        categoryItem_2.getCategoryItemList().add(categoryItem_all);
                    }
                }


                if (second_children_item.getThird_children() != null) {
                    for (Third_children third_children_item : second_children_item.getThird_children()) {
                        RecursiveCategoryItem categoryItem_3 = new RecursiveCategoryItem();
                        categoryItem_3.setId(third_children_item.getId());
                        categoryItem_3.setName(third_children_item.getName());
                        categoryItem_3.setImageUrl(third_children_item.getImageUrl());

                        if (third_children_item.getFourth_children() != null) {
                            if (third_children_item.getFourth_children().length > 0) {
                                RecursiveCategoryItem categoryItem_all = new RecursiveCategoryItem();
                                categoryItem_all.setId(third_children_item.getId());
                                categoryItem_all.setName(AppUtils.getTranslatedText(appContext,R.string.app_text_all));
                                categoryItem_all.setImageUrl(null);
                                categoryItem_3.getCategoryItemList().add(categoryItem_all);
                            }
                        }

                        if (third_children_item.getFourth_children() != null) {
                            for (Fourth_children fourth_children_item : third_children_item.getFourth_children()) {
                                RecursiveCategoryItem categoryItem_4 = new RecursiveCategoryItem();
                                categoryItem_4.setId(fourth_children_item.getId());
                                categoryItem_4.setName(fourth_children_item.getName());
                                categoryItem_4.setImageUrl(fourth_children_item.getImageUrl());
                                // Fourth-level items are leaves: they are added directly and no
                                // children are read for them.
                                categoryItem_3.getCategoryItemList().add(categoryItem_4);
                            }
                        }


                        // A child is attached only after its own subtree is complete, and the
                        // children keep the order of the answer.
                        categoryItem_2.getCategoryItemList().add(categoryItem_3);
                    }
                }


                categoryItem_1.getCategoryItemList().add(categoryItem_2);
            }
            categoryItems.add(categoryItem_1);
        }
        // Replaces the global category list as a whole rather than merging it with an earlier one.
        global.setCategoryItems(categoryItems);
    }

    //Checks if the spin&win display interval and frequency have passed
    private boolean shouldShowSpinWin(SpinWinResponse swResp) {
        // The caller checks that a displayed time is stored before calling this; a stored value
        // that is not a whole number throws NumberFormatException, which ends in handleHomeData's
        // catch before any section is rendered.
        long lastDisplayedTime = Long.parseLong(PreferenceHelper.getSpinWinDisplayedTime(appContext));
        long lastPopupClosedTime = Long.parseLong(PreferenceHelper.getSpinWinClosedTime(appContext));
        long diff = System.currentTimeMillis() - lastDisplayedTime;
        // Milliseconds divided by 86,400,000 give days as a float. Example: closed 36 hours ago
        // gives 1.5 days.
        float diffInDays = (System.currentTimeMillis() - lastPopupClosedTime) / (1000 * 60 * 60 * 24f);

        // The wait after closing is checked unless the difference is exactly zero. Example: 1.5
        // days since closing with a wheel display interval of "2" returns false.
        if (diffInDays != 0) {
            if (diffInDays < Float.parseFloat(swResp.getWheelDisplayInterval())) {
                return false;
            }
        }

        // The time since the last display must also reach the maximum display frequency. Example:
        // displayed 12 hours ago is 0.5 days, so a frequency of "1" returns false; true is
        // returned only when both checks pass.
        if (diff / (1000 * 60 * 60 * 24f) < Float.parseFloat(swResp.getMaximumDisplayFrequency())) {
            return false;
        }
        return true;
    }

    //Add countdown banner section
    private void addCountdownBannerSection(int position, String heading, ArrayList<CountdownBanner> countdownBanners) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String fragmentTag = "countdown_banner" + position;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new CountdownBannerFragment();
        Bundle bundle = new Bundle();
        // The countdown fragment receives its own position so it can report it back through
        // onBannerEvent, which hides the matching container.
        bundle.putInt("fragmentPosition", position);
        bundle.putString("heading", heading);
        bundle.putSerializable("countdownBannersList", countdownBanners);
        bundle.putInt("deviceWidth", screenWidth);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(getLayoutAt(position).getId(), fragment, fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    //Opens a WhatsApp chat with the given number, or the store page if WhatsApp is missing
    private void openWhatsApp(String number) {
        // A leading plus sign is dropped so the id begins with the country code digits.
        if (number.startsWith("+")) {
            number = number.substring(1);
        }

        if (isPackageInstalled("com.whatsapp")) {
            Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
            whatsappIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            whatsappIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(number) + "@s.whatsapp.net");
            startActivity(whatsappIntent);
        } else {
            // Without WhatsApp the market link is opened; startActivity throws
            // ActivityNotFoundException if no app can handle that link.
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    //Add grid banner section
    private void addGridBannerSection(int position, String heading, ArrayList<GridBanner> gridBanners) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String fragmentTag = "grid_banner" + position;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new GridBannerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("heading", heading);
        bundle.putSerializable("gridBannersList", gridBanners);
        bundle.putInt("deviceWidth", screenWidth);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(getLayoutAt(position).getId(), fragment, fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }


    private boolean isPackageInstalled(String packagename) {


        // getPackageInfo throws NameNotFoundException for a package that is not installed, so
        // reaching the return means it is present.
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //Add horizontal sliding banner section
    private void addHorizontalSlidingBannerSection(int position, String heading, ArrayList<HorizontalSlidingBanner> horizontalSlidingBanners) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String fragmentTag = "horizontal_sliding_banner" + position;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new HorizontalSlidingBannerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("heading", heading);
        bundle.putSerializable("horizontalSlidingBannersList", horizontalSlidingBanners);
        bundle.putInt("deviceWidth", screenWidth);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(getLayoutAt(position).getId(), fragment, fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    //Handles the response from home page call
    private void handleHomeData(String resp) {
        try {
            // The outer catch handles a response that is not JSON; the inner catch below handles
            // everything that fails after parsing.
            JSONObject responseJsonObject = new JSONObject(resp);
            try {
                Gson gson = new Gson();
                Home home = gson.fromJson(responseJsonObject.toString(), Home.class);


                // getString throws when any of the four color keys is missing, so a home answer
                // without them ends in the inner catch and no sections are rendered.
                String selected_theme_color = responseJsonObject.getString("app_theme_color");
                String selected_button_color = responseJsonObject.getString("app_button_color");
                String selected_background_color = responseJsonObject.getString("app_background_color");
                String selected_button_text_color = responseJsonObject.getString("app_button_text_color");

                // The custom theme is selected on every home answer, before any color comparison.
                PreferenceHelper.setAppTheme(appContext, AppConstants.themeCustom);
                if(AppUtils.areNotEmpty(new String[]{selected_theme_color, selected_button_color}))
                {
                    // When any of the four stored colors differs from the answer, the new colors
                    // are saved and a fresh MainActivity is started so all views are built with
                    // them; on that second load the colors match, so the restart does not repeat.
                    if (!PreferenceHelper.getThemeColor(appContext).equalsIgnoreCase(selected_theme_color) || !PreferenceHelper.getButtonColor(appContext).equalsIgnoreCase(selected_button_color) || !PreferenceHelper.getBackgroundColor(appContext).equalsIgnoreCase(selected_background_color) || !PreferenceHelper.getButtonTextColor(appContext).equalsIgnoreCase(selected_button_text_color)) {
                        PreferenceHelper.setThemeColor(appContext, selected_theme_color);
                        PreferenceHelper.setButtonColor(appContext, selected_button_color);
                        PreferenceHelper.setBackgroundColor(appContext, selected_background_color);
                        PreferenceHelper.setButtonTextColor(appContext, selected_button_text_color);
                        startActivity(new Intent(appContext, MainActivity.class));
                        // finish() does not return from this method, so the remaining steps below
                        // still run on the instance that is closing.
                        finish();
                    }
                }

                // A missing tab-bar flag counts as enabled ("1").
                String tabStatus = "1";
                if(home.getIsTabBarEnabled()!=null) {
                    tabStatus = home.getIsTabBarEnabled();
                }
                global.setTabBarStatus(tabStatus);

                if(tabStatus.equalsIgnoreCase("1")) {
                    // Kept in a field so onResume can set up the bottom navigation again each time
                    // the screen returns.
                    tabBarEnabled = true;
                }

                AppUtils.setupBottomNavigation(this, (ViewGroup) findViewById(R.id.bottom_navigation_view_main_activity), "Home");
                AppUtils.adjustForBottomNavigation(this, R.id.bottom_navigation_view_main_activity, new int[]{R.id.linearLayoutAboveBottomNavigationViewContainer, R.id.relativeLayoutChatFab, R.id.relativeLayoutFeedbackFab});



                //Populates categories popup
                buildCategoryTree(home.getMenu_Categories());


                if (drawerFragment != null) {
                    drawerFragment.setHomeData(home);
                }

                //Below code populates spin&win popup
                SpinWinResponse spinWinResponse = home.getSpinWinResponse();
                if (spinWinResponse != null) {
                    if (spinWinResponse.isSpinWinEnabled()) {
                        // The || stops at an empty displayed time, so shouldShowSpinWin, which
                        // parses that time, runs only when a value is stored.
                        if (PreferenceHelper.getSpinWinDisplayedTime(appContext).equalsIgnoreCase("") || shouldShowSpinWin(spinWinResponse)) {
                            showSpinWinPopup();
                        }
                    }
                }


                // Only the value "1" turns the add-to-cart redirect on; any other value or a
                // missing key turns it off.
                if (home.getAddToCartRedirectEnabled()!=null) {
                    if (home.getAddToCartRedirectEnabled().equalsIgnoreCase("1"))   {
                        global.setAddToCartRedirectEnabled(true);
                    } else {
                        global.setAddToCartRedirectEnabled(false);
                    }
                } else {
                    global.setAddToCartRedirectEnabled(false);
                }


                //Displays store logo on toolbar
                if(home.getDisplayLogoOnTitleBar()!=null && home.getDisplayLogoOnTitleBar().equalsIgnoreCase("1")) {
                    final String url = home.getTitleBarLogoUrl();
                    // The logo is downloaded on a background thread; onPostExecute then runs on
                    // the main thread, where the action bar may be changed.
                    AsyncTask<String, String, Drawable> task = new AsyncTask<String, String, Drawable>() {

                        protected Drawable doInBackground(String... args) {

                            Drawable drawable = null;
                            try {
                                InputStream is = new URL(args[0]).openStream();
                                // Any failure while opening or reading the stream leaves the
                                // drawable null, which the post step treats as "no logo".
                                drawable = Drawable.createFromStream(is, null);
                                is.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return drawable;
                        }

                        protected void onPostExecute(Drawable d) {
                            super.onPostExecute(d);
                            try {
                                getSupportActionBar().setDisplayUseLogoEnabled(true);
                                getSupportActionBar().setLogo(d);
                                // With a logo the text title is cleared so only the logo shows;
                                // without one the translated "Home" title is used.
                                homeTitleView.setText(d == null ? AppUtils.getTranslatedText(appContext,R.string.app_text_home) : "");
                            } catch (Exception e) {
                                Log.d("TAG", e.toString());
                                e.printStackTrace();
                                homeTitleView.setText(AppUtils.getTranslatedText(appContext,R.string.app_text_home));
                            }
                        }

                    };
                    task.execute(new String[]{url});
                } else {
                    homeTitleView.setText(AppUtils.getTranslatedText(appContext,R.string.app_text_home));
                }


                //Code below renders sliders, banners and products
                renderElements(resp);

                if(home.getWishlist_active()!=null && home.getWishlist_active().equalsIgnoreCase("1")) {
                    // Only "1" is stored, after trimming; every other value and a missing key
                    // store "0".
                    PreferenceHelper.setWishlistActive(appContext, home.getWishlist_active().trim());
                } else {
                    PreferenceHelper.setWishlistActive(appContext, "0");
                }


                // sectionCount counts every element walked, including unknown types and a
                // recent-products element with nothing to show, so the empty layout appears only
                // when the elements array is empty or its first element fails to parse.
                if (sectionCount == 0) {
                    emptyHomeLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                } else {
                    emptyHomeLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                // Any failure after parsing, including a failing spin-win check, hides both the
                // content and the progress bar.
                AppUtils.handleException(this, e);
                scrollView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            AppUtils.handleException(this, e);
            scrollView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    //Renders elements like sliders, banners, products etc.
    private void renderElements(String resp) {
        try {
            JSONObject responseObject = new JSONObject(resp);
            // The index of each element in this array is its position on the screen: it picks the
            // container through getLayoutAt and goes into the fragment tag.
            JSONArray elementsArr = responseObject.getJSONArray("elements");

            for (int i = 0; i < elementsArr.length(); i++) {
                JSONObject jsonObject = elementsArr.getJSONObject(i);
                String elementType = jsonObject.getString("element_type");

                // Each known element_type maps its "data" array, item by item with Gson, to a
                // model list and passes it to the matching add…Section method; unknown types add
                // nothing but are still counted.
                if (elementType.equalsIgnoreCase("categories_top")) {
                    ArrayList<TopCategory> topCategories = new ArrayList<>();
                    JSONArray dataArr = jsonObject.getJSONArray("data");
                    for (int j = 0; j < dataArr.length(); j++) {
                        TopCategory topCategory = new Gson().fromJson(dataArr.getJSONObject(j).toString(), TopCategory.class);
                        topCategories.add(topCategory);
                    }
                    addTopCategorySection(i, topCategories);
                } else if (elementType.equalsIgnoreCase("banners_square")) {
                    // Every element type other than "categories_top" must carry a "heading"; a
                    // missing one throws JSONException and ends the loop.
                    String heading = jsonObject.getString("heading");
                    ArrayList<SquareBanner> squareBanners = new ArrayList<>();
                    JSONArray dataArr = jsonObject.getJSONArray("data");
                    for (int j = 0; j < dataArr.length(); j++) {
                        SquareBanner squareBanner = new Gson().fromJson(dataArr.getJSONObject(j).toString(), SquareBanner.class);
                        squareBanners.add(squareBanner);
                    }
                    addSquareBannerSection(i, heading, squareBanners);
                } else if (elementType.equalsIgnoreCase("banners_horizontal_sliding")) {
                    String heading = jsonObject.getString("heading");
                    ArrayList<HorizontalSlidingBanner> horizontalSlidingBanners = new ArrayList<>();
                    JSONArray dataArr = jsonObject.getJSONArray("data");
                    for (int j = 0; j < dataArr.length(); j++) {
                        HorizontalSlidingBanner horizontalSlidingBanner = new Gson().fromJson(dataArr.getJSONObject(j).toString(), HorizontalSlidingBanner.class);
                        horizontalSlidingBanners.add(horizontalSlidingBanner);
                    }
                    addHorizontalSlidingBannerSection(i, heading, horizontalSlidingBanners);
                } else if (elementType.equalsIgnoreCase("banners_grid")) {
                    String heading = jsonObject.getString("heading");
                    ArrayList<GridBanner> gridBanners = new ArrayList<>();
                    JSONArray dataArr = jsonObject.getJSONArray("data");
                    for (int j = 0; j < dataArr.length(); j++) {
                        GridBanner gridBanner = new Gson().fromJson(dataArr.getJSONObject(j).toString(), GridBanner.class);
                        gridBanners.add(gridBanner);
                    }
                    addGridBannerSection(i, heading, gridBanners);
                } else if (elementType.equalsIgnoreCase("banners_countdown")) {
                    String heading = jsonObject.getString("heading");
                    ArrayList<CountdownBanner> countdownBanners = new ArrayList<>();
                    JSONArray dataArr = jsonObject.getJSONArray("data");
                    for (int j = 0; j < dataArr.length(); j++) {
                        CountdownBanner countdownBanner = new Gson().fromJson(dataArr.getJSONObject(j).toString(), CountdownBanner.class);
                        countdownBanners.add(countdownBanner);
                    }
                    addCountdownBannerSection(i, heading, countdownBanners);
                } else if (elementType.equalsIgnoreCase("products_square")) {
                    String heading = jsonObject.getString("heading");
                    ArrayList<Products> products = new ArrayList<>();
                    JSONArray dataArr = jsonObject.getJSONArray("data");
                    for (int j = 0; j < dataArr.length(); j++) {
                        Products product = new Gson().fromJson(dataArr.getJSONObject(j).toString(), Products.class);
                        products.add(product);
                    }
                    // "products_square" and "products_grid" share ExpandableGridFragment and
                    // differ only in column count, 1 or 2.
                    addSquareProductsSection(i, heading, products, 1);
                } else if (elementType.equalsIgnoreCase("products_horizontal")) {
                    String heading = jsonObject.getString("heading");
                    ArrayList<Products> products = new ArrayList<>();
                    JSONArray dataArr = jsonObject.getJSONArray("data");
                    for (int j = 0; j < dataArr.length(); j++) {
                        Products product = new Gson().fromJson(dataArr.getJSONObject(j).toString(), Products.class);
                        products.add(product);
                    }
                    addHorizontalProductsSection(i, heading, products);
                } else if (elementType.equalsIgnoreCase("products_grid")) {
                    String heading = jsonObject.getString("heading");
                    ArrayList<Products> products = new ArrayList<>();
                    JSONArray dataArr = jsonObject.getJSONArray("data");
                    for (int j = 0; j < dataArr.length(); j++) {
                        Products product = new Gson().fromJson(dataArr.getJSONObject(j).toString(), Products.class);
                        products.add(product);
                    }
                    addSquareProductsSection(i, heading, products, 2);
                } else if (elementType.equalsIgnoreCase("products_recent")) {
                    String heading = jsonObject.getString("heading");
                    // This element's content comes from the locally stored recently viewed
                    // products, not from its "data" in the answer.
                    ArrayList<Products> recentProducts = AppUtils.getRecentProducts(this);
                    // With no recent products the slot stays empty for now, but its index and
                    // heading are still saved so onResume can fill it later.
                    if (recentProducts.size() > 0) {
                        addHorizontalProductsSection(i, heading, recentProducts);
                    }
                    recentProductsHeading = heading;
                    recentProductIndexes.add(i);
                }

                if(i == (elementsArr.length() - 1)) {
                    if("client".equalsIgnoreCase("demo")) {
                        socialIconsLayout.setVisibility(View.GONE);
                    }
                }

                sectionCount++;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //This is used to update product quantity
    private void updateProductQuantity(String productId, String finalQty) {

        showLoading();
        // If building the JSON fails, an empty string is sent as cart_products.
        String cartProductsJsonArrElement = buildUpdateCartJson(productId, finalQty);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cart_products", cartProductsJsonArrElement);
        params.put("session_data", global.getSessionData());
        params.put("voucher", "");
        params.put("user_type", "");
        params.put("request_type", "update_product");
        // An empty shipping list is sent with each quantity update.
        params.put("pp_shippings", "[]");


        NetworkModel nwMod = new NetworkModel(getApplicationContext())
                .setActivity(MainActivity.this)
                .setContext(getApplicationContext())
                .setURL(AppConstants.apiUpdateCartQuantity)
                .setMessage("ShoppingBagActivity.java - onUpdateQuantity_Click - Update quantity of the product")
                .setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onError(VolleyError e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // handleCartResponse closes the loading dialog before it reads the answer.
                        handleCartResponse(response);
                    }
                });
        RequestManager.getInstance(appContext).addRequest(nwMod);
    }

    //Builds update cart json
    private String buildUpdateCartJson(String productId, String finalQty) {

        // Builds a one-item "cart_products" JSON string, for example
        // {"cart_products":[{"product_id":"42","quantity":"3","id_product_attribute":"0","id_customization_field":""}]}
        // when the product id key is written.
        JSONObject jsonObject = new JSONObject();
        JSONArray cartProducts = new JSONArray();
        String cart_products = "";

        JSONObject jsonParamObjectChild = new JSONObject();

        try {


            if (AppConstants.platformMagento.equalsIgnoreCase(AppConstants.platformPrestashop)) {
                jsonParamObjectChild.put("product_id", productId);
            }
            if (AppConstants.platformMagento.equalsIgnoreCase(AppConstants.defaultPlatform)) {
                jsonParamObjectChild.put("product_id", productId);
            }

            jsonParamObjectChild.put("quantity", finalQty);
            // Quantity changes from the home screen always target attribute "0" with no
            // customization.
            jsonParamObjectChild.put("id_product_attribute", "0");
            jsonParamObjectChild.put("id_customization_field", "");
            cartProducts.put(jsonParamObjectChild);

            jsonObject.put("cart_products", cartProducts);

            cart_products = jsonObject.toString();
        } catch (Exception e) {
            Toast.makeText(appContext, AppUtils.getTranslatedText(appContext,R.string.app_text_text_exception) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        // Returns "" when any put fails, after showing a toast.
        return cart_products;
    }

    //Opens the login screen when a guest taps the profile image
    private void setProfileClickListener() {
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users get no action from this tap; only guests are sent to the login
                // and sign-up screen.
                if (!global.isLoggedIn()) {
                    Intent intent = new Intent(appContext, LoginSignupActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    //Handles update response from cart products page
    private void handleCartResponse(String resp) {

        try {
            // The loader is closed first so it also closes when the answer cannot be parsed.
            hideLoading();
            JSONObject responseJsonObject = new JSONObject(resp);

            String install_module = responseJsonObject.getString("install_module");

            // A non-empty install_module value means a server module is missing; that message is
            // shown and the status is not read.
            if (!install_module.toString().trim().isEmpty()) {
                AppUtils.showModuleNotInstalled(this, install_module.toString().trim());
            } else {
                String status = responseJsonObject.getString("status");
                String msg = responseJsonObject.getString("message");

                if (status.equalsIgnoreCase("success")) {

                    JSONObject cartJsonObject = responseJsonObject.getJSONObject("cart");
                    // The server's total count replaces the local cart count, and the badge is
                    // redrawn through the static menu.
                    int totalCartItems = cartJsonObject.getInt("total_cart_items");
                    AppUtils.setCartCount(appContext, totalCartItems);
                    AppUtils.updateCartBadge(appContext, menu,this);

                    // In both branches the server's message is shown only when it is not blank.
                    if (totalCartItems > 0) {

                        if (!msg.trim().isEmpty()) {
                            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        AppUtils.setCartCount(appContext, 0);
                        if (!msg.trim().isEmpty()) {
                            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    if (!msg.trim().isEmpty()) {
                        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(appContext, AppUtils.getTranslatedText(appContext,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }

    //Opens the login screen when a guest taps the user name
    private void setUserNameClickListener() {
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!global.isLoggedIn()) {
                    Intent intent = new Intent(appContext, LoginSignupActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    //Handles cart response after removing a product
    private void handleRemoveResponse(String resp) {
        try {
            // Same flow as handleCartResponse, but stores the count through the application
            // context.
            hideLoading();

            JSONObject responseJsonObject = new JSONObject(resp);

            String install_module = responseJsonObject.getString("install_module");

            if (!install_module.toString().trim().isEmpty()) {
                AppUtils.showModuleNotInstalled(this, install_module.toString().trim());
            } else {
                String status = responseJsonObject.getString("status");
                String msg = responseJsonObject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    JSONObject cartJsonObject = responseJsonObject.getJSONObject("cart");
                    int totalCartItems = cartJsonObject.getInt("total_cart_items");
                    AppUtils.setCartCount(appContext.getApplicationContext(), totalCartItems);
                    AppUtils.updateCartBadge(appContext, menu,this);
                    if (totalCartItems > 0) {

                        if (!msg.trim().isEmpty()) {
                            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        if (!msg.trim().isEmpty()) {
                            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                        }

                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    if (!msg.trim().isEmpty()) {
                        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(appContext, AppUtils.getTranslatedText(appContext,R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }

    //Shows order placed successfully dialog
    private void showOrderPlacedDialog() {
        // The font path is stored with a "fonts/" prefix; the builder is given the name without
        // it, for both title and content.
        new MaterialDialog.Builder(this)
                .typeface(PreferenceHelper.getFontPath(appContext).replace("fonts/",""),PreferenceHelper.getFontPath(appContext).replace("fonts/",""))
                .title(AppUtils.getTranslatedText(appContext,R.string.app_text_congratulations))
                .titleColorRes(R.color.intro_social_color)
                .content(AppUtils.getTranslatedText(appContext,R.string.app_text_msg_order_placed_email))
                .contentColorRes(R.color.dark_black)
                .positiveText(AppUtils.getTranslatedText(appContext,R.string.app_text_text_okay))
                .show();
    }

    //Gets configurations from api/get_configurations
    private void fetchConfigurations(){

        // Runs on every onResume, so chat and the other settings follow server changes while the
        // app runs.
        showLoading();

        NetworkModel nwMod = new NetworkModel(getApplicationContext());
        nwMod.setActivity(this);
        nwMod.setContext(getApplicationContext());
        nwMod.setURL(AppConstants.apiGetConfig);
        nwMod.setMessage("MainActivity.java - getConfigurations");
        nwMod.setHeaderParams(null);
        nwMod.setVolleyCallback(new RequestManager.NetworkCallback() {
            @Override
            public void onError(VolleyError e) {
                hideLoading();
            }

            @Override
            public void onSuccess(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Only an empty install_module value lets the configuration objects be read.
                    String install_module = jsonObject.getString("install_module");
                    if (install_module.trim().isEmpty()) {

                        // All five configuration objects are read before any preference is
                        // written, so a missing key throws into the catch and leaves the stored
                        // settings unchanged; the two WhatsApp fields, read first, may already
                        // hold new values at that point.
                        JSONObject dataObject = jsonObject.getJSONObject("whatsapp_configurations");
                        whatsappEnabled = dataObject.getBoolean("is_enabled");
                        whatsappNumber = dataObject.getString("chat_number");

                        JSONObject dataObject_log = jsonObject.getJSONObject("log_configurations");
                        String module_status = dataObject_log.getString("status");

                        JSONObject dataObjectZopim = jsonObject.getJSONObject("zopim_chat_configurations");
                        String chatEnabled = dataObjectZopim.getString("status");
                        String chatApiKey = dataObjectZopim.getString("chat_api_key");


                        JSONObject dataObjectFingerPrint = jsonObject.getJSONObject("fingerprint_configurations");
                        String fingerPrintEnabled = dataObjectFingerPrint.getString("is_enabled");

                        JSONObject dataObjectPhoneNumberReg = jsonObject.getJSONObject("phone_number_registartion_configurations");
                        String registrationEnabled = dataObjectPhoneNumberReg.getString("is_enabled");
                        String registrationMandatory = dataObjectPhoneNumberReg.getString("is_mandatory");


                        // Only "1" counts as enabled for the fingerprint, phone-registration and
                        // log switches.
                        if (fingerPrintEnabled.equalsIgnoreCase("1")) {
                            PreferenceHelper.setFingerprintEnabled(appContext, true);
                        } else {
                            PreferenceHelper.setFingerprintEnabled(appContext, false);
                        }

                        if(registrationMandatory.equalsIgnoreCase("1")) {
                            PreferenceHelper.setPhoneRegistrationMandatory(appContext, "1");
                        }
                        else
                        {
                            PreferenceHelper.setPhoneRegistrationMandatory(appContext, "0");
                        }

                        if(registrationEnabled.equalsIgnoreCase("1")) {
                            PreferenceHelper.setPhoneRegistrationEnabled(appContext, "1");
                        }
                        else
                        {
                            PreferenceHelper.setPhoneRegistrationEnabled(appContext, "0");
                        }

                        if (module_status.equalsIgnoreCase("1")) {
                            PreferenceHelper.setLogEnabled(getApplicationContext(), true);
                        } else {
                            PreferenceHelper.setLogEnabled(getApplicationContext(), false);
                        }

                        // WhatsApp takes precedence; Zopim is set up only when WhatsApp is off,
                        // its status is "1" and an API key is present.
                        if(whatsappEnabled) {
                            chatAvailable = true;
                            chatFab.show();
                        } else {
                            if (chatEnabled.equalsIgnoreCase("1") &&
                                    !chatApiKey.isEmpty()) {
                                // The Zopim SDK is initialized with the server's key before the
                                // chat button can open ZopimChatActivity.
                                ZopimChat.init(chatApiKey);
                                chatAvailable = true;
                                chatFab.show();
                            } else {
                                chatAvailable = false;
                                chatFab.hide();
                            }
                        }
                    } else {
                        AppUtils.showModuleNotInstalled(MainActivity.this, install_module.trim());
                    }
                } catch (JSONException e) {
                    AppUtils.handleException(MainActivity.this, e);
                }
            }
        });

        RequestManager.getInstance(appContext).addRequest(nwMod);

        hideLoading();
    }

    //Shows loading dialog
    public void showLoading() {
        // The previous dialog is closed first, because the field is about to point to a new one
        // and the old one could no longer be dismissed.
        hideLoading();

        loadingDialog = new MaterialDialog.Builder(this)
                .typeface(PreferenceHelper.getFontPath(appContext).replace("fonts/",""),PreferenceHelper.getFontPath(appContext).replace("fonts/",""))
                .title(AppUtils.getTranslatedText(appContext,R.string.app_text_wait))
                .content(AppUtils.getTranslatedText(appContext,R.string.app_text_loading))
                .autoDismiss(false)
                .progress(true, 0)
                .build();

        loadingDialog.show();
    }

    @Override
    public void onShowNotice(String s, LabelListener labelListener) {
        // Notices requested by fragments are shown through the activity, which holds the toolbar
        // menu.
        showNotice(s, labelListener);
    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    //Handles home response from api call
    public void handleHomeResponse(String resp) {

        try {
            JSONObject responseJsonObject = new JSONObject(resp);

            String install_module = responseJsonObject.getString("install_module");

            if (!install_module.toString().trim().isEmpty()) {
                AppUtils.showModuleNotInstalled(this, install_module.toString().trim());
            } else {

                // From here on the toolbar actions work; an answer with an install_module message
                // leaves them disabled.
                responseReceived = true;

                // The session of the answer is kept, so the home's cart changes and later screens share one cart.
                if (responseJsonObject.has("SID")) {
                    global.setSessionId(responseJsonObject.getString("SID"));
                    PreferenceHelper.saveSessionId(appContext, responseJsonObject.getString("SID"));
                }

                // The dialog is shown once and the flag cleared, so a later home answer in this
                // activity does not show it again.
                if (orderPlacedFlag.equalsIgnoreCase("success")) {
                    showOrderPlacedDialog();
                    orderPlacedFlag = "";
                }

                // A cart_id in the answer starts a fresh cart: count and product ids are reset
                // both in the global object and in stored preferences.
                if (responseJsonObject.has("cart_id")) {
                    final String cart_id = responseJsonObject.getString("cart_id");
                    global.setCartId(cart_id);

                    PreferenceHelper.setCartId(appContext, cart_id);
                    global.setCartCount(0);
                    global.setCartProductIds(new ArrayList<String>());
                    PreferenceHelper.setCartProducts(appContext, new ArrayList<String>());

                    PreferenceHelper.setCartCount(appContext, 0);

                }


                // Any unfinished checkout is cleared whenever the home screen loads.
                global.setLastOrderId("");
                global.setCheckoutInProgress(false);
                PreferenceHelper.setCheckoutInProgress(appContext,false);

                // A guest's email is dropped so a later guest checkout asks for it again.
                if (!global.isLoggedIn()) {
                    global.setGuestEmail("");
                }

                // The parsed object is turned back into a string because handleHomeData and
                // renderElements each parse their input themselves.
                handleHomeData(responseJsonObject.toString());
                // The login shortcuts on profile image and user name are set only after a
                // successful home answer.
                setProfileClickListener();
                setUserNameClickListener();

            }

        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }
    }

    //This method fetches language details
    public void setLanguageDetails(final String storeUrl, final String isoCode, boolean checkTimestamp){
        HashMap<String, String> params = new HashMap<String, String>();

        // With checkTimestamp only the timestamp records are requested; otherwise the full set of
        // app texts is requested.
        if(checkTimestamp) {
            params.put("get_lang_timestamp_record", "true");
        } else {
            params.put("all_app_texts", "true");
        }

        showLoading();

        NetworkModel nwMod = new NetworkModel(getApplicationContext());
        nwMod.setActivity(this);
        nwMod.setContext(getApplicationContext());
        nwMod.setURL(AppConstants.apiGetTranslations);
        nwMod.setMessage("MainActivity.java - setLanaguageDetails - Fetch language details/Check Timestamp");
        nwMod.setHeaderParams(null);
        nwMod.setParams(params);
        nwMod.setVolleyCallback(new RequestManager.NetworkCallback() {
            @Override
            public void onError(VolleyError e) {
                hideLoading();
            }

            @Override
            public void onSuccess(String response) {
                // The iso code of the request is passed on so the answer's timestamp records can
                // be matched to it.
                handleLanguageData(response, isoCode);
            }
        });

        RequestManager.getInstance(appContext).addRequest(nwMod);
    }

    //Handles language data after api call
    private void handleLanguageData(String resp, String isoCode) {
        // Handles both answers of setLanguageDetails: full translated texts, or per-language
        // timestamp records.
        hideLoading();
        try {

            JSONObject responseJsonObject = new JSONObject(resp);

            String install_module = responseJsonObject.getString("install_module");

            if (!install_module.toString().trim().isEmpty()) {
                AppUtils.showModuleNotInstalled(this, install_module.toString().trim());
            } else {

                Gson gson = new Gson();
                Main_Language main_language = gson.fromJson(resp.toString(), Main_Language.class);

                // A non-empty translated_texts array means full texts arrived; they are saved
                // under the iso code of the first entry by LanguageLoadTask.
                if(main_language.getTranslated_texts().length > 0) {
                    new LanguageLoadTask(main_language.getTranslated_texts()[0].getIso_code(), main_language.getTranslated_texts()).execute();
                } else {

                    String languages_record = responseJsonObject.getString("languages_record");
                    JSONArray jsonArray = new JSONArray(languages_record);
                    List<Languages_Record> languageData = new ArrayList<Languages_Record>();

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Languages_Record language = gson.fromJson(jsonObject.toString(), Languages_Record.class);

                        languageData.add(language);

                    }

                    if (languageData.size() > 0) {
                        for (int i = 0; i < languageData.size(); i++) {
                            String isoCodeResp = languageData.get(i).getIso_code();
                            String timestampResp = languageData.get(i).getTimestamp();

                            // Nothing happens for a null or empty iso code, or when no record
                            // matches it.
                            if(isoCode != null && !isoCode.isEmpty()) {
                                if(isoCode.equalsIgnoreCase(isoCodeResp)) {
                                    // With no stored timestamp for this language, the record's
                                    // timestamp is saved and the full texts are requested.
                                    if(PreferenceHelper.getLanguageTimestamp(getApplicationContext(), isoCodeResp).isEmpty()) {
                                        PreferenceHelper.setLanguageTimestamp(getApplicationContext(), isoCodeResp, timestampResp);
                                        setLanguageDetails(PreferenceHelper.getStoreUrl(getApplicationContext()), isoCode, false);
                                    } else {
                                        // Timestamps compare as integers. Example: stored "100"
                                        // and received "120" gives 100 < 120, so the new timestamp
                                        // is saved and the full texts are fetched; equal or older
                                        // values just apply the language already stored.
                                        // Non-numeric values throw and end in the catch.
                                        if (Integer.parseInt(PreferenceHelper.getLanguageTimestamp(getApplicationContext(), isoCodeResp)) < Integer.parseInt(timestampResp)) {
                                            PreferenceHelper.setLanguageTimestamp(getApplicationContext(), isoCodeResp,timestampResp);
                                            setLanguageDetails(PreferenceHelper.getStoreUrl(getApplicationContext()), isoCode, false);
                                        } else {
                                            AppUtils.applyLanguage(this);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            AppUtils.handleException(this, e);
        }

    }

    //Shows spin&win popup
    private void showSpinWinPopup() {

        // Any loading dialog is closed so it does not sit above the popup.
        hideLoading();

        View viewSpinWin = LayoutInflater.from(appContext).inflate(R.layout.spin_win_webview_popup, null);

        final Dialog spinWinDialog = new Dialog(MainActivity.this);
        spinWinDialog.setContentView(viewSpinWin);
        // Not cancelable, so back and outside taps are ignored and only the close button dismisses
        // the popup.
        spinWinDialog.setCancelable(false);
        spinWinDialog.show();

        WebView webViewSpinWin = (WebView) viewSpinWin.findViewById(R.id.spin_win_webview);
        webViewSpinWin.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript and DOM storage are turned on because the wheel page runs as a web app inside
        // this view.
        webViewSpinWin.getSettings().setJavaScriptEnabled(true);
        webViewSpinWin.requestFocusFromTouch();
        webViewSpinWin.getSettings().setDomStorageEnabled(true);
        webViewSpinWin.getSettings().setLoadWithOverviewMode(true);
        webViewSpinWin.getSettings().setUseWideViewPort(true);
        webViewSpinWin.getSettings().setBuiltInZoomControls(true);
        webViewSpinWin.getSettings().setDisplayZoomControls(false);
        webViewSpinWin.getSettings().setSupportZoom(true);
        webViewSpinWin.getSettings().setDefaultTextEncodingName("utf-8");
        webViewSpinWin.setWebChromeClient(new WebChromeClient());
        // The page address is built from the stored store URL.
        webViewSpinWin.loadUrl(PreferenceHelper.getStoreUrl(appContext) + "/mobileappbuilder/index/appSpinWin&version=1.7");

        webViewSpinWin.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every navigation is loaded inside this view; a URL containing "is_wheel_used=1"
                // is not loaded and only stores the current time as the wheel-used time.
                if (!url.contains("is_wheel_used=1")) {
                    view.loadUrl(url);
                } else {
                    PreferenceHelper.setSpinWinUsedTime(appContext, String.valueOf(System.currentTimeMillis()));
                }
                // Returning true keeps the WebView from handling the URL itself, so only the
                // branch above decides what happens.
                return true;
            }
        });

        // The window is sized after show() so the popup fills the screen.
        spinWinDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView spinClose = (ImageView) viewSpinWin.findViewById(R.id.spin_win_webview_popup_close_btn);
        spinClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinWinDialog.dismiss();
                // The stored close time is what shouldShowSpinWin measures the wheel display
                // interval from.
                PreferenceHelper.setSpinWinClosedTime(appContext, String.valueOf(System.currentTimeMillis()));
            }
        });
    }

    //Show square banner section
    private void addSquareBannerSection(int position, String heading, ArrayList<SquareBanner> squareBanners) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Same pattern as the other section methods: one tag per position, arguments in a Bundle
        // and replace() into that position's container.
        String fragmentTag = "square_banner" + position;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new SquareBannerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("heading", heading);
        bundle.putSerializable("squareBannersList", squareBanners);
        bundle.putInt("deviceWidth", screenWidth);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(getLayoutAt(position).getId(), fragment, fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }


    //Hides the section at the given position when asked with "hide"
    @Override
    public void onBannerEvent(Object... obj) {
        // Expects obj[0] to be the action String and obj[1] the Integer position; other types
        // throw ClassCastException. Example: ("hide", 3) hides the container for position 3.
        if (obj.length > 0) {
            String action = (String) obj[0];
            if (action.equalsIgnoreCase("hide")) {
                LinearLayout linearLayout = getLayoutAt((Integer) obj[1]);
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    //Shows a notice with the given text
    public void showNotice(String noticeText, final LabelListener labelListener) {
        // The static menu is passed so the notice helper can work with the toolbar.
        AppUtils.showNotice(getApplicationContext(), this, noticeText, menu, labelListener);
    }

    @Override
    public boolean onUpdateQuantity(String productId, String qty) {
        // Sends the new quantity to the server; false is returned for every call.
        updateProductQuantity(productId, qty);
        return false;
    }

    //Validates feedback form submitted by user
    public boolean validateFeedbackForm(View view){
        boolean isValid = true;

        // The fields are looked up from the dialog's view and also stored, because
        // sendFeedbackEmail reads them after the dialog closes.
        final EditText titleEditText = (EditText) view.findViewById(R.id.editTextTitle);
        final EditText messageEditText = (EditText) view.findViewById(R.id.editTextMessage);
        this.titleEditText = titleEditText;
        this.messageEditText = messageEditText;
        titleEditText.setError(null);
        messageEditText.setError(null);

        String title = titleEditText.getText().toString().trim();
        String message = messageEditText.getText().toString().trim();

        // Both fields are checked so both errors can show at once; when both are empty the focus
        // ends on the message field.
        if(title.isEmpty()){
            titleEditText.setError(AppUtils.getTranslatedText(appContext,R.string.app_text_required));
            titleEditText.requestFocus();
            isValid = false;
        }

        if(message.isEmpty()) {
            messageEditText.setError(AppUtils.getTranslatedText(appContext,R.string.app_text_required));
            messageEditText.requestFocus();
            isValid = false;
        }
        return isValid;
    }

    //A quantity of "0" removes the product from the cart
    @Override
    public boolean onDecreaseQuantity(String productId, String quantity) {
        // A quantity of exactly "0" becomes a removal request with quantity "1" and empty
        // attribute and customization ids; any other value is sent as an update.
        if (quantity.equalsIgnoreCase("0")) {
            removeProductFromCart("1", productId, "", "");
        } else {
            updateProductQuantity(productId, quantity);
        }
        return false;
    }

    @Override
    public boolean onChangeQuantity(String productId, String quantity) {
        // Same path as onUpdateQuantity; false is returned for every call.
        updateProductQuantity(productId, quantity);
        return false;
    }

    //Hides loading
    public void hideLoading() {
        // Does nothing when no dialog exists or it is not showing, so it can be called freely from
        // every response path.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }

    /**
     * Set by showFeedbackDialog and validateFeedbackForm, and read by sendFeedbackEmail.
     */
    EditText titleEditText, messageEditText;

    //Shows feedback dialog
    public void showFeedbackDialog() {

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(AppUtils.getTranslatedText(appContext,R.string.app_text_share_feedback))
                .customView(R.layout.layout_feedback_form, true)
                .positiveText(AppUtils.getTranslatedText(appContext,R.string.app_text_share_intent_title))
                .negativeText(AppUtils.getTranslatedText(appContext,R.string.app_text_cancel))
                .typeface(PreferenceHelper.getFontPath(appContext).replace("fonts/", ""), PreferenceHelper.getFontPath(appContext).replace("fonts/", ""))
                .cancelable(true)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        try {
                            if (validateFeedbackForm(dialog.getView())) {
                                dialog.dismiss();
                                sendFeedbackEmail();
                            }
                        } catch (Exception e) {
                            AppUtils.handleException(MainActivity.this, e);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        // The custom view exists once build() returns, so the fields and hints can be set before
        // the dialog is shown.
        final View layoutView = dialog.getCustomView();
        titleEditText = (EditText) layoutView.findViewById(R.id.editTextTitle);
        messageEditText = (EditText) layoutView.findViewById(R.id.editTextMessage);
        titleEditText.setHint(AppUtils.getTranslatedText(appContext,R.string.app_text_review_title));
        messageEditText.setHint(AppUtils.getTranslatedText(appContext,R.string.app_text_review_comment));
        dialog.show();
    }

    //Sends feedback email
    public void sendFeedbackEmail(){
        // Must run after the feedback dialog has set the two text fields; the trimmed message
        // becomes the email body.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        /*Fill it with Data */
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@shop.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,AppUtils.getTranslatedText(getApplicationContext(),R.string.app_text_text_exception));
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageEditText.getText().toString().trim());

        /*Fill it with Data */
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Storefront Magento Feedback -"+ titleEditText.getText().toString().trim());

        /*Send it with chooser*/
        startActivity(Intent.createChooser(emailIntent, AppUtils.getTranslatedText(getApplicationContext(),R.string.app_text_send_email)));
    }

    private boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        // The first press only arms a three-second window and shows a toast; a second press inside
        // that window leaves the screen.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            // The handler is created on the main thread, so the reset runs there after 3000 ms.
            final Handler handler = new Handler();
            Runnable resetBackPressed = new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            };
            handler.postDelayed(resetBackPressed, 3000);
            backPressedOnce = true;
            Toast.makeText(appContext, AppUtils.getTranslatedText(appContext,R.string.app_text_press_back_again_to_exit), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appContext = getApplicationContext();
        // The application object must be a GlobalClass, as the cast requires; the global session,
        // cart and login state live in it.
        global = ((GlobalClass) appContext);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_menu);
        setSupportActionBar(toolbar);

        AppUtils.styleToolbar(appContext, toolbar);
        AppUtils.setStatusBarColor(toolbar, this.getWindow(), this.getResources());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        homeTitle = AppUtils.getTranslatedText(appContext,R.string.app_text_home);
        shareLogText = AppUtils.getTranslatedText(appContext,R.string.app_text_share_log);

        toolbar.setTitle(AppUtils.getTranslatedText(appContext,R.string.app_text_home));
        getSupportActionBar().setTitle(AppUtils.getTranslatedText(appContext,R.string.app_text_home));

        //This helps in getting device token
        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    String token = intent.getExtras().getString("token");
                    PreferenceHelper.setDeviceToken(getApplicationContext(), token);

                    if (AppUtils.isPushEnabled()) {
                        FirebaseMessaging.getInstance().subscribeToTopic("ANDROID_USERS");
                    }
                }
            }
        };
        // Registered with LocalBroadcastManager here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));

        if (AppUtils.isPushEnabled()) {
            FirebaseMessaging.getInstance().subscribeToTopic("ANDROID_USERS");
        }

        homeTitle = AppUtils.getTranslatedText(appContext,R.string.app_text_home);
        shareLogText = AppUtils.getTranslatedText(appContext,R.string.app_text_share_log);
        userNameView = (TextView) findViewById(R.id.textViewUserName);
        homeTitleView = (TextView) findViewById(R.id.textViewHomeTitle);
        noDataView = (TextView) findViewById(R.id.textViewNoData);
        contactAdminView = (TextView) findViewById(R.id.textViewContactAdmin);

        AppUtils.applyTextStyle(appContext, userNameView);

        profileImageView = (ImageView) findViewById(R.id.imageViewProfileImage);
        emptyHomeLayout = (LinearLayout) findViewById(R.id.linearLayoutEmptyHomePage);
        // The stored background color is a hex string without "#"; Color.parseColor throws
        // IllegalArgumentException when the result is not a valid color.
        emptyHomeLayout.setBackgroundColor(Color.parseColor("#"+PreferenceHelper.getBackgroundColor(appContext)));
        specialProductsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentSpecialProducts);
        newProductsLayout = (LinearLayout) findViewById(R.id.linearLayoutAddFragmentNewProducts);

        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.main_navigation_drawer_fragment);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The layout must contain the drawer fragment, because setupDrawer is called without a null
        // check.
        drawerFragment.setupDrawer(drawerLayout, toolbar);

        chatFab = (FloatingActionButton) findViewById(R.id.chat_support_fab);
        feedbackFab = (FloatingActionButton) findViewById(R.id.fabFeedbackButton);

        if (AppUtils.isFeedbackEnabled()) {
            feedbackFab.setVisibility(View.VISIBLE);
        } else {
            feedbackFab.setVisibility(View.GONE);
        }

        Drawable drawable = getResources().getDrawable(android.R.drawable.ic_input_add).getConstantState().newDrawable().mutate();
        drawable.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        AppUtils.styleFab(appContext, chatFab);
        AppUtils.styleFab(appContext, feedbackFab);

        chatFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The choice between WhatsApp and Zopim is made at tap time from the value set by
                // the last fetchConfigurations.
                if(whatsappEnabled){
                    openWhatsApp(whatsappNumber);
                } else {
                    Intent intent = new Intent(MainActivity.this, ZopimChatActivity.class);
                    startActivity(intent);
                }
            }
        });

        feedbackFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFeedbackDialog();
            }
        });

        noDataView.setText(AppUtils.getTranslatedText(appContext,R.string.app_text_no_data_found));
        contactAdminView.setText(AppUtils.getTranslatedText(appContext,R.string.app_text_module_not_installed));

        if (!global.isLoggedIn()) {
            userNameView.setText(AppUtils.getTranslatedText(appContext,R.string.app_text_login_signup));
        }

        // An "orderPlaced" extra is kept until the home answer arrives, because the dialog is
        // shown from handleHomeResponse.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("orderPlaced")) {
                orderPlacedFlag = extras.getString("orderPlaced");
            }
        }

        // Without a network the home request is not sent and the no-network screen is shown
        // instead.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showNoNetwork(this);
        } else {

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            scrollView = (NestedScrollView) findViewById(R.id.linearLayoutScrollView);
            scrollView.setBackgroundColor(Color.parseColor("#"+PreferenceHelper.getBackgroundColor(appContext)));
            scrollView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // Buttons hide after a downward move of more than 20 px and reappear after an upward
            // move of 20 px or more, measured per scroll event. Example: 100 → 130 gives 30 and
            // hides them; 130 → 110 gives -20 and shows them; smaller moves change nothing.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollY = scrollView.getScrollY();
                    int diff = scrollY - lastScrollY;

                    if(chatAvailable) {
                        if (diff > 20) {
                            chatFab.hide();
                        } else if (diff <= -20) {
                            chatFab.show();
                        }

                        lastScrollY = scrollY;
                    }

                    if (AppUtils.isFeedbackEnabled()) {
                        if (diff > 20) {
                            feedbackFab.hide();
                        } else if (diff <= -20) {
                            feedbackFab.show();
                        }
                    }

                    lastScrollY = scrollY;
                }
            });

            scrollView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            socialIconsLayout = (LinearLayout) findViewById(R.id.linearLayoutSocialIcons);


            // The global state is initialized before the home request, whose parameters read the
            // session data from it.
            GlobalClass.initialize(appContext);

            homeItem = new HomeItem("", "", "show", R.drawable.ic_launcher);

            // The width is stored globally and in screenWidth before any section fragment is
            // created, since each one receives it.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenHeight = displaymetrics.heightPixels;
            screenWidth = displaymetrics.widthPixels;

            global.setDeviceWidth(screenWidth);

            HashMap<String, String> params = new HashMap<String, String>();
            // The current session is sent so the server can return the session's cart and SID.
            params.put("session_data", global.getSessionData());

            NetworkModel nwMod = new NetworkModel(getApplicationContext())
                    .setURL(homeUrl)
                    .setActivity(MainActivity.this)
                    .setHeaderParams(null)
                    .setParams(params)
                    .setMessage("MainActivity - OnCreate - Fetching Home Screen Data")
                    .setVolleyCallback(new RequestManager.NetworkCallback() {
                        @Override
                        public void onError(VolleyError e) {
                            // On failure the toolbar actions stay disabled and both the content
                            // and the progress bar are hidden.
                            responseReceived = false;
                            scrollView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(String response) {
                            handleHomeResponse(response);
                        }
                    });

            RequestManager.getInstance(appContext).addRequest(nwMod);

            // Started only on the network path; without a network the toolbar views are not looked
            // up.
            watchToolbarLayout(toolbar);
        }
    }


    /**
     * Set by handleHomeData when the tab bar status is "1" and read in onResume.
     */
    public Boolean tabBarEnabled = false;
    @Override
    public boolean onCreateOptionsMenu(Menu m) {

        getMenuInflater().inflate(R.menu.main_toolbar, m);
        // Stored in the static field so the badge can be updated from network callbacks and from
        // onResume.
        menu = m;
        menu.findItem(R.id.action_search).setTitle(AppUtils.getTranslatedText(getApplicationContext(),R.string.app_text_search));
        menu.findItem(R.id.action_wishlist).setTitle(AppUtils.getTranslatedText(getApplicationContext(),R.string.app_text_wishlist));
        menu.findItem(R.id.action_cart).setTitle(AppUtils.getTranslatedText(getApplicationContext(),R.string.app_text_cart));
        AppUtils.updateCartBadge(appContext, menu, this);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Until a home answer has arrived, these three actions are ignored and the tap goes only
        // to the superclass.
        if (responseReceived) {
            if (id == R.id.action_search) {
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
            }
        }

        if (responseReceived) {
            if (id == R.id.action_wishlist) {
                Intent wishListActivity = new Intent(this, WishlistActivity.class);
                startActivity(wishListActivity);
            }
        }

        if (responseReceived) {
            if (id == R.id.action_cart) {
                Intent cartActivity = new Intent(this, ShoppingBagActivity.class);
                startActivity(cartActivity);
            }
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (apiClient != null) {
            apiClient.stopAutoManage(this);
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back from NoInternetActivity after a successful retry: the home is loaded again.
        if (global.isRefreshRequired()) {
            global.setRefreshRequired(false);
            recreate();
            return;
        }

        // Only set up again after a home answer has turned the tab bar on.
        if(tabBarEnabled) {
            AppUtils.setupBottomNavigation(this, (ViewGroup) findViewById(R.id.bottom_navigation_view_main_activity), "Home");
            AppUtils.adjustForBottomNavigation(this, R.id.bottom_navigation_view_main_activity, new int[]{R.id.linearLayoutAboveBottomNavigationViewContainer, R.id.relativeLayoutChatFab, R.id.relativeLayoutFeedbackFab});
        }

        // The locale is applied again each time the screen returns, so a language change made
        // elsewhere takes effect.
        AppUtils.setLocale(this, PreferenceHelper.getLanguageCode(getApplicationContext()));
        fetchConfigurations();
        AppUtils.updateCartBadge(appContext, menu,this);

        // Each recorded recent-products slot is rebuilt from the current local list, replacing the
        // fragment already in that container.
        for(int i = 0; i< recentProductIndexes.size(); i++) {
            ArrayList<Products> recentProducts = AppUtils.getRecentProducts(this);
            if (recentProducts.size() > 0) {
                addHorizontalProductsSection(recentProductIndexes.get(i), recentProductsHeading, recentProducts);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(AppUtils.isNetworkAvailable(appContext))
        {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        return super.onTouchEvent(touchevent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Saves translations off the main thread and applies the language on the main thread once
     * saving is done.
     */
    public class LanguageLoadTask extends AsyncTask<String,String,String> {

        String isoCode;
        Translated_texts[] translated_texts;
        public LanguageLoadTask(String isoCode, Translated_texts[] translated_texts){
            this.isoCode = isoCode;
            this.translated_texts = translated_texts;
        }

        /**
         * Stores the language and its translated texts.
         * @param params None.
         * @return None.
         */
        @Override
        protected String doInBackground(String... params) {
            // The language code is saved before its texts.
            TranslationStore.setLanguage(appContext, isoCode);
            TranslationStore.saveTranslations(appContext,translated_texts);
            return null;
        }

        /**
         * Applies the loaded language.
         * @param result None
         */
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground has returned, so the texts are already
            // stored when the language is applied.
            AppUtils.applyLanguage(MainActivity.this);
        }
    }
}
