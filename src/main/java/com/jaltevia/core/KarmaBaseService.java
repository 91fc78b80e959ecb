/*
 * Abstract Android Service base exposing two static fields shared process-wide.
 */
package com.jaltevia.core;

import android.app.Service;

public abstract class KarmaBaseService extends Service
{
	public static boolean isInitialized = false;
	public static LocalPushReceiver serviceHelper = null;
}
