/*
 * Robolectric tests that drive real activities through the paths users take, checking views,
 * toasts, intents and the store's own records. A test builds a screen with setup(), clicks a view,
 * then reads the Intent that the screen started and builds the next screen from it with follow.
 * Navigation is thereby checked one hop at a time, including the class name and extras.
 * Asynchronous answers are awaited with waitFor on something visible, such as the progress bar
 * going GONE or a list reaching a count. Where a change must reach the store, the test calls post
 * directly and inspects the JSON, and page URLs are built from store.getUrl().
 */
package com.jaldeza.magento2genericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.MenuItemData;
import com.quick2door.androidapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The account and browsing screens, started as the app starts them, against the store stand-in. */
public class AccountJobsTest extends StoreTestBase {

    /**
     * Prefix for full class names, which are compared with component names and with login-success
     * extras that carry class names as strings.
     */
    private static final String PKG = "com.jaldeza.magento2genericapp.";

    // ------------------------------------------------------------------ main paths

    /** A wrong password is refused with the store's message; the right one logs in and the drawer shows the user. */
    @Test
    public void loginRefusesWrongPasswordAndRightOneShowsUserInDrawer() {
        // The guest drawer is built first, so the Login row exists to tap.
        MainActivity guestHome = home();
        drawerRow(guestHome, text(R.string.app_text_login)).performClick();
        LoginSignupActivity login = follow(guestHome, LoginSignupActivity.class);
        // Opened from the drawer, without the shipping address target that checkoutLogin sets, the
        // guest checkout part stays hidden.
        assertEquals(View.GONE, login.findViewById(R.id.linearLayoutGuestCheckout).getVisibility());

        // The refusal arrives as the store's own toast text, and the screen stays open, so the
        // second attempt reuses the same activity.
        submitLogin(login, "john@example.com", "nope");
        assertEquals("Invalid e-mail or password", ShadowToast.getTextOfLatestToast());
        assertFalse(app().isLoggedIn());
        assertFalse(login.isFinishing());

        submitLogin(login, "john@example.com", "secret123");
        // Success finishes the login screen asynchronously, which is why waitFor is used rather
        // than a direct check.
        assertTrue(waitFor(login::isFinishing));
        assertTrue(app().isLoggedIn());
        assertTrue(app().isNormalLogin());
        assertEquals("john@example.com", app().getUserEmail());
        // A non-empty session data value is what later wishlist calls pass to the store.
        assertFalse(app().getSessionData().isEmpty());

        // A new MainActivity is built, so the drawer is made from the logged-in state rather than
        // the guest one.
        MainActivity home = home();
        TextView userName = (TextView) home.findViewById(R.id.textViewUserName);
        assertEquals("john@example.com", userName.getText().toString());
        List<String> rows = drawerNames(home);
        // The row list is used as the assertion message, so a failure shows what the drawer
        // actually held.
        assertTrue(rows.toString(), rows.contains(text(R.string.app_text_logout)));
        assertFalse(rows.toString(), rows.contains(text(R.string.app_text_login)));
    }

    /** A guest's heart leads to login, then to the wishlist holding the product; open and remove. */
    @Test
    public void guestHeartLeadsToLoginThenWishlistWhereProductOpensAndRemoves() throws Exception {
        ProductActivity product = product("1");
        product.findViewById(R.id.buttonAddToWishlist).performClick();
        // The guest's tap starts login, carrying the wishlist as the screen to open afterwards and
        // the product id.
        Intent toLogin = nextStarted(product);
        assertEquals(PKG + "WishlistActivity", toLogin.getStringExtra(AppConstants.loginSuccessActivityKey));
        assertEquals("1", toLogin.getStringExtra(AppConstants.extraProductId));
        // Login is built from that exact intent, so both extras travel on to the next step.
        LoginSignupActivity login = build(LoginSignupActivity.class, toLogin);

        submitLogin(login, "mary@example.com", "mary2024");
        assertTrue(waitFor(login::isFinishing));
        WishlistActivity wishlist = follow(login, WishlistActivity.class);
        assertEquals("1", wishlist.getIntent().getStringExtra(AppConstants.extraProductId));
        ListView list = (ListView) wishlist.findViewById(R.id.listViewWishlist);
        // The test waits for one row and a hidden loader together, so the row it reads is the
        // final one.
        assertTrue(waitFor(() -> list.getCount() == 1 && wishlist.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        View row = row(list, 0);
        assertEquals("Classic T-Shirt", ((TextView) row.findViewById(R.id.textViewProductName)).getText().toString());
        // Checked in the store itself: the heart tap before login ended with the product in the
        // account's wishlist.
        assertEquals(1, post("appGetWishlist", "", "session_data", app().getSessionData()).getAsJsonArray("wishlist_products").size());

        // Tapping the row opens the product and names the wishlist again as the after-login
        // target.
        list.performItemClick(row, 0, 0);
        Intent toProduct = nextStarted(wishlist);
        assertEquals(PKG + "ProductActivity", toProduct.getComponent().getClassName());
        assertEquals("1", toProduct.getStringExtra(AppConstants.extraProductId));
        assertEquals(PKG + "WishlistActivity", toProduct.getStringExtra(AppConstants.loginSuccessActivityKey));

        // Removing empties the list, shows the no-data notice and sends a remove broadcast.
        row.findViewById(R.id.buttonRemove).performClick();
        assertTrue(waitFor(() -> list.getCount() == 0));
        assertEquals(View.VISIBLE, wishlist.findViewById(R.id.textViewNoData).getVisibility());
        Intent removed = null;
        // Every broadcast is scanned, and the last one with the remove action is kept.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (context.getString(R.string.action_remove_from_wishlist).equals(sent.getAction())) {
                removed = sent;
            }
        }
        assertNotNull(removed);
        assertEquals("1", removed.getStringExtra("productID"));
        // The store's wishlist is empty as well, so the removal was sent and not only drawn.
        assertEquals(0, post("appGetWishlist", "", "session_data", app().getSessionData()).getAsJsonArray("wishlist_products").size());
    }

    /** The toolbar's search opens the search screen; a query lists only the matching products. */
    @Test
    public void toolbarSearchListsOnlyMatchingProducts() {
        MainActivity home = home();
        // The menu item is clicked through the shadow, since no toolbar view is tapped.
        shadowOf(home).clickMenuItem(R.id.action_search);
        SearchActivity search = follow(home, SearchActivity.class);
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("mug");
        search.findViewById(R.id.buttonSearch).performClick();
        CategoryProductsActivity results = follow(search, CategoryProductsActivity.class);
        // The query reaches the products screen as an extra, and only the mug matches it.
        assertEquals("mug", results.getIntent().getStringExtra(AppConstants.extraSearchText));
        assertEquals(Arrays.asList("Custom Mug"), gridNames(results));
    }

    /** A drawer category lists its products (sub-categories too); a ticked filter value badges its group and Apply narrows the grid. */
    @Test
    public void categoryFromDrawerFiltersByTickedValue() {
        MainActivity home = home();
        drawerRow(home, "Clothing").performClick();
        // The child row appears only after the header tap, which is why drawerChild waits for it.
        drawerChild(home, "Clothing", text(R.string.app_text_all)).performClick();
        CategoryProductsActivity category = follow(home, CategoryProductsActivity.class);
        // Category id 10 is passed, and the grid holds three products from it and its
        // sub-categories.
        assertEquals("10", category.getIntent().getStringExtra(AppConstants.extraCategoryId));
        assertEquals(Arrays.asList("Classic T-Shirt", "Running Shoes", "Backpack"), gridNames(category));
        // A card without a rating is as tall as one with it, so grid rows do not overlap.
        GridView grid = (GridView) category.findViewById(R.id.gridViewFragmentExpandableGridView);
        // Card 0 carries a rating and card 1 does not. Both are measured at an exact width of 300
        // and an unbounded height, so any height difference would show.
        View rated = grid.getAdapter().getView(0, null, grid), unrated = grid.getAdapter().getView(1, null, grid);
        for (View card : new View[] {rated, unrated}) {
            card.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        }
        assertEquals(View.VISIBLE, rated.findViewById(R.id.textViewRating).getVisibility());
        assertEquals(rated.getMeasuredHeight(), unrated.getMeasuredHeight());

        category.findViewById(R.id.buttonFilter).performClick();
        assertEquals(View.VISIBLE, category.findViewById(R.id.frameLayoutFilter).getVisibility());
        // All three filter groups must be loaded before a group is chosen.
        assertTrue(waitFor(() -> category.findViewById(R.id.listViewFilterMenu) != null
                && ((ListView) category.findViewById(R.id.listViewFilterMenu)).getCount() == 3));
        ListView groups = (ListView) category.findViewById(R.id.listViewFilterMenu);
        // The Colour group's position is found by its text rather than assumed.
        int colour = position(groups, "Colour");
        groups.performItemClick(row(groups, colour), colour, 0);
        View valuesPanel = category.findViewById(R.id.frameLayoutFilterItems);
        // The values panel must list the two colour values before one is ticked.
        assertTrue(waitFor(() -> valuesPanel.findViewById(R.id.listView) != null
                && ((ListView) valuesPanel.findViewById(R.id.listView)).getCount() == 2));
        ListView values = (ListView) valuesPanel.findViewById(R.id.listView);
        CheckBox red = (CheckBox) row(values, 0).findViewById(R.id.checkBox);
        assertEquals("Red", red.getText().toString());
        red.performClick();
        // Ticking Red alone shows a badge of 1 on the Colour group before anything is applied.
        assertTrue(waitFor(() -> row(groups, colour).findViewById(R.id.textViewItemBadge).getVisibility() == View.VISIBLE));
        assertEquals("1", ((TextView) row(groups, colour).findViewById(R.id.textViewItemBadge)).getText().toString());

        // Apply hides the panel and reloads the grid, leaving only the red product.
        category.findViewById(R.id.buttonApplyFilter).performClick();
        assertEquals(View.GONE, category.findViewById(R.id.frameLayoutFilter).getVisibility());
        assertTrue(waitFor(() -> gridNames(category).size() == 1));
        assertEquals(Arrays.asList("Classic T-Shirt"), gridNames(category));
    }

    /** The drawer's Sellers lists the store's sellers; a tap shows that seller with only its products. */
    @Test
    public void sellerFromSellersListShowsItsProducts() {
        MainActivity home = home();
        drawerRow(home, text(R.string.app_text_sellers)).performClick();
        SellersListActivity sellers = follow(home, SellersListActivity.class);
        ListView list = (ListView) sellers.findViewById(R.id.listViewSellers);
        // Both sellers must arrive before one is looked up by name.
        assertTrue(waitFor(() -> list.getCount() == 2));
        int blue = position(list, "Blue Bazaar");
        list.performItemClick(row(list, blue), blue, 0);
        CategoryProductsActivity seller = follow(sellers, CategoryProductsActivity.class);
        // The seller id travels as sellerIdKey, not as a category id, and the grid then holds that
        // seller's four products.
        assertEquals("2", seller.getIntent().getStringExtra(AppConstants.sellerIdKey));
        assertEquals(Arrays.asList("Custom Mug", "Office Gift Set", "Notebook", "Pen"), gridNames(seller));
        assertEquals(View.VISIBLE, seller.findViewById(R.id.linearLayoutSellerInfo).getVisibility());
        assertEquals("Blue Bazaar", ((TextView) seller.findViewById(R.id.textViewSellerName)).getText().toString());
        // A seller with no ratings shows 0, within a tolerance of 0.01.
        assertEquals(0f, ((RatingBar) seller.findViewById(R.id.ratingBarSeller)).getRating(), 0.01f);
        // The filter is hidden for seller listings.
        assertEquals(View.GONE, seller.findViewById(R.id.buttonFilter).getVisibility());
    }

    /** A seller's drawer holds Seller Dashboard, which shows the store's seller page under that title. */
    @Test
    public void sellerDashboardFromDrawerShowsStoreSellerPage() {
        // The drawer entry appears only for a logged-in seller, so this account logs in first.
        loginAs("john@example.com", "secret123");
        MainActivity home = home();
        drawerRow(home, text(R.string.app_text_seller_dashboard)).performClick();
        SellerAdminActivity dashboard = follow(home, SellerAdminActivity.class);
        assertEquals(text(R.string.app_text_seller_dashboard), dashboard.getActionBar().getTitle().toString());
        WebView page = (WebView) dashboard.findViewById(R.id.webViewPage);
        // The dashboard path is appended to the store URL.
        assertEquals(store.getUrl() + "/seller/dashboard", shadowOf(page).getLastLoadedUrl());
    }

    /** A CMS item and Contact from the drawer open their page's URL under their title. */
    @Test
    public void cmsAndContactItemsOpenTheirPagesWithTitles() {
        MainActivity home = home();
        // The same home is used for both taps, and each tap starts its own AboutUsActivity with a
        // title and URL.
        drawerRow(home, "About Us").performClick();
        AboutUsActivity about = follow(home, AboutUsActivity.class);
        assertEquals("About Us", about.getActionBar().getTitle().toString());
        assertEquals(store.getUrl() + "/cms/about-us", shadowOf((WebView) about.findViewById(R.id.webViewPage)).getLastLoadedUrl());

        drawerRow(home, text(R.string.app_text_contact)).performClick();
        AboutUsActivity contact = follow(home, AboutUsActivity.class);
        assertEquals(text(R.string.app_text_contact), contact.getActionBar().getTitle().toString());
        assertEquals(store.getUrl() + "/contact", shadowOf((WebView) contact.findViewById(R.id.webViewPage)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ rules and failures

    /** Login and sign-up check their fields before asking the store; a taken e-mail is refused; a network failure says so. */
    @Test
    public void loginAndSignupRefuseBadFieldsTakenEmailAndNetworkFailure() {
        LoginSignupActivity login = build(LoginSignupActivity.class, new Intent(context, LoginSignupActivity.class));
        EditText email = (EditText) login.findViewById(R.id.editTextLoginEmail);
        EditText password = (EditText) login.findViewById(R.id.editTextLoginPassword);
        // A malformed e-mail and an empty password are both flagged locally. The progress bar
        // never shows, so no request is sent.
        email.setText("john@");
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals(text(R.string.account_text_invalid_email), String.valueOf(email.getError()));
        assertEquals(text(R.string.app_text_required), String.valueOf(password.getError()));
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());

        // Sign-up with an e-mail the store already holds: the store's refusal appears once loading
        // ends, and nobody is logged in.
        setText(login, R.id.editTextFirstName, "Mary");
        setText(login, R.id.editTextLastName, "Again");
        setText(login, R.id.editTextSignupEmail, "mary@example.com");
        setText(login, R.id.editTextSignupPassword, "other99");
        login.findViewById(R.id.buttonSignup).performClick();
        assertTrue(waitFor(() -> login.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        assertEquals("An account with this e-mail already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(app().isLoggedIn());

        // With the store stopped, login gets no answer. The generic went-wrong toast shows, and
        // the screen stays open.
        store.stop();
        submitLogin(login, "mary@example.com", "mary2024");
        assertEquals(text(R.string.app_text_msg_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(app().isLoggedIn());
        assertFalse(login.isFinishing());
        store = null;
    }

    /** On the way to checkout a guest e-mail is taken (checked first), or a new account signed up; both go on to the address. */
    @Test
    public void checkoutLoginTakesGuestEmailOrSignupAndGoesToShippingAddress() {
        // This intent targets the shipping address screen, and with it the guest checkout part
        // becomes visible.
        LoginSignupActivity login = build(LoginSignupActivity.class, checkoutLogin());
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearLayoutGuestCheckout).getVisibility());
        EditText guest = (EditText) login.findViewById(R.id.editTextGuestEmail);
        // An empty guest e-mail is refused before any request is made.
        login.findViewById(R.id.buttonGuestCheckout).performClick();
        assertEquals(text(R.string.app_text_required), String.valueOf(guest.getError()));

        guest.setText("guest@example.com");
        login.findViewById(R.id.buttonGuestCheckout).performClick();
        // The guest path finishes login, records guest checkout with that e-mail without logging
        // in, and starts the target screen.
        assertTrue(waitFor(login::isFinishing));
        assertTrue(app().isGuestCheckout());
        assertEquals("guest@example.com", app().getGuestEmail());
        assertFalse(app().isLoggedIn());
        assertEquals(PKG + "ShippingAddressActivity", nextStarted(login).getComponent().getClassName());

        // A fresh login screen: sign-up here logs the new account in, clears guest checkout and
        // goes on to the same target.
        LoginSignupActivity signup = build(LoginSignupActivity.class, checkoutLogin());
        setText(signup, R.id.editTextFirstName, "Nina");
        setText(signup, R.id.editTextLastName, "New");
        setText(signup, R.id.editTextSignupEmail, "nina@example.com");
        setText(signup, R.id.editTextSignupPassword, "nina2024");
        signup.findViewById(R.id.buttonSignup).performClick();
        assertTrue(waitFor(signup::isFinishing));
        assertTrue(app().isLoggedIn());
        assertFalse(app().isGuestCheckout());
        assertEquals("nina@example.com", app().getUserEmail());
        assertEquals(PKG + "ShippingAddressActivity", nextStarted(signup).getComponent().getClassName());
    }

    /** Back closes the filter panel first; reopened it keeps its ticks; an untick clears the badge and Apply then lists all again. */
    @Test
    public void filterPanelClosesOnBackKeepsTicksAndUntickListsAll() {
        Intent intent = new Intent(context, CategoryProductsActivity.class);
        // The category is opened directly, without the drawer, and starts with three products.
        intent.putExtra(AppConstants.extraCategoryId, "10");
        CategoryProductsActivity category = build(CategoryProductsActivity.class, intent);
        assertEquals(3, gridNames(category).size());
        category.findViewById(R.id.buttonFilter).performClick();
        assertTrue(waitFor(() -> category.findViewById(R.id.listViewFilterMenu) != null
                && ((ListView) category.findViewById(R.id.listViewFilterMenu)).getCount() == 3));
        ListView groups = (ListView) category.findViewById(R.id.listViewFilterMenu);
        // The first value of the first group is expected to be a price range that mentions 10.
        CheckBox underTen = firstValue(category);
        assertTrue(underTen.getText().toString(), underTen.getText().toString().contains("10"));
        underTen.performClick();
        // Back with the panel open only closes the panel; the activity stays.
        category.onBackPressed();
        assertFalse(category.isFinishing());
        assertEquals(View.GONE, category.findViewById(R.id.frameLayoutFilter).getVisibility());

        category.findViewById(R.id.buttonFilter).performClick();
        // The tick survives closing and reopening the panel.
        assertTrue(firstValue(category).isChecked());
        category.findViewById(R.id.buttonApplyFilter).performClick();
        // No product in this category falls within that first value, so applying it empties the
        // grid.
        assertTrue(waitFor(() -> gridNames(category).isEmpty()));

        category.findViewById(R.id.buttonFilter).performClick();
        // On reopening, group 0 still shows its badge. Unticking hides the badge, and Apply brings
        // back all three products.
        assertTrue(waitFor(() -> row(groups, 0).findViewById(R.id.textViewItemBadge).getVisibility() == View.VISIBLE));
        firstValue(category).performClick();
        assertTrue(waitFor(() -> row(groups, 0).findViewById(R.id.textViewItemBadge).getVisibility() == View.GONE));
        category.findViewById(R.id.buttonApplyFilter).performClick();
        assertTrue(waitFor(() -> gridNames(category).size() == 3));
    }

    /** A page link without a scheme (as a store may send) is opened under the store URL. */
    @Test
    public void pageWithRelativeLinkOpensUnderStoreUrlAlsoAfterAnOfflineStart() {
        Intent intent = new Intent(context, AboutUsActivity.class);
        intent.putExtra(AppConstants.webViewPageNameKey, "Terms");
        // A link with no scheme.
        intent.putExtra(AppConstants.webViewPageLinkKey, "cms/terms");
        AboutUsActivity page = build(AboutUsActivity.class, intent);
        // The link is loaded as the store URL, a slash and the link.
        assertEquals(store.getUrl() + "/cms/terms", shadowOf((WebView) page.findViewById(R.id.webViewPage)).getLastLoadedUrl());

        // The device goes offline by clearing the active network info. The saved value is put back
        // before Try Again.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Started offline, the page loads nothing and starts NoInternetActivity instead.
        ActivityController<AboutUsActivity> offline = Robolectric.buildActivity(AboutUsActivity.class, intent).setup();
        assertNull(shadowOf((WebView) offline.get().findViewById(R.id.webViewPage)).getLastLoadedUrl());
        Intent noInternet = shadowOf(offline.get()).getNextStartedActivity();
        shadowOf(cm).setActiveNetworkInfo(online);
        NoInternetActivity retry = Robolectric.buildActivity(NoInternetActivity.class, noInternet).setup().get();
        retry.findViewById(R.id.buttonTryAgain).performClick();
        // Pausing and resuming makes the page try again, and the test waits until the terms URL is
        // loaded.
        offline.pause().resume();
        assertTrue(waitFor(() -> (store.getUrl() + "/cms/terms").equals(shadowOf((WebView) offline.get().findViewById(R.id.webViewPage)).getLastLoadedUrl())));
    }

    /** An empty search is required and starts nothing; no match shows the no-product notice; a refused category shows the store's message. */
    @Test
    public void searchRequiresTextNoMatchShowsNoticeAndRefusalShowsMessage() {
        SearchActivity search = build(SearchActivity.class, new Intent(context, SearchActivity.class));
        EditText query = (EditText) search.findViewById(R.id.editTextSearch);
        // An empty query sets an error on the field and starts no screen.
        search.findViewById(R.id.buttonSearch).performClick();
        assertEquals(text(R.string.app_text_required), String.valueOf(query.getError()));
        assertNull(shadowOf(search).getNextStartedActivity());

        query.setText("zebra");
        search.findViewById(R.id.buttonSearch).performClick();
        CategoryProductsActivity results = follow(search, CategoryProductsActivity.class);
        // A query with no match shows the no-product layout and the contact-admin text.
        assertTrue(waitFor(() -> results.findViewById(R.id.linearLayoutNoProductFound) != null
                && results.findViewById(R.id.linearLayoutNoProductFound).getVisibility() == View.VISIBLE));
        assertEquals(0, gridNames(results).size());
        assertEquals("Please contact the store admin.",
                ((TextView) results.findViewById(R.id.textViewContactAdmin)).getText().toString());

        Intent unknown = new Intent(context, CategoryProductsActivity.class);
        // An unknown category id: the store's refusal arrives as a toast, and the grid stays
        // empty.
        unknown.putExtra(AppConstants.extraCategoryId, "999");
        CategoryProductsActivity refused = build(CategoryProductsActivity.class, unknown);
        assertEquals(0, gridNames(refused).size());
        assertEquals("Category not found", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    private GlobalClass app() {
        // The application under test is a GlobalClass, which holds the login and checkout state
        // that the tests check.
        return (GlobalClass) context.getApplicationContext();
    }

    private String text(int id) {
        // Texts go through AppUtils.getString rather than context.getString, the same lookup the
        // screens' text is compared with.
        return AppUtils.getString(context, id);
    }

    /** The checkbox of the first value of the filter group shown. */
    private static CheckBox firstValue(Activity activity) {
        // Waits until the values panel lists at least one value, then returns the checkbox of row
        // 0.
        View panel = activity.findViewById(R.id.frameLayoutFilterItems);
        assertTrue(waitFor(() -> panel.findViewById(R.id.listView) != null
                && ((ListView) panel.findViewById(R.id.listView)).getCount() > 0));
        return (CheckBox) row((ListView) panel.findViewById(R.id.listView), 0).findViewById(R.id.checkBox);
    }

    private Intent checkoutLogin() {
        // A login intent whose success target is the shipping address screen, as on the way to
        // checkout.
        Intent intent = new Intent(context, LoginSignupActivity.class);
        intent.putExtra(AppConstants.loginSuccessActivityKey, PKG + "ShippingAddressActivity");
        return intent;
    }

    private static void setText(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent nextStarted(Activity from) {
        // getNextStartedActivity removes the intent it returns. The one-element array keeps it
        // once seen across waitFor's polls, and the test fails with "nothing started" if none
        // comes.
        Intent[] next = new Intent[1];
        assertTrue("nothing started", waitFor(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Builds the activity that the screen started, checking its class. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The started intent must name cls, otherwise the assertion fails before the activity is
        // built.
        Intent intent = nextStarted(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return build(cls, intent);
    }

    /** MainActivity after the home answer has built the drawer. */
    private MainActivity home() {
        // The screen is ready only once the drawer adapter has rows, which come from the home
        // answer.
        MainActivity main = build(MainActivity.class, new Intent(context, MainActivity.class));
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.recycler_view_navigation);
        assertTrue("no home answer", waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getItemCount() > 0));
        return main;
    }

    private void loginAs(String email, String password) {
        LoginSignupActivity login = build(LoginSignupActivity.class, new Intent(context, LoginSignupActivity.class));
        submitLogin(login, email, password);
        // Finishing the login screen is the sign that the session is set.
        assertTrue(waitFor(login::isFinishing));
    }

    private static void submitLogin(LoginSignupActivity login, String email, String password) {
        setText(login, R.id.editTextLoginEmail, email);
        setText(login, R.id.editTextLoginPassword, password);
        login.findViewById(R.id.buttonLogin).performClick();
        // Showing the progress bar right after the click proves a request was sent. Hiding it
        // means the answer arrived, and callers then check toasts or finishing.
        assertEquals(View.VISIBLE, login.findViewById(R.id.progressBar).getVisibility());
        assertTrue(waitFor(() -> login.findViewById(R.id.progressBar).getVisibility() == View.GONE));
    }

    /** Lays the drawer's rows all out (tall enough for every row) and returns them. */
    private static List<View> drawerRows(MainActivity main) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.recycler_view_navigation);
        // RecyclerView creates children only for the area laid out. At 600 by 20000 pixels every
        // row becomes a child, so none are missed.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 600, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            rows.add(drawer.getChildAt(i));
        }
        return rows;
    }

    private static List<String> drawerNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (View row : drawerRows(main)) {
            names.add(((TextView) row.findViewById(R.id.textViewDrawerItemName)).getText().toString());
        }
        return names;
    }

    /** The header (the tappable part) of the drawer row with that name. */
    private static View drawerRow(MainActivity main, String name) {
        for (View row : drawerRows(main)) {
            // Matching is on the exact row text. The header is returned because the row itself
            // does not take the tap.
            if (name.equals(((TextView) row.findViewById(R.id.textViewDrawerItemName)).getText().toString())) {
                return row.findViewById(R.id.linearLayoutDrawerItemHeader);
            }
        }
        throw new AssertionError("no drawer row " + name + " in " + drawerNames(main));
    }

    private static View drawerChild(MainActivity main, String parent, String child) {
        View[] found = new View[1];
        // Child rows appear only after the parent is expanded, so the search is repeated until one
        // matches.
        assertTrue("no child " + child + " under " + parent, waitFor(() -> (found[0] = findChild(main, parent, child)) != null));
        return found[0];
    }

    /**
     * Returns null when the parent or the child is not found, which lets drawerChild keep waiting.
     * Every child view is treated as a TextView.
     */
    private static View findChild(MainActivity main, String parent, String child) {
        for (View row : drawerRows(main)) {
            if (parent.equals(((TextView) row.findViewById(R.id.textViewDrawerItemName)).getText().toString())) {
                ViewGroup children = (ViewGroup) row.findViewById(R.id.linearLayoutDrawerItemChildren);
                for (int i = 0; i < children.getChildCount(); i++) {
                    if (child.equals(((TextView) children.getChildAt(i)).getText().toString())) {
                        return children.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    /** The row view of a list position, as the list's adapter draws it. */
    private static View row(AdapterView<?> list, int position) {
        // getChildAt counts from the first visible position. A row that is off screen is drawn
        // fresh by the adapter and is not attached to the list.
        int first = list.getFirstVisiblePosition();
        View shown = list.getChildAt(position - first);
        return shown != null ? shown : list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    /** The position of the row showing that text. */
    private static int position(ListView list, String text) {
        // The first row whose view tree holds exactly that text wins. If no row does, the test
        // fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (contains(row(list, i), text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * A depth-first search through the view tree for a TextView whose text equals the given text
     * exactly.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The product names the products grid lists, once the screen has loaded. */
    private static List<String> gridNames(Activity activity) {
        // Names come from the adapter's items, not from views, so rows off screen count too.
        // String.valueOf turns a null name into "null".
        assertTrue(waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && activity.findViewById(R.id.gridViewFragmentExpandableGridView) != null));
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridViewFragmentExpandableGridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(String.valueOf(((MenuItemData) grid.getAdapter().getItem(i)).getName()));
        }
        return names;
    }

    private ProductActivity product(String id) {
        Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra(AppConstants.extraProductId, id);
        ProductActivity product = build(ProductActivity.class, intent);
        // The test waits until the wishlist button has a click listener, so a later click reaches
        // it.
        assertTrue(waitFor(() -> product.findViewById(R.id.buttonAddToWishlist).hasOnClickListeners()));
        return product;
    }
}
