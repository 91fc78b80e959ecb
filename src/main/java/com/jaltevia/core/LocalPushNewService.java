/*
 * Android bound service that takes push requests through a Messenger, runs them on java.util.Timer
 * threads and posts them as system notifications. The scheduling and cancel methods are static, so
 * onCreate stores the running service in instance, and they do nothing while it is null.
 * Cancelling does not stop timers: cancelAll records one global time and cancelOne records a time
 * per gameMessageId. When each timer task fires, it compares the time it was scheduled against
 * those records. Clock values pass through toAsciiDigits, so locale digits in formatted dates can
 * still be parsed as Long.
 */
package com.jaltevia.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.jaltevia.bean.KarmaPushBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

//本地推送功能在该服务中实现
//推送相关的方法都是静态方法，所以先保存一个这个服务实例
public class LocalPushNewService extends Service {
	/**
	 * Set in onCreate and never cleared in this class, so the static methods keep using it after
	 * onDestroy.
	 */
	private static LocalPushNewService instance;
	private static String logTag="Jaltevia LocalPushNewService-";
	/**
	 * Millisecond time of the last cancelAll; tasks scheduled at or after this time still fire. It
	 * is volatile because Timer threads read it while the handler writes it.
	 */
	private volatile long cancelAllTime=0;
	/**
	 * Per-id cancel times, read by Timer threads while cancelOne writes them. Entries are never
	 * removed; they only block tasks that were scheduled before the entry was written.
	 */
	private Map<Integer, Long> cancelTimes=new ConcurrentHashMap<Integer, Long>();
	
	
	//获取打印日志时的标签
	static String getLogTag(){
		return logTag;
	}
	
	//外部调用取消所有推送的方法，记录取消的时间
	public static void cancelAll(){
		// A call made before onCreate is silently dropped.
		if (instance!=null) {
			instance.cancelAllTime=nowMillis();
		}		
	}
	
	//外部调用取消一个推送，记录该推送取消的时间
	public static void cancelOne(int gameMessageId){
		try{
			if (instance!=null) {
				System.out.println(logTag+"取消推送"+gameMessageId);
				instance.cancelTimes.put(gameMessageId, nowMillis());
			}
		}
		catch(Exception e){
			Logger.logError(e.toString());
		}
	}
	
	//读取app名称
	public static String getAppName(Context context){
		 PackageManager packageManager = context.getPackageManager();
		 // Stays the empty string if the package lookup or the label cast fails.
		 String appName=""; 
		 try{
			 PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			 
			 appName= (String)packageManager.getApplicationLabel(packageInfo.applicationInfo);
	       }
       catch(Exception e){
    	   Logger.logError("getAppName:"+e.toString());
       }
		 
       return appName;
	}
	
	//读取启动器activity的类名，用于打开该activity
	public static String getLauncherActivityName(Context context) {
	      final String packageName = context.getPackageName();
	      final Intent intent = new Intent(Intent.ACTION_MAIN, null);
	      intent.addCategory(Intent.CATEGORY_LAUNCHER);
	      intent.setPackage(packageName);
	      final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
	      // Uses the first matching launcher activity. On an empty list, next() throws
	      // NoSuchElementException rather than returning null.
	      ResolveInfo info = resolveInfos.iterator().next();
	      if (null != info) {
	          return info.activityInfo.name;
	      }
	      return null;
	}
	
	//读取当前时间的秒数，从1970.1.1秒开始
	public static long nowSeconds(){
		return nowMillis()/1000L;
	}
	
	//根据时间格式解析成秒数，从1970.1.1秒开始
	public static long parseTimeSeconds(String pattern,String dateString){
		SimpleDateFormat sdf=new SimpleDateFormat(pattern);
		try {
			long result=sdf.parse(dateString).getTime()/1000L;
			String resultString=LocalPushNewService.toAsciiDigits(String.valueOf(result));
			return Long.valueOf(resultString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A string that does not match the pattern gives 0. Parsing uses the device's default time
		// zone.
		return 0L;
	}
	
	//返回当前时间毫秒
	public static Long nowMillis(){
		Long now = System.currentTimeMillis();
		String timeStr=LocalPushNewService.toAsciiDigits(now.toString());
		now = Long.valueOf(timeStr);
		return now;
	}
	
	//返回当前时间
	public static String formatNow(String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern); 
		String dateTime= sdf.format(new Date());
		// SimpleDateFormat follows the default locale and may print digits in another script.
		// Converting them lets scheduleDaily feed this string back into parseTimeSeconds.
		dateTime=LocalPushNewService.toAsciiDigits(dateTime);
		return dateTime;
	}
	
	
	//立即延迟调用的函数
	public static void scheduleDelayed(final String channelId,final String title,final String content,final long seconds,final int gameMessageId,final int iconResId){
		// Scheduling runs on a new thread, and each call also creates its own Timer thread, which
		// the one-shot task cancels after its single run.
		new Thread(){
			@Override
			public void run() {
				try{
					//先检查服务实例是否存在
					if (instance!=null) {
						// This is the scheduling time. A cancel recorded later suppresses the
						// push; an earlier one does not. Example: cancelOne at 1000 ms and
						// scheduling at 2000 ms gives 2000 >= 1000, so the notification is shown,
						// and rescheduling after a cancel works.
						final long nowMs=nowMillis();
						
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								//读取取消记录，只取消比安排时间晚的取消记录
								if (nowMs>=instance.cancelAllTime) {
									Long cancelTime=instance.cancelTimes.get(gameMessageId);
									if (cancelTime==null) {
										System.out.println(logTag+"该"+gameMessageId+"没查到取消记录，可以添加"+gameMessageId);
										showNotification(instance,gameMessageId,channelId, title, content, iconResId);
									}
									else {
										if (nowMs>=cancelTime) {
											System.out.println(logTag+"该"+gameMessageId+"没取消记录已过期，可以添加"+gameMessageId);
											showNotification(instance,gameMessageId,channelId, title, content, iconResId);
										}
										else {
											System.out.println(logTag+"不添加"+gameMessageId+",已单独取消：cur:"+nowMs+",cancel:"+cancelTime);
										}
									}
								}
								else {
									System.out.println(logTag+"不添加"+gameMessageId+",已全部取消：cur:"+nowMs+",cancel:"+instance.cancelAllTime);
								}
								// Ends the Timer thread whichever branch ran, since this task runs
								// only once.
								timer.cancel();
							}
						},seconds*1000L);
					}
					else {
						System.out.println("Jaltevia LocalPushNewService is null");
					}
				}
				catch(Exception e){
					Logger.logError(e.toString());
				}
			}
		}.start();
		
	}
	
	
	
	
	
	//显示本地推送
	public static void showNotification(Context context,int gameMessageId,String channelId,String title,String content,int iconResId){
		if (context==null) {
			return;
		}
		// The manager is cached in a static field on first use and reused for every later context.
		if (notificationManager==null) {
			notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (context.getApplicationInfo() != null) {
			// The large icon comes from iconResId. decodeResource returns null when that resource
			// is not a bitmap, and a decoded bitmap is recycled right after notify.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
			
			String launchActivityName=getLauncherActivityName(context);
			Intent intent=null;
			try {
				intent = new Intent(context, Class.forName(launchActivityName));
			} catch (ClassNotFoundException e) {
			}
			// If the launcher class cannot be loaded, no notification is posted.
			if (intent == null){
				return;
			}
			
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// On Android O and above, the builder comes from NotificationBuilders.create with
				// channelId; older versions use the channel-less constructor.
				builder = NotificationBuilders.create(context, channelId);					
			} else {
				builder = new Notification.Builder(context);
			}
			PendingIntent pendingIntent;
			// From API 31 every PendingIntent must declare mutability, so FLAG_IMMUTABLE is used
			// there. Using gameMessageId as the request code keeps each id's PendingIntent
			// distinct.
			if (Build.VERSION.SDK_INT>=31){
				pendingIntent = PendingIntent.getActivity(context, gameMessageId, intent, PendingIntent.FLAG_IMMUTABLE);
			}
			else {
				pendingIntent = PendingIntent.getActivity(context, gameMessageId, intent, PendingIntent.FLAG_ONE_SHOT);
			}
			// The small icon is looked up by the drawable name karma_notification; getIdentifier
			// returns 0 if no such drawable exists.
			builder.setSmallIcon(context.getResources().getIdentifier("karma_notification", "drawable", context.getPackageName()));
			
			builder.setLargeIcon(bitmap);
			String titleNew=title;
			// A null, empty or literal "null" title falls back to the app name. The content only
			// becomes "" when it is null or "null"; an empty content is kept.
			if (title==null||TextUtils.isEmpty(title)||title.equals("null")) {
				titleNew=LocalPushNewService.getAppName(context);
			}
			String contentNew=content;
			if (contentNew==null||contentNew.equals("null")) {
				contentNew="";
			}
			builder.setContentTitle(titleNew);
			builder.setContentText(contentNew);
			builder.setContentIntent(pendingIntent);
			builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			builder.setAutoCancel(true);
			
			// Because gameMessageId is the notification id, a later push with the same id replaces
			// the one already shown.
			notificationManager.notify(gameMessageId,builder.build());
			if (bitmap != null) {
				bitmap.recycle();
			}
		}		
	}
	private static NotificationManager notificationManager;
	
	//每日定时推送，每24小时重复一次
	public static void scheduleDaily(final int hour,final int minute,final int type,final String title,final String content,final int gameMessageId,final int iconResId){
		try {
			if (instance!=null) {
				// Builds today's target as yyyyMMdd + HHmm + "00" from the local time and parses
				// it back to seconds. Example: it is now 10:00 with hour 9 and minute 30. Today's
				// 09:30 has passed, so delay runs to tomorrow's 09:30, which is 84600 s; with hour
				// 11 the delay would be 3600 s.
				String nowString=formatNow("yyyyMMddHHmmss");
				long nowSec=nowSeconds();
				
				String todayString=nowString.substring(0, 8);
				String hourMinute=String.format("%02d%02d", hour,minute);
				String todayTargetString=todayString+hourMinute+"00";
				long todayTarget=parseTimeSeconds("yyyyMMddHHmmss", todayTargetString);
				long tomorrowTarget=todayTarget+24*60L*60L;
				long delay=0;
				// When now equals the target exactly, delay is 0 and the first run is immediate.
				if (nowSec>todayTarget) {
					delay=tomorrowTarget-nowSec;
				}
				else {
					delay=todayTarget-nowSec;
				}
				System.out.println(logTag+"localTime:"+nowSec+",desTimeLNew:"+tomorrowTarget+",desTimeL:"+todayTarget+",delay:"+delay);
				final long nowMs = nowMillis();
				// After the first run it repeats every 24 hours. The Timer is cancelled only when
				// a cancel blocks a run, so a daily push that is never cancelled keeps its thread
				// running.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						//读取取消记录
						if (nowMs>=instance.cancelAllTime) {
							Long cancelTime=instance.cancelTimes.get(gameMessageId);
							if (cancelTime==null) {
								System.out.println(logTag+"该"+gameMessageId+"没查到取消记录，可以添加"+gameMessageId);
								// The numeric type is passed as the channel id string.
								showNotification(instance,gameMessageId,String.valueOf(type), title, content, iconResId);
							}
							else {
								if (nowMs>=cancelTime) {
									System.out.println(logTag+"该"+gameMessageId+"没取消记录已过期，可以添加"+gameMessageId);
									showNotification(instance,gameMessageId,String.valueOf(type), title, content, iconResId);
								}
								else {
									System.out.println(logTag+"不添加"+gameMessageId+",已单独取消：cur:"+nowMs+",cancel:"+cancelTime);
									timer.cancel();
								}
							}
						}
						else {
							System.out.println(logTag+"不添加"+gameMessageId+",已全部取消：cur:"+nowMs+",cancel:"+instance.cancelAllTime);
							timer.cancel();
						}
					}
				},1000L*delay,24*60*60*1000);
			}
		} catch (Exception e) {
			Logger.logError(e.toString());
		}
	}
	   
	//将字串中各种文字的数字转换成阿拉伯数字
	public static String toAsciiDigits(String s) {
		// Rebuilds the string one char at a time, replacing each char found in digitMap with its
		// 0-9 value and copying the rest. If digitMap is still empty, or s is empty, result stays
		// empty and s is returned unchanged.
		String result="";
		int count=digitMap.size();
		if (count!=0) {
			char[] charArray = s.toCharArray();
			for (int i = 0; i < s.length(); i++) {
				char item = charArray[i];
				String charString=String.valueOf(item);
				String replaceItem=digitMap.get(charString);
				if (replaceItem!=null) {
					result+=replaceItem;
				}
				else {
					result+=item;
				}
			}
		}
		if (!TextUtils.isEmpty(result)) return result;
		return s;
	}
	
	//加载各种文字的数字对应的阿拉伯数字
	private static HashMap<String, String> digitMap=new HashMap<String, String>();
	public synchronized void initDigitMap() {
		try {
			// Clearing first means repeated calls rebuild the same map instead of adding to it.
			digitMap.clear();
			//半角数字
			String halfAngle="0123456789";
			for (int i = 0; i < halfAngle.length(); i++) {
				char c = halfAngle.charAt(i);
				digitMap.put(String.valueOf(c), String.valueOf(i));
			}
			//其他文字的数字
			String otherScriptDigits[]={"၀၁၂၃၄၅၆၇၈၉"
					,"٠١٢٣٤٥٦٧٨٩","۰۱۲۳۴۵۶۷۸۹"
					,"०१२३४५६७८९","০১২৩৪৫৬৭৮৯"
					,"૦૧૨૩૪૫૬૭૮૯","०१२३४५६७८९"
					,"੦੧੨੩੪੫੬੭੮੯","೦೧೨೩೪೫೬೭೮೯"
					,"൦൧൨൩൪൫൬൭൮൯","୦୧୨୩୪୫୬୭୮୯"
					,"௦௧௨௩௪௫௬௭௮௯","౦౧౨౩౪౫౬౭౮౯"};
			for (int i = 0; i < otherScriptDigits.length; i++) {
				String line = otherScriptDigits[i];
				for (int j = 0; j < line.length(); j++) {
					char c=line.charAt(j);
					// Each row lists one script's digits in order 0 to 9, so the position j is the
					// value. A row that appears twice just writes the same entries again.
					digitMap.put(String.valueOf(c), String.valueOf(j));
				}
			}			
			
		} catch (Exception e) {
			Logger.logError(e.toString());
		}
	}
	/**
	 * Clients bind and send Messages to this Messenger, and PushHandler handles them.
	 */
	Messenger messenger=new Messenger(new PushHandler());
	
	@Override
	public IBinder onBind(Intent intent) {
		System.out.println(logTag+"onBind call");
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		System.out.println(logTag+"onCreate call");
		super.onCreate();
		// Must be set before any request is handled, because every static push method returns
		// early while instance is null.
		instance=this;
		
		initDigitMap();
	}

	@Override
	public void onDestroy() {
		System.out.println(logTag+"onDestroy call");
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	class PushHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what selects the action: 0 delayed, 1 daily, 2 cancel one, 3 cancel all; other
			// values are ignored. Cases 0 to 2 read a KarmaPushBean under the key "pushinfo" and
			// throw NullPointerException if it is missing.
			switch (msg.what) {
			case 0:
				//延迟执行的推送
				System.out.println(logTag+"handle msg delay");
				Bundle delayBundle=msg.getData();
				KarmaPushBean delayBean=(KarmaPushBean)delayBundle.getSerializable("pushinfo");
				// The bean's notify type becomes the channel id as a string.
				LocalPushNewService.scheduleDelayed(String.valueOf(delayBean.getNotifyType()), delayBean.getNotifyTitle(), delayBean.getNotifyText(), delayBean.getDelaySeconds(),delayBean.getGameMessageId(),delayBean.getPushIconResId());
				break;
			case 1:
				//定时的推送
				System.out.println(logTag+"handle msg timing");
				Bundle dailyBundle=msg.getData();
				KarmaPushBean dailyBean=(KarmaPushBean)dailyBundle.getSerializable("pushinfo");
				LocalPushNewService.scheduleDaily(dailyBean.getHours(), dailyBean.getMinutes(), dailyBean.getNotifyType(), dailyBean.getNotifyTitle(), dailyBean.getNotifyText(), dailyBean.getGameMessageId(),dailyBean.getPushIconResId());
				break;
			case 2:
				//取消一个推送
				System.out.println(logTag+"handle msg cancel one");
				Bundle cancelOneBundle=msg.getData();
				KarmaPushBean cancelOneBean=(KarmaPushBean)cancelOneBundle.getSerializable("pushinfo");
				LocalPushNewService.cancelOne(cancelOneBean.getGameMessageId());
				break;
			case 3:
				//取消所有推送
				System.out.println(logTag+"handle msg cancel all");
				LocalPushNewService.cancelAll();
				break;
			default:
				break;
			}
		}
	}
}
