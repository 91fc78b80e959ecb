/*
 * Schedules local push notifications either at once or as AlarmManager exact alarms aimed at
 * LocalPushReceiver, and keeps a preference-backed map from push id to alarm time so pending
 * alarms can be re-armed later. addNotification builds a LocalNotifyBean and hands it to
 * scheduleNotification, which runs an AlarmScheduleTask through TaskExecutor and records the alarm
 * time for timed pushes. Cancelling and re-arming read a per-push info string from preferences,
 * split into seven fields, to recover the title, the text and the daily and once ids. Scheduling
 * and cancelling must derive the same PendingIntent request code from those ids for a cancel to
 * match.
 */
package com.jaltevia.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.jaltevia.bean.LocalNotifyBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalNotificationManager 
{
	/**
	 * Eagerly created single shared instance returned by getInstance.
	 */
	private static LocalNotificationManager instance = new LocalNotificationManager();
	
	private static CopyOnWriteArrayList<Integer> alarmList = new CopyOnWriteArrayList<Integer>();
	
	String tag = "LocalNotificationManager-";
	
	public static LocalNotificationManager getInstance()
	{
		return instance;
	}
	
	
	/**
	 * Cancels the request-code-0 PendingIntent, then drops the push from the stored time map and
	 * cancels its id-indexed alarm; with isClear false the per-push info string is kept so the
	 * push can still be rebuilt from it, which rescheduleAlarms relies on.
	 */
	public void cancelNotification(int pushID, Context context, boolean isClear)
	{
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, LocalPushReceiver.class);
		intent.setAction(StringTable.strings[290]);
		intent.putExtra(StringTable.strings[201], pushID);
		
		PendingIntent pendingIntent;
		// From API 31 every PendingIntent must declare its mutability, hence FLAG_IMMUTABLE there;
		// older releases use FLAG_ONE_SHOT.
		if(Build.VERSION.SDK_INT>=31){
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		}else{
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		}
		alarmManager.cancel(pendingIntent);
			
		// Must run before the info string is removed below, because cancelAlarm reads that string
		// to find the request code.
		removeNotification(pushID, context);
		if(isClear)
			PrefsUtil.remove(context, StringTable.strings[288]+pushID);
		
	}
	
	public void addNotification(Context context, int pushID, String pushChannelID, String notifyTitle, String notifyText, long alarmSeconds,String everyPushID,String oncePushID)
	{
		// An empty everyPushID selects the one-off branches, otherwise the daily ones; in each,
		// alarmSeconds of 0 means show now, as an immediate bean with alarm time 0.
		if(TextUtils.isEmpty(everyPushID)){
			if(alarmSeconds==0){
				Logger.log(tag, "开始添加通知--单次实时推送");
				LocalNotifyBean notifyBean = new LocalNotifyBean(pushID, true, 0, pushChannelID, notifyTitle, notifyText,everyPushID,oncePushID);
				scheduleNotification(notifyBean);
			}else{
				// One-off push: the alarm fires alarmSeconds from now
				long currentTimeMs = ChannelInfo.getCurrentTime();
				// Example: now 50,000 ms and alarmSeconds 30 give alarmTime 80,000.
				long alarmTime = currentTimeMs+alarmSeconds*1000;
				Logger.log(tag, "开始添加通知--单次定时推送"+alarmTime);
				LocalNotifyBean notifyBean = new LocalNotifyBean(pushID, false, alarmTime, pushChannelID, notifyTitle, notifyText,everyPushID,oncePushID);
				scheduleNotification(notifyBean);
			}
		}else{
			if(alarmSeconds==0){
				Logger.log(tag, "开始添加通知--每日实时推送");
				LocalNotifyBean notifyBean = new LocalNotifyBean(pushID, true, 0, pushChannelID, notifyTitle, notifyText,everyPushID,oncePushID);
				scheduleNotification(notifyBean);
			}else{
				Logger.log(tag, "开始添加通知--每日定时推送");
				// Here alarmSeconds becomes the bean's alarm time unchanged, with no current time
				// added, so the caller's value is what reaches setExact.
				LocalNotifyBean notifyBean = new LocalNotifyBean(pushID, false, alarmSeconds, pushChannelID, notifyTitle, notifyText,everyPushID,oncePushID);
				scheduleNotification(notifyBean);
			}
		}
		
		
	}
	
	/**
	 * Rebuilds a timed bean for pushID from its stored info string and the given alarmTime; an
	 * empty string, or one not splitting into exactly seven fields, only logs and schedules
	 * nothing. Fields 4 and 5 are not read here.
	 */
	public synchronized void updateAlarmNotification(int pushID,long alarmTime,Context context){
		String localPushInfo = PrefsUtil.getString(context, StringTable.strings[288]+pushID);
		if(localPushInfo.isEmpty()){
			Logger.log("LocalNotificationManager-UpdateAlarmNotification-", "localPushInfo is null");
		}else{
			Logger.log("LocalNotificationManager-UpdateAlarmNotification-localPushInfo:", localPushInfo);
			String []infos = localPushInfo.split(StringTable.strings[291]);
			if(infos.length!=7){
				Logger.log("LocalNotificationManager-UpdateAlarmNotification-", "localPushInfo havenot seven param:"+infos.length);
			}else{
				String pushChannelID = infos[0];
				String notifyTitle = infos[1];
				String notifyText = infos[2];
				String everyPushID = infos[3];
				String oncePushID = infos[6];
				Logger.log("LocalNotificationManager-UpdateAlarmNotification-", "fuck everyDayId:"+everyPushID+",onceId:"+oncePushID);
				LocalNotifyBean notifyBean = new LocalNotifyBean(pushID, false, alarmTime, pushChannelID, notifyTitle, notifyText,everyPushID,oncePushID);
				scheduleNotification(notifyBean);
			}
		}
		
	}
	
	/**
	 * Read-modify-write of the whole stored map; an existing entry for pushID is overwritten, so
	 * each push id keeps one alarm time.
	 */
	public void saveAlarmTime(int pushID,long alarmTime,Context context){
		Map<Integer, String> alarmMap = getLocalNotifyTimeData(context);
		alarmMap.put(pushID, alarmTime+"");
		saveLocalNotifyTimeData(alarmMap,context);
		
	}
	
	
	public synchronized void scheduleNotification(LocalNotifyBean notifyBean)
	{
		Logger.log(tag, "添加通知："+notifyBean.getPushId());
		AlarmScheduleTask task = new AlarmScheduleTask(notifyBean);
		TaskExecutor.execute(task);
		
		// Only timed pushes are recorded here, and these records are what rescheduleAlarms later
		// re-arms or expires.
		if(!notifyBean.isJustNowPush()){
			saveAlarmTime(notifyBean.getPushId(),notifyBean.getAlarmTime(), KarmaSDK.getInstance().getContext());
		}
	}
	
	
	/**
	 * Work handed to TaskExecutor: shows the notification or arms the alarm; any exception is
	 * caught and logged so it never escapes run.
	 */
	class AlarmScheduleTask implements Runnable
	{
		LocalNotifyBean notifyBean;
		
		public AlarmScheduleTask(LocalNotifyBean bean)
		{
			notifyBean = bean;
		}
		
		@Override
		public void run()
		{
			try
			{
				Context context = KarmaSDK.getInstance().getContext();
				// Without an SDK context the push is dropped without any log.
				if(context == null){
					return;
				}
				if(notifyBean.isJustNowPush()){
					if(notifyBean.getAlarmTime() == 0)
						ChannelInfo.showNotification(context,notifyBean.getPushId(), notifyBean.getPushChannelId(), notifyBean.getPushTitle(), notifyBean.getPushText(),false,notifyBean.getEveryDayPushId());
					else
						ChannelInfo.showNotification(context, notifyBean.getPushId(), notifyBean.getPushChannelId(), notifyBean.getPushTitle(), notifyBean.getPushText(),true,notifyBean.getEveryDayPushId());
				}else{

					AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
					Intent intent = new Intent(context, LocalPushReceiver.class);
					intent.setAction(StringTable.strings[290]);
					intent.putExtra(StringTable.strings[201], notifyBean.getPushId());
					// The once push id takes precedence over the daily push id
					String gameID = "";
					String everyDayID = notifyBean.getEveryDayPushId();
					// The literal string "null" counts as absent, just like an empty id.
					if(!TextUtils.isEmpty(everyDayID)&&!everyDayID.equals("null")){
						gameID = everyDayID;
					}
					String onceID = notifyBean.getOncePushId();
					if(!TextUtils.isEmpty(onceID)&&!onceID.equals("null")){
						gameID = onceID;
					}
					Logger.log(tag, "添加闹钟-"+notifyBean.getAlarmTime()+",onceId:"+notifyBean.getOncePushId()+",everyDayId:"+notifyBean.getEveryDayPushId()+",gameID:"+gameID);
					// With neither id there is no request code and no alarm is set, though
					// scheduleNotification still saves the time of a timed push.
					if(!TextUtils.isEmpty(gameID)){
						// The database index for the id becomes the PendingIntent request code, so
						// pushes with different ids get distinct PendingIntents instead of
						// replacing each other; cancelAlarm looks up the same id to match it.
						int index = KarmaSDK.getInstance().getDatabase(context).getIndex(gameID,true);
						Logger.log(tag, "添加闹钟索引："+index);
						PendingIntent pendingIntent = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_IMMUTABLE);
						if(Build.VERSION.SDK_INT>=31){
							pendingIntent = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_IMMUTABLE);
						}else{
							pendingIntent = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_ONE_SHOT);
						}
						// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the
						// alarm is due.
						alarmManager.setExact(AlarmManager.RTC_WAKEUP, notifyBean.getAlarmTime(), pendingIntent);
					}
					
					

				}
					
				
			}
			catch(Exception e)
			{
				Logger.logError(e.toString());
			}
		}
	}
	
	
	
	/**
	 * An AlarmManager cancel only matches a PendingIntent with the same action, component and
	 * request code (extras do not count), so this rebuilds the intent and repeats the id
	 * precedence used when scheduling.
	 */
	public void cancelAlarm(Context context, int pushId) 
	  {
			
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, LocalPushReceiver.class);
			intent.setAction(StringTable.strings[290]);
			intent.putExtra(StringTable.strings[201], pushId);
			
			String localPushInfo = PrefsUtil.getString(context, StringTable.strings[288]+pushId);
			if(localPushInfo.isEmpty()){
				Logger.log("cancelAlarm-", "localPushInfo is null");
				return;
			}else{
				String []infos = localPushInfo.split(StringTable.strings[291]);
				if(infos.length!=7){
					Logger.log("cancelAlarm-", "localPushInfo havenot param:"+infos.length);
					return;
				}else{
					String everyDayId = infos[3];
					String onceId = infos[6];
					if(TextUtils.isEmpty(everyDayId)||everyDayId.equals("null")){
						everyDayId="";
					}
					// Example: field 3 "d1" and field 6 "null" give onceId "d1"; if both are
					// absent onceId stays empty and nothing is cancelled.
					if(TextUtils.isEmpty(onceId)||onceId.equals("null")){
						onceId=everyDayId;
					}
					if(!TextUtils.isEmpty(onceId)){
						// The flag is false here and true when scheduling; the index returned must
						// equal the scheduling one for the cancel to take effect.
						int index = KarmaSDK.getInstance().getDatabase(context).getIndex(onceId,false);
						Logger.log("cancelAlarm ",index+" success");
						PendingIntent pendingIntent;
						if(Build.VERSION.SDK_INT>=31){
							pendingIntent = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_IMMUTABLE);
						}else{
							pendingIntent = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_ONE_SHOT);
						}
						alarmManager.cancel(pendingIntent);
					}
						
				}
			}
			
		
	}
	
	/**
	 * Parses the stored list into a new map on each call, so callers can change it freely.
	 * Example: "3_5000,7_9000" gives {3→"5000", 7→"9000"}; entries that do not split into two
	 * parts are skipped, a non-numeric id throws NumberFormatException, and no stored data yields
	 * an empty map.
	 */
	public synchronized Map<Integer, String> getLocalNotifyTimeData(Context context)
	{
		Map<Integer, String> alarmTimeMap = new HashMap<Integer, String>();
		
		// Stored as "pushId_alarmTime" entries separated by commas
		String storedTimes = PrefsUtil.getString(context, StringTable.strings[292]);
		if(!storedTimes.isEmpty()){
			String []entries = storedTimes.split(",");
			for(int i = 0; i < entries.length; i++)
			{
				String []parts = entries[i].split("_");
				if(parts.length == 2)
				{
					int pushId = Integer.parseInt(parts[0]);
					String alarmTime = parts[1];
					alarmTimeMap.put(pushId, alarmTime);
				}
			}
		}
		Logger.log(tag, "getLocalNofyTimeData-本地个数："+alarmTimeMap.size());
		return alarmTimeMap;
	}
	
	/**
	 * Persists the map without pushId, then cancels the alarm through the stored info string,
	 * which must still exist at this point.
	 */
	public void removeNotification(int pushId, Context context)
	{
		Map<Integer, String> alarmTimeMap = getLocalNotifyTimeData(context);
		if(alarmTimeMap.containsKey(pushId))
			alarmTimeMap.remove(pushId);
		
		saveLocalNotifyTimeData(alarmTimeMap, context);
		cancelAlarm(context, pushId);
	}

	/**
	 * Writes back the format getLocalNotifyTimeData parses, with a comma only between entries;
	 * order follows HashMap iteration, not insertion.
	 */
	public synchronized void saveLocalNotifyTimeData(Map<Integer, String> map,Context context)
	{
		Logger.log(tag, "resaveLocalNofyTimeData-本地个数："+map.size());
		Iterator<Entry<Integer, String>> iter = map.entrySet().iterator();
		StringBuilder dataBuilder = new StringBuilder();
		int count = 0;
	    while(iter.hasNext())
	    {
	    	Entry<Integer, String> entry = iter.next();
	    	Integer pushId = entry.getKey();
	    	String alarmTime =  entry.getValue();
	    	if(count > 0) 
	    		dataBuilder.append(String.format(",%d_%s", pushId, alarmTime));
	    	else
	    		dataBuilder.append(String.format("%d_%s", pushId, alarmTime));
	    	count++;
	    }
  
	    // An empty map deletes the stored entry instead of writing an empty list.
	    if(dataBuilder.length() != 0)
	    	PrefsUtil.putString(context, StringTable.strings[292]+StringTable.strings[4]+dataBuilder.toString());
	    else PrefsUtil.remove(context, StringTable.strings[292]);
	}
	
	
	public void rescheduleAlarms(Context context)
	{
		// Re-arm pending alarms and drop the ones that have already expired
		Map<Integer, String> alarmTimeMap = getLocalNotifyTimeData(context);
	    ArrayList<Integer> alarmKeyToRemoveList = new ArrayList<Integer>();
	    
	    long currentTimeMs = ChannelInfo.getCurrentTime();	    
	    
		Iterator<Entry<Integer, String>> iter = alarmTimeMap.entrySet().iterator();
	    while(iter.hasNext())
	    {
	    	Entry<Integer, String> entry = iter.next();
	    	Integer pushId = entry.getKey();
	    	// A non-numeric stored time throws NumberFormatException here and ends the whole pass.
	    	long alarmTime =  Long.parseLong(entry.getValue());
	    	boolean bRemoveAlarm = false;
	    	// isClear false keeps the info string that updateAlarmNotification reads below. This
	    	// call also rewrites the stored map, but the loop walks its own copy, so iteration is
	    	// unaffected.
	    	cancelNotification(pushId,context,false);
	    	// An alarm more than 1000 ms in the past has expired. Example: now 10,000 ms and alarm
	    	// 8,500 give diff 1,500, so it is dropped; alarm 9,500 gives diff 500 and is scheduled
	    	// again at 9,500.
	    	long diff = currentTimeMs - alarmTime;
	    	if( diff > 1000) { bRemoveAlarm = true; }
	    	
	    	if(bRemoveAlarm)
	    	{
	    		alarmKeyToRemoveList.add(pushId);
	    	}else{
	    		// Rescheduling calls saveAlarmTime again, restoring the entry that
	    		// cancelNotification just removed.
	    		updateAlarmNotification(pushId,alarmTime,context);
	    		continue;
	    	}
	    }
	    Logger.log(tag, "当前时间 is "+currentTimeMs);
	    if(alarmKeyToRemoveList.size() > 0)
	    {
	      for(int i = 0; i < alarmKeyToRemoveList.size(); i++)
	      { 
	        alarmTimeMap.remove(alarmKeyToRemoveList.get(i));
	        Logger.log(tag, "过期key is "+alarmKeyToRemoveList.get(i));
	      }
	      // Written only when something expired; it overwrites the stored map with this snapshot
	      // minus the expired ids.
	      saveLocalNotifyTimeData(alarmTimeMap,context);
	    }
	  }

}
