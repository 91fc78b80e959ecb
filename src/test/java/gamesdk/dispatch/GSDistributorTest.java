/*
 * Verifies that the game-service distributor builds each channel listed under gsChannels,
 * initializes them all, and then forwards every event to each channel in list order. The same
 * recording class is listed twice, so two instances share one static log and tag their entries
 * with the order they were built in. The test fires every distributor method once and compares the
 * whole log with a sequence built in the same order.
 */
package gamesdk.dispatch;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.StringTable;
import com.jaltevia.gs.bean.GSBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.Settings;

@RunWith(RobolectricTestRunner.class)
public class GSDistributorTest {

    /** A game-service channel that records each call with the order it was built in. */
    public static class RecordingChannel extends GSChannel {
        /**
         * Shared by all instances; the test clears it before the distributor builds its channels.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Counts the initSDK entries already logged when this instance is created, so the first
         * channel gets 1 and the second 2. That numbering holds only if each channel's initSDK
         * runs before the next channel is built; if both were built first, both would read 0 and
         * be numbered 1.
         */
        private final int number = (int) calls.stream().filter(c -> c.endsWith("initSDK")).count() + 1;

        /**
         * Entries read as "<number>:<event>", for example "2:pay" for the second channel's pay
         * call.
         */
        private void on(String event) { calls.add(number + ":" + event); }

        @Override public void createRole(Context c, GSBean b) { on("createRole"); }
        @Override public void exit(Context c, GSBean b) { on("exit"); }
        @Override public void initSDK(Context c, GSBean b) { on("initSDK"); }
        @Override public void levelUp(Context c, GSBean b) { on("levelUp"); }
        @Override public void loginGame(Context c, GSBean b) { on("loginGame"); }
        @Override public void logout(Context c, GSBean b) { on("logout"); }
        @Override public void moneyChange(Context c, GSBean b) { on("moneyChange"); }
        @Override public void onActivityResult(Context c, int code, Intent i, GSBean b) { on("onActivityResult"); }
        @Override public void onCreate(Context c, GSBean b) { on("onCreate"); }
        @Override public void onDestroy(Context c, GSBean b) { on("onDestroy"); }
        @Override public void onNewIntent(Context c, GSBean b) { on("onNewIntent"); }
        @Override public void onPause(Context c, GSBean b) { on("onPause"); }
        @Override public void onRestart(Context c, GSBean b) { on("onRestart"); }
        @Override public void onResume(Context c, GSBean b) { on("onResume"); }
        @Override public void onStart(Context c, GSBean b) { on("onStart"); }
        @Override public void onStop(Context c, GSBean b) { on("onStop"); }
        @Override public void pay(Context c, GSBean b) { on("pay"); }
        @Override public void sceneComplete(Context c, GSBean b) { on("sceneComplete"); }
        @Override public void sendGameEvent(Context c, UploadDataBean b) { on("sendGameEvent"); }
        @Override public void sendSdkInnerEvent(Context c, UploadDataBean b) { on("sendSdkInnerEvent"); }
        @Override public void userDefinedEvent(Context c, GSBean b) { on("userDefinedEvent"); }
    }

    @Test
    public void channelsFromTheListGetInitThenEveryEventInListOrder() throws Exception {
        // The channel class name is stored under a string-table key, and the distributor loads
        // channels by that name.
        JSONObject entry = new JSONObject().put(StringTable.strings[178], RecordingChannel.class.getName());
        // Listing the same entry twice makes the distributor build two separate objects of one
        // class, as the distinct numbers in the expected log require.
        Settings.put("gsChannels", new JSONArray().put(entry).put(entry).toString());
        // Cleared after the settings are written but before initChannels, so numbering starts from
        // 1.
        RecordingChannel.calls.clear();
        Context context = RuntimeEnvironment.getApplication();
        // The bean and upload data are only passed through, and the recording channel ignores
        // their contents.
        GSBean bean = new GSBean("{\"level\":3}");
        UploadDataBean data = new UploadDataBean("levelUp", "{}");
        GSDistributor distributor = new GSDistributor();

        // initChannels runs first because the event calls below are expected to reach the channels
        // it creates.
        distributor.initChannels(context, bean);
        distributor.createRole2(context, bean);
        distributor.exit2(context, bean);
        distributor.levelUp2(context, bean);
        distributor.loginGame2(context, bean);
        distributor.logout2(context, bean);
        distributor.moneyChange2(context, bean);
        // A null intent is passed because the recording channel never reads it.
        distributor.onActivityResult2(context, 1, null, bean);
        distributor.onCreate2(context, bean);
        distributor.onDestroy2(context, bean);
        distributor.onNewIntent2(context, bean);
        distributor.onPause2(context, bean);
        distributor.onRestart2(context, bean);
        distributor.onResume2(context, bean);
        distributor.onStart2(context, bean);
        distributor.onStop2(context, bean);
        distributor.pay2(context, bean);
        distributor.sceneComplete2(context, bean);
        distributor.sendGameEvent2(context, data);
        distributor.sendSdkInnerEvent2(context, data);
        distributor.userDefinedEvent2(context, bean);
        String[] events = {"createRole", "exit", "levelUp", "loginGame", "logout", "moneyChange", "onActivityResult",
                "onCreate", "onDestroy", "onNewIntent", "onPause", "onRestart", "onResume", "onStart", "onStop", "pay",
                "sceneComplete", "sendGameEvent", "sendSdkInnerEvent", "userDefinedEvent"};
        // Both initSDK calls come before any event, then each event appears once per channel with
        // channel 1 first, giving 2 + 20 × 2 = 42 entries.
        List<String> expected = new ArrayList<>(List.of("1:initSDK", "2:initSDK"));
        for (String event : events) {
            expected.add("1:" + event);
            expected.add("2:" + event);
        }
        // Comparing the whole list also catches a missed, repeated or reordered call.
        assertEquals(expected, RecordingChannel.calls);
    }
}
