/*
 * Checks the rules of the app's core helpers: translated texts, the request format, recent
 * products, discount display, spin-and-win timing, the share log and error delivery. Where a
 * screen uses a rule, the test drives that screen under Robolectric against the local StoreServer;
 * otherwise it calls the helper directly. Requests go through RequestManager with a callback that
 * writes into AtomicReferences, and tests poll those with waitFor because answers arrive
 * asynchronously. Two helpers swap the server: tinyServer starts a recording JDK HttpServer on a
 * free loopback port, and restartStore restarts StoreServer from an edited copy of the seed. Both
 * change the saved store URL, so later steps in the same test go to the new server.
 */
package com.jaldeza.magento2genericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.database.TranslationStore;
import com.jaldeza.magento2genericapp.models.NetworkModel;
import com.jaldeza.magento2genericapp.models.home.Products;
import com.jaldeza.magento2genericapp.models.language.Translated_texts;
import com.jaldeza.magento2genericapp.network.RequestManager;
import com.quick2door.androidapp.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

import store.StoreServer;

/** The rules the core classes hold, through the screens that use them where there are such screens, else directly. */
public class CoreRulesTest extends StoreTestBase {

    /**
     * Milliseconds in one day, 24*60*60*1000 = 86,400,000. It is a long, so multiples such as 4 *
     * DAY and now - 2 * DAY stay in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    // ---------------------------------------------------------------- texts

    @Test
    public void translatedTextIsTheStoredTextOfTheCurrentLanguageElseTheStringResource() throws Exception {
        // The French texts as the store sends them
        JsonObject answer = post("appGetTranslations", "", "all_app_texts", "true", "iso_code", "fr");
        // Deserializes the store's translated_texts array the way a download would, so the saved
        // rows have the store's real shape.
        Translated_texts[] texts = new Gson().fromJson(answer.get("translated_texts"), Translated_texts[].class);
        // The translation store gets the language before saving, and the preference is set
        // separately. The lookups below follow the preference language, as the switch to en shows.
        TranslationStore.setLanguage(context, "fr");
        TranslationStore.saveTranslations(context, texts);

        PreferenceHelper.setLanguage(context, "fr");
        // With the preference on fr, the saved French text for app_text_home wins over the string
        // resource.
        assertEquals("Accueil", AppUtils.getTranslatedText(context, R.string.app_text_home));
        // A text the store does not translate, and another language: the app's own string
        assertEquals(context.getString(R.string.app_text_cart), AppUtils.getTranslatedText(context, R.string.app_text_cart));
        // Changing only the preference to en sends the same resource back to the app string, even
        // though the French rows are still saved.
        PreferenceHelper.setLanguage(context, "en");
        assertEquals(context.getString(R.string.app_text_home), AppUtils.getTranslatedText(context, R.string.app_text_home));

        // A new download replaces the language's texts; a blank text falls back too
        PreferenceHelper.setLanguage(context, "fr");
        // A second save for fr replaces the set. Home takes the new value, account has a blank
        // value that must fall back, and logout, absent from the new array, falls back as well.
        TranslationStore.saveTranslations(context, new Translated_texts[]{text("fr", "app_text_home", "Maison"),
                text("fr", "app_text_account", "")});
        assertEquals("Maison", AppUtils.getTranslatedText(context, R.string.app_text_home));
        assertEquals(context.getString(R.string.app_text_account), AppUtils.getTranslatedText(context, R.string.app_text_account));
        assertEquals(context.getString(R.string.app_text_logout), AppUtils.getTranslatedText(context, R.string.app_text_logout));
    }

    // ---------------------------------------------------------------- requests

    @Test
    public void requestIsAPostOfFormFieldsToStoreUrlMethodAndSessionId() throws Exception {
        // Each request the server receives is added here as method, path, raw query, content type
        // and body, in arrival order.
        final List<String[]> seen = new ArrayList<>();
        // The answer body must reach onSuccess byte for byte, as checked below, so the exact JSON
        // text matters.
        HttpServer server = tinyServer(seen, 200, "{\"install_module\":\"\",\"ok\":\"yes\"}");
        try {
            // The store URL ends with a slash, yet the path is asserted as exactly
            // /mobileappbuilder/index/api, so joining the URL must not double the slash.
            PreferenceHelper.setStoreUrl(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            PreferenceHelper.setLanguage(context, "fr");
            PreferenceHelper.setCurrencyId(context, "2");
            PreferenceHelper.setCurrencyCode(context, "EUR");
            // In-memory session id. The second request below clears it to show the saved id takes
            // over.
            global().setSessionId("S123");
            // The body is compared as a decoded map, so the LinkedHashMap order is not checked in
            // the body, only the entries.
            Map<String, String> params = new LinkedHashMap<>();
            // The plus sign must be percent-encoded in the form body; a bare + would decode to a
            // space and the map comparison would fail.
            params.put("email", "a+b@example.com");
            params.put("cart_products", "{\"cart_products\":[{\"product_id\":\"5\"}]}");
            final AtomicReference<String> body = new AtomicReference<>();
            send(AppConstants.apiCartDetails, params, body, null);
            // Delivery is asynchronous, so the test fails only if the callback has not written the
            // body by the time waitFor gives up.
            assertTrue(waitFor(() -> body.get() != null));

            assertEquals("{\"install_module\":\"\",\"ok\":\"yes\"}", body.get());
            String[] request = seen.get(0);
            assertEquals("POST", request[0]);
            assertEquals("/mobileappbuilder/index/api", request[1]);
            // The raw query is compared as a whole. Its order is method, version 1.7, SID, then
            // iso_code, id_currency and currency_code from the preferences set above.
            assertEquals("method=appGetCartDetails&version=1.7&SID=S123&iso_code=fr&id_currency=2&currency_code=EUR", request[2]);
            assertTrue(request[3], request[3].startsWith("application/x-www-form-urlencoded"));
            // The decoded body must equal the params exactly, with no extra or missing fields.
            assertEquals(params, form(request[4]));

            // No session id in memory: the stored one is sent
            global().setSessionId("");
            // With the in-memory id empty, the saved P9 is sent as SID.
            PreferenceHelper.saveSessionId(context, "P9");
            body.set(null);
            // Null params give an empty body rather than an error.
            send(AppConstants.apiCartDetails, null, body, null);
            assertTrue(waitFor(() -> body.get() != null));
            assertTrue(seen.get(1)[2], seen.get(1)[2].startsWith("method=appGetCartDetails&version=1.7&SID=P9&"));
            assertEquals("", seen.get(1)[4]);
        } finally {
            // A zero delay stops the server at once and frees its port even when an assertion
            // failed.
            server.stop(0);
        }
    }

    // ---------------------------------------------------------------- recent products

    @Test
    public void recentProductsAreWrittenByTheProductPageAndShownNewestFirstOnHome() throws Exception {
        // Products are opened in the order 5, 7, 5. The repeat moves 5 to the front instead of
        // adding a second entry, so two remain, with 5 before 7.
        openProduct("5");
        openProduct("7");
        openProduct("5");
        List<Products> recent = AppUtils.getRecentProducts(context);
        assertEquals(2, recent.size());
        assertEquals("5", recent.get(0).getId());
        assertEquals("7", recent.get(1).getId());

        // The recent products appear in the section tagged horizontal_products8. Its RecyclerView
        // is measured and laid out by hand so that its rows are created before they are counted.
        MainActivity home = startHome();
        View section = home.getSupportFragmentManager().findFragmentByTag("horizontal_products8").getView();
        RecyclerView row = (RecyclerView) section.findViewById(R.id.banner_section_recycler_view);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, 1080, 800);
        assertEquals(2, row.getChildCount());
        // Product 5 appears as Notebook and 7 as Headphones, in the same newest-first order the
        // helper returned.
        assertEquals("Notebook", ((TextView) row.getChildAt(0).findViewById(R.id.related_product_name_tv)).getText().toString());
        assertEquals("Headphones", ((TextView) row.getChildAt(1).findViewById(R.id.related_product_name_tv)).getText().toString());
    }

    // ---------------------------------------------------------------- discount

    @Test
    public void discountShowsOnlyForADiscountPriceWithAPercentAboveZero() throws Exception {
        // Product 7 shows $64.00 as the sale price and $80.00 struck through. Since 64 / 80 = 0.8,
        // the percentage label starts with 20.
        ProductActivity discounted = openProduct("7");
        TextView price = (TextView) discounted.findViewById(R.id.textViewPrice);
        assertEquals("$64.00", text(discounted, R.id.textViewDiscountPrice));
        assertEquals("$80.00", price.getText().toString());
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(text(discounted, R.id.textViewDiscountPercentage).startsWith("20"));

        // Product 5 has no discount. Its price still fills the discount-price field, the
        // percentage stays empty and the price has no strike-through flag.
        ProductActivity plain = openProduct("5");
        assertEquals("$5.00", text(plain, R.id.textViewDiscountPrice));
        assertEquals("", text(plain, R.id.textViewDiscountPercentage));
        assertEquals(0, ((TextView) plain.findViewById(R.id.textViewPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // hasDiscount needs a non-blank price and a percent above zero. 12.5% passes, 0% and a
        // dash fail, and a blank price fails even with 20.
        assertTrue(AppUtils.hasDiscount("$9.00", "12.5%"));
        assertFalse(AppUtils.hasDiscount("$9.00", "0%"));
        assertFalse(AppUtils.hasDiscount("$9.00", "-"));
        assertFalse(AppUtils.hasDiscount(" ", "20"));
    }

    // ---------------------------------------------------------------- spin & win

    @Test
    public void spinWinIntervalFrequencyAndSwitchHoldThePopupBack() throws Exception {
        // Each case writes the used and closed times, dismisses open wheels, starts a fresh home
        // and reports whether the wheel shows.
        long now = System.currentTimeMillis();
        // Seed: interval 1 day (from the close), frequency 3 days (from the use)
        assertEquals(true, spinShownAfter(now - 4 * DAY, now - 2 * DAY));
        // The seed uses an interval of 1 day and a frequency of 3 days. Used 4 days ago and closed
        // 2 days ago passes both checks, so the wheel shows; closed half a day ago fails the
        // interval, so it does not.
        assertEquals(false, spinShownAfter(now - 4 * DAY, now - DAY / 2));
        // Used 2 days ago is inside the 3-day frequency, so the wheel stays hidden even though the
        // closed time is 0.
        assertEquals(false, spinShownAfter(now - 2 * DAY, 0));

        // The restarted store keeps the same interval and frequency but has enabled false.
        restartStore("{\"enabled\": false, \"wheel_display_interval\": \"1\", \"maximum_display_frequency\": \"3\", \"voucher\": \"SPIN10\"}");
        // An empty used time removes the frequency hold, so the switch is the only thing that can
        // keep the wheel hidden.
        PreferenceHelper.setSpinWinUsedTime(context, "");
        closeSpinDialogs();
        startHome();
        assertNull(spinDialog());
    }

    // ---------------------------------------------------------------- share log

    @Test
    public void shareLogHoldsRequestAndAnswerLinesOnlyWhileTheSettingIsOn() throws Exception {
        final AtomicReference<String> body = new AtomicReference<>();
        // A request sent before the setting is on leaves the log empty.
        send(AppConstants.apiGetConfig, null, body, null);
        assertTrue(waitFor(() -> body.get() != null));
        assertEquals("", AppUtils.readLog(context));

        // Once the setting is on, each request writes lines tagged with the NetworkModel message,
        // here core test.
        PreferenceHelper.setLogEnabled(context, true);
        global().setSessionId("S7");
        Map<String, String> params = new HashMap<>();
        params.put("product_id", "5");
        body.set(null);
        send(AppConstants.apiGetProductReviews, params, body, null);
        assertTrue(waitFor(() -> body.get() != null));
        String log = AppUtils.readLog(context);
        // The request entry holds the message, then the full URL with method, version and SID in
        // the query; the params follow in Map.toString form.
        assertTrue(log, log.contains("Request: core test\n" + store.getUrl()
                + "/mobileappbuilder/index/api?method=appGetProductReviews&version=1.7&SID=S7&"));
        assertTrue(log, log.contains("{product_id=5}"));
        assertTrue(log, log.contains("Response: core test\n" + body.get()));

        // A failure answer is logged as an error
        final AtomicReference<VolleyError> error = new AtomicReference<>();
        // closedPort returns a loopback port that nothing listens on, so the request fails and an
        // Error line is written.
        PreferenceHelper.setStoreUrl(context, "http://127.0.0.1:" + closedPort());
        // A null body reference is allowed because the callback checks each reference before
        // writing to it.
        send(AppConstants.apiGetConfig, null, null, error);
        assertTrue(waitFor(() -> error.get() != null));
        assertTrue(AppUtils.readLog(context).contains("Error: core test\n"));
    }

    @Test
    public void failureAnswersReachOnErrorAndNotOnSuccess() throws Exception {
        // Every request gets a 500 status, even though the body is valid JSON.
        HttpServer server = tinyServer(new ArrayList<String[]>(), 500, "{\"install_module\":\"\"}");
        try {
            PreferenceHelper.setStoreUrl(context, "http://127.0.0.1:" + server.getAddress().getPort());
            final AtomicReference<String> body = new AtomicReference<>();
            final AtomicReference<VolleyError> error = new AtomicReference<>();
            send(AppConstants.apiHome, null, body, error);
            assertTrue(waitFor(() -> error.get() != null));
            // The 500 reaches onError with its status, and onSuccess is never called.
            assertEquals(500, error.get().networkResponse.statusCode);
            assertNull(body.get());
        } finally {
            server.stop(0);
        }
        // Nobody listening
        final AtomicReference<String> body = new AtomicReference<>();
        final AtomicReference<VolleyError> error = new AtomicReference<>();
        // The store URL still names the stopped server's port, so the connection fails and the
        // error carries no networkResponse.
        send(AppConstants.apiHome, null, body, error);
        assertTrue(waitFor(() -> error.get() != null));
        assertNull(error.get().networkResponse);
        assertNull(body.get());
    }

    // ---------------------------------------------------------------- helpers

    private GlobalClass global() {
        // The application object holds the in-memory session id, which requests read before the
        // saved one.
        return (GlobalClass) context.getApplicationContext();
    }

    /**
     * Builds one translation row through Gson from iso_code, name and value, giving it the same
     * shape as a downloaded row.
     */
    private static Translated_texts text(String iso, String name, String value) {
        JsonObject t = new JsonObject();
        t.addProperty("iso_code", iso);
        t.addProperty("name", name);
        t.addProperty("value", value);
        return new Gson().fromJson(t, Translated_texts.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Starts ProductActivity through its full lifecycle and waits until the product info is
     * visible, which marks the product answer as shown; the screen writes the recent-products list
     * along the way.
     */
    private ProductActivity openProduct(String id) {
        Intent intent = new Intent(context, ProductActivity.class).putExtra(AppConstants.extraProductId, id);
        final ProductActivity a = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> a.findViewById(R.id.scrollViewProductInfo).getVisibility() == View.VISIBLE));
        return a;
    }

    /**
     * Times are written as millisecond strings. Open wheels are dismissed first so a dialog from
     * an earlier start cannot be counted.
     */
    private Boolean spinShownAfter(long usedTime, long closedTime) {
        PreferenceHelper.setSpinWinUsedTime(context, String.valueOf(usedTime));
        PreferenceHelper.setSpinWinClosedTime(context, String.valueOf(closedTime));
        closeSpinDialogs();
        startHome();
        return spinDialog() != null;
    }

    private static void closeSpinDialogs() {
        // Keeps dismissing while spinDialog returns a dialog, so it ends only once a dismissed
        // dialog is no longer returned.
        for (Dialog d = spinDialog(); d != null; d = spinDialog()) {
            d.dismiss();
        }
    }

    /**
     * setURL takes the API method name, the params become the form body and the message tags the
     * log lines. Either reference may be null when the test ignores that outcome.
     */
    private void send(String method, Map<String, String> params, final AtomicReference<String> body,
                      final AtomicReference<VolleyError> error) {
        RequestManager.getInstance(context).addRequest(new NetworkModel(context)
                .setURL(method)
                .setParams(params)
                .setMessage("core test")
                .setVolleyCallback(new RequestManager.NetworkCallback() {
                    @Override
                    public void onError(VolleyError e) {
                        if (error != null) {
                            error.set(e);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (body != null) {
                            body.set(response);
                        }
                    }
                }));
    }

    /** A server that records each request (method, path, query, content type, body) and answers with the given status and body. */
    private static HttpServer tinyServer(final List<String[]> seen, final int status, final String answer) throws Exception {
        // Port 0 lets the system pick a free port on loopback, and a backlog of 0 selects the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", ex -> {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // Handler threads and the test thread share the list, so each add is synchronized on
            // it.
            synchronized (seen) {
                // The query is kept raw so the test sees the exact encoding, and a missing
                // Content-Type is recorded as an empty string.
                seen.add(new String[]{ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                        type == null ? "" : type, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)});
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length is sent before the bytes, and every request gets the same status and
            // body.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    private static int closedPort() throws IOException {
        // The socket closes on return, so the port is free but nothing listens on it, and a
        // connection there is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /**
     * Splits the body on & and each pair at its first =, then decodes both sides as UTF-8. For
     * example, email=a%2Bb gives email with value a+b. A later duplicate key overwrites an earlier
     * one.
     */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    /** Replaces the store stand-in by one whose seed has the given spin_win settings. */
    private void restartStore(String spinWin) throws Exception {
        // Reads the seed file from disk, replaces its spin_win object, and writes the result to a
        // temp file that is deleted when the JVM exits.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/store/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seed.add("spin_win", JsonParser.parseString(spinWin));
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The running store stops before the new one starts on a free port. The seed path goes
        // through the store.seed property, which is cleared again even if starting fails.
        store.stop();
        System.setProperty("store.seed", file.getPath());
        try {
            store = StoreServer.start(0);
        } finally {
            System.clearProperty("store.seed");
        }
        // The new store listens on a new port, so the saved URL must change or requests would
        // still go to the stopped one.
        PreferenceHelper.setStoreUrl(context, store.getUrl());
    }
}
