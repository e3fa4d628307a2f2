package com.jaldeza.magento2genericapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.quick2door.androidapp.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import store.StoreServer;

/** Base of the tests: a fresh store stand-in on an ephemeral 127.0.0.1 port per test, the store URL setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {

    protected StoreServer store;
    protected Context context;
    /** The controller of the last home started by {@link #startHome}. */
    protected ActivityController<MainActivity> controller;

    @Before
    public void startStore() throws Exception {
        context = RuntimeEnvironment.getApplication();
        store = StoreServer.start(0);
        PreferenceHelper.setStoreUrl(context, store.getUrl());
    }

    @After
    public void stopStore() {
        if (store != null) {
            store.stop();
        }
    }

    /** Runs the main looper (10 ms of its clock, then 10 ms of real time for the network threads) until done or 15 s. */
    protected static boolean waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return done.getAsBoolean();
    }

    // ---------------------------------------------------------------- home

    protected MainActivity startHome() {
        return startHome(new Intent(context, MainActivity.class));
    }

    /** MainActivity after the home answer, its sections shown. */
    protected MainActivity startHome(Intent intent) {
        final MainActivity a = startAnswered(intent);
        assertTrue(waitFor(() -> a.findViewById(R.id.linearLayoutScrollView).getVisibility() == View.VISIBLE));
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** MainActivity once the home answer has arrived, whatever it held. */
    protected MainActivity startAnswered(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity a = controller.get();
        assertTrue(waitFor(() -> flag(a, "responseReceived")));
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** A private boolean field of a screen. */
    protected static boolean flag(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return Boolean.TRUE.equals(f.get(o));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The spin & win popup showing, or null. */
    protected static Dialog spinDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.spin_win_webview) != null) {
                return d;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- store requests

    /** A plain form POST to the store's API: the method on session {@code sid}, fields as name, value, ...; its JSON answer. */
    protected JsonObject post(String method, String sid, String... fields) {
        try {
            return JsonParser.parseString(postForm("/mobileappbuilder/index/api?method=" + method + "&version=1.7&SID="
                    + URLEncoder.encode(sid, "UTF-8"), fields)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A plain form POST (fields as name, value, ...) to a path of the store stand-in; the answer's body. */
    protected String postForm(String path, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(store.getUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
