/*
 * Serializable settings for one push notification, so the bean can travel inside a message's data.
 * Every field is filled by its setter: numbers start at 0 and strings at null until set.
 */
package com.jaltevia.bean;

import java.io.Serializable;

/**
 * What the game puts under "pushinfo" in the messages it sends to LocalPushNewService's
 * Messenger: the notification's type (its channel), title, text, the delay of a one-off push,
 * the hour and minute of a daily one, the game's message id and the large icon's resource id.
 */
public class KarmaPushBean implements Serializable {
	/**
	 * The fixed serialVersionUID lets a bean written by one build of this class be read by
	 * another, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int notifyType;
	private String notifyTitle;
	private String notifyText;
	/**
	 * A delay in seconds for a one-off push; 3600 is one hour.
	 */
	private long delaySeconds;
	private int gameMessageId;
	private int pushIconResId;
	/**
	 * Hour and minute of a daily push. They are not range-checked here, so a caller has to keep
	 * them within 0–23 and 0–59.
	 */
	private int hours;
	private int minutes;

	public int getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public String getNotifyTitle() {
		return notifyTitle;
	}

	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}

	public String getNotifyText() {
		return notifyText;
	}

	public void setNotifyText(String notifyText) {
		this.notifyText = notifyText;
	}

	public long getDelaySeconds() {
		return delaySeconds;
	}

	public void setDelaySeconds(long delaySeconds) {
		this.delaySeconds = delaySeconds;
	}

	public int getGameMessageId() {
		return gameMessageId;
	}

	public void setGameMessageId(int gameMessageId) {
		this.gameMessageId = gameMessageId;
	}

	public int getPushIconResId() {
		return pushIconResId;
	}

	public void setPushIconResId(int pushIconResId) {
		this.pushIconResId = pushIconResId;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
}
