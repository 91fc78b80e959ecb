/*
 * Drives the shared AdManager from a channel list stored in the adChannels setting, and reads
 * AdmobChannel.calls to see which channel each request reaches. Each load rebuilds the channels by
 * class name. Ad requests go by type code to at most one channel, while lifecycle and tracking
 * calls reach every channel in list order. A list with one bad entry leaves no channels at all.
 */
package adsdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.ad.imply.AdmobChannel;
import com.jaltevia.core.StringTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Settings;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** A channel of no known network, built with its no-argument constructor. */
    public static class Plain extends AdmobChannel {
    }

    /**
     * One instance serves every test, so each load replaces the channels that the previous load
     * built.
     */
    private final AdManager manager = AdManager.getInstance();
    private Activity activity;

    private static JSONObject entry(String name, String className) throws Exception {
        // Builds one list entry holding the channel's name and the class to build, under the keys
        // at StringTable.strings[132] and [133].
        return new JSONObject().put(StringTable.strings[132], name).put(StringTable.strings[133], className);
    }

    private void load(JSONArray list) {
        Settings.put("adChannels", list.toString());
        // initApplication reads the setting that was just stored, so the put must come first.
        manager.initApplication(RuntimeEnvironment.getApplication());
    }

    @Before
    public void twoChannels() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is static and shared by every channel, so it is cleared before loading; only
        // this load's initApplication records then remain.
        AdmobChannel.calls.clear();
        load(new JSONArray().put(entry("Admob", AdmobChannel.class.getName())).put(entry("Plain", Plain.class.getName())));
    }

    @Test
    public void channelsAreBuiltAndPickedByTypeCode() {
        assertEquals(asList("AdmobChannel:initApplication", "Plain:initApplication"), AdmobChannel.calls);
        AdmobChannel.calls.clear();

        assertTrue(manager.isAdValid(0, "slot"));
        // Type code 1 picks no channel: it returns false and nothing is recorded. Likewise loadAd
        // with 4 and showAd with 3 reach no channel.
        assertFalse(manager.isAdValid(1, "slot"));
        manager.loadAd(activity, null, "slot", 0, 7);
        manager.loadAd(activity, null, "slot", 4, 7);
        manager.showAd(0, "slot", "");
        manager.showAd(3, "slot", "");
        assertEquals(asList("AdmobChannel:isAdValid:slot", "AdmobChannel:loadAd:slot:7", "AdmobChannel:showAd:slot"),
                AdmobChannel.calls);
    }

    @Test
    public void lifecycleAndEventsReachEveryChannel() {
        AdmobChannel.calls.clear();
        assertTrue(manager.initAdSdk(activity));
        manager.onCreate(activity);
        manager.onStart(activity);
        manager.onResume(activity);
        manager.onPause(activity);
        manager.onStop(activity);
        manager.onDestroy(activity);
        manager.trackEvent(new EventBean("AdjustOpenApp", ""));
        manager.trackEventByToken("tk");
        String[] calls = {"initAdSDK", "onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy",
                "trackEvent:AdjustOpenApp", "trackEventByToken:tk"};
        for (int i = 0; i < calls.length; i++) {
            // Each call yields two records, AdmobChannel then Plain in list order, so call i fills
            // positions 2i and 2i+1.
            assertEquals(asList("AdmobChannel:" + calls[i], "Plain:" + calls[i]), AdmobChannel.calls.subList(2 * i, 2 * i + 2));
        }
    }

    @Test
    public void oneBadEntryGivesNoChannels() throws Exception {
        AdmobChannel.calls.clear();
        // The second entry lacks the class-name key. The empty list after the load and onResume
        // shows that no channel was built, not even the valid first one.
        load(new JSONArray().put(entry("Admob", AdmobChannel.class.getName()))
                .put(new JSONObject().put(StringTable.strings[132], "Plain")));
        manager.onResume(activity);
        assertTrue(AdmobChannel.calls.isEmpty());
    }
}
