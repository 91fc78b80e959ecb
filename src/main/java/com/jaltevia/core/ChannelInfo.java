/*
 * Static access to app settings and device facts. init must run before the other methods: it loads
 * the key/value settings asset into a shared Properties and keeps an application context. Every
 * setting getter reads from that Properties and returns "" for a missing key or before init. Many
 * getters take a Context they never use. The device getters read Build, system services or the
 * clock directly, and map failures to "" or null-free defaults.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dravavia.mythwarspuzzles.R$drawable;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * The app's settings, read from the HisokaKuramaAssets asset, and the device facts the SDK
 * reports.
 */
public class ChannelInfo {

    private static final String TAG = "ChannelInfo";
    private static final String SETTINGS_ASSET = "HisokaKuramaAssets";
    /**
     * Shared by all getters, and filled only by init.
     */
    private static final Properties settings = new Properties();
    /**
     * Only getDeviceId reads this, so it returns "" until init has run.
     */
    private static Context appContext;
    /**
     * Holds the ad id given to setGpsId and is never null.
     */
    private static String gpsId = "";

    public static synchronized void init(Context context) {
        // Falls back to the given context when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The asset is opened before clear is called. If it cannot be opened, the settings from an
        // earlier init stay in place, and on a first call they stay empty.
        try (InputStream in = context.getAssets().open(SETTINGS_ASSET)) {
            settings.clear();
            settings.load(in);
        } catch (Exception e) {
            Logger.logError("ChannelInfo.init: " + e);
        }
    }

    /**
     * Returns "" rather than null for missing keys, so callers such as Boolean.parseBoolean get
     * false and split gets one empty piece.
     */
    static String getSetting(String key) {
        return settings.getProperty(key, "");
    }

    public static String getChannel(Context context) {
        return getSetting("channel");
    }

    /**
     * Returns the same "channel" setting as getChannel.
     */
    public static String getChannelId(Context context) {
        return getChannel(context);
    }

    public static String getSubChannelId(Context context) {
        return getSetting("subChannel");
    }

    public static String getAppId(Context context) {
        return getSetting("appId");
    }

    public static String getCpId(Context context) {
        return getSetting("cpId");
    }

    public static String getSignKey() {
        return getSetting("signKey");
    }

    public static String getBaseUrl() {
        return getSetting("baseUrl");
    }

    public static String getApiBaseUrl() {
        return getSetting("apiBaseUrl");
    }

    public static String getRegion() {
        return getSetting("region");
    }

    public static String getChannelJson() {
        return getSetting("adChannels");
    }

    public static String getFaqUrl() {
        return getSetting("faqUrl");
    }

    public static String getPluginList() {
        return getSetting("plugins");
    }

    public static String getCsChannelConfig() {
        return getSetting("csChannels");
    }

    public static String getGsChannelConfig() {
        return getSetting("gsChannels");
    }

    public static List<String> getPreRegistRewards() {
        List<String> rewards = new ArrayList<String>();
        // The setting is split on commas, trimmed, and empty pieces are dropped. For example, "a,
        // ,b " gives [a, b], and an unset key gives an empty list.
        for (String reward : getSetting("preRegistRewards").split(",")) {
            if (!reward.trim().isEmpty()) {
                rewards.add(reward.trim());
            }
        }
        return rewards;
    }

    public static String getPreRegistKey() {
        return getSetting("preRegistKey");
    }

    public static String getSdkVersion() {
        return getSetting("sdkVersion");
    }

    public static String getSdkVersion(Context context) {
        return getSdkVersion();
    }

    public static void setGpsId(String id) {
        gpsId = id == null ? "" : id;
    }

    public static String getAdId(Context context) {
        return gpsId;
    }

    /**
     * Returns "" before init, and also when the system has no ANDROID_ID.
     */
    public static String getDeviceId() {
        if (appContext == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String getPackageVersion(Context context, boolean versionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode selects the numeric version code, otherwise the version name is used.
            // Any lookup failure gives "".
            return versionCode ? String.valueOf(info.getLongVersionCode()) : String.valueOf(info.versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses the current display metrics, so the result follows orientation. An example is
        // "1080*2340".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * getSubscriberId can throw when the permission is not granted, and that gives "" just like a
     * missing service or a null IMSI.
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = manager == null ? null : manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reports an emulator when the fingerprint or model matches one of these build patterns, and a
     * real device otherwise.
     */
    public static boolean isSimulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK");
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * Whether a network is connected; when it is not and tip is set, the user is told so.
     */
    public static boolean checkNetwork(Activity activity, boolean tip) {
        NetworkInfo info = activeNetwork(activity);
        boolean connected = info != null && info.isConnected();
        // The toast is shown only when three things hold: there is no connection, tip is set, and
        // there is an activity. A null activity finds no network and returns false silently.
        if (!connected && tip && activity != null) {
            Toast.makeText(activity, "Network unavailable", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns whole seconds, truncated. For example, 12345 ms gives 12.
     */
    public static Long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Locale.US keeps digits and month names the same on every device language.
     */
    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Posts a local notification; the push service builds it.
     */
    public static void showNotification(Context context, int pushId, String channelId, String title, String text,
                                        boolean timed, String everyDayId) {
        // timed and everyDayId are only logged here, and the app's icon is used as the
        // notification icon.
        Logger.log(TAG, "showNotification " + pushId + " timed:" + timed + " everyDayId:" + everyDayId);
        LocalPushNewService.showNotification(context, pushId, channelId, title, text, R$drawable.icon);
    }
}
