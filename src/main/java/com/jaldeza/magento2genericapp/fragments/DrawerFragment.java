/*
 * Builds and drives the app's side navigation drawer, and handles the sign-out flow started from
 * it. The host must call setupDrawer with its DrawerLayout and Toolbar, then setHomeData with the
 * loaded Home model. That call fills menuItems with fixed entries and categories, and
 * applyHomeConfig then adds contact, CMS, language, currency, login/logout and share-log entries
 * and binds them to a NavigationDrawerAdapter. Taps come back through onItemClick as positions
 * into that same list and are routed by title and type. onStart refreshes the header user name
 * from the active sign-in provider and patches the shared list for logged-in users. State is
 * shared through the GlobalClass application object and PreferenceHelper.
 */
package com.jaldeza.magento2genericapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.AboutUsActivity;
import com.jaldeza.magento2genericapp.CategoryProductsActivity;
import com.jaldeza.magento2genericapp.LoginSignupActivity;
import com.jaldeza.magento2genericapp.MainActivity;
import com.jaldeza.magento2genericapp.OrderHistoryActivity;
import com.jaldeza.magento2genericapp.SellerAdminActivity;
import com.jaldeza.magento2genericapp.SellersListActivity;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.NavigationItem;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.customs.NavigationDrawerAdapter;
import com.jaldeza.magento2genericapp.listeners.MenuItemClickListener;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.models.home.Cms_links;
import com.jaldeza.magento2genericapp.models.home.Currency;
import com.jaldeza.magento2genericapp.models.home.Home;
import com.jaldeza.magento2genericapp.models.home.Lang_list;
import com.jaldeza.magento2genericapp.models.home.Menu_Categories;
import com.jaldeza.magento2genericapp.models.home.Menu_Category_Item;
import com.jaldeza.magento2genericapp.models.home.Second_children;
import com.jaldeza.magento2genericapp.network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives menu taps from NavigationDrawerAdapter as the MenuItemClickListener, and is the
 * connection-failure listener for the auto-managed Google API client built in onStart.
 */
public class DrawerFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, MenuItemClickListener {
    /**
     * Handed to AppUtils to show and dismiss the progress dialog while the logout request is in
     * flight.
     */
    MaterialDialog progressDialog;
    private RecyclerView recyclerView;
    private NavigationDrawerAdapter navAdapter;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private GlobalClass globalClass;
    private NavigationItem profileHeader;
    private ImageView profileImage;
    private TextView userNameView;
    private ExpandableListView navList;
    private Context context;
    /**
     * Set by setHomeData from the Home model; applyHomeConfig adds a Contact entry only when
     * contactUsAvailable equals "1", ignoring case, and onItemClick opens contactUsLink.
     */
    private String contactUsAvailable = "", contactUsLink = "";
    /**
     * The same list instance is given to the adapter, so every add or rename here shows after
     * notifyDataSetChanged, and the click positions from onItemClick index straight into it.
     */
    private ArrayList<Menu_Category_Item> menuItems = new ArrayList<>();
    /**
     * Maps each language id to its shop id and keeps insertion order; it is filled by
     * addLanguageItems and passed to the adapter.
     */
    private HashMap<String, String> languageShopIds = new LinkedHashMap<>();
    private LinearLayout upperSection;
    /**
     * Created lazily in onStart for Google users and reused by logout to call the sign-out API.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Stored when the entries are created so onItemClick can match the tapped title against the
     * same localized text.
     */
    private String homeTitle, shareLogTitle;

    /**
     * Copies the display name, email and, when present, photo URL into globalClass; if sign-in
     * failed, the stored values stay as they were.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            globalClass.setUserName(acct.getDisplayName());
            globalClass.setUserEmail(acct.getEmail());
            if (acct.getPhotoUrl() != null) {
                globalClass.setProfileImageUrl(acct.getPhotoUrl().toString());
            }
        }
    }

    /**
     * Matches the tapped title, ignoring case, against the localized Login and Logout strings:
     * Login opens LoginSignupActivity, Logout runs logout(), and any other title does nothing.
     */
    private void onAuthItemSelected(String auth_type) {
        if (auth_type.equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_login))) {
            startActivity(new Intent(context, LoginSignupActivity.class));
        }
        if (auth_type.equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_logout))) {
            logout();
        }
    }

    /**
     * Wraps every currency in one parent entry of type "currency" that is appended to menuItems;
     * for example, three currencies give one "Currency" row with three children holding each id,
     * code and name.
     */
    private void addCurrencyItems(ArrayList<Currency> currencies) {
        ArrayList<Menu_Category_Item> mItems = new ArrayList<>();
        for (Currency currency : currencies) {
            Menu_Category_Item item = new Menu_Category_Item();
            item.setId(currency.getId_currency());
            item.setCode(currency.getCurrency_code());
            item.setName(currency.getName());
            item.setType("currency");
            mItems.add(item);
        }
        Menu_Category_Item item = new Menu_Category_Item();
        item.setId("");
        item.setName(AppUtils.getString(context, R.string.app_text_currency));
        item.setType("currency");
        item.setCode("");
        item.setmSecondLevelCategory(mItems);
        menuItems.add(item);
    }

    /**
     * Builds one "Languages" parent with a child per language, like addCurrencyItems, and also
     * records each language's shop id for the adapter.
     */
    private void addLanguageItems(Lang_list[] languages) {
        ArrayList<Menu_Category_Item> mItems = new ArrayList<>();
        for (Lang_list language : languages) {
            Menu_Category_Item item = new Menu_Category_Item();
            item.setId(language.getId_lang());
            item.setCode(language.getIso_code());
            item.setName(language.getName());
            item.setType("lang");

            mItems.add(item);

            // If two languages share an id, the later shop id replaces the earlier one in the map.
            languageShopIds.put(language.getId_lang(), language.getId_shop());
        }

        Menu_Category_Item item = new Menu_Category_Item();
        item.setId("");
        item.setName(AppUtils.getString(context, R.string.app_text_languages));
        item.setType("lang");
        item.setmSecondLevelCategory(mItems);

        menuItems.add(item);
    }

    /**
     * Appends the rest of the menu after the entries from setHomeData, in this order: contact, CMS
     * links, languages, currencies, login or logout, share log. It then sizes the header and binds
     * the RecyclerView to the adapter.
     */
    private void applyHomeConfig(Home home) {
        try {
            if (contactUsAvailable.equalsIgnoreCase("1")) {
                addMenuItem(AppUtils.getString(context, R.string.app_text_contact));
            }
            // For CMS entries the id field holds the page link; onItemClick passes that id on as
            // the web view link.
            Cms_links[] cmsLinks = home.getCms_links();
            if (cmsLinks != null && cmsLinks.length > 0) {
                for (Cms_links cms : cmsLinks) {
                    Menu_Category_Item item = new Menu_Category_Item();
                    item.setId(cms.getLink());
                    item.setName(cms.getName());
                    item.setType("cms");
                    item.setCode("");
                    menuItems.add(item);
                }
            }


            // With at least one language listed, the server defaults only fill preferences that
            // are null or empty, so an earlier choice survives. The selector group appears only
            // for more than one language, so a single language adds no submenu.
            if (home.getLanguages().getLang_list().length > 0) {
                if (!home.getLanguages().getDefault_lang().isEmpty() && (PreferenceHelper.getLanguage(context) == null || PreferenceHelper.getLanguage(context).isEmpty())) {
                    PreferenceHelper.setLanguage(context, home.getLanguages().getDefault_lang().trim().toString());
                    PreferenceHelper.setLanguageId(context, home.getLanguages().getDefault_lang_id().trim().toString());
                }
                if (!home.getLanguages().getDefault_id_shop().isEmpty() && (PreferenceHelper.getShopId(context) == null || PreferenceHelper.getShopId(context).isEmpty())) {
                    PreferenceHelper.setShopId(context, home.getLanguages().getDefault_id_shop().trim().toString());
                }
                if (home.getLanguages().getLang_list().length > 1) {
                    addLanguageItems(home.getLanguages().getLang_list());
                }
            } else {
                PreferenceHelper.setLanguage(context, home.getLanguages().getDefault_lang().trim().toString());
                PreferenceHelper.setLanguageId(context, home.getLanguages().getDefault_lang_id().trim().toString());
                PreferenceHelper.setShopId(context, home.getLanguages().getDefault_id_shop().trim().toString());
            }

            // Currency defaults follow the same rule as languages: fill only empty preferences
            // when currencies are listed, overwrite when none are, and add a selector only for two
            // or more.
            if (home.getCurrencies().getCurrencies().size() > 0) {
                if (!home.getCurrencies().getDefaultCurrencyId().isEmpty() && (PreferenceHelper.getCurrencyId(context) == null || PreferenceHelper.getCurrencyId(context).isEmpty())) {
                    PreferenceHelper.setCurrencyId(context, home.getCurrencies().getDefaultCurrencyId().trim());
                }
                if (!home.getCurrencies().getDefaultCurrencyCode().isEmpty() && (PreferenceHelper.getCurrencyCode(context) == null || PreferenceHelper.getCurrencyCode(context).isEmpty())) {
                    PreferenceHelper.setCurrencyCode(context, home.getCurrencies().getDefaultCurrencyCode().trim());
                }
                if (home.getCurrencies().getCurrencies().size() > 1) {
                    addCurrencyItems(home.getCurrencies().getCurrencies());
                }
            } else {
                PreferenceHelper.setCurrencyId(context, home.getCurrencies().getDefaultCurrencyId().trim());
                PreferenceHelper.setCurrencyCode(context, home.getCurrencies().getDefaultCurrencyCode().trim());
            }

            shareLogTitle = AppUtils.getString(context, R.string.app_text_share_log);
            // Only one of Login or Logout is added, based on the login state at build time;
            // onStart later renames Login to Logout in place.
            if (globalClass.isLoggedIn()) {
                addMenuItem(AppUtils.getString(context, R.string.app_text_logout));
            } else {
                addMenuItem(AppUtils.getString(context, R.string.app_text_login));
            }
            if (PreferenceHelper.isShareLogEnabled(context)) {
                addMenuItem(shareLogTitle);
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The header height is the screen width divided by 2.2 and truncated by the int cast;
            // a 1080 px wide screen gives 490 px.
            int height = (int) (displayMetrics.widthPixels / 2.2);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            upperSection.setLayoutParams(linearParams);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            layoutManager.setItemPrefetchEnabled(true);
            layoutManager.setInitialPrefetchItemCount(10);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            // The adapter gets the live menuItems list and languageShopIds map, and this fragment
            // as click listener, so it must be created after every entry above has been added.
            navAdapter = new NavigationDrawerAdapter(menuItems, getActivity(), languageShopIds);
            navAdapter.setMenuItemClickListener(this);
            recyclerView.setAdapter(navAdapter);
            recyclerView.setHasFixedSize(true);
            // The view cache is sized to the whole menu plus ten, so all rows can stay cached
            // instead of being re-bound while scrolling.
            recyclerView.setItemViewCacheSize(menuItems.size() + 10);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            navAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            // Any exception while building is passed to AppUtils.handleException; entries added
            // before the failure stay in menuItems.
            AppUtils.handleException(getActivity(), ex);
        }
    }

    /**
     * Posts an empty parameter map to the logout endpoint with a progress dialog; local sign-out
     * only happens if the server reply has status "success".
     */
    private void logout() {
        AppUtils.showProgressDialog(progressDialog, getContext());
        HashMap<String, String> params = new HashMap<>();
        NetworkModel networkModel = new NetworkModel(context)
                .setURL(AppConstants.apiLogout)
                .setActivity(getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("Logout User")
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        // On a network error the dialog is closed and a generic message is shown,
                        // and the user stays logged in.
                        AppUtils.dismissProgressDialog(progressDialog);
                        Toast.makeText(context, AppUtils.getString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(String result) {
                        AppUtils.dismissProgressDialog(progressDialog);

                        try {
                            // The reply must be JSON with a "status" field; any other status shows
                            // the server's "message" text instead.
                            JSONObject returnObj = new JSONObject(result);
                            String status = returnObj.getString("status");
                            if (status.equalsIgnoreCase("success")) {

                                // Google sign-out is asynchronous, so its local flags and user
                                // fields are cleared and the activity restarted only inside the
                                // result callback.
                                if (globalClass.isLoggedIn() && globalClass.isGoogleLogin()) {
                                    Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                                        @Override
                                        public void onResult(Status status) {
                                            PreferenceHelper.setLoggedIn(context, false);
                                            PreferenceHelper.setGoogleLogin(context, false);
                                            globalClass.setUserEmail("");
                                            globalClass.setUserName("");
                                            globalClass.setGoogleLogin(false);
                                            globalClass.setLoggedIn(false);
                                            Toast.makeText(context, AppUtils.getString(context, R.string.app_text_msg_logout), Toast.LENGTH_SHORT).show();
                                            restartActivity();
                                        }
                                    });
                                }
                                // Facebook and normal logins are cleared at once, resetting both
                                // the stored preference and the globalClass flag before the
                                // activity restarts.
                                if (globalClass.isLoggedIn() && globalClass.isFacebookLogin()) {
                                    LoginManager.getInstance().logOut();
                                    PreferenceHelper.setLoggedIn(context, false);
                                    PreferenceHelper.setFacebookLogin(context, false);
                                    globalClass.setFacebookLogin(false);
                                    globalClass.setLoggedIn(false);
                                    restartActivity();
                                    Toast.makeText(context, AppUtils.getString(context, R.string.app_text_msg_logout), Toast.LENGTH_SHORT).show();
                                }
                                if (globalClass.isLoggedIn() && globalClass.isNormalLogin()) {
                                    PreferenceHelper.setLoggedIn(context, false);
                                    PreferenceHelper.setNormalLogin(context, false);
                                    globalClass.setNormalLogin(false);
                                    globalClass.setLoggedIn(false);
                                    restartActivity();
                                    Toast.makeText(context, AppUtils.getString(context, R.string.app_text_msg_logout), Toast.LENGTH_SHORT).show();
                                }
                                // Runs right after the provider checks, without waiting for the
                                // Google sign-out callback.
                                AppUtils.clearUserData(context, globalClass, true);

                            } else {
                                Toast.makeText(context, returnObj.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // Reached when the reply is not valid JSON or lacks "status" or
                            // "message"; the user gets the generic error message.
                            AppUtils.dismissProgressDialog(progressDialog);
                            Toast.makeText(context, AppUtils.getString(context, R.string.app_text_msg_went_wrong), Toast.LENGTH_LONG).show();

                        }
                    }
                });
        RequestManager.getInstance(context).addToRequestQueue(networkModel);
    }

    /**
     * Finishes the host activity and relaunches it with its original intent, so the drawer is
     * rebuilt from the updated login state.
     */
    private void restartActivity() {
        getActivity().finish();
        startActivity(getActivity().getIntent());
    }

    /**
     * Does nothing until setupDrawer has stored a DrawerLayout; otherwise it flips the start-side
     * drawer between open and closed.
     */
    public void toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Routes a tap by the entry at that position. Login and Logout go to onAuthItemSelected, and
     * every other title is checked in order: home, share log, account, sellers, seller dashboard,
     * contact, then the cms and category types. Titles are tested before types, so a CMS link
     * named like the localized Contact string opens the contact page.
     */
    @Override
    public void onItemClick(int position) {
        String categoryId = menuItems.get(position).getId();
        String categoryName = menuItems.get(position).getName();
        String categoryType = menuItems.get(position).getType();

        String title = menuItems.get(position).getName();
        if (!title.equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_login)) && !title.equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_logout))) {
            // The type check keeps a category or CMS entry whose name equals the Home text from
            // restarting MainActivity.
            if (title.equalsIgnoreCase(homeTitle) && !categoryType.equalsIgnoreCase("cms") && !categoryType.equalsIgnoreCase("category")) {
                Intent intent = new Intent(context, MainActivity.class);
                // The current activity is finished before MainActivity starts, so going Home does
                // not stack another screen on top.
                getActivity().finish();
                startActivity(intent);
            } else if (title.equalsIgnoreCase(shareLogTitle)) {
                shareLog();
            } else if (title.equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_account))) {
                Intent intent = new Intent(context, OrderHistoryActivity.class);
                startActivity(intent);
            } else if (title.equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_sellers))) {
                Intent intent = new Intent(context, SellersListActivity.class);
                startActivity(intent);
            } else if (title.equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_seller_dashboard))) {
                Intent intent = new Intent(context, SellerAdminActivity.class);
                startActivity(intent);
            } else if (title.equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_contact))) {
                Intent intent = new Intent(context, AboutUsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.webViewPageNameKey, AppUtils.getString(context, R.string.app_text_contact));
                // Uses the contact link saved by setHomeData, not the tapped entry's id, which is
                // empty for this entry.
                bundle.putString(AppConstants.webViewPageLinkKey, contactUsLink);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (categoryType.equalsIgnoreCase("cms")) {
                Intent intent = new Intent(context, AboutUsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(AppConstants.webViewPageNameKey, categoryName);
                bundle.putString(AppConstants.webViewPageLinkKey, categoryId);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (categoryType.equalsIgnoreCase("category")) {
                Intent intent = new Intent(context, CategoryProductsActivity.class);
                Bundle bundle = new Bundle();
                // For categories the entry id is the category id; children use the same keys when
                // the adapter reports them.
                bundle.putString(AppConstants.extraCategoryId, categoryId);
                bundle.putString(AppConstants.extraCategoryHeading, categoryName);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else {
            onAuthItemSelected(menuItems.get(position).getName());
        }

        // The drawer stays open only when the tapped title equals the localized category text;
        // every other tap closes it.
        if (!title.equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_category))) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Must run before toggleDrawer or closeDrawer can act, because it stores the DrawerLayout they
     * use.
     */
    public void setupDrawer(DrawerLayout layout, Toolbar toolbar) {
        drawerLayout = layout;
        // Both accessibility descriptions, for open and close, use the same string resource.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), layout, toolbar, R.string.app_intro_done_button, R.string.app_intro_done_button) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the host's options menu each time the drawer fully closes or opens.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);
        drawerToggle.setDrawerIndicatorEnabled(true);
        // A tap anywhere on the toolbar toggles the drawer, on top of the toggle's own indicator.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState is posted so it runs after the layout pass, when the drawer's restored open or
        // closed state is known.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Stores the marketplace, customer-seller and seller-registration flags as booleans, true only
     * for "1". Customer-seller also needs a logged-in user. It then appends Home, Account,
     * Sellers, Seller Dashboard and categories before applyHomeConfig adds the rest. context and
     * globalClass come from onCreateView, so that must run first.
     */
    public void setHomeData(Home homeData) {
        // The contact link is read only when the availability value is present.
        if (homeData.getContact_us_available() != null) {
            contactUsAvailable = homeData.getContact_us_available().trim();
            contactUsLink = homeData.getContact_us_link().trim();
        }
        if (homeData.isMarketplace() != null && homeData.isMarketplace().equalsIgnoreCase("1")) {
            PreferenceHelper.setMarketplace(context, true);
        } else {
            PreferenceHelper.setMarketplace(context, false);
        }
        if (homeData.isCustomerSeller() != null && globalClass.isLoggedIn() && homeData.isCustomerSeller().equalsIgnoreCase("1")) {
            PreferenceHelper.setCustomerSeller(context, true);
        } else {
            PreferenceHelper.setCustomerSeller(context, false);
        }

        if (homeData.isSellerRegistrationEnabled() != null && homeData.isSellerRegistrationEnabled().equalsIgnoreCase("1")) {
            PreferenceHelper.setSellerRegistrationEnabled(context, true);
        } else {
            PreferenceHelper.setSellerRegistrationEnabled(context, false);
        }

        try {
            homeTitle = AppUtils.getString(context, R.string.app_text_home);
            addMenuItem(homeTitle);
            if (globalClass.isLoggedIn()) {
                addMenuItem(AppUtils.getString(context, R.string.app_text_account));
            }
            if (PreferenceHelper.isMarketplace(context)) {
                addMenuItem(AppUtils.getString(context, R.string.app_text_sellers));
            }
            if (PreferenceHelper.isCustomerSeller(context)) {
                addMenuItem(AppUtils.getString(context, R.string.app_text_seller_dashboard));
            }
            // Each category becomes a "category" parent. When it has sub-categories, its children
            // begin with an "All" entry that reuses the parent id. For example, id 5 with children
            // 6 and 7 gives All(5), 6, 7.
            Menu_Categories[] categories = homeData.getMenu_Categories();
            if (categories != null && categories.length > 0) {
                for (Menu_Categories category : categories) {
                    Menu_Category_Item item = new Menu_Category_Item();
                    item.setId(category.getId());
                    item.setName(category.getName());
                    item.setType("category");
                    ArrayList<Menu_Category_Item> sItems = new ArrayList<>();
                    if (category.getSecond_children() != null) {
                        int counter = 0;
                        for (Second_children sec_item : category.getSecond_children()) {
                            // The counter check adds "All" only once, before the first child; a
                            // null or empty child array leaves the parent with no children and no
                            // "All".
                            if (counter == 0) {
                                Menu_Category_Item ci = new Menu_Category_Item();
                                ci.setId(category.getId());
                                ci.setCode("");
                                ci.setType("");
                                ci.setName(AppUtils.getString(context, R.string.app_text_all));
                                sItems.add(ci);
                            }
                            Menu_Category_Item csItem = new Menu_Category_Item();
                            csItem.setId(sec_item.getId());
                            csItem.setName(sec_item.getName());
                            csItem.setType("");
                            csItem.setCode("");
                            // Each child carries its parent's full child array, not only itself.
                            csItem.setSecond_children(category.getSecond_children());
                            sItems.add(csItem);
                            counter++;
                        }
                    }

                    item.setmSecondLevelCategory(sItems);
                    menuItems.add(item);
                }
            }
            // Runs after the category entries, so contact, CMS, language, currency and auth
            // entries always follow the categories.
            applyHomeConfig(homeData);

        } catch (Exception ex) {
            AppUtils.handleException(getActivity(), ex);
        }
    }

    // When given, id[0] is the position at which the item is inserted
    public void addMenuItem(String title, int... id) {
        ArrayList<Menu_Category_Item> sItems = new ArrayList<>();
        Menu_Category_Item item = new Menu_Category_Item();
        item.setId("");
        item.setName(title);
        item.setType("");
        item.setCode("");
        if (title.trim().equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_account).toLowerCase())) {
            item.setType("myaccount");
        } else if (title.trim().equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_share_log).toLowerCase())) {
            item.setType("sharelog");
        } else if (title.trim().equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_home).toLowerCase())) {
            item.setType("home");
        } else if (title.trim().equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_category).toLowerCase())) {
            item.setType("");
        } else if (title.trim().equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_login).toLowerCase())) {
            item.setType("login");
        } else if (title.trim().equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_logout).toLowerCase())) {
            item.setType("logout");
        } else if (title.trim().equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_contact).toLowerCase())) {
            item.setType("contactus");
        } else if (title.trim().equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_sellers).toLowerCase())) {
            item.setType("sellers");
        }

        // Called with no extra argument, id is an empty array and the entry is appended; a given
        // index must lie within zero and the list size.
        if (id != null && id.length > 0) {
            menuItems.add(id[0], item);
        } else {
            menuItems.add(item);
        }
    }

    /**
     * Closes only the start-side drawer and does nothing before setupDrawer.
     */
    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void shareLog() {
        // Delegates to AppUtils.shareLog with the application context and the host activity.
        AppUtils.shareLog(context, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is the application context and is cast to GlobalClass, so the app's Application
        // class must be GlobalClass; every later method relies on both fields set here.
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        context = getActivity().getApplicationContext();
        profileHeader = new NavigationItem("", "", "show", R.drawable.ic_launcher);
        globalClass = (GlobalClass) context;
        profileImage = (ImageView) view.findViewById(R.id.imageViewProfileImage);
        userNameView = (TextView) view.findViewById(R.id.textViewUserName);
        navList = (ExpandableListView) view.findViewById(R.id.navList);
        upperSection = (LinearLayout) view.findViewById(R.id.linearLayoutDrawerUpperSection);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_navigation);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Google users get one auto-managed API client per fragment; a silent sign-in then
        // refreshes name, email and photo, either at once or through the callback when it is still
        // pending.
        if (globalClass.isLoggedIn() && globalClass.isGoogleLogin()) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(getActivity())
                        .enableAutoManage(getActivity(), this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
            if (opr.isDone()) {
                GoogleSignInResult result = opr.get();
                handleSignInResult(result);
            } else {
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(@NonNull GoogleSignInResult result) {
                        handleSignInResult(result);
                    }
                });
            }
            // The label is set from the values stored so far, so if the silent sign-in result
            // arrives later, it updates globalClass but not this label.
            if (globalClass.isGoogleLogin()) {
                if (globalClass.getUserName() != null && !globalClass.getUserName().trim().isEmpty()) {
                    userNameView.setText(globalClass.getUserName());
                } else {
                    userNameView.setText(globalClass.getUserEmail());
                }
            }
        } else if (globalClass.isLoggedIn() && globalClass.isFacebookLogin()) {
            // Facebook users see the stored Facebook name when both a Facebook user id and name
            // are stored, and their email otherwise.
            FacebookSdk.sdkInitialize(context);
            if (globalClass.isFacebookLogin()) {
                Profile.getCurrentProfile();
                if (PreferenceHelper.getFacebookUserId(context) != null && !PreferenceHelper.getFacebookUserId(context).trim().isEmpty()) {
                    if (PreferenceHelper.getFacebookUserName(context) != null && !PreferenceHelper.getFacebookUserName(context).trim().isEmpty()) {
                        userNameView.setText(PreferenceHelper.getFacebookUserName(context).trim());
                    } else {
                        userNameView.setText(globalClass.getUserEmail());
                    }
                } else {
                    userNameView.setText(globalClass.getUserEmail());
                }
            }
        } else if (globalClass.isLoggedIn()) {
            userNameView.setText(globalClass.getUserEmail());
        }

        // For a logged-in user, any Login entry is renamed to Logout, and an Account entry is
        // inserted at index 1 if none exists. The size check keeps index 1 valid, since insertion
        // needs at least one existing entry.
        if (globalClass.isLoggedIn()) {
            boolean myAccountFlag = false;
            for (Menu_Category_Item item : menuItems) {
                if (item.getName().equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_login))) {
                    item.setName(AppUtils.getString(context, R.string.app_text_logout));
                }
                if (item.getName().equalsIgnoreCase(AppUtils.getString(context, R.string.app_text_account))) {
                    myAccountFlag = true;
                }

            }
            if (!myAccountFlag) {
                if (menuItems != null && menuItems.size() > 0) {
                    addMenuItem(AppUtils.getString(context, R.string.app_text_account), 1);
                }
            }

            if (navAdapter != null) {
                // The adapter exists only after setHomeData has run; before that the list changes
                // wait for the later binding.
                navAdapter.notifyDataSetChanged();
            }
        }
    }
}
