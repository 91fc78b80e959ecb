/*
 * Static wrappers over SharedPreferences. Most of them use the "KarmaSDK" file, and some take a
 * file name. Writes are given as single "key<sep>value" strings, where sep is
 * StringTable.strings[4], or "KEY-value" strings, and are committed synchronously. Reads return ""
 * for missing keys. The file also finds classes by name and sends tracking events in the
 * background through ApiClient.
 */
package com.jaltevia.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's key-value store over SharedPreferences, class lookup, and event tracking. Entries
 * given as one string are "key" + StringTable.strings[4] + "value".
 */
public class PrefsUtil {

    private static final String TAG = "PrefsUtil";
    private static final String PREFS = "KarmaSDK";
    /** Where the track* methods send their events, after the API base URL. */
    public static final String EVENT_PATH = "sdk/android/v1/event/report.json";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Each entry is split at the first separator, so any later separators stay in the value.
     * Entries with no key before the separator, or with no separator at all, are skipped. All
     * entries are committed together.
     */
    private static void putEntries(Context context, String file, String... entries) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        for (String entry : entries) {
            int split = entry.indexOf(StringTable.strings[4]);
            if (split > 0) {
                editor.putString(entry.substring(0, split), entry.substring(split + StringTable.strings[4].length()));
            }
        }
        editor.commit();
    }

    public static void save(Context context, String entry) {
        putEntries(context, PREFS, entry);
    }

    public static void putString(Context context, String entry) {
        putEntries(context, PREFS, entry);
    }

    public static void saveStrings(Context context, String[] entries) {
        putEntries(context, PREFS, entries);
    }

    public static void putStringArray(Context context, String file, String[] entries) {
        putEntries(context, file, entries);
    }

    public static void putValue(Context context, String file, String entry) {
        putEntries(context, file, entry);
    }

    public static String load(Context context, String key) {
        return getString(context, PREFS, key);
    }

    public static String getString(Context context, String key) {
        return getString(context, PREFS, key);
    }

    /** "" when absent, and when there is no context to read from yet. */
    public static String getString(Context context, String file, String key) {
        // The null check covers only reads. The write methods have no such check.
        return context == null ? "" : prefs(context, file).getString(key, "");
    }

    public static String getPref(Context context, String key) {
        return getString(context, PREFS, key);
    }

    public static Object getObjectPref(Context context, String key) {
        // Returns the stored object of any type, and null when the key is absent.
        return prefs(context, PREFS).getAll().get(key);
    }

    public static String getCachedValue(Context context, String file, String key) {
        return getString(context, file, key);
    }

    public static void remove(Context context, String key) {
        prefs(context, PREFS).edit().remove(key).commit();
    }

    /** Saves a "KEY-value" entry in the given file. */
    public static void saveValue(Context context, String file, String entry) {
        // The entry is split at the first "-". For example, "INVITE_FRIEND-ABC&&0" stores "ABC&&0"
        // under INVITE_FRIEND. Entries that start with "-" or have no "-" are ignored.
        int split = entry.indexOf('-');
        if (split > 0) {
            prefs(context, file).edit().putString(entry.substring(0, split), entry.substring(split + 1)).commit();
        }
    }

    public static String getValue(Context context, String file, String key) {
        return getString(context, file, key);
    }

    /** Keeps the product ids that billing was asked about. */
    public static void cacheList(List<String> ids) {
        // Uses the SDK's current context, so nothing is stored before KarmaSDK.initApplication has
        // run.
        Context context = KarmaSDK.getInstance().getContext();
        if (context == null || ids == null) {
            return;
        }
        // The stored set is copied before new ids are added, because the set that getStringSet
        // returns must not be changed. New ids are merged with the earlier ones and duplicates
        // fold together.
        Set<String> cached = new HashSet<String>(prefs(context, PREFS).getStringSet("cachedProducts", new HashSet<String>()));
        cached.addAll(ids);
        prefs(context, PREFS).edit().putStringSet("cachedProducts", cached).commit();
    }

    /** An invite code is a non-empty run of letters and digits. */
    public static boolean isInviteCode(String code) {
        // Only ASCII letters and digits are allowed. "ab12" passes, while "ab-12", "" and null
        // fail.
        return code != null && code.matches("[A-Za-z0-9]+");
    }

    /**
     * Catching Throwable means a missing class, and a linkage or init error too, gives null. This
     * lets callers probe for optional libraries without a try block.
     */
    public static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Class<?> loadClass(String name) {
        return findClass(name);
    }

    public static void trackEvent(Context context, String name, String id, String category, String json) {
        track(context, "event", name, id, category, json);
    }

    public static void trackFunnel(Context context, String name, String id, String category, String json) {
        track(context, "funnel", name, id, category, json);
    }

    public static void trackBigData(Context context, String name, String id, String category, String json) {
        track(context, "bigdata", name, id, category, json);
    }

    /** Sends the event to the SDK server in the background. */
    private static void track(final Context context, String kind, String name, String id, String category, String json) {
        // The event is built on the caller's thread. If a put fails, the failure is logged and
        // nothing is sent.
        final JSONObject event = new JSONObject();
        try {
            event.put("kind", kind);
            event.put("name", name);
            event.put("id", id == null ? "" : id);
            event.put("category", category);
            event.put("data", json == null ? "" : json);
            event.put("appId", ChannelInfo.getAppId(context));
            event.put("deviceId", ChannelInfo.getDeviceId());
        } catch (Exception e) {
            Logger.logError(e.toString());
            return;
        }
        Logger.log(TAG, "track " + event);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the TaskExecutor thread because ApiClient blocks. The path is appended
                // to the API base URL exactly as given, with no "/" added between them.
                JSONObject result = ApiClient.postJson(ChannelInfo.getApiBaseUrl() + EVENT_PATH, event.toString(), context);
                // optInt gives 0 when the result has no code entry.
                Logger.log(TAG, "track result " + result.optInt(StringTable.values[26]));
            }
        });
    }
}
