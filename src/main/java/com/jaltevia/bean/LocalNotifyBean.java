/*
 * Immutable description of one immediate or scheduled push. Every value comes through the
 * constructor, and only getters follow.
 */
package com.jaltevia.bean;

/**
 * One local push as LocalNotificationManager schedules it: shown at once (justNowPush) or set as
 * an alarm at alarmTime (wall-clock milliseconds, as AlarmManager takes it).
 * The receiver and the manager build it from the same stored record, whose fields are channel
 * id, title, text, daily id, ..., once id, so one constructor serves both call sites.
 */
public class LocalNotifyBean {
	private int pushId;
	private boolean justNowPush;
	/**
	 * Milliseconds since the epoch; the current time plus 60000 gives a push one minute away.
	 */
	private long alarmTime;
	private String pushChannelId;
	private String pushTitle;
	private String pushText;
	/**
	 * Both push ids are kept as text, as the stored record holds them.
	 */
	private String everyDayPushId;
	private String oncePushId;

	public LocalNotifyBean(int pushId, boolean justNowPush, long alarmTime, String pushChannelId, String pushTitle, String pushText, String everyDayPushId, String oncePushId) {
		this.pushId = pushId;
		this.justNowPush = justNowPush;
		this.alarmTime = alarmTime;
		this.pushChannelId = pushChannelId;
		this.pushTitle = pushTitle;
		this.pushText = pushText;
		this.everyDayPushId = everyDayPushId;
		this.oncePushId = oncePushId;
	}

	public int getPushId() {
		return pushId;
	}

	public boolean isJustNowPush() {
		return justNowPush;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	public String getPushChannelId() {
		return pushChannelId;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public String getPushText() {
		return pushText;
	}

	public String getEveryDayPushId() {
		return everyDayPushId;
	}

	public String getOncePushId() {
		return oncePushId;
	}
}
