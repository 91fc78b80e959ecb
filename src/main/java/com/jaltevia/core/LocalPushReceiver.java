/*
 * Handles the game's local push broadcast. It loads the stored record for the message id, removes
 * that notification through LocalNotificationManager, and schedules it again. A push is
 * rescheduled for the daily id and for the once id when the flag stored for that id still equals
 * the triggered value. The record is one preference string split into seven fields, of which
 * positions 0 to 3 and 6 are read here.
 */
package com.jaltevia.core;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.LocalNotifyBean;

//接收本地推送的广播，移除已触发的推送，并重新安排仍然有效的每日推送和单次推送
public class LocalPushReceiver extends BroadcastReceiver {	
	private NotificationManager notificationManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action=intent.getAction();
    	// Only the action string from StringTable is handled and other broadcasts are ignored. An
    	// intent with no action makes equals throw NullPointerException.
    	String gameBroadcast=StringTable.strings[290];
    	if (action.equals(gameBroadcast)) {
    		// A missing extra gives -1, so the preference key then ends in -1.
    		int msgId=intent.getIntExtra(StringTable.strings[201], -1);
    		
    		String pushInfoKey=StringTable.strings[288]+msgId;
    		String localPushInfo=PrefsUtil.getString(context, pushInfoKey);
    		// An empty stored record stops processing before anything is removed.
    		if (localPushInfo.isEmpty()) {
    			Logger.log("AlarmReceiver-onReceive-", "localPushInfo is null");
    			return;
    		}
    		String[] pushInfoArray=localPushInfo.split(StringTable.strings[291]);
    		// Exactly seven fields are required, even though fields 4 and 5 are not used here.
    		if (pushInfoArray.length!=7) {
    			Logger.log("AlarmReceiver-onReceive-", "localPushInfo havenot param:"+pushInfoArray.length);
    			return;
    		}
    		String pushChannelId=pushInfoArray[0];
			String notifyTitle=pushInfoArray[1];
			String notifyText=pushInfoArray[2];
			String everyDayPushId=pushInfoArray[3];
			String oncePushId=pushInfoArray[6];
    		
    		LocalNotificationManager lnm=LocalNotificationManager.getInstance();
    		lnm.removeNotification(msgId, context);
    		

    		// The literal "null" marks a field with no id. The daily and once branches run
    		// independently, so both may schedule for the same msgId.
    		if (!"null".equals(everyDayPushId)) {
    			String mapKey=StringTable.strings[297]+everyDayPushId;
    			String triggerDaily=PrefsUtil.getString(context, mapKey);
    			String triggeredValue=StringTable.strings[76];
    			// Only when the flag stored under the daily id equals the triggered value is a new
    			// bean built with the same msgId and an empty once id, then scheduled.
    			if (triggerDaily.equals(triggeredValue)) {
    				//定时发送
    				LocalNotifyBean dailyBean=new LocalNotifyBean(msgId, true, 1,pushChannelId, notifyTitle, notifyText, everyDayPushId, "");
    		    	lnm.scheduleNotification(dailyBean);
    				Logger.log("AlarmReceiver-onReceive-", "每日推送有效");			
    			} else {
    				Logger.log("AlarmReceiver-onReceive-", "每日推送无效");	
    			}
			}
    		
			if (!"null".equals(oncePushId)) {
				String mapKey=StringTable.strings[314]+oncePushId;
				String triggerOnce=PrefsUtil.getString(context, mapKey);
    			String triggeredValue=StringTable.strings[76];
				if (triggerOnce.equals(triggeredValue)) {
					//定时发送
					LocalNotifyBean onceBean=new LocalNotifyBean(msgId, true, 1, pushChannelId, notifyTitle, notifyText, "", oncePushId);
			    	lnm.scheduleNotification(onceBean);
					Logger.log("AlarmReceiver-onReceive-", "单次推送有效");
				} else {
					Logger.log("AlarmReceiver-onReceive-", "单次推送无效");	
				}
			}

		}
    }
    
}
