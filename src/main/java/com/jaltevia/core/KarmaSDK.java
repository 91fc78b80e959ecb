/*
 * A singleton that holds SDK-wide state. initApplication must run once after ChannelInfo.init,
 * because it reads the "log" and app id settings. It tracks the current activity as the context,
 * starts the ad, share and customer-service managers, and only then marks the SDK as initialized.
 * The price list, the pay transaction map and the database are shared objects that callers use
 * directly.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.SkuDetails;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adsdk.AdManager;
import app.share.ShareManager;
import csdk.CustomerServiceManager;

/**
 * The SDK's process-wide state: the application context, the launch id, the SDK store, the
 * billing price list and the game's user/role data.
 */
public class KarmaSDK {

    public static boolean isLog = false;
    public static DataBean mDataBean = new DataBean();

    private static KarmaSDK instance;

    /**
     * This is the current activity while one exists, otherwise the context given to
     * initApplication.
     */
    private Context context;
    private final LaunchBean launchBean = new LaunchBean();
    /**
     * Returned directly by its getter, so every caller reads and changes the same map.
     */
    private final Map<String, Boolean> payTransIdMap = new HashMap<String, Boolean>();
    private final List<SkuDetails> googlePriceList = new ArrayList<SkuDetails>();
    private SdkDatabase database;
    /**
     * volatile so that a flag set on one thread is seen by the others without locking.
     */
    private volatile boolean bSdkInit = false;
    private volatile boolean checkLoginSuc = false;

    public static synchronized KarmaSDK getInstance() {
        if (instance == null) {
            instance = new KarmaSDK();
        }
        return instance;
    }

    /**
     * Joins the SDK's parts: keeps the context, then builds the ad, share and customer-service
     * channels. While one of the game's activities is alive, it is the SDK's context, as the
     * invite paths that need an Activity read it.
     */
    public void initApplication(final Context context, Application application) {
        this.context = context;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                // Both create and resume point the context at that activity, so it follows
                // whichever activity is in front.
                KarmaSDK.this.context = activity;
            }

            public void onActivityResumed(Activity activity) {
                KarmaSDK.this.context = activity;
            }

            public void onActivityDestroyed(Activity activity) {
                // Only the activity currently held is replaced, by the initApplication context.
                // Destroying any other activity leaves the context unchanged.
                if (KarmaSDK.this.context == activity) {
                    KarmaSDK.this.context = context;
                }
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
        // parseBoolean of a missing setting is false, so logging stays off unless the setting is
        // "true".
        isLog = Boolean.parseBoolean(ChannelInfo.getSetting("log"));
        AdManager.getInstance().initApplication(context);
        ShareManager.getInstance().initApplication(context, application);
        CustomerServiceManager.getInstance().initApplication(context, ChannelInfo.getAppId(context), application);
        // Set last, so a true value means all three managers have finished their initApplication
        // calls.
        bSdkInit = true;
    }

    /**
     * Numbers are formatted with ASCII digits even where the device language writes others, so
     * ids, times and signs built with String.format stay readable by the server.
     */
    public void initSmallLanguageNumber() {
        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        // This happens when the format locale's zero digit is not '0'. Only the FORMAT category is
        // switched to US; display language and messages keep the device locale.
        if (DecimalFormatSymbols.getInstance(locale).getZeroDigit() != '0') {
            Locale.setDefault(Locale.Category.FORMAT, Locale.US);
        }
    }

    public Context getContext() {
        return context;
    }

    public LaunchBean getLaunchBean() {
        return launchBean;
    }

    /**
     * Built once, from the first caller's application context. Later calls return it and ignore
     * their argument.
     */
    public synchronized SdkDatabase getDatabase(Context context) {
        if (database == null) {
            database = new SdkDatabase(context.getApplicationContext());
        }
        return database;
    }

    public Map<String, Boolean> getPayTransIdMap() {
        return payTransIdMap;
    }

    /**
     * The live list, not a copy, so callers see and make each other's changes.
     */
    public List<SkuDetails> getGooglePriceList() {
        return googlePriceList;
    }

    public boolean isbSdkInit() {
        return bSdkInit;
    }

    public boolean isCheckLoginSuc() {
        return checkLoginSuc;
    }

    public void setCheckLoginSuc(boolean checkLoginSuc) {
        this.checkLoginSuc = checkLoginSuc;
    }

    public boolean getFbListSwitch() {
        // Read from settings on each call, so it is false when unset.
        return Boolean.parseBoolean(ChannelInfo.getSetting("fbListSwitch"));
    }

    /** The launch id and whether it has been resolved for this launch. */
    public static class LaunchBean {
        /**
         * Both fields are volatile because the launch id is written and read from different
         * threads.
         */
        private volatile String launchId = "";
        private volatile boolean launchFinish = false;

        public String getLaunchId() {
            return launchId;
        }

        public void setLaunchId(String launchId) {
            this.launchId = launchId;
        }

        public boolean getIsLaunchFinish() {
            return launchFinish;
        }

        public void setLaunchFinish(boolean launchFinish) {
            this.launchFinish = launchFinish;
        }
    }
}
