/*
 * Drives MainActivity, the home screen, under Robolectric against the local StoreServer and checks
 * what it builds from the store's answers: ordered sections, theme relaunch, taps that start other
 * screens, wishlist and cart changes, countdown banners, the drawer, language and currency,
 * logout, bottom navigation, toolbar actions, chat, feedback, spin and win, offline retry and push
 * registration. Started screens are read from the activity shadow's queue one at a time, so each
 * tap is followed by its own assertStarted. RecyclerViews and GridViews are laid out or rebuilt by
 * the helpers before rows are read, and views are fetched again after each change. Some tests
 * restart the store from an edited copy of the seed to reach other configurations.
 */
package com.jaldeza.magento2genericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.customs.FontFormatAdapter;
import com.jaldeza.magento2genericapp.customs.RecursiveCategoryItemView;
import com.jaldeza.magento2genericapp.fragments.CountdownBannerFragment;
import com.jaldeza.magento2genericapp.fragments.ExpandableGridFragment;
import com.jaldeza.magento2genericapp.fragments.GridBannerFragment;
import com.jaldeza.magento2genericapp.fragments.HorizontalSlidingBannerFragment;
import com.jaldeza.magento2genericapp.fragments.RelatedProductsFragment;
import com.jaldeza.magento2genericapp.fragments.SquareBannerFragment;
import com.jaldeza.magento2genericapp.fragments.TopCategoryFragment;
import com.jaldeza.magento2genericapp.models.FontFormat;
import com.jaldeza.magento2genericapp.models.home.Products;
import com.quick2door.androidapp.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import store.StoreServer;

/** The home screen against the store stand-in. */
public class HomeJobsTest extends StoreTestBase {

    // ---------------------------------------------------------------- main paths

    @Test
    public void homeRendersEveryElementOfTheStoreInOrder() {
        // A recent product is saved before the home starts, so the last section, which lists
        // recent products, has exactly one row.
        Products recent = new Products();
        recent.setId("2");
        recent.setName("Running Shoes");
        AppUtils.addRecentProduct(context, recent);
        MainActivity a = startHome();

        // The expected fragment class at each position. One class may fill several positions, as
        // ExpandableGridFragment does at 3 and 6 and RelatedProductsFragment at 7 and 8.
        Class<?>[] kinds = {HorizontalSlidingBannerFragment.class, TopCategoryFragment.class, SquareBannerFragment.class,
                ExpandableGridFragment.class, CountdownBannerFragment.class, GridBannerFragment.class,
                ExpandableGridFragment.class, RelatedProductsFragment.class, RelatedProductsFragment.class};
        // Each tag ends with its position, and the same position names the container
        // design_fragment_linear_layout_i that must directly hold the fragment's view.
        String[] tags = {"horizontal_sliding_banner0", "top_category1", "square_banner2", "square_products3", "countdown_banner4",
                "grid_banner5", "square_products6", "horizontal_products7", "horizontal_products8"};
        for (int i = 0; i < tags.length; i++) {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertNotNull(tags[i], f);
            assertEquals(tags[i], kinds[i], f.getClass());
            assertEquals(tags[i], a.findViewById(a.getResources().getIdentifier("design_fragment_linear_layout_" + i, "id",
                    context.getPackageName())), f.getView().getParent());
        }
        // Item counts come from the seed: four products in the second product grid, three in the
        // first, four grid banners, three sliding banners and four top categories.
        assertEquals(4, grid(a, "square_products6").getAdapter().getCount());
        assertEquals(3, grid(a, "square_products3").getAdapter().getCount());
        RecyclerView banners = recycler(a, "grid_banner5");
        assertEquals(4, banners.getAdapter().getItemCount());
        // The grid banner section lays its banners out in two columns.
        assertEquals(2, ((GridLayoutManager) banners.getLayoutManager()).getSpanCount());
        assertEquals(3, recycler(a, "horizontal_sliding_banner0").getAdapter().getItemCount());
        assertEquals(4, recycler(a, "top_category1").getAdapter().getItemCount());
        assertEquals(1, recycler(a, "horizontal_products8").getAdapter().getItemCount());
        // When there are sections, the empty-home message stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.linearLayoutEmptyHomePage).getVisibility());

        // An answer that arrives after the screen was left and its state saved still fills the home.
        controller.pause().saveInstanceState(new Bundle()).stop();
        a.handleHomeResponse(post("appGetHome", "").toString());
        // Runs pending main-looper work so anything the handling queued is done before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutScrollView).getVisibility());
    }

    @Test
    public void storeThemeIsStoredAndRelaunchesTheHomeInIt() {
        // A saved color that differs from the store's makes the home save the store color c91215,
        // finish, and start MainActivity again.
        PreferenceHelper.setThemeColor(context, "000000");
        MainActivity a = startHome();
        assertEquals("c91215", PreferenceHelper.getThemeColor(context));
        assertTrue(a.isFinishing());
        Intent relaunch = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        // The relaunched home paints the toolbar in the saved color at full opacity, and it does
        // not finish again because the colors now match.
        MainActivity b = startHome(relaunch);
        Toolbar toolbar = (Toolbar) b.findViewById(R.id.toolbar);
        assertEquals(0xffc91215, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertFalse(b.isFinishing());
    }

    @Test
    public void bannerCategoryCardAndGuestHeartTapsOpenTheirScreens() {
        MainActivity a = startHome();
        // Grid banner row 0 links to category 31 and row 2 to product 8, so each banner opens the
        // screen that matches its link type.
        row(recycler(a, "grid_banner5"), 0).performClick();
        assertStarted(a, CategoryProductsActivity.class, AppConstants.extraCategoryId, "31");
        row(recycler(a, "grid_banner5"), 2).performClick();
        assertStarted(a, ProductActivity.class, AppConstants.extraProductId, "8");
        // The first top-category row opens category 10.
        row(recycler(a, "top_category1"), 0).performClick();
        assertStarted(a, CategoryProductsActivity.class, AppConstants.extraCategoryId, "10");

        GridView grid = grid(a, "square_products6");
        // Card 1 of the four-product grid opens product 8 and passes all four ids in grid order in
        // productIdsList.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent product = assertStarted(a, ProductActivity.class, AppConstants.extraProductId, "8");
        assertEquals(Arrays.asList("7", "8", "5", "6"), product.getStringArrayListExtra("productIdsList"));
        // A guest tapping the heart is sent to login rather than changing a wishlist.
        card(grid, 0).findViewById(R.id.imageViewWishlist).performClick();
        assertStarted(a, LoginSignupActivity.class, null, null);
    }

    @Test
    public void cardHeartAndCartStepperChangeTheStore() throws Exception {
        // The returned token is the session_data used below to read this user's wishlist and cart
        // straight from the store.
        String token = logIn("mary@example.com", "mary2024");
        MainActivity a = startHome();
        final GridView grid = grid(a, "square_products6");
        card(grid, 0).findViewById(R.id.imageViewWishlist).performClick();
        // The heart on card 0, product 7, toggles. The first tap adds the product to the store
        // wishlist and turns the heart pink; the second removes it and turns it grey. Each wait
        // reads the store, so it passes only after the request has finished.
        assertTrue(waitFor(() -> wishlistIds(token).contains("7") && heart(grid, 0) == R.drawable.ic_favorite_pink_500_24dp));
        card(grid, 0).findViewById(R.id.imageViewWishlist).performClick();
        assertTrue(waitFor(() -> !wishlistIds(token).contains("7") && heart(grid, 0) == R.drawable.ic_favorite_grey_400_24dp));

        final GlobalClass global = (GlobalClass) context;
        // A null second argument must not throw, and the badge updates checked below must still
        // happen.
        AppUtils.updateCartBadge(context, null, a); // a screen before its menu exists
        card(grid, 2).findViewById(R.id.buttonAddToCart).performClick();
        // Adding card 2 sets the app's cart count to 1, shows the badge with 1, and replaces the
        // add button with a quantity stepper.
        assertTrue(waitFor(() -> global.getCartCount() == 1 && "1".equals(cartBadge().getText().toString())
                && cartBadge().getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, card(grid, 2).findViewById(R.id.linearLayoutQuantityStepper).getVisibility());
        // MainActivity.menu is static, so the badge and actions read here belong to the most
        // recently built home.
        MainActivity.menu.findItem(R.id.action_cart).getActionView().performClick(); // the badge taps as the cart item
        assertStarted(a, ShoppingBagActivity.class, null, null);
        // Each stepper tap changes the store cart: 1 to 2, back to 1, then 0. At 0 the badge
        // hides, and the store's cart is asked directly to confirm it is empty.
        card(grid, 2).findViewById(R.id.textViewIncreaseQuantity).performClick();
        assertTrue(waitFor(() -> global.getCartCount() == 2));
        card(grid, 2).findViewById(R.id.textViewDecreaseQuantity).performClick();
        assertTrue(waitFor(() -> global.getCartCount() == 1));
        card(grid, 2).findViewById(R.id.textViewDecreaseQuantity).performClick();
        assertTrue(waitFor(() -> global.getCartCount() == 0 && cartBadge().getVisibility() == View.GONE));
        assertEquals(0, post("appGetCartDetails", "", "session_data", token).getAsJsonArray("products").size());
    }

    @Test
    public void countdownBannersDisappearWhenTheirTimeIsUp() {
        MainActivity a = startHome();
        RecyclerView countdown = recycler(a, "countdown_banner4");
        // Laying out binds both countdown rows so their timers start.
        laidOut(countdown);
        assertEquals(2, countdown.getAdapter().getItemCount());

        // Rows bound again go on with the time left, each driven by one timer, also a row that
        // comes back from the pool for the other banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        countdown.getAdapter().notifyItemChanged(0);
        laidOut(countdown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        countdown.getAdapter().notifyItemChanged(1);
        laidOut(countdown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, countdown.getAdapter().getItemCount());
        // The remaining banner is now at position 0, and it links to category 21.
        countdown.getAdapter().notifyItemChanged(0);
        row(countdown, 0).performClick();
        assertStarted(a, CategoryProductsActivity.class, AppConstants.extraCategoryId, "21");
        // At 80 s the remaining banner is still running, so the container stays visible. By 102 s
        // it has ended too, and the whole container is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(38));
        assertEquals(View.VISIBLE, a.findViewById(R.id.design_fragment_linear_layout_4).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        assertEquals(View.GONE, a.findViewById(R.id.design_fragment_linear_layout_4).getVisibility());

        // A section that a newer answer replaced stops counting; a section that arrives with every
        // banner already over is hidden at once.
        MainActivity b = startHome();
        // The timer text of b's first row is kept so the test can check it stops changing once the
        // section is replaced.
        TextView replaced = (TextView) row(recycler(b, "countdown_banner4"), 0).findViewById(R.id.countdown_banner_timer_tv);
        // An answer with 1000 seconds left replaces the section. After 5 more seconds the old
        // row's text must be unchanged.
        b.handleHomeResponse(homeWithCountdownsLeft("1000"));
        shadowOf(Looper.getMainLooper()).idle();
        String stopped = replaced.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(stopped, replaced.getText().toString());
        // When every banner arrives with 0 seconds left, the container hides right away without
        // waiting for a tick.
        b.handleHomeResponse(homeWithCountdownsLeft("0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, b.findViewById(R.id.design_fragment_linear_layout_4).getVisibility());
    }

    /** The store's home answer with every countdown banner's time left set to {@code seconds}. */
    private String homeWithCountdownsLeft(String seconds) {
        // Fetches the store's real home answer and overwrites upto_time on every banner of each
        // banners_countdown element, leaving other element types as they are.
        JsonObject home = post("appGetHome", "");
        for (JsonElement element : home.getAsJsonArray("elements")) {
            if ("banners_countdown".equals(element.getAsJsonObject().get("element_type").getAsString())) {
                for (JsonElement banner : element.getAsJsonObject().getAsJsonArray("data")) {
                    banner.getAsJsonObject().addProperty("upto_time", seconds);
                }
            }
        }
        return home.toString();
    }

    @Test
    public void drawerListsTheStoreMenuAndOpensEachTarget() {
        MainActivity a = startHome();
        // The first twelve rows appear in order: home, sellers, the categories, the content pages,
        // language, currency and Login for a guest. Rows after the twelfth are not checked here.
        assertEquals(Arrays.asList("Home", "Sellers", "Clothing", "Electronics", "Home", "Stationery", "Contact Us",
                "About Us", "Terms and Conditions", "Languages", "Currency", "Login"), drawerRows(a).subList(0, 12));

        // Row 2 expands to show its children. The first child, All, opens the parent category 10
        // with the parent's name as the heading.
        drawerHeader(a, 2).performClick();
        LinearLayout children = (LinearLayout) drawerRow(a, 2).findViewById(R.id.linearLayoutDrawerItemChildren);
        assertEquals(View.VISIBLE, children.getVisibility());
        assertEquals("All", ((TextView) children.getChildAt(0)).getText().toString());
        children.getChildAt(0).performClick();
        Intent all = assertStarted(a, CategoryProductsActivity.class, AppConstants.extraCategoryId, "10");
        assertEquals("Clothing", all.getStringExtra(AppConstants.extraCategoryHeading));

        // Row 7 is a content page, opened in AboutUsActivity with its title and a link built from
        // the store URL.
        drawerHeader(a, 7).performClick();
        Intent cms = assertStarted(a, AboutUsActivity.class, AppConstants.webViewPageNameKey, "About Us");
        assertEquals(store.getUrl() + "/cms/about-us", cms.getStringExtra(AppConstants.webViewPageLinkKey));
        drawerHeader(a, 1).performClick();
        assertStarted(a, SellersListActivity.class, null, null);
        drawerHeader(a, 11).performClick();
        assertStarted(a, LoginSignupActivity.class, null, null);
    }

    @Test
    public void languagePickShowsTheStoreTextsAndCurrencyPickReloads() {
        MainActivity a = startHome();
        // Asking for a language the store has no texts for must close the loading dialog rather
        // than leave it showing.
        a.setLanguageDetails(PreferenceHelper.getStoreUrl(context), "xx", true);
        MaterialDialog loading = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue("a language the store has no texts for leaves no loading dialog", waitFor(() -> !loading.isShowing()));
        // Row 9 lists the languages, and child 1 is French. Picking it saves fr, loads the French
        // texts and brings up a new home instance.
        drawerHeader(a, 9).performClick();
        LinearLayout languages = (LinearLayout) drawerRow(a, 9).findViewById(R.id.linearLayoutDrawerItemChildren);
        assertEquals("Français", ((TextView) languages.getChildAt(1)).getText().toString());
        languages.getChildAt(1).performClick();
        assertEquals("fr", PreferenceHelper.getLanguage(context));
        assertTrue(waitFor(() -> "Accueil".equals(AppUtils.getTranslatedText(context, R.string.app_text_home))));
        // Waits until a new instance has replaced a and has received its home answer, shown by its
        // responseReceived flag.
        assertTrue(waitFor(() -> controller.get() != a && flag(controller.get(), "responseReceived")));
        MainActivity b = controller.get();
        // The new home's drawer shows the downloaded French menu names.
        assertEquals("Accueil", drawerRows(b).get(0));
        assertEquals("Vendeurs", drawerRows(b).get(1));

        // Child 1 under currency saves id 2 and code EUR, then finishes the home so it restarts.
        // The restarted grid shows card 2's price in euros.
        drawerHeader(b, 10).performClick();
        LinearLayout currencies = (LinearLayout) drawerRow(b, 10).findViewById(R.id.linearLayoutDrawerItemChildren);
        currencies.getChildAt(1).performClick();
        assertEquals("2", PreferenceHelper.getCurrencyId(context));
        assertEquals("EUR", PreferenceHelper.getCurrencyCode(context));
        assertTrue(b.isFinishing());
        MainActivity c = startHome(shadowOf(b).getNextStartedActivity());
        View card = card(grid(c, "square_products6"), 2);
        assertEquals("€4.50", ((TextView) card.findViewById(R.id.textViewProductPrice)).getText().toString());
    }

    @Test
    public void logoutClearsTheUserAndShowsLoginAgain() throws Exception {
        // A logged-in user's drawer shows the account text at row 1 and Logout instead of Login.
        logIn("john@example.com", "secret123");
        MainActivity a = startHome();
        List<String> rows = drawerRows(a);
        assertEquals(AppUtils.getTranslatedText(context, R.string.app_text_account), rows.get(1));
        assertTrue(rows.contains("Logout"));
        assertFalse(rows.contains("Login"));

        // Logout clears both the in-memory and the saved login, then restarts the home, whose
        // drawer shows Login again.
        drawerHeader(a, rows.indexOf("Logout")).performClick();
        final GlobalClass global = (GlobalClass) context;
        assertTrue(waitFor(() -> !global.isLoggedIn()));
        assertFalse(PreferenceHelper.isLoggedIn(context));
        assertTrue(a.isFinishing());
        MainActivity b = startHome(shadowOf(a).getNextStartedActivity());
        assertTrue(drawerRows(b).contains("Login"));
        assertFalse(drawerRows(b).contains(AppUtils.getTranslatedText(context, R.string.app_text_account)));
    }

    @Test
    public void bottomNavigationOpensCategoriesCartAndAccount() {
        // The tab bar is visible. For a guest, the cart tab opens the cart and the account tab
        // opens login.
        MainActivity a = startHome();
        ViewGroup nav = (ViewGroup) a.findViewById(R.id.bottom_navigation_view_main_activity);
        assertEquals(View.VISIBLE, nav.getVisibility());
        nav.findViewById(R.id.core_tab_cart).performClick();
        assertStarted(a, ShoppingBagActivity.class, null, null);
        nav.findViewById(R.id.core_tab_account).performClick();
        assertStarted(a, LoginSignupActivity.class, null, null);

        // The categories tab opens a popup with four top categories. Tapping a header expands its
        // nested rows, while tapping Women's header opens category 12 and closes the popup.
        nav.findViewById(R.id.core_tab_categories).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        LinearLayout list = (LinearLayout) popup.findViewById(R.id.core_category_popup_list);
        assertEquals(4, list.getChildCount());
        RecursiveCategoryItemView clothing = (RecursiveCategoryItemView) list.getChildAt(0);
        LinearLayout sub = clothing.getLinearLayoutRecursiveItems();
        clothing.findViewById(R.id.core_category_row_header).performClick();
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals("All", ((RecursiveCategoryItemView) sub.getChildAt(0)).getCategoryName());
        RecursiveCategoryItemView men = (RecursiveCategoryItemView) sub.getChildAt(1);
        men.findViewById(R.id.core_category_row_header).performClick();
        RecursiveCategoryItemView shirts = (RecursiveCategoryItemView) men.getLinearLayoutRecursiveItems().getChildAt(1);
        shirts.findViewById(R.id.core_category_row_header).performClick();
        assertEquals("Graphic Tees", ((RecursiveCategoryItemView) shirts.getLinearLayoutRecursiveItems().getChildAt(1)).getCategoryName());
        RecursiveCategoryItemView women = (RecursiveCategoryItemView) sub.getChildAt(2);
        women.findViewById(R.id.core_category_row_header).performClick();
        assertStarted(a, CategoryProductsActivity.class, AppConstants.extraCategoryId, "12");
        assertFalse(popup.isShowing());
    }

    @Test
    public void toolbarActionsWorkAfterTheHomeAnswer() throws Exception {
        // With the store stopped, the home gets no answer and the progress bar still hides. Until
        // an answer arrives, the cart and search actions start nothing.
        store.stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity offline = controller.get();
        assertTrue(waitFor(() -> offline.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        offline.onOptionsItemSelected(MainActivity.menu.findItem(R.id.action_cart));
        offline.onOptionsItemSelected(MainActivity.menu.findItem(R.id.action_search));
        assertNull(shadowOf(offline).getNextStartedActivity());

        // The new store has a new port, so the saved URL is updated before the next home loads.
        store = StoreServer.start(0);
        PreferenceHelper.setStoreUrl(context, store.getUrl());
        MainActivity a = startHome();

        a.onOptionsItemSelected(MainActivity.menu.findItem(R.id.action_search));
        assertStarted(a, SearchActivity.class, null, null);
        a.onOptionsItemSelected(MainActivity.menu.findItem(R.id.action_wishlist));
        assertStarted(a, WishlistActivity.class, null, null);
        a.onOptionsItemSelected(MainActivity.menu.findItem(R.id.action_cart));
        assertStarted(a, ShoppingBagActivity.class, null, null);
        // For a guest, both the user name and the profile picture open login.
        a.findViewById(R.id.textViewUserName).performClick();
        assertStarted(a, LoginSignupActivity.class, null, null);
        a.findViewById(R.id.imageViewProfileImage).performClick();
        assertStarted(a, LoginSignupActivity.class, null, null);

        // Once the answer is in, adding to the cart updates the badge to 1.
        card(grid(a, "square_products6"), 0).findViewById(R.id.buttonAddToCart).performClick();
        assertTrue(waitFor(() -> "1".equals(cartBadge().getText().toString()) && cartBadge().getVisibility() == View.VISIBLE));
    }

    @Test
    public void configOnResumeStoresSettingsAndOpensTheChat() {
        // After resume, the config answer shows the chat button and turns on the share log. It
        // also writes settings to the app_preferences file.
        MainActivity a = startHome();
        final View fab = a.findViewById(R.id.chat_support_fab);
        assertTrue(waitFor(() -> fab.getVisibility() == View.VISIBLE && PreferenceHelper.isShareLogEnabled(context)));
        SharedPreferences prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        // getBoolean defaults to true here, so a false result shows the key was written as false.
        // The phone registration settings are saved as the string 0.
        assertFalse(prefs.getBoolean("fingerprint_enabled", true));
        assertEquals("0", prefs.getString("phone_registration_enabled", ""));
        assertEquals("0", prefs.getString("phone_registration_mandatory", ""));
        fab.performClick();
        assertStarted(a, ZopimChatActivity.class, null, null);
    }

    @Test
    public void feedbackNeedsBothFieldsThenSendsAnEmail() {
        MainActivity a = startHome();
        a.findViewById(R.id.fabFeedbackButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText title = (EditText) dialog.getCustomView().findViewById(R.id.editTextTitle);
        EditText message = (EditText) dialog.getCustomView().findViewById(R.id.editTextMessage);
        // With both fields empty, the positive button keeps the dialog open, sets an error on each
        // field and starts nothing.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(title.getError());
        assertNotNull(message.getError());
        assertNull(shadowOf(a).getNextStartedActivity());

        title.setText("Great app");
        message.setText("Fast delivery");
        // With both fields filled, the dialog closes and a chooser starts. It wraps an ACTION_SEND
        // email to the store's support address, with a fixed subject prefix followed by the title,
        // and the message as the text.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Arrays.asList("support@shop.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Storefront Magento Feedback -Great app", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Fast delivery", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void spinAndWinShowsTheWheelOnceUntilItIsDueAgain() {
        MainActivity a = startHome();
        // The first home shows the wheel, and its WebView loads appSpinWin from the store.
        Dialog spin = spinDialog();
        assertNotNull(spin);
        WebView web = (WebView) spin.findViewById(R.id.spin_win_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(store.getUrl() + "/mobileappbuilder/index/appSpinWin"));
        // The WebView client returns true for the URL the wheel reports after a spin, carrying
        // is_wheel_used and a code, so the WebView does not load it itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                store.getUrl() + "/mobileappbuilder/index/appSpinWin?is_wheel_used=1&code=SPIN10"));
        // Showing the wheel saves its displayed time. The close button dismisses it and saves a
        // closed time other than 0.
        assertFalse(PreferenceHelper.getSpinWinDisplayedTime(context).isEmpty());
        assertTrue(spin.isShowing());
        spin.findViewById(R.id.spin_win_webview_popup_close_btn).performClick();
        assertFalse(spin.isShowing());
        assertFalse("0".equals(PreferenceHelper.getSpinWinClosedTime(context)));

        // With the dialogs cleared and those times saved, a second home does not show the wheel.
        ShadowDialog.reset();
        startHome();
        assertNull(spinDialog());
    }

    @Test
    public void guestOrderPlacedShowsCongratulationsOnce() {
        // An orderPlaced extra of success shows one congratulations dialog, and handling another
        // home answer must not add a second.
        MainActivity a = startHome(new Intent(context, MainActivity.class).putExtra("orderPlaced", "success"));
        assertEquals(1, congratulations());
        a.handleHomeResponse(post("appGetHome", "", "session_data", "").toString());
        assertEquals(1, congratulations());
    }

    @Test
    public void noNetworkOpensRetryScreenThatReloadsTheHome() {
        // The active network is kept so it can be restored, then removed so the home starts
        // offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // The home passes its own class name to NoInternetActivity.
        Intent offline = assertStarted(a, NoInternetActivity.class, "ClassNameOfPreviousActivity", MainActivity.class.getName());

        NoInternetActivity retry = Robolectric.buildActivity(NoInternetActivity.class, offline).setup().get();
        // Retrying while still offline shows the no-internet toast and leaves the retry screen
        // open.
        retry.findViewById(R.id.buttonTryAgain).performClick();
        assertEquals(context.getString(R.string.app_text_msg_no_internet_found), ShadowToast.getTextOfLatestToast());
        assertFalse(retry.isFinishing());

        // Back online, retry finishes and marks the app for refresh. The home's next resume clears
        // the mark and reloads, ending in a new instance with its scroll view visible.
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.findViewById(R.id.buttonTryAgain).performClick();
        assertTrue(retry.isFinishing());
        assertTrue(((GlobalClass) context).isRefreshRequired());
        controller.pause().resume();
        assertFalse(((GlobalClass) context).isRefreshRequired());
        assertTrue(waitFor(() -> controller.get() != a && controller.get().findViewById(R.id.linearLayoutScrollView) != null
                && controller.get().findViewById(R.id.linearLayoutScrollView).getVisibility() == View.VISIBLE));
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        MainActivity a = startHome();
        // The first press only shows a toast. Another press 3.1 s later is outside the window and
        // starts a new one, and a third press 2.5 s after that falls inside it and finishes.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(context.getString(R.string.app_text_press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareLogSendsTheLoggedRequests() {
        // The first home's config turns the share log on, so the second home's requests are
        // logged.
        MainActivity first = startHome();
        assertTrue(waitFor(() -> PreferenceHelper.isShareLogEnabled(context)));
        MainActivity a = startHome();
        assertTrue(waitFor(() -> AppUtils.readLog(context).contains("appGetHome")));
        List<String> rows = drawerRows(a);
        // The last drawer row is Share Log. Its chooser wraps an ACTION_SEND whose text holds the
        // log, including the home request's message, and the earlier home is left running.
        assertEquals("Share Log", rows.get(rows.size() - 1));
        drawerHeader(a, rows.size() - 1).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Fetching Home Screen Data"));
        assertFalse(first.isFinishing());
    }

    @Test
    public void pushTopicAndTokenAreRegistered() {
        MainActivity a = startHome();
        // The home subscribes to the ANDROID_USERS topic. A local registrationComplete broadcast
        // carrying a token saves it as device_token in app_preferences.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("ANDROID_USERS"));
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("registrationComplete").putExtra("token", "T1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("T1", context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getString("device_token", ""));
    }

    @Test
    public void fontFormatAdapterShowsEachTitleInItsTypeface() {
        // Both entries point at the same font asset. A row shows the title in a typeface other
        // than the default and hides the flag image, and the drop-down binds position 1 the same
        // way.
        FontFormatAdapter adapter = new FontFormatAdapter(context, R.layout.language_dropdown, Arrays.asList(
                new FontFormat("Agency", "fonts/agency_fb.ttf"), new FontFormat("Plain", "fonts/agency_fb.ttf")));
        FrameLayout parent = new FrameLayout(context);
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, parent);
        TextView title = (TextView) row.findViewById(R.id.textViewLanguageName);
        assertEquals("Agency", title.getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.imageViewFlag).getVisibility());
        assertNotNull(title.getTypeface());
        assertTrue(title.getTypeface() != Typeface.DEFAULT);
        View drop = adapter.getDropDownView(1, row, parent);
        assertEquals("Plain", ((TextView) drop.findViewById(R.id.textViewLanguageName)).getText().toString());
    }

    // ---------------------------------------------------------------- rules and failure paths

    @Test
    public void homeVariants_emptyHomeModuleMessageAndTabBarOff() throws Exception {
        // A seed with no home elements and the tab-bar flag set to 0.
        restartStore(seed -> {
            seed.add("home", new JsonArray());
            seed.getAsJsonObject("flags").addProperty("is_tab_bar_enabled", "0");
        });
        MainActivity a = startAnswered(new Intent(context, MainActivity.class));
        // The empty-home message shows, while the scroll view and the bottom navigation are
        // hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutEmptyHomePage).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.linearLayoutScrollView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_navigation_view_main_activity).getVisibility());

        ShadowDialog.reset();
        // A non-empty install_module in an answer shows a dialog containing that text.
        a.handleHomeResponse("{\"install_module\":\"Please install the app module\"}");
        Dialog module = ShadowDialog.getLatestDialog();
        assertNotNull(module);
        assertTrue(texts(module.getWindow().getDecorView()).contains("Please install the app module"));
    }

    @Test
    public void chatVariants_whatsAppOpensTheMarketAndNoChatHidesTheButton() throws Exception {
        // With the messaging chat enabled, the fab opens a market link for that app's package.
        // whatsappEnabled is read from the activity once the config has arrived.
        restartStore(seed -> seed.getAsJsonObject("config").getAsJsonObject("whatsapp_configurations").addProperty("is_enabled", true));
        MainActivity a = startHome();
        final View fab = a.findViewById(R.id.chat_support_fab);
        assertTrue(waitFor(() -> flag(a, "whatsappEnabled")));
        fab.performClick();
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.whatsapp", market.getDataString());

        // Each restart starts again from the seed on disk, so the earlier change is gone. With
        // chat status 0, chatAvailable becomes false and the button is not shown.
        restartStore(seed -> seed.getAsJsonObject("config").getAsJsonObject("zopim_chat_configurations").addProperty("status", "0"));
        MainActivity b = startHome();
        final View noChat = b.findViewById(R.id.chat_support_fab);
        assertTrue(waitFor(() -> flag(b, "chatAvailable") == false && noChat.getVisibility() != View.VISIBLE));
    }

    // ---------------------------------------------------------------- helpers (fresh views re-read after each change)

    private void restartStore(Consumer<JsonObject> change) throws Exception {
        // Reads the seed from disk each call, so edits from an earlier restart are not carried
        // over.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/store/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        File file = File.createTempFile("home-seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The old store stops before the new one starts on a free port. The seed path goes through
        // store.seed, which is cleared again even if starting fails.
        store.stop();
        System.setProperty("store.seed", file.getPath());
        try {
            store = StoreServer.start(0);
        } finally {
            System.clearProperty("store.seed");
        }
        // The new port has to be saved, or the app would keep calling the stopped store.
        PreferenceHelper.setStoreUrl(context, store.getUrl());
    }

    /** Logs in at the store and keeps the user as LoginSignupActivity does. */
    private String logIn(String email, String password) {
        // Saves the token, email and login flags both in the preferences and on the application
        // object, since the tests read each place separately, for example after logout.
        JsonObject answer = post("appLogin", "", "email", email, "password", password);
        assertEquals("success", answer.get("status").getAsString());
        String token = answer.get("session_data").getAsString();
        PreferenceHelper.setSessionData(context, token);
        PreferenceHelper.setUserEmail(context, email);
        PreferenceHelper.setNormalLogin(context, true);
        PreferenceHelper.setLoggedIn(context, true);
        GlobalClass global = (GlobalClass) context;
        global.setSessionData(token);
        global.setUserEmail(email);
        global.setNormalLogin(true);
        global.setLoggedIn(true);
        return token;
    }

    /**
     * Reads the user's wishlist straight from the store and returns the product ids as strings.
     */
    private List<String> wishlistIds(String token) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : post("appGetWishlist", "", "session_data", token).getAsJsonArray("wishlist_products")) {
            ids.add(e.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    private static RecyclerView recycler(MainActivity a, String tag) {
        // Countdown sections use their own RecyclerView id; every other tag uses the shared
        // banner-section id.
        return (RecyclerView) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(
                tag.startsWith("countdown") ? R.id.countdown_banner_recycler_view : R.id.banner_section_recycler_view);
    }

    private static GridView grid(MainActivity a, String tag) {
        return (GridView) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.gridViewFragmentExpandableGridView);
    }

    private static View card(GridView grid, int i) {
        // Builds a new card from the adapter on every call, so a check sees the adapter's current
        // state rather than an old view.
        return grid.getAdapter().getView(i, null, grid);
    }

    private static TextView cartBadge() {
        // Read through the static menu, so it is the badge of the most recently built home.
        return (TextView) MainActivity.menu.findItem(R.id.action_cart).getActionView().findViewById(R.id.core_badge_count);
    }

    private static int heart(GridView grid, int i) {
        // The resource the heart drawable was created from, which tells the pink heart from the
        // grey one.
        return shadowOf(((ImageView) card(grid, i).findViewById(R.id.imageViewWishlist)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Runs pending main-looper work, then forces a measure and layout at 1080 by 8000. The tall
     * height creates rows further down so adapter positions can be found.
     */
    private static RecyclerView laidOut(RecyclerView rv) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.requestLayout();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    private static View row(RecyclerView rv, int i) {
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, so the
        // lookup works only after laidOut.
        return laidOut(rv).findViewHolderForAdapterPosition(i).itemView;
    }

    private static RecyclerView drawer(MainActivity a) {
        RecyclerView rv = (RecyclerView) a.drawerFragment.getView().findViewById(R.id.recycler_view_navigation);
        // With the item animator off, expanding or collapsing a drawer row shows on the next
        // layout instead of after an animation.
        rv.setItemAnimator(null);
        return rv;
    }

    private static View drawerRow(MainActivity a, int i) {
        return row(drawer(a), i);
    }

    private static View drawerHeader(MainActivity a, int i) {
        return drawerRow(a, i).findViewById(R.id.linearLayoutDrawerItemHeader);
    }

    private static List<String> drawerRows(MainActivity a) {
        // Reads every drawer row's name in adapter order, laying the list out again before each
        // row.
        RecyclerView rv = laidOut(drawer(a));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(rv, i).findViewById(R.id.textViewDrawerItemName)).getText().toString());
        }
        return names;
    }

    private static Intent assertStarted(MainActivity a, Class<?> screen, String key, String value) {
        // Taking the next started intent removes it from the shadow's queue, so each started
        // screen is checked once. The extra is compared only when a key is given.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, wanted " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (key != null) {
            assertEquals(value, intent.getStringExtra(key));
        }
        return intent;
    }

    private int congratulations() {
        int n = 0;
        // Counts only dialogs still showing whose text contains the translated congratulations
        // text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.isShowing() && texts(d.getWindow().getDecorView()).contains(
                    AppUtils.getTranslatedText(context, R.string.app_text_congratulations)) ? 1 : 0;
        }
        return n;
    }

    private static String texts(View v) {
        // Collects the text of every TextView under the view, depth first, one per line. A
        // TextView is not searched further, and other non-group views add nothing.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
