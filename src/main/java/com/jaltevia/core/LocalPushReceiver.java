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
    	String gameBroadcast=StringTable.strings[290];
    	if (action.equals(gameBroadcast)) {
    		int msgId=intent.getIntExtra(StringTable.strings[201], -1);
    		
    		String tag=StringTable.strings[288]+msgId;
    		String localPushInfo=PrefsUtil.getString(context, tag);
    		if (localPushInfo.isEmpty()) {
    			Logger.log("AlarmReceiver-onReceive-", "localPushInfo is null");
    			return;
    		}
    		String[] pushInfoArray=localPushInfo.split(StringTable.strings[291]);
    		if (pushInfoArray.length!=7) {
    			Logger.log("AlarmReceiver-onReceive-", "localPushInfo havenot param:"+pushInfoArray.length);
    			return;
    		}
    		String letterSort=pushInfoArray[0];
			String notifyChannel=pushInfoArray[1];
			String notifyTitle=pushInfoArray[2];
			String notifyTextDaily=pushInfoArray[3];
			String notifyTextOnce=pushInfoArray[4];
			String dailyTrigger=pushInfoArray[5];
			String onceTrigger=pushInfoArray[6];
    		
    		LocalNotificationManager lnm=LocalNotificationManager.getInstance();
    		lnm.removeNotification(msgId, context);
    		

    		if (!"null".equals(notifyTextDaily)) {
    			String mapKey=StringTable.strings[297]+notifyTextDaily;
    			String triggerDaily=PrefsUtil.getString(context, mapKey);
    			String triggeredValue=StringTable.strings[76];
    			if (triggerDaily.equals(triggeredValue)) {
    				//定时发送
    				LocalNotifyBean dailyBean=new LocalNotifyBean(msgId, true, 1,letterSort, notifyChannel, notifyTitle, notifyTextDaily, "");
    		    	lnm.scheduleNotification(dailyBean);
    				Logger.log("AlarmReceiver-onReceive-", "每日推送有效");			
    			} else {
    				Logger.log("AlarmReceiver-onReceive-", "每日推送无效");	
    			}
			}
    		
			if (!"null".equals(onceTrigger)) {
				String mapKey=StringTable.strings[314]+onceTrigger;
				String triggerOnce=PrefsUtil.getString(context, mapKey);
    			String triggeredValue=StringTable.strings[76];
				if (triggerOnce.equals(triggeredValue)) {
					//定时发送
					LocalNotifyBean onceBean=new LocalNotifyBean(msgId, true, 1, letterSort, notifyChannel, notifyTitle, "", onceTrigger);
			    	lnm.scheduleNotification(onceBean);
					Logger.log("AlarmReceiver-onReceive-", "单次推送有效");
				} else {
					Logger.log("AlarmReceiver-onReceive-", "单次推送无效");	
				}
			}

		}
    }
    
}
