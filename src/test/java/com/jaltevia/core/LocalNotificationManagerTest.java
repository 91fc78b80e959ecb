/*
 * Tests local push scheduling against Robolectric's alarm and notification shadows and the prefs
 * the code keeps. addNotification posts at once for a zero delay. Otherwise it stores the trigger
 * time in an id_time list and sets an exact RTC_WAKEUP alarm whose broadcast carries the push id
 * to LocalPushReceiver. Scheduling runs on TaskExecutor, so each test drains it before checking.
 * The receiver shows a push only while the daily or once id in its record is marked valid.
 */
package com.jaltevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Local notifications through LocalNotificationManager and LocalPushReceiver. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {

    private final LocalNotificationManager manager = LocalNotificationManager.getInstance();
    private Context context;
    private long now;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Read before any scheduling, so it is a lower bound for times taken from the current
        // clock.
        now = ChannelInfo.getCurrentTime();
    }

    /** Waits until the scheduling tasks given so far have run. */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task is queued behind the tasks given earlier, and the test fails if it has
        // not run within 5 seconds.
        TaskExecutor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private Notification posted(int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private Map<Integer, String> storedTimes(Object... idTime) {
        Map<Integer, String> map = new HashMap<>();
        for (int i = 0; i < idTime.length; i += 2) {
            // Stored times are strings, so each expected time is turned into one: storedTimes(12,
            // 1000L) gives {12="1000"}.
            map.put((Integer) idTime[i], String.valueOf(idTime[i + 1]));
        }
        return map;
    }

    /** The alarms set, as trigger time to the push id their intent carries; all exact RTC_WAKEUP for the receiver. */
    private Map<Long, Integer> alarmsByTime() {
        Map<Long, Integer> byTime = new HashMap<>();
        for (ScheduledAlarm alarm : alarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(StringTable.strings[290], intent.getAction());
            assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
            assertEquals(LocalPushReceiver.class.getName(), intent.getComponent().getClassName());
            // Keyed by trigger time, so the tests use distinct times; -1 marks a missing id extra.
            byTime.put(alarm.getTriggerAtMs(), intent.getIntExtra(StringTable.strings[201], -1));
        }
        return byTime;
    }

    private void put(String key, String value) {
        // PrefsUtil.putString takes one string made of the key, the separator at strings[4] and
        // the value.
        PrefsUtil.putString(context, key + StringTable.strings[4] + value);
    }

    /** The record the game keeps for a push, as its readers split it: channel, title, text, daily id, -, -, once id. */
    private void storeRecord(int id, String dailyId, String onceId) {
        // Fields are joined with the separator at strings[291], and the tests put "null" where a
        // push has no daily or once id.
        put(StringTable.strings[288] + id, TextUtils.join(StringTable.strings[291],
                new String[]{"ch" + id, "title" + id, "text" + id, dailyId, "-", "-", onceId}));
    }

    @Test
    public void immediatePushIsShownAtOnce() throws Exception {
        // A delay of 0 shows the push now: the notification is posted, and no alarm or stored time
        // is left.
        manager.addNotification(context, 11, "ch11", "title11", "text11", 0, "", "");
        drain();

        Notification shown = posted(11);
        assertNotNull(shown);
        assertEquals("title11", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("text11", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(alarms().isEmpty());
        assertTrue(manager.getLocalNotifyTimeData(context).isEmpty());
    }

    @Test
    public void timedPushesSetExactAlarmsAndStoreTheirTimes() throws Exception {
        long dailyTime = now + 3_600_000L;
        // A small value such as 60 acts as seconds from now, while dailyTime, an hour ahead, is
        // kept as an absolute time in milliseconds.
        manager.addNotification(context, 12, "ch12", "title12", "text12", 60, "", "once12");
        long after = ChannelInfo.getCurrentTime();
        manager.addNotification(context, 13, "ch13", "title13", "text13", dailyTime, "daily13", "");
        drain();

        Map<Integer, String> stored = manager.getLocalNotifyTimeData(context);
        long onceTime = Long.parseLong(stored.get(12));
        // The once time is 60,000 ms past the clock reading inside the call, so it lies between
        // now and after, each plus 60,000.
        assertTrue(onceTime >= now + 60_000L && onceTime <= after + 60_000L);
        assertEquals(storedTimes(12, onceTime, 13, dailyTime), stored);
        assertEquals(Map.of(onceTime, 12, dailyTime, 13), alarmsByTime());
        assertNull(posted(12));
    }

    @Test
    public void cancelNotificationRemovesStoredTimeRecordAndAlarm() throws Exception {
        storeRecord(14, "null", "once14");
        manager.addNotification(context, 14, "ch14", "title14", "text14", 60, "", "once14");
        drain();
        assertEquals(1, alarms().size());

        manager.cancelNotification(14, context, true);

        // After the cancel, the stored time, the record under strings[288]+14 and the alarm are
        // all gone.
        assertTrue(manager.getLocalNotifyTimeData(context).isEmpty());
        assertEquals("", PrefsUtil.getString(context, StringTable.strings[288] + 14));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void rescheduleDropsAlarmsMoreThanASecondPastAndRearmsTheOthers() throws Exception {
        storeRecord(15, "daily15", "null");
        storeRecord(16, "null", "once16");
        storeRecord(17, "daily17", "once17");
        // The list holds comma-separated id_time pairs: 15 is 5000 ms past, 16 is 60 s ahead and
        // 17 is only 500 ms past.
        put(StringTable.strings[292], "15_" + (now - 5000) + ",16_" + (now + 60_000L) + ",17_" + (now - 500));

        manager.rescheduleAlarms(context);
        drain();

        // 15, more than one second past, is dropped and gets no alarm, while 17, within one
        // second, is kept and rearmed at its old time.
        assertEquals(storedTimes(16, now + 60_000L, 17, now - 500), manager.getLocalNotifyTimeData(context));
        assertEquals(Map.of(now + 60_000L, 16, now - 500, 17), alarmsByTime());
    }

    @Test
    public void receiverShowsPushesStillMarkedValidAndIgnoresOtherRecords() throws Exception {
        storeRecord(21, "daily21", "null");
        // The value strings[76] under strings[297] plus a daily id, or under strings[314] plus a
        // once id, marks that id valid.
        put(StringTable.strings[297] + "daily21", StringTable.strings[76]);
        storeRecord(22, "null", "once22");
        put(StringTable.strings[314] + "once22", StringTable.strings[76]);
        storeRecord(23, "daily23", "once23");
        // Record 24 has only six fields, and despite its marked daily id the test expects it not
        // to be shown and its stored time to be kept.
        put(StringTable.strings[288] + 24, TextUtils.join(StringTable.strings[291],
                new String[]{"ch24", "title24", "text24", "daily24", "-", "once24"}));
        put(StringTable.strings[297] + "daily24", StringTable.strings[76]);
        put(StringTable.strings[292], "24_" + (now + 60_000L));

        LocalPushReceiver receiver = new LocalPushReceiver();
        for (int id = 21; id <= 24; id++) {
            // Each intent carries the push id in the extra at strings[201], as the alarms set by
            // addNotification do.
            receiver.onReceive(context, new Intent(StringTable.strings[290]).putExtra(StringTable.strings[201], id));
        }
        drain();

        assertEquals("title21", posted(21).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("text22", posted(22).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // 23 has both ids, but neither is marked, so it is not shown.
        assertNull(posted(23));
        assertNull(posted(24));
        assertEquals(storedTimes(24, now + 60_000L), manager.getLocalNotifyTimeData(context));
    }
}
