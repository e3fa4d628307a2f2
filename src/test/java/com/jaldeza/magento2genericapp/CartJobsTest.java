/*
 * Robolectric tests that drive the app's cart, address form, checkout review, payment and order
 * history screens against a store server over HTTP. Each test checks both what the screens show
 * and what the store's own API reports. State is seeded through api and apiOn, which post on the
 * app's session and adopt any SID the store returns, so the screens load the same cart and
 * customer the helpers filled. login only sets GlobalClass fields, so it must run before starting
 * a screen that needs a customer. Screens are read through row, text, totals and value, and every
 * asynchronous change is awaited with waitFor before asserting.
 */
package com.jaldeza.magento2genericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.fragments.ShippingMethodsFragment;
import com.quick2door.androidapp.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart and checkout screens against the store stand-in. */
public class CartJobsTest extends StoreTestBase {

    // ------------------------------------------------------------------ cart

    @Test
    public void cartShowsTheStoresTotalsAfterAQuantityRaisedAndALineRemoved() throws Exception {
        // Two lines of one unit each; product 7 is expected to come back as the first row,
        // "Headphones" at $64.00.
        addToCart("7");
        addToCart("5");
        ShoppingBagActivity bag = start(ShoppingBagActivity.class, new Intent(context, ShoppingBagActivity.class));
        RecyclerView rv = bag.findViewById(R.id.recyclerViewCartProducts);
        // The cart and its totals fragment arrive asynchronously, so the wait needs both the two
        // adapter rows and the totals view before reading either.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2 && totals(bag, R.id.frameLayoutCartTotals) != null));
        // Kept so the later assertNotSame can show that a cart change puts a new totals fragment
        // in the frame instead of updating this one.
        Fragment first = bag.getSupportFragmentManager().findFragmentById(R.id.frameLayoutCartTotals);
        assertEquals("Headphones", text(row(rv, 0), R.id.textViewProductName));
        assertEquals("the row shows the price charged, not the list price", "$64.00", text(row(rv, 0), R.id.textViewProductPrice));

        // Plus on row 0 raises Headphones to quantity 2; the wait holds until the row's quantity
        // text shows the store's answer.
        row(rv, 0).findViewById(R.id.buttonPlus).performClick();
        assertTrue(waitFor(() -> "2".equals(text(row(rv, 0), R.id.textViewQuantity))));
        // Removing row 1 leaves only Headphones, so the total becomes 2 × $64.00 = $128.00, which
        // the wait requires together with a single row.
        row(rv, 1).findViewById(R.id.buttonRemove).performClick();
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1 && "$128.00".equals(value(bag, R.id.frameLayoutCartTotals, "Total"))));

        // The store's own cart answer is the reference: lastTotal takes its final totals row,
        // which must match the screen's Total.
        assertEquals(lastTotal(api("appGetCartDetails")), value(bag, R.id.frameLayoutCartTotals, "Total"));
        assertNotSame(first, bag.getSupportFragmentManager().findFragmentById(R.id.frameLayoutCartTotals));
        // The count is 2 with one line left because it sums quantities (one line of quantity 2),
        // not lines.
        assertEquals(2, PreferenceHelper.getCartCount(context));

        // A guest's checkout passes the login screen first; a customer's goes on to the addresses.
        bag.findViewById(R.id.buttonCheckout).performClick();
        // getNextStartedActivity consumes the intent, so the second checkout click below is read
        // fresh rather than seeing this login intent again.
        Intent login = shadowOf(bag).getNextStartedActivity();
        assertEquals(LoginSignupActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told which screen to open once login succeeds, here the address
        // list.
        assertEquals(ShippingAddressActivity.class.getName(), login.getStringExtra(AppConstants.loginSuccessActivityKey));
        // login only sets logged-in state on GlobalClass, so the same bag sees a customer on the
        // next click without being restarted.
        login();
        bag.findViewById(R.id.buttonCheckout).performClick();
        Intent addresses = shadowOf(bag).getNextStartedActivity();
        assertEquals(ShippingAddressActivity.class.getName(), addresses.getComponent().getClassName());
        assertEquals("shipping", addresses.getStringExtra(AppConstants.shippingType));
    }

    @Test
    public void voucherAppliedThenRemovedFromTheTotalsChangesTheTotalBothWays() throws Exception {
        addToCart("7");
        ShoppingBagActivity bag = start(ShoppingBagActivity.class, new Intent(context, ShoppingBagActivity.class));
        // Product 7 alone gives a $64.00 total before any voucher.
        assertTrue(waitFor(() -> "$64.00".equals(value(bag, R.id.frameLayoutCartTotals, "Total"))));

        ((EditText) bag.findViewById(R.id.editTextVoucher)).setText("SAVE10");
        bag.findViewById(R.id.buttonApplyVoucher).performClick();
        // SAVE10 takes 10%: 64.00 × 0.10 = 6.40 off, so 64.00 − 6.40 = $57.60.
        assertTrue(waitFor(() -> "$57.60".equals(value(bag, R.id.frameLayoutCartTotals, "Total"))));
        assertEquals("-$6.40", value(bag, R.id.frameLayoutCartTotals, "10% off (SAVE10)"));

        // find returns the first ImageView in depth-first order within the totals rows, used here
        // as the voucher row's remove control.
        ImageView cross = find(totals(bag, R.id.frameLayoutCartTotals), ImageView.class);
        assertNotNull(cross);
        cross.performClick();
        assertTrue(waitFor(() -> "$64.00".equals(value(bag, R.id.frameLayoutCartTotals, "Total"))));
        assertNull(value(bag, R.id.frameLayoutCartTotals, "10% off (SAVE10)"));
        // The store must agree that no voucher is left, not only the screen.
        assertEquals(0, api("appGetCartDetails").getJSONArray("vouchers").length());

        // A removal that the store answers, or fails, after the cart was left changes nothing there.
        PreferenceHelper.setLogEnabled(context, true);
        // Two rounds: in the first the store answers the removal, in the second it is stopped
        // first so the removal fails.
        for (String outcome : new String[]{"Response: ", "Error: "}) {
            // Built through a controller rather than start, so the test can pause, stop and
            // destroy this screen itself.
            ActivityController<ShoppingBagActivity> left =
                    Robolectric.buildActivity(ShoppingBagActivity.class, new Intent(context, ShoppingBagActivity.class)).setup();
            ((EditText) left.get().findViewById(R.id.editTextVoucher)).setText("SAVE10");
            left.get().findViewById(R.id.buttonApplyVoucher).performClick();
            assertTrue(waitFor(() -> find(totals(left.get(), R.id.frameLayoutCartTotals), ImageView.class) != null));
            if (outcome.startsWith("Error")) {
                // Stopping the store after the voucher is shown but before the cross is tapped
                // makes only the removal request fail.
                store.stop();
            }
            find(totals(left.get(), R.id.frameLayoutCartTotals), ImageView.class).performClick();
            // The screen is destroyed while the removal is in flight; the wait then proves the
            // late callback still reached the log.
            left.pause().stop().destroy();
            assertTrue(waitFor(() -> AppUtils.readLog(context).contains(outcome + "FragmentCartTotalAmount")));
        }
        // The server was stopped in the last round, so the field no longer refers to it.
        store = null;
    }

    @Test
    public void refusedVouchersLeaveTheTotalAndAnEmptiedCartShowsTheEmptyState() throws Exception {
        // Product 5 alone gives a $5.00 total.
        addToCart("5");
        ShoppingBagActivity bag = start(ShoppingBagActivity.class, new Intent(context, ShoppingBagActivity.class));
        assertTrue(waitFor(() -> "$5.00".equals(value(bag, R.id.frameLayoutCartTotals, "Total"))));
        EditText voucher = bag.findViewById(R.id.editTextVoucher);

        // An empty code is refused on the screen with a field error and no alert dialog.
        bag.findViewById(R.id.buttonApplyVoucher).performClick();
        assertNotNull(voucher.getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Each pair is a code and the store's refusal text that the alert must show; the total
        // must stay $5.00 after each.
        String[][] refusals = {{"NOPE", "The voucher code is not valid"}, {"FLAT5", "This voucher needs a subtotal of at least $30.00"}};
        for (String[] refusal : refusals) {
            voucher.setText(refusal[0]);
            bag.findViewById(R.id.buttonApplyVoucher).performClick();
            assertTrue(waitFor(() -> {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && refusal[1].equals(shadowOf(d).getMessage().toString());
            }));
            // Dismissing it keeps a stale dialog from satisfying the next round's isShowing check.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertEquals("$5.00", value(bag, R.id.frameLayoutCartTotals, "Total"));
        }

        RecyclerView rv = bag.findViewById(R.id.recyclerViewCartProducts);
        // Minus at quantity 1 empties the cart, which swaps the cart scroll view for the
        // empty-cart text and zeroes the stored count.
        row(rv, 0).findViewById(R.id.buttonMinus).performClick();
        assertTrue(waitFor(() -> bag.findViewById(R.id.textViewEmptyCart).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, bag.findViewById(R.id.scrollViewCart).getVisibility());
        assertEquals(0, PreferenceHelper.getCartCount(context));
    }

    // ------------------------------------------------------------------ addresses

    @Test
    public void newAddressWithAStateOfTheChosenCountryIsSavedAndListed() throws Exception {
        // The address list needs a customer; John starts with one shipping address.
        login();
        ShippingAddressActivity list = start(ShippingAddressActivity.class,
                new Intent(context, ShippingAddressActivity.class).putExtra(AppConstants.shippingType, "shipping"));
        RecyclerView rv = list.findViewById(R.id.recyclerViewAddresses);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        assertEquals("John Doe", text(row(rv, 0), R.id.textViewAddressName));

        // The add button starts the form with request_type "add_shipping_address", and that
        // captured intent starts the form below.
        list.findViewById(R.id.buttonAddAddress).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals("add_shipping_address", add.getStringExtra("request_type"));
        AddNewShippingAddress form = start(AddNewShippingAddress.class, add);
        View root = form.findViewById(R.id.frameLayoutAddressForm);
        // The form is built after loading, so the wait needs the tagged fields, a visible scroll
        // view and a visible state spinner before typing.
        assertTrue(waitFor(() -> root.findViewWithTag("firstname") != null
                && root.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE
                && ((View) root.findViewWithTag("region_id")).getVisibility() == View.VISIBLE));
        String[][] fields = {{"firstname", "Ann"}, {"lastname", "Lee"}, {"address_1", "5 Main St"},
                {"city", "Albany"}, {"postcode", "12207"}, {"phone", "5551234"}};
        for (String[] f : fields) {
            ((EditText) root.findViewWithTag(f[0])).setText(f[1]);
        }
        // Choosing a country reloads its states; the wait requires the two states of United States
        // and no showing dialog before picking one.
        select((Spinner) root.findViewWithTag("country"), "United States");
        Spinner states = (Spinner) root.findViewWithTag("region_id");
        assertTrue(waitFor(() -> states.getAdapter().getCount() == 2 && !isLoading()));
        assertEquals("California", states.getAdapter().getItem(0));
        select(states, "New York");

        // waitForStarted polls, since the return to the list follows the store's reply to the
        // save.
        root.findViewById(R.id.buttonSave).performClick();
        Intent back = waitForStarted(form);
        assertEquals(ShippingAddressActivity.class.getName(), back.getComponent().getClassName());
        // The new address follows John's as index 1, saved with state code NY and country US.
        JSONArray saved = api("appGetCustomerAddress").getJSONArray("shipping_address");
        assertEquals(2, saved.length());
        assertEquals("NY", saved.getJSONObject(1).getString("state_id"));
        assertEquals("US", saved.getJSONObject(1).getString("country_id"));

        // The intent the form started is reused to open the list again, which must now hold both
        // addresses.
        ShippingAddressActivity again = start(ShippingAddressActivity.class, back);
        RecyclerView rv2 = again.findViewById(R.id.recyclerViewAddresses);
        assertTrue(waitFor(() -> rv2.getAdapter().getItemCount() == 2));
        assertEquals("Ann Lee", text(row(rv2, 1), R.id.textViewAddressName));
        assertTrue(text(row(rv2, 1), R.id.textViewAddress).contains("New York"));

        // During a checkout a tapped address goes on to the review with its id.
        ((GlobalClass) context).setCheckoutInProgress(true);
        row(rv2, 1).performClick();
        Intent review = shadowOf(again).getNextStartedActivity();
        assertEquals(ReviewCheckoutActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(saved.getJSONObject(1).getString("id_shipping_address"),
                review.getStringExtra(AppConstants.shippingAddressIdKey));
    }

    @Test
    public void addressFormKeepsRequiredFieldsAndShowsTheRegionFieldForACountryWithoutStates() throws Exception {
        login();
        // The form opened directly with the add request; the wait needs the state spinner visible
        // and loading finished.
        AddNewShippingAddress form = start(AddNewShippingAddress.class, new Intent(context, AddNewShippingAddress.class)
                .putExtra("request_type", "add_shipping_address").putExtra("shipping", "shipping"));
        View root = form.findViewById(R.id.frameLayoutAddressForm);
        assertTrue(waitFor(() -> root.findViewWithTag("region_id") != null
                && ((View) root.findViewWithTag("region_id")).getVisibility() == View.VISIBLE && !isLoading()));
        // India, the default country, comes with its states and the postcode field.
        assertEquals("India", ((Spinner) root.findViewWithTag("country")).getSelectedItem());
        assertEquals(View.VISIBLE, ((View) root.findViewWithTag("postcode")).getVisibility());

        // Saving the empty form marks the required fields, starts no screen and leaves the store
        // with John's single address.
        root.findViewById(R.id.buttonSave).performClick();
        assertNotNull(((EditText) root.findViewWithTag("firstname")).getError());
        assertNotNull(((EditText) root.findViewWithTag("city")).getError());
        assertNotNull(((EditText) root.findViewWithTag("address_1")).getError());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(1, api("appGetCustomerAddress").getJSONArray("shipping_address").length());

        // France has no states here: the free-text region field shows while the state spinner and
        // postcode field are hidden.
        select((Spinner) root.findViewWithTag("country"), "France");
        assertTrue(waitFor(() -> ((View) root.findViewWithTag("region")).getVisibility() == View.VISIBLE && !isLoading()));
        assertEquals(View.GONE, ((View) root.findViewWithTag("region_id")).getVisibility());
        assertEquals(View.GONE, ((View) root.findViewWithTag("postcode")).getVisibility());
    }

    // ------------------------------------------------------------------ review

    @Test
    public void shippingMethodPickedOnTheReviewChangesItsTotalByItsPrice() throws Exception {
        // The review loads the cart and address; its first Total of $69.00 is $64.00 for product 7
        // plus $5.00 for the default method (69 − 64).
        addToCart("7");
        login();
        ReviewCheckoutActivity review = start(ReviewCheckoutActivity.class, new Intent(context, ReviewCheckoutActivity.class));
        assertTrue(waitFor(() -> review.findViewById(R.id.scrollViewReview).getVisibility() == View.VISIBLE
                && totals(review, R.id.frameLayoutCheckoutTotals) != null));
        assertTrue(((TextView) review.findViewById(R.id.textViewShippingAddress)).getText().toString().startsWith("John Doe"));
        assertEquals("$69.00", value(review, R.id.frameLayoutCheckoutTotals, "Total"));
        assertEquals("Total: $69.00", ((TextView) review.findViewById(R.id.textViewOrderTotal)).getText().toString());
        assertEquals("$64.00", text(((ViewGroup) review.findViewById(R.id.linearLayoutReviewProducts)).getChildAt(0), R.id.textViewProductPrice));

        ShippingMethodsFragment methods = (ShippingMethodsFragment) review.getSupportFragmentManager()
                .findFragmentById(R.id.frameLayoutShippingMethods);
        // The fragment's listView field is read directly to reach the three shipping methods.
        ListView listView = methods.listView;
        assertEquals(3, listView.getAdapter().getCount());
        // getView with no recycled view builds a fresh row from the adapter; it shows the first
        // method checked and its click handler still works.
        View flat = listView.getAdapter().getView(0, null, listView);
        assertTrue(((RadioButton) flat.findViewById(R.id.radioButton)).isChecked());
        View express = listView.getAdapter().getView(1, null, listView);
        assertEquals("$15.00", text(express, R.id.textBoxValue));
        // Picking express at $15.00 makes the totals 64 + 15 = $79.00, both in the header text and
        // in the totals fragment.
        express.findViewById(R.id.linearLayoutListItem).performClick();
        assertTrue(waitFor(() -> "Total: $79.00".equals(((TextView) review.findViewById(R.id.textViewOrderTotal)).getText().toString())));
        assertEquals("$15.00", value(review, R.id.frameLayoutCheckoutTotals, "Shipping"));
        assertEquals("$79.00", value(review, R.id.frameLayoutCheckoutTotals, "Total"));

        ((EditText) review.findViewById(R.id.editTextOrderMessage)).setText("Ring twice");
        // Continue passes the address id, the chosen method code and the order message to the
        // payment screen.
        review.findViewById(R.id.buttonContinue).performClick();
        Intent pay = shadowOf(review).getNextStartedActivity();
        assertEquals(MakePaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("100", pay.getStringExtra(AppConstants.shippingAddressIdKey));
        assertEquals("express", pay.getStringExtra(AppConstants.ppShippingsKey));
        assertEquals("Ring twice", pay.getStringExtra(AppConstants.orderMessageKey));
    }

    @Test
    public void reviewOfAnEmptyCartShowsTheStoresRefusal() throws Exception {
        login();
        ReviewCheckoutActivity review = start(ReviewCheckoutActivity.class, new Intent(context, ReviewCheckoutActivity.class));
        // An empty cart makes the store refuse the review; its text shows as a toast and the
        // review content never becomes visible.
        assertTrue(waitFor(() -> "Your cart is empty".equals(ShadowToast.getTextOfLatestToast())));
        assertNotEquals(View.VISIBLE, review.findViewById(R.id.scrollViewReview).getVisibility());
    }

    // ------------------------------------------------------------------ payment, orders

    @Test
    public void successUrlOfThePaymentPageEmptiesTheCartAndListsTheOrder() throws Exception {
        addToCart("7");
        login();
        MakePaymentActivity payment = start(MakePaymentActivity.class, paymentIntent());
        WebView webView = payment.findViewById(R.id.webViewMakePayment);
        // pay runs the store's payment pages over HTTP from the test and returns the success
        // redirect the WebView would meet.
        String successUrl = pay(payment);
        assertTrue(successUrl, successUrl.contains("/checkout/onepage/success?order_id="));

        // A gateway page whose query holds the word is no success; the app loads it, with its flag.
        String gateway = store.getUrl() + "/paymentmethods/gateway?return=success";
        // Returning true means the app loads the URL itself; the query already has "?", so the
        // flag is appended with "&".
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, gateway));
        assertEquals(gateway + "&" + AppConstants.webViewModuleName + "=1", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(payment).getNextStartedActivity());

        // Captured before the success URL is handled, so the cart check below asks about the
        // session that paid, whatever the app holds afterwards.
        String paidSid = ((GlobalClass) context).getSessionId();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, successUrl);
        assertEquals(0, PreferenceHelper.getCartCount(context));
        assertEquals(0, ((GlobalClass) context).getCartCount());
        Intent orders = shadowOf(payment).getNextStartedActivity();
        assertEquals(OrderHistoryActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("success", orders.getStringExtra("orderPlaced"));
        // The store's cart on the paying session is empty too, not only the app's counts.
        assertEquals(0, apiOn(paidSid, "appGetCartDetails").getJSONArray("products").length());

        OrderHistoryActivity history = start(OrderHistoryActivity.class, orders);
        RecyclerView rv = history.findViewById(R.id.recyclerViewOrders);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        assertEquals(View.VISIBLE, history.findViewById(R.id.textViewOrderPlaced).getVisibility());
        // The listed order keeps the review's total: $64.00 plus $5.00 flat-rate shipping.
        assertEquals("$69.00", text(row(rv, 0), R.id.textViewOrderTotal));
    }

    @Test
    public void paymentCartUrlAndCancelledPaymentCloseTheScreenAndAFailedCheckHidesTheDialog() throws Exception {
        addToCart("7");
        login();
        MakePaymentActivity payment = start(MakePaymentActivity.class, paymentIntent());
        WebView webView = payment.findViewById(R.id.webViewMakePayment);
        // A URL to the cart page is treated as a payment problem: the screen finishes and shows
        // that toast.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, store.getUrl() + "/cart");
        assertTrue(payment.isFinishing());
        assertEquals(context.getString(R.string.app_text_process_payment_problem), ShadowToast.getTextOfLatestToast());

        // Back asks first; Yes checks the order with the store, which knows of none: the screen closes.
        MakePaymentActivity second = start(MakePaymentActivity.class, paymentIntent());
        // Back shows a confirmation dialog; its positive button asks the store about the order,
        // and since none exists the screen finishes.
        second.onBackPressed();
        MaterialDialog cancel = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(cancel.isShowing());
        cancel.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(waitFor(second::isFinishing));
        // Cancelling leaves the store's cart as it was, still holding product 7.
        assertEquals(1, api("appGetCartDetails").getJSONArray("products").length());

        // With the store gone the check fails and its loading dialog is hidden.
        MakePaymentActivity third = start(MakePaymentActivity.class, paymentIntent());
        third.onBackPressed();
        // Stopped after the confirmation shows but before Yes, so the order check request is the
        // one that fails.
        store.stop();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After Yes the latest dialog is the loading dialog of the check; it must close, show the
        // error toast and leave the screen open.
        MaterialDialog loading = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> !loading.isShowing()));
        assertEquals(context.getString(R.string.app_text_msg_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(third.isFinishing());
        store = null;
    }

    @Test
    public void orderHistoryAddressSectionEditsAnAddressWithItsStatePreselected() throws Exception {
        login();
        // The activityFragment extra opens the address section instead of the orders section.
        OrderHistoryActivity history = start(OrderHistoryActivity.class,
                new Intent(context, OrderHistoryActivity.class).putExtra("activityFragment", "Shipping Address"));
        RecyclerView rv = history.findViewById(R.id.recyclerViewAddresses);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        assertEquals(View.VISIBLE, history.findViewById(R.id.linearLayoutAddresses).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.linearLayoutOrders).getVisibility());
        assertTrue(text(row(rv, 0), R.id.textViewAddress).startsWith("221 Park Road, Pune"));

        row(rv, 0).findViewById(R.id.buttonEditAddress).performClick();
        Intent edit = shadowOf(history).getNextStartedActivity();
        assertEquals("OrderHistoryShippingAddress", edit.getStringExtra("fragmentActivity"));
        AddNewShippingAddress form = start(AddNewShippingAddress.class, edit);
        View root = form.findViewById(R.id.frameLayoutAddressForm);
        // The state spinner gets its adapter only after states load, so the check of the
        // preselected state waits for it and for loading to end.
        assertTrue(waitFor(() -> root.findViewWithTag("region_id") != null
                && ((Spinner) root.findViewWithTag("region_id")).getAdapter() != null && !isLoading()));
        assertEquals("John", ((EditText) root.findViewWithTag("firstname")).getText().toString());
        assertEquals("Maharashtra", ((Spinner) root.findViewWithTag("region_id")).getSelectedItem());

        ((EditText) root.findViewWithTag("city")).setText("Mumbai");
        root.findViewById(R.id.buttonSave).performClick();
        // Saving from order history returns there with the address section chosen and finishes the
        // form.
        Intent back = waitForStarted(form);
        assertEquals(OrderHistoryActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Shipping Address", back.getStringExtra("activityFragment"));
        assertTrue(form.isFinishing());
        JSONObject saved = api("appGetCustomerAddress").getJSONArray("shipping_address").getJSONObject(0);
        assertEquals("Mumbai", saved.getString("city"));
        // Only the city changed, so the saved state stays MH.
        assertEquals("MH", saved.getString("state_id"));

        // The orders tab shows the orders section, empty for John so far.
        history.findViewById(R.id.buttonOrdersTab).performClick();
        assertTrue(waitFor(() -> history.findViewById(R.id.textViewNoOrders).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, history.findViewById(R.id.linearLayoutOrders).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup drives the activity through creation to a resumed, visible state before it is
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Intent paymentIntent() {
        // The same extras the review passes on: address "100", the flat-rate method and an empty
        // message.
        return new Intent(context, MakePaymentActivity.class).putExtra(AppConstants.shippingAddressIdKey, "100")
                .putExtra(AppConstants.ppShippingsKey, "flatrate").putExtra(AppConstants.orderMessageKey, "");
    }

    /** Posts the payment screen's form to the payment page, follows its Pay link and returns the redirect. */
    private String pay(MakePaymentActivity payment) throws Exception {
        GlobalClass app = (GlobalClass) context;
        // Field values come from the payment screen's own fields, so the page gets what the screen
        // would send.
        String page = postForm("/paymentmethods", "id_shipping_address", payment.shippingAddressId,
                "session_data", app.getSessionData(), "email", app.getUserEmail(),
                "order_message", payment.orderMessage, "pp_shippings", payment.shippingMethods);
        // The Pay link is found in the returned page by its href to /paymentmethods/pay with a
        // token; the page is the failure message if absent.
        Matcher m = Pattern.compile("href=\"([^\"]*/paymentmethods/pay\\?token=[^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        HttpURLConnection c = (HttpURLConnection) new URL(m.group(1)).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the success URL, can be
        // read.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private Intent waitForStarted(Activity activity) {
        // Peeking waits without consuming the intent; only the final call takes it.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean isLoading() {
        // Any showing latest dialog counts as loading; null means none was ever shown.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private static void select(Spinner spinner, String item) {
        // Items are matched with equals against the adapter's items, so these must equal the given
        // label; a missing item fails the test.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                // Waits for the selection to take before returning, since listeners may react to
                // it asynchronously.
                waitFor(() -> item.equals(spinner.getSelectedItem()));
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    private static View row(RecyclerView rv, int position) {
        // Measuring at 480 px wide with unbounded height and laying out binds rows so a holder can
        // be found; an unbound position returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View parent, int id) {
        // A null parent gives null, so wait lambdas can call this before a row exists.
        return parent == null ? null : ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static ViewGroup totals(FragmentActivity activity, int frameId) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(frameId);
        // Null until the fragment and its view exist; both cart and checkout totals use
        // linearLayoutCartAmountItems inside their frame.
        return f == null || f.getView() == null ? null : (ViewGroup) f.getView().findViewById(R.id.linearLayoutCartAmountItems);
    }

    /** The value beside the row of that name in the totals fragment (voucher or total), or null. */
    private static String value(FragmentActivity activity, int frameId, String name) {
        // A row's first child is either the label or a group whose first child is the label; the
        // value is the row's last child, e.g. "Total" gives "$64.00".
        ViewGroup items = totals(activity, frameId);
        for (int i = 0; items != null && i < items.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) items.getChildAt(i);
            View first = row.getChildAt(0);
            TextView label = (TextView) (first instanceof TextView ? first : ((ViewGroup) first).getChildAt(0));
            if (name.equals(label.getText().toString())) {
                return ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString();
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first search that checks the view itself first; a null view or no match returns
        // null.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String lastTotal(JSONObject answer) throws Exception {
        // The last totals row is taken as the grand total.
        JSONArray rows = answer.getJSONArray("totals");
        return rows.getJSONObject(rows.length() - 1).getString("value");
    }

    private void addToCart(String productId) throws Exception {
        // Adds one unit of the product; the whole answer is the failure message if the status is
        // not success.
        JSONObject r = api("appAddToCart", "cart_products",
                "{\"cart_products\":[{\"product_id\":\"" + productId + "\",\"quantity\":\"1\"}]}");
        assertEquals(r.toString(), "success", r.getString("status"));
    }

    /** Logs John in on the app's session, as the login screen stores it. */
    private void login() throws Exception {
        // The store checks John's credentials; the returned email and session_data are stored on
        // GlobalClass as the app's own.
        JSONObject r = api("appLogin", "email", "john@example.com", "password", "secret123");
        GlobalClass app = (GlobalClass) context;
        app.setLoggedIn(true);
        app.setUserEmail(r.getString("email"));
        app.setSessionData(r.getString("session_data"));
    }

    /** A plain POST to the store on the app's session; a returned SID becomes the app's. */
    private JSONObject api(String method, String... fields) throws Exception {
        GlobalClass app = (GlobalClass) context;
        // Uses the app's session id unless it is empty, then falls back to the one saved in
        // preferences.
        return apiOn(app.getSessionId().isEmpty() ? PreferenceHelper.getSessionId(context) : app.getSessionId(), method, fields);
    }

    private JSONObject apiOn(String sid, String method, String... fields) throws Exception {
        GlobalClass app = (GlobalClass) context;
        // The given name and value pairs are copied and session_data is appended, so every call
        // carries the app's current session data.
        String[] all = new String[fields.length + 2];
        System.arraycopy(fields, 0, all, 0, fields.length);
        all[fields.length] = "session_data";
        all[fields.length + 1] = app.getSessionData();
        JSONObject r = new JSONObject(post(method, sid, all).toString());
        // A returned SID is stored both on GlobalClass and in preferences, so the app and later
        // calls share that session.
        if (r.has("SID")) {
            app.setSessionId(r.getString("SID"));
            PreferenceHelper.saveSessionId(context, r.getString("SID"));
        }
        return r;
    }
}
