/*
 * Creates the notification channel on first use and returns a Notification.Builder bound to it.
 * The caller finishes and posts the notification.
 */
package com.jaltevia.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Notification builders for Android O and later, where every notification goes to a channel.
 */
public class NotificationBuilders {

	// The builder posts to channelId; the channel is created first when absent.
	public static Notification.Builder create(Context context, String channelId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created only when absent, so any changes the user made to an existing
		// channel stay.
		if (manager.getNotificationChannel(channelId) == null) {
			// The id also serves as the channel's visible name, at default importance.
			manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
		}
		return new Notification.Builder(context, channelId);
	}
}
