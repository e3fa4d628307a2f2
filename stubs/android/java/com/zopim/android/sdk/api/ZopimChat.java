package com.zopim.android.sdk.api;

/**
 * Stand-in for the Zopim chat SDK's entry point. No package registry here serves that SDK, so this
 * class keeps the one call the app makes: {@link #init(String)} remembers the account key, and
 * {@link com.zopim.android.sdk.prechat.ZopimChatActivity} shows a plain chat screen for it.
 */
public class ZopimChat {

    private static String accountKey;

    public static void init(String key) {
        accountKey = key;
    }

    /** The account key given to the last {@link #init(String)}, or null before any. */
    public static String getAccountKey() {
        return accountKey;
    }
}
