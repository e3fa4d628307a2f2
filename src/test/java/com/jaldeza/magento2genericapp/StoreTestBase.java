package com.jaldeza.magento2genericapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jaldeza.magento2genericapp.classes.PreferenceHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.StoreServer;

/** Base of the tests: a fresh store stand-in on an ephemeral 127.0.0.1 port per test, the store URL setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {

    protected StoreServer store;
    protected Context context;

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
}
