package com.facebook;

import android.content.Context;

import org.json.JSONArray;

/**
 * Stand-in for the Facebook SDK's FacebookSdk. It keeps the application context (logins need it), and holds the
 * Facebook account of the device as a test set it: none by default, so a login is cancelled and a
 * Graph request fails.
 */
public final class FacebookSdk {
    private static Context applicationContext;

    /**
     * These test fields have no counterpart in the SDK; GraphRequest, Profile and LoginManager
     * answer from them.
     */
    static volatile String accountId;
    static volatile String accountName;
    static volatile String accountPicture;
    static volatile JSONArray accountFriends = new JSONArray();
    static volatile String loginError;
    static volatile int graphFailures;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static String getTestAccountId() {
        return accountId;
    }

    public static String getTestLoginError() {
        return loginError;
    }

    /** The account a login answers with (userId null: none, the login is cancelled), and its friends. */
    public static void setTestAccount(String userId, String name, String pictureUrl, JSONArray friends) {
        accountId = userId;
        accountName = name;
        accountPicture = pictureUrl;
        accountFriends = friends == null ? new JSONArray() : friends;
    }

    /** A non-null message makes the logins fail with it. */
    public static void setTestLoginError(String message) {
        loginError = message;
    }

    /** The next count Graph requests answer with an error. */
    public static void setTestGraphFailures(int count) {
        graphFailures = count;
    }
}
