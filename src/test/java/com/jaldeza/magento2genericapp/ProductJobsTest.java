/*
 * Robolectric tests that drive ProductActivity against the store that StoreTestBase runs, checking
 * each result in the views, toasts, dialogs, preferences and the store's own data read back
 * through post. A page is opened either from a real tap on a home grid card or from a hand-built
 * Intent shaped like the ones the home adapters build. open returns only once the product scroll
 * view is visible, so a test must open a page before it touches that page's views. Cart checks
 * read the store's cart for the session id kept in PreferenceHelper. sentToCart reads the app log,
 * which records requests only after the test calls setLogEnabled(true).
 */
package com.jaldeza.magento2genericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.fragments.GroupedProductFragment;
import com.jaldeza.magento2genericapp.fragments.RadioSelectionPopupFragment;
import com.jaldeza.magento2genericapp.fragments.SingleSelectOptionFragment;
import com.quick2door.androidapp.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product page against the store stand-in. */
public class ProductJobsTest extends StoreTestBase {

    // ---- helpers ----

    /** The Intent a product card of the home's "New arrivals" grid (7, 8, 5, 6) starts, after a real tap. */
    private Intent intentFromHomeCard(int position) {
        // setup runs create, start and resume, so MainActivity begins loading its home sections as
        // it would on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid fragment and its view can appear only after the home data has loaded; without
        // this wait, findFragmentByTag could return null and the cast below would fail.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("square_products6") != null
                && main.getSupportFragmentManager().findFragmentByTag("square_products6").getView() != null));
        GridView grid = (GridView) main.getSupportFragmentManager().findFragmentByTag("square_products6")
                .getView().findViewById(R.id.gridViewFragmentExpandableGridView);
        // getView builds a fresh card for the position, and performClick runs the card's own click
        // listener, so the Intent comes from the app's code rather than being built by hand.
        grid.getAdapter().getView(position, null, grid).performClick();
        // The shadow records started activities instead of launching them; getNextStartedActivity
        // removes the Intent it returns, so a later call sees the next one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The Intent the home's product adapters build for one product of a list. */
    private Intent productIntent(String id, String... list) {
        Intent intent = new Intent(context, ProductActivity.class).putExtra(AppConstants.extraProductId, id);
        // With no list given, the list holds only the id: productIntent("7") carries ["7"], while
        // productIntent("7", "7", "8", "5", "6") carries all four ids with "7" as the current
        // product.
        return intent.putStringArrayListExtra("productIdsList", new ArrayList<>(Arrays.asList(list.length == 0 ? new String[]{id} : list)));
    }

    private ProductActivity open(Intent intent) {
        // setup brings the page to resumed, which starts the product request.
        ProductActivity a = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // The scroll view turns visible only once the details have been shown; if waitFor gives
        // up, the test fails with "page shown".
        assertTrue("page shown", waitFor(() -> a.findViewById(R.id.scrollViewProductInfo).getVisibility() == View.VISIBLE));
        return a;
    }

    /** Lets a request that should not have been sent reach the store, if one was. */
    private static void settle() {
        // The condition becomes true only after 300 ms of wall-clock time, so this always waits
        // that long; the result of waitFor is ignored because a timeout is not a failure here.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private ProductActivity open(String id) {
        return open(productIntent(id));
    }

    private static String text(View root, int id) {
        // The cast throws if the id belongs to a view that is not a TextView, and a missing id
        // gives a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(ProductActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static View fragmentView(ProductActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // The assert message is the tag, so a failure names the missing fragment; the returned
        // view can still be null if the fragment has no view yet.
        assertNotNull(tag, f);
        return f.getView();
    }

    /** The nearest view around {@code from} (itself or an ancestor's subtree) holding {@code id}. */
    private static View near(View from, int id) {
        // The walk climbs one parent at a time until that ancestor's subtree contains the id. The
        // seller review form is read through the same editTextTitle and editTextComment ids from
        // the activity, so searching from the button keeps the lookup inside the form that holds
        // the button. If no ancestor holds the id, the loop ends in an exception once the parent
        // is no longer a View.
        View v = from;
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    private static String latestToast() {
        // Returns "" before any toast has been shown, so callers can compare strings without a
        // null check.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast();
    }

    private static MaterialDialog latestDialog() {
        // The cast assumes the most recent dialog is a MaterialDialog and throws otherwise.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(MaterialDialog dialog, int position) {
        ListView list = dialog.getListView();
        // The row is built for the position and passed with the position as both index and id,
        // which fires the list's item click listener as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private JsonArray cartLines() throws Exception {
        // An empty array means nothing was added for this session.
        return post("appGetCartDetails", PreferenceHelper.getSessionId(context)).getAsJsonArray("products");
    }

    /** The price the store computes for a cart line, its chosen options included. */
    private static String linePrice(JsonElement line) {
        return line.getAsJsonObject().get("price").getAsString();
    }

    /** The last add-to-cart payload the app sent, as its share log (switched on by the test) records it. */
    private String sentToCart() {
        // Only the last cart_products= entry counts, so earlier adds in the same test are ignored;
        // if none was logged, lastIndexOf gives -1 and substring throws.
        String log = AppUtils.readLog(context);
        String sent = log.substring(log.lastIndexOf("cart_products="));
        // The store's reply is cut off so the checks see only the request; ids in the reply cannot
        // then make a contains check pass.
        return sent.contains("Response:") ? sent.substring(0, sent.indexOf("Response:")) : sent;
    }

    /** Logs john in at the store and keeps the session as the login screen does. */
    private String login() throws Exception {
        // The store answers with SID, the session id, and session_data, the token that wishlist
        // calls need.
        JsonObject r = post("appLogin", "", "email", "john@example.com", "password", "secret123");
        GlobalClass g = (GlobalClass) context.getApplicationContext();
        String token = r.get("session_data").getAsString();
        // The values are written both to GlobalClass and to PreferenceHelper, so code reading
        // either source sees a logged-in customer.
        g.setSessionId(r.get("SID").getAsString());
        g.setSessionData(token);
        g.setUserEmail("john@example.com");
        g.setLoggedIn(true);
        PreferenceHelper.saveSessionId(context, r.get("SID").getAsString());
        PreferenceHelper.setSessionData(context, token);
        PreferenceHelper.setUserEmail(context, "john@example.com");
        PreferenceHelper.setLoggedIn(context, true);
        return token;
    }

    private String wishlistIds(String token) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (JsonElement e : post("appGetWishlist", PreferenceHelper.getSessionId(context), "session_data", token)
                .getAsJsonArray("wishlist_products")) {
            ids.append(e.getAsJsonObject().get("id").getAsString()).append(',');
        }
        return ids.toString();
    }

    private static String menuBadge(ProductActivity a, int itemId) {
        View decor = a.getWindow().getDecorView();
        // The badge sits in the menu item's action view, which can appear after the page is shown,
        // so both the item view and its badge text are waited for.
        assertTrue("badge drawn", waitFor(() -> decor.findViewById(itemId) != null
                && decor.findViewById(itemId).findViewById(R.id.core_badge_count) != null));
        return text(decor.findViewById(itemId), R.id.core_badge_count);
    }

    // ---- main paths ----

    @Test
    public void pageShowsTheProductFromTheHomeCard() throws Exception {
        // With marketplace on, the seller block is expected, and the test checks it through the
        // sellerDetailFragment tag below.
        PreferenceHelper.setMarketplace(context, true);
        // Position 0 of the New arrivals grid is product 7.
        ProductActivity a = open(intentFromHomeCard(0));
        assertEquals("Headphones", text(a, R.id.textViewProductName));
        assertEquals("$64.00", text(a, R.id.textViewDiscountPrice));
        assertTrue(text(a, R.id.textViewDiscountPercentage).endsWith(context.getString(R.string.app_text_percent_off)));
        TextView price = (TextView) a.findViewById(R.id.textViewPrice);
        assertEquals("$80.00", price.getText().toString());
        // The old price is shown with the strike-through paint flag next to the $64.00 discount
        // price.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNewProduct).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewOnSaleProduct).getVisibility());
        View description = fragmentView(a, "descriptionFragment");
        assertEquals("Closed-back, wired.", text(description, R.id.textViewShortDescription));
        // the store's &quot; reaches the person as a plain quote
        assertTrue(text(description, R.id.textViewDescription), text(description, R.id.textViewDescription).contains("\"deep bass\""));
        TextView attribute = (TextView) ((ViewGroup) description.findViewById(R.id.linearLayoutAttributes)).getChildAt(0);
        assertEquals("Cable: 1.2 m", attribute.getText().toString());
        assertEquals("Acme Traders", text(fragmentView(a, "sellerDetailFragment"), R.id.textViewSellerName));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("relatedProductsFragment"));
        // Opening product 7 puts it first in the recent products list.
        assertEquals("7", AppUtils.getRecentProducts(context).get(0).getId());

        // Product 4 has one child fragment per member, tagged groupedFragment followed by the
        // member's id, here 5 and 6.
        ProductActivity grouped = open("4");
        assertNotNull(grouped.getSupportFragmentManager().findFragmentByTag("groupedFragment5"));
        assertNotNull(grouped.getSupportFragmentManager().findFragmentByTag("groupedFragment6"));

        // An answer that arrives after the page was left and its state saved still fills it.
        ActivityController<ProductActivity> left =
                Robolectric.buildActivity(ProductActivity.class, productIntent("1")).setup();
        // The page is paused, its state saved and then stopped, as happens when the person leaves
        // before the answer arrives.
        left.pause().saveInstanceState(new Bundle()).stop();
        // The private callback is called by reflection with the store's real answer for product 1,
        // which plays out an answer that arrives late; the check is that the page is still filled
        // and shown.
        Method answer = ProductActivity.class.getDeclaredMethod("onProductDetailsLoaded", String.class);
        answer.setAccessible(true);
        answer.invoke(left.get(), post("appGetProductDetails", "", "product_id", "1").toString());
        assertEquals(View.VISIBLE, left.get().findViewById(R.id.scrollViewProductInfo).getVisibility());
    }

    @Test
    public void requiredSelectRefusesAddThenThePickedIdsReachTheCart() throws Exception {
        PreferenceHelper.setLogEnabled(context, true);
        ProductActivity a = open("1");
        // Product 1 has required selects, so the first tap must open the Size dialog rather than
        // send an add.
        a.findViewById(R.id.buttonAddToCart).performClick();
        MaterialDialog size = latestDialog();
        assertEquals("Select Size", size.getTitleView().getText().toString());
        // Waits long enough for a wrongly sent request to land, so the empty cart below proves
        // that nothing was sent.
        settle();
        assertEquals(0, cartLines().size());

        // Picking row 1 sets the size fragment's value to "1012", and the Colour dialog then opens
        // by itself for the next required option.
        pick(size, 1);
        SingleSelectOptionFragment sizeFragment = (SingleSelectOptionFragment)
                a.getSupportFragmentManager().findFragmentByTag("optionFragment_101");
        assertEquals("1012", sizeFragment.selectedValue);
        MaterialDialog colour = latestDialog();
        assertEquals("Select Colour", colour.getTitleView().getText().toString());
        pick(colour, 1);

        // The preference cart count reaches 1 only after the store has accepted the add.
        assertTrue(waitFor(() -> PreferenceHelper.getCartCount(context) == 1));
        JsonArray lines = cartLines();
        assertEquals(1, lines.size());
        assertEquals("$20.00", linePrice(lines.get(0)));
        String sent = sentToCart();
        // Only the picked colour id "1022" may be sent; "1021", the value that was not picked,
        // must not appear.
        assertTrue(sent.contains("1012") && sent.contains("1022") && !sent.contains("1021"));
        assertEquals("1", menuBadge(a, R.id.action_cart));
    }

    @Test
    public void multiSelectSendsOnlyTheFinalTicksAndCustomValues() throws Exception {
        PreferenceHelper.setLogEnabled(context, true);
        ProductActivity a = open("2");
        RadioSelectionPopupFragment extras = (RadioSelectionPopupFragment)
                a.getSupportFragmentManager().findFragmentByTag("optionFragment_201");
        // Tapping the fragment's layout opens its multi-select dialog.
        extras.layout.performClick();
        MaterialDialog dialog = latestDialog();
        // Row 0 is ticked, row 1 ticked, then row 0 unticked, so after the positive button only
        // row 1's id "2012" stays selected.
        pick(dialog, 0);
        pick(dialog, 1);
        pick(dialog, 0);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Arrays.asList("2012"), extras.selectedIds);
        ((EditText) fragmentView(a, "customOptionFragment_251")
                .findViewById(R.id.editTextSelectedValueFragmentCustomOptionsTextfield)).setText("RUN");

        a.findViewById(R.id.buttonAddToCart).performClick();
        assertTrue(waitFor(() -> PreferenceHelper.getCartCount(context) == 1));
        // The $72.00 line price is computed by the store, the chosen extra and the custom text
        // included.
        assertEquals("$72.00", linePrice(cartLines().get(0)));
        String sent = sentToCart();
        // The unticked "2011" must be absent from the request, proving the sent list is the final
        // state and not every tap.
        assertTrue(sent.contains("2012") && sent.contains("RUN") && !sent.contains("2011"));
    }

    @Test
    public void textOptionOpensAloneThenTheCustomFieldIsAsked() throws Exception {
        PreferenceHelper.setLogEnabled(context, true);
        ProductActivity a = open("3");
        // Counting shown dialogs proves the add opens exactly one dialog, the text option's, and
        // no other at the same time.
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.buttonAddToCart).performClick();
        assertEquals(dialogsBefore + 1, ShadowDialog.getShownDialogs().size());
        EditText nameOnMug = (EditText) fragmentView(a, "customOptionFragment_351")
                .findViewById(R.id.editTextSelectedValueFragmentCustomOptionsTextfield);
        // The mug name field has no error yet, so it is checked only after the dialog is answered.
        assertNull(nameOnMug.getError());

        MaterialDialog dialog = latestDialog();
        // The dialog's row fields are built as the list lays out, so the test waits for the first
        // tagged field.
        waitFor(() -> dialog.getView().findViewWithTag("edittext_301_3011") != null);
        // A row recycled for another line shows that line's field, not the one it was built for.
        ListView lines = dialog.getListView();
        // Row 0's view is passed as the convertView for row 1, and the reused row must then show
        // row 1's field, tagged edittext_301_3012.
        View recycled = lines.getAdapter().getView(1, lines.getAdapter().getView(0, null, lines), lines);
        assertNotNull(recycled.findViewWithTag("edittext_301_3012"));
        ((EditText) dialog.getView().findViewWithTag("edittext_301_3011")).setText("Hello");
        ((EditText) dialog.getView().findViewWithTag("edittext_301_3012")).setText("World");
        // Confirming with the dialog filled but the mug name empty puts an error on the name field
        // and sends nothing, so the cart stays empty.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertNotNull(nameOnMug.getError());
        assertEquals(0, cartLines().size());

        nameOnMug.setText("Ana");
        // A second add, now with the name set, succeeds without reopening the dialog.
        a.findViewById(R.id.buttonAddToCart).performClick();
        assertTrue(waitFor(() -> PreferenceHelper.getCartCount(context) == 1));
        assertEquals("$12.00", linePrice(cartLines().get(0)));
        String sent = sentToCart();
        assertTrue(sent.contains("Hello") && sent.contains("World") && sent.contains("Ana"));
    }

    @Test
    public void stepperKeepsTheMinimumAndGroupedQuantityIsEdited() throws Exception {
        ProductActivity a = open("8");
        // Product 8 starts at its minimum quantity of 2.
        assertEquals("2", text(a, R.id.quantity_stepper_quantity_value_tv));
        a.findViewById(R.id.quantity_stepper_minus_btn).performClick();
        // Minus at the minimum keeps 2, and plus then moves to 3.
        assertEquals("2", text(a, R.id.quantity_stepper_quantity_value_tv));
        a.findViewById(R.id.quantity_stepper_plus_btn).performClick();
        assertEquals("3", text(a, R.id.quantity_stepper_quantity_value_tv));

        ProductActivity g = open("4");
        GroupedProductFragment notebook = (GroupedProductFragment)
                g.getSupportFragmentManager().findFragmentByTag("groupedFragment5");
        // Tapping a member's quantity opens the shared quantity editor overlay of the page.
        notebook.getView().findViewById(R.id.linearLayoutProductQuantity).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.relativeLayoutUpdateQuantity).getVisibility());
        ((EditText) g.findViewById(R.id.editTextUpdateQuantity)).setText("3");
        // Updating with 3 writes it into that member's quantity text and hides the overlay.
        g.findViewById(R.id.buttonUpdateQuantity).performClick();
        assertEquals("3", notebook.quantityText.getText().toString());
        assertEquals(View.GONE, g.findViewById(R.id.relativeLayoutUpdateQuantity).getVisibility());
        g.findViewById(R.id.buttonAddToCart).performClick();
        // The cart count is checked with > 0 because a grouped add can produce more than one line.
        assertTrue(waitFor(() -> PreferenceHelper.getCartCount(context) > 0));
        JsonObject line = cartLines().get(0).getAsJsonObject();
        // The first cart line is member 5 with the edited quantity 3.
        assertEquals("5", line.get("product_id").getAsString());
        assertEquals("3", line.get("quantity").getAsString());
    }

    @Test
    public void addToCartStoresTheSessionAndCount() throws Exception {
        ProductActivity a = open("7");
        a.findViewById(R.id.buttonAddToCart).performClick();
        assertTrue(waitFor(() -> PreferenceHelper.getCartCount(context) == 1));
        JsonObject cart = post("appGetCartDetails", PreferenceHelper.getSessionId(context));
        // The cart fetched with the preference session id reports that same SID, and GlobalClass
        // holds the same value, so both places were saved.
        assertEquals(PreferenceHelper.getSessionId(context), cart.get("SID").getAsString());
        assertEquals(PreferenceHelper.getSessionId(context), ((GlobalClass) context).getSessionId());
        assertEquals("7", cart.getAsJsonArray("products").get(0).getAsJsonObject().get("product_id").getAsString());
        assertEquals("Product added to your cart", latestToast());
        assertEquals("1", menuBadge(a, R.id.action_cart));
        // No activity is started after an add here, so the page stays open.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void heartSendsAGuestToLoginAndTogglesForACustomer() throws Exception {
        ProductActivity guest = open("7");
        guest.findViewById(R.id.buttonAddToWishlist).performClick();
        // A guest's heart tap starts the login screen instead of calling the store.
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginSignupActivity.class.getName(), login.getComponent().getClassName());
        // The login Intent names WishlistActivity as the screen to open after login and carries
        // the product id.
        assertEquals("com.jaldeza.magento2genericapp.WishlistActivity", login.getStringExtra(AppConstants.loginSuccessActivityKey));
        assertEquals("7", login.getStringExtra(AppConstants.extraProductId));

        String token = login();
        ProductActivity a = open("7");
        a.findViewById(R.id.buttonAddToWishlist).performClick();
        // For a customer, the first tap adds product 7 and the second removes it; the toasts and
        // the store's wishlist both confirm each step.
        assertTrue(waitFor(() -> context.getString(R.string.app_text_wishlist_item_added).equals(latestToast())));
        assertEquals("7,", wishlistIds(token));
        a.findViewById(R.id.buttonAddToWishlist).performClick();
        assertTrue(waitFor(() -> context.getString(R.string.app_text_wishlist_item_removed).equals(latestToast())));
        assertEquals("", wishlistIds(token));
    }

    @Test
    public void shareSendsNameAndUrl() throws Exception {
        ProductActivity a = open("7");
        a.findViewById(R.id.shareProductImageButton).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share Intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String url = post("appGetProductDetails", "", "product_id", "7").getAsJsonObject("product").get("product_url").getAsString();
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Headphones"));
        // The text must end with the product_url the store reports for product 7.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
    }

    @Test
    public void reviewsListAndAReviewNeedsARating() throws Exception {
        ProductActivity a = open("1");
        View decor = a.getWindow().getDecorView();
        a.findViewById(R.id.btnViewReview).performClick();
        assertTrue(waitFor(() -> decor.findViewById(R.id.recyclerViewReviews) != null));
        RecyclerView list = (RecyclerView) decor.findViewById(R.id.recyclerViewReviews);
        // The store holds two reviews for product 1 before this test adds one.
        assertEquals(2, list.getAdapter().getItemCount());
        // Back first removes the reviews overlay and leaves the page open.
        a.onBackPressed();
        assertTrue(waitFor(() -> decor.findViewById(R.id.recyclerViewReviews) == null));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.btnWriteReview).performClick();
        assertTrue(waitFor(() -> decor.findViewById(R.id.btnAddReview) != null));
        View add = decor.findViewById(R.id.btnAddReview);
        ((EditText) near(add, R.id.editTextNick)).setText("Zoe");
        ((EditText) near(add, R.id.editTextTitle)).setText("Great");
        ((EditText) near(add, R.id.editTextComment)).setText("Fits well");
        RatingBar rating = (RatingBar) near(add, R.id.ratingBar);
        // Rating 0 is refused with the minimum-rating toast, and the form stays open.
        rating.setRating(0);
        add.performClick();
        assertEquals(context.getString(R.string.app_text_minimum_rating), latestToast());
        rating.setRating(4);
        add.performClick();
        // With a rating of 4 the form closes once saved, and the store then lists three comments,
        // the new one included.
        assertTrue(waitFor(() -> decor.findViewById(R.id.btnAddReview) == null));
        JsonArray comments = post("appGetProductReviews", "", "product_id", "1").getAsJsonObject("reviews").getAsJsonArray("comments");
        assertEquals(3, comments.size());
        assertTrue(comments.toString().contains("Zoe"));
    }

    @Test
    public void sellerReviewFormIsValidatedAndSaved() throws Exception {
        PreferenceHelper.setMarketplace(context, true);
        // The seller's comment count is read first, so the saved review can be checked as exactly
        // one more.
        int before = post("appGetSellerProducts", "", "seller_id", "1").getAsJsonObject("seller_info").getAsJsonArray("comments").size();
        ProductActivity a = open("1");
        fragmentView(a, "sellerDetailFragment").findViewById(R.id.buttonSellerWriteReview).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayoutWriteReview).getVisibility());
        ((EditText) a.findViewById(R.id.editTextComment)).setText("Quick delivery");
        // Saving with only the comment filled sets an error on the title field.
        a.findViewById(R.id.buttonSaveWriteReview).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.editTextTitle)).getError());

        ((EditText) a.findViewById(R.id.editTextTitle)).setText("Good seller");
        ((RatingBar) a.findViewById(R.id.qualityRatingBar)).setRating(5);
        a.findViewById(R.id.buttonSaveWriteReview).performClick();
        // Once saved, the form overlay is hidden.
        assertTrue(waitFor(() -> a.findViewById(R.id.relativeLayoutWriteReview).getVisibility() == View.GONE));
        assertEquals(before + 1, post("appGetSellerProducts", "", "seller_id", "1").getAsJsonObject("seller_info").getAsJsonArray("comments").size());
    }

    @Test
    public void swipeOpensTheNextProductOfTheHomeList() {
        ProductActivity a = open(intentFromHomeCard(0));
        long t = SystemClock.uptimeMillis();
        float y = 5;
        // The finger moves from x 700 to x 100 while y changes by 10, a leftward swipe, which
        // opens the next product in the list.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, y + 5, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, y + 10, 0));
        Intent next = shadowOf(a).getNextStartedActivity();
        // After 7, the list gives "8", and the whole list is passed on so later swipes keep the
        // same order.
        assertEquals("8", next.getStringExtra(AppConstants.extraProductId));
        assertEquals(Arrays.asList("7", "8", "5", "6"), next.getStringArrayListExtra("productIdsList"));
        // The current page finishes, so swiping does not stack pages.
        assertTrue(a.isFinishing());

        ProductActivity b = open(productIntent("7", "7", "8", "5", "6"));
        // From "7", the first id, previous wraps to the last id, "6".
        b.onSwipePrevious();
        assertEquals("6", shadowOf(b).getNextStartedActivity().getStringExtra(AppConstants.extraProductId));
    }

    @Test
    public void imageTapOpensTheViewerWithEveryImage() throws Exception {
        ProductActivity a = open("7");
        ((SliderLayout) a.findViewById(R.id.slider)).getCurrentSlider().getView().performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        ArrayList<String> urls = viewer.getStringArrayListExtra(AppConstants.extraProductImageViewerArray);
        JsonArray images = post("appGetProductDetails", "", "product_id", "7").getAsJsonObject("product").getAsJsonArray("images");
        // The viewer gets one URL for each image the store lists, in the store's order from the
        // first.
        assertEquals(images.size(), urls.size());
        assertEquals(images.get(0).getAsJsonObject().get("src").getAsString(), urls.get(0));

        ProductImageViewerActivity v = Robolectric.buildActivity(ProductImageViewerActivity.class, viewer).setup().get();
        // The viewer's pager shows as many pages as URLs it received.
        assertEquals(urls.size(), ((ViewPager) v.findViewById(R.id.viewPagerProductImages)).getAdapter().getCount());
    }

    @Test
    public void menuOpensCartAndWishlistAndBackClosesOverlaysFirst() {
        ProductActivity a = open("1");
        // The cart and wishlist menu items each start their own screen.
        shadowOf(a).clickMenuItem(R.id.action_cart);
        assertEquals(ShoppingBagActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.action_wishlist);
        assertEquals(WishlistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.btnViewReview).performClick();
        View decor = a.getWindow().getDecorView();
        assertTrue(waitFor(() -> decor.findViewById(R.id.recyclerViewReviews) != null));
        // The first back only closes the reviews overlay; the second back finishes the page.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertTrue(waitFor(() -> decor.findViewById(R.id.recyclerViewReviews) == null));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // ---- rules, branches and error paths ----

    @Test
    public void addToCartFromTheWishlistRemovesItAndTheRedirectOpensTheCart() throws Exception {
        String token = login();
        // Product 7 is put in the wishlist directly at the store, so only the page's own add can
        // remove it.
        post("appAddToWishlist", PreferenceHelper.getSessionId(context), "product_id", "7", "session_data", token);
        assertEquals("7,", wishlistIds(token));
        ((GlobalClass) context.getApplicationContext()).setAddToCartRedirectEnabled(true);
        Intent fromWishlist = new Intent(context, ProductActivity.class)
                .putExtra(AppConstants.extraProductId, "7")
                .putExtra(AppConstants.loginSuccessActivityKey, "com.jaldeza.magento2genericapp.WishlistActivity");
        ProductActivity a = open(fromWishlist);
        a.findViewById(R.id.buttonAddToCart).performClick();
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(ShoppingBagActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A failed store call counts as not yet, so waitFor keeps trying instead of failing on the
        // exception.
        assertTrue(waitFor(() -> {
            try {
                return wishlistIds(token).isEmpty();
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void groupedQuantityEditorRefusesBlankAndZero() {
        ProductActivity g = open("4");
        ((GroupedProductFragment) g.getSupportFragmentManager().findFragmentByTag("groupedFragment6"))
                .getView().findViewById(R.id.linearLayoutProductQuantity).performClick();
        EditText field = (EditText) g.findViewById(R.id.editTextUpdateQuantity);
        // A blank quantity gives the required error and a 0 gives the minimum-value error; in both
        // cases the overlay stays open.
        field.setText("");
        g.findViewById(R.id.buttonUpdateQuantity).performClick();
        assertEquals(context.getString(R.string.app_text_required), String.valueOf(field.getError()));
        field.setText("0");
        g.findViewById(R.id.buttonUpdateQuantity).performClick();
        assertEquals(context.getString(R.string.app_text_error_minimum_value), String.valueOf(field.getError()));
        assertEquals(View.VISIBLE, g.findViewById(R.id.relativeLayoutUpdateQuantity).getVisibility());
    }

    @Test
    public void sellerReviewNetworkErrorClosesTheProgressDialog() {
        PreferenceHelper.setMarketplace(context, true);
        ProductActivity a = open("1");
        fragmentView(a, "sellerDetailFragment").findViewById(R.id.buttonSellerWriteReview).performClick();
        ((EditText) a.findViewById(R.id.editTextTitle)).setText("Late");
        ((EditText) a.findViewById(R.id.editTextComment)).setText("Slow");
        ((RatingBar) a.findViewById(R.id.qualityRatingBar)).setRating(0);
        a.findViewById(R.id.buttonSaveWriteReview).performClick();
        assertEquals(context.getString(R.string.app_text_msg_rating), latestToast());

        ((RatingBar) a.findViewById(R.id.qualityRatingBar)).setRating(2);
        // Once the store is stopped, the save request fails at the network.
        store.stop();
        a.findViewById(R.id.buttonSaveWriteReview).performClick();
        MaterialDialog progress = latestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog shown for the save must close on failure, followed by the went-wrong
        // toast.
        assertTrue(waitFor(() -> !progress.isShowing()));
        assertEquals(context.getString(R.string.app_text_msg_went_wrong), latestToast());
        // The form stays open so the review can be sent again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayoutWriteReview).getVisibility());
        store = null;
    }

    @Test
    public void withoutNetworkTheStartGoesToNoInternetAndBackWorksOrRetryReloads() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the page start NoInternetActivity instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        ProductActivity a = Robolectric.buildActivity(ProductActivity.class, productIntent("7")).setup().get();
        assertEquals(NoInternetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onBackPressed();
        // Back from a page that is waiting without a network finishes it.
        assertTrue(a.isFinishing());

        ActivityController<ProductActivity> page =
                Robolectric.buildActivity(ProductActivity.class, productIntent("7")).setup();
        // The NoInternetActivity Intent is kept so the no-internet screen can be built from it
        // after the network returns.
        Intent offline = shadowOf(page.get()).getNextStartedActivity();
        shadowOf(cm).setActiveNetworkInfo(online);
        NoInternetActivity retry = Robolectric.buildActivity(NoInternetActivity.class, offline).setup().get();
        // Try again with the network restored closes the no-internet screen.
        retry.findViewById(R.id.buttonTryAgain).performClick();
        assertTrue(retry.isFinishing());
        // Resuming the page after the retry loads the product, and the details become visible.
        page.pause().resume();
        assertTrue(waitFor(() -> page.get().findViewById(R.id.scrollViewProductInfo) != null
                && page.get().findViewById(R.id.scrollViewProductInfo).getVisibility() == View.VISIBLE));
    }
}
