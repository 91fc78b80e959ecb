/*
 * Sends messages to LocalPushNewService through the Messenger its onBind returns, each carrying a
 * KarmaPushBean under "pushinfo". The what code picks the action: 0 delays a push by delaySeconds,
 * 1 repeats it daily at the given hour and minute, 2 cancels one push by game message id, and 3
 * cancels all pushes set so far. The service fires on a java.util.Timer thread, so checks poll in
 * real time.
 */
package com.jaltevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.dravavia.mythwarspuzzles.R$drawable;
import com.jaltevia.bean.KarmaPushBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The push service driven through the Messenger that onBind returns. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushNewServiceTest {

    private LocalPushNewService service;
    private Messenger messenger;
    private ShadowNotificationManager notifications;

    @Before
    public void bind() {
        service = Robolectric.buildService(LocalPushNewService.class).create().get();
        messenger = new Messenger(service.onBind(new Intent(service, LocalPushNewService.class)));
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static KarmaPushBean push(int id, String title, long delaySeconds) {
        KarmaPushBean bean = new KarmaPushBean();
        // Notify type 3 becomes the notification's channel id, as the first test checks.
        bean.setNotifyType(3);
        bean.setNotifyTitle(title);
        bean.setNotifyText("text" + id);
        bean.setDelaySeconds(delaySeconds);
        // The game message id is also the notification id that await looks up.
        bean.setGameMessageId(id);
        bean.setPushIconResId(R$drawable.icon);
        return bean;
    }

    private void send(int what, KarmaPushBean bean) throws Exception {
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putSerializable("pushinfo", bean);
        msg.setData(data);
        messenger.send(msg);
        // The Messenger's handler runs on the main looper, so idling it makes the service handle
        // the message before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (in real time: the service uses java.util.Timer) for the notification. */
    private Notification await(int id) throws InterruptedException {
        // Polls every 10 ms up to 400 times, so a notification has about 4 seconds to appear.
        for (int i = 0; i < 400 && notifications.getNotification(id) == null; i++) {
            Thread.sleep(10);
        }
        return notifications.getNotification(id);
    }

    @Test
    public void delayedMessageShowsNotificationWithAppLabelForNullTitle() throws Exception {
        // The title is the string "null", which the service replaces with the app's label.
        send(0, push(31, "null", 0));

        Notification shown = await(31);
        assertNotNull(shown);
        String label = service.getApplicationInfo().loadLabel(service.getPackageManager()).toString();
        assertEquals(label, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("text31", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("3", shown.getChannelId());
    }

    @Test
    public void dailyMessageShowsAtTheGivenHourAndMinute() throws Exception {
        // A time zone whose minutes start two seconds from now, so that the daily time comes soon.
        long target = System.currentTimeMillis() + 2000;
        // The raw offset puts target on a whole minute. If target % 60000 is 45000, the offset is
        // 15000 ms and target reads as an exact minute in the zone. The outer % keeps the offset
        // at 0 when target is already on a minute.
        TimeZone zone = new SimpleTimeZone((int) ((60_000 - target % 60_000) % 60_000), "push");
        Calendar at = Calendar.getInstance(zone);
        at.setTimeInMillis(target);
        KarmaPushBean daily = push(32, "title32", 0);
        daily.setHours(at.get(Calendar.HOUR_OF_DAY));
        daily.setMinutes(at.get(Calendar.MINUTE));
        TimeZone local = TimeZone.getDefault();
        // The service reads the default zone while it handles the message inside send, so the zone
        // is set only for that call and restored in finally.
        TimeZone.setDefault(zone);
        try {
            send(1, daily);
        } finally {
            TimeZone.setDefault(local);
        }

        Notification shown = await(32);
        assertNotNull(shown);
        assertEquals("title32", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void cancelOneStopsOnlyThatMessage() throws Exception {
        send(0, push(41, "title41", 1));
        send(0, push(42, "title42", 1));
        Thread.sleep(300);
        // Cancels 41 300 ms after it was set, while both pushes are still pending.
        send(2, push(41, "title41", 0));

        assertNotNull(await(42));
        // Both would fire at about the same moment, so waiting 200 ms past 42 leaves room for 41
        // to appear had it not been cancelled.
        Thread.sleep(200);
        assertNull(notifications.getNotification(41));
    }

    @Test
    public void cancelAllStopsMessagesScheduledEarlier() throws Exception {
        send(0, push(51, "title51", 1));
        Thread.sleep(300);
        // A null bean is enough for cancel-all; 52, set afterwards, must still fire.
        send(3, null);
        send(0, push(52, "title52", 1));

        assertNotNull(await(52));
        Thread.sleep(200);
        assertNull(notifications.getNotification(51));
    }

    @Test
    public void toAsciiDigitsTurnsOtherScriptsDigitsIntoAscii() {
        assertEquals("0123456789", LocalPushNewService.toAsciiDigits("\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669"));
        // Digits from other scripts map to ASCII by value, while other characters such as the
        // colon pass through unchanged.
        assertEquals("12:34", LocalPushNewService.toAsciiDigits("\u0967\u0968:\u06f3\u06f4"));
    }
}
