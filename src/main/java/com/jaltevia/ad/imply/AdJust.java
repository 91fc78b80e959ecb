/*
 * Connects the game to the Adjust attribution SDK as an AdChannel. initApplication first reads
 * event tokens from a bundled properties asset into paramsMap. It then builds the Adjust config
 * and starts the SDK once JniInterface.init() returns true, polling with a timer while it does
 * not. Attribution reaches handleGS, which waits for GameDataHolder.ready before uploadGs routes
 * invite codes and reports the adid. Deferred deeplinks carrying an invite code are routed the
 * same way, or held until KarmaSDK finishes init, and trackEvent maps game events to Adjust tokens
 * by name plus an optional tag.
 */
package com.jaltevia.ad.imply;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.google.gson.JsonObject;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.InviteStatusBean;
import com.jaltevia.core.StringTable;
import com.jaltevia.core.InviteRouter;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.InviteRouterAlt;
import com.jaltevia.core.Logger;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import adsdk.AdChannel;

import gamesdk.dispatch.GameDataHolder;

import org.json.JSONObject;

/**
 * The static fields below are shared by every instance and by the two static timers, so
 * attribution and invite handling act as process-wide state.
 */
public class AdJust extends AdChannel {
	
	public boolean bInitApplication = false;
	private static String TAG = "Adjust";
	/**
	 * Maps an event key (an event name, optionally followed by a tag) to its Adjust event token;
	 * readParams fills it and trackEvent reads it.
	 */
	public HashMap<String, String> paramsMap = new HashMap<String, String>();
	/**
	 * Adjust app token taken from the AdjustAppToken property; it is null if that key is missing.
	 */
	private String token = "";
	private long secretId = 0;
	private long info1 = 0;
	private long info2 = 0;
	private long info3 = 0;
	private long info4 = 0;
	private static Context applicationContext;
	/**
	 * Stays production unless AdjustDebugMode is exactly "true".
	 */
	private String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
	/**
	 * Set only after a full read succeeds, so readParams parses the asset once; it stays false if
	 * the read throws.
	 */
	private boolean bIsInitParams = false;
	
	private AdjustConfig config;

	/**
	 * Set when handleGS first starts the attribution timer; together with bCountDwonFinishOrCancel
	 * it stops handleGS from starting the timer again.
	 */
	public static boolean bCountDownStart=false;
	/**
	 * Set by applicationTimer when it cancels after JNI init or when its minute runs out.
	 */
	public static boolean bCountDwonFinishOrCancel=false;
	/**
	 * Counts attribution-changed callbacks that carried a non-null attribution; once it exceeds 1,
	 * uploadGs skips its upload.
	 */
	public static int bHasCallbackUserInfo = 0;
	/**
	 * Latest attribution passed to handleGS; the timer reads it when game data becomes ready.
	 */
	private static AdjustAttribution attr;
	/**
	 * Polls every 10 ms for up to 60 s until GameDataHolder.ready is true, then cancels and
	 * uploads the stored attribution. If the minute ends first, nothing is uploaded from here.
	 */
	static CountDownTimer timer = new CountDownTimer(60 * 1000, 10)
	{	
        public void onTick(long millisUntilFinished)
        {   
        	if(GameDataHolder.ready)
        	{
        		System.out.println("Acmeplay :Adjust CountDownTimer is cancel");
        		timer.cancel();
    			uploadGs(attr);
        	}
        }

        public void onFinish()
        {
        	 System.out.println("Acmeplay :Adjust CountDownTimer is finish");
        }
	};
	
    /**
     * Invite code and origin held by the deeplink listener while KarmaSDK init is pending;
     * initTimer reads them once init is done.
     */
    private static String tmpInviteCode="";
    private static int tmpInviteOri=0;//0为空 1为web进来
	
    //邀请好友处理
    static CountDownTimer initTimer = new CountDownTimer(1*60 * 1000, 10)
    {
      // Each 10 ms tick within the minute checks KarmaSDK init. On success it saves the held
      // invite, cancels, and nulls the field so the deeplink listener cannot start it again. An
      // exception is logged and the next tick retries.
      public void onTick(long millisUntilFinished)
      {
    	try{
			if(KarmaSDK.getInstance().isbSdkInit()){
				System.out.println("Acmeplay :invite friend CountDownTimer is cancel");
				InviteStatusBean tmpInviteBean = new InviteStatusBean(tmpInviteCode,tmpInviteOri);
				saveSP((Activity)KarmaSDK.getInstance().getContext(), tmpInviteBean);
				
				initTimer.cancel();
				initTimer = null;
			}
		}catch(Exception e){
			Logger.logError(e.toString());
		}
      }
      
      public void onFinish()
      {
      	System.out.println("Acmeplay :invite friend CountDownTimer is finish");
      }
   };
	
	/**
	 * Instance timer used when JniInterface is not ready at application start. It polls init()
	 * every 10 ms for up to 60 s and calls initApp on the first true; if the minute passes,
	 * initApp is not called from here.
	 */
	CountDownTimer applicationTimer = new CountDownTimer(60000, 10)
	{
	  public void onTick(long millisUntilFinished)
	  {
			if (JniInterface.getInstance().init()) {	
				System.out.println("Acmeplay :Adjust application CountDownTimer is cancel");
				applicationTimer.cancel();
				bCountDwonFinishOrCancel = true;
				initApp();
			}
	    }

	    public void onFinish()
	    {
	    	bCountDwonFinishOrCancel = true;
	        System.out.println("Acmeplay :Adjust application CountDownTimer is finish");
	    }
	};

	@Deprecated
	public native AdjustConfig kurama(Context context);


	/**
	 * 获取Adid
	 */
	private void getAdid() {
		// Adjust delivers the adid asynchronously. An empty adid or a missing KarmaSDK context
		// leaves preferences untouched. The key and the value prefix are joined from StringTable
		// entries, with the adid appended to the value.
		try{
			Adjust.getAdid(new OnAdidReadListener() {
				@Override
				public void onAdidRead(String adid) {
					System.out.println("Acmeplay:获取AdjustAdid:" + adid);
					Context context = KarmaSDK.getInstance().getContext();
					if (!TextUtils.isEmpty(adid) && null != context) {
						PrefsUtil.putValue(context,StringTable.values[71] + StringTable.values[223],StringTable.values[223]+StringTable.values[4]+ adid);
					}
				}
			});
		} catch (Exception e) {
			System.out.println("Acmeplay: exception");
			e.printStackTrace();
			Logger.logError(e.toString());
		}
	}
	
	/**
	 * 读取配置并初始化Adjust，JNI未就绪时用计时器等待后再初始化
	 */
	@Override
	public void initApplication(final Context context) {
		// Kept static so initApp can build the config later, including from the applicationTimer
		// callback. readParams must run before initApp, because initApp reads the token and
		// environment it sets. The registration below casts to Application, so any other Context
		// throws ClassCastException out of this method.
		applicationContext = context;  
		//读取配置
		readParams(context);
		//初始化Adjust
		((Application)applicationContext).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
		System.out.println("Adjust Application线程："+Thread.currentThread().getId());
    	// When JNI is already up, Adjust starts synchronously; otherwise applicationTimer retries
    	// for up to a minute.
    	if (JniInterface.getInstance().init()) {
    		initApp();
    	}
    	else {
    		applicationTimer.start();
    	}
	}

	/**
	 * Forwards only resume and pause to Adjust for session tracking; the other lifecycle events
	 * are ignored.
	 */
	private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}

		@Override
		public void onActivityStopped(Activity activity) {}

		@Override
		public void onActivityStarted(Activity activity) {}

		@Override
		public void onActivitySaveInstanceState(Activity activity,
				Bundle outState) {}

		@Override
		public void onActivityDestroyed(Activity activity) {}

		@Override
		public void onActivityCreated(Activity activity,
				Bundle savedInstanceState) {}
	}

    //创建Adjust配置，注册回调并初始化Adjust SDK
	private void initApp() {
		// Uses token and environment as readParams left them. Every listener is attached to the
		// config before Adjust.initSdk receives it.
		config = new AdjustConfig(applicationContext, token, environment);
		config
		.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution attribution) {
				// Only non-null attributions are counted; a second such callback makes uploadGs
				// skip its upload.
				if (attribution != null) {
					bHasCallbackUserInfo++;
					System.out.println("Acmeplay :Adjust收到归因回调" + attribution);
					
					handleGS(attribution);
				}
			}
		});
		
		config.setOnDeferredDeeplinkResponseListener(new OnDeferredDeeplinkResponseListener() {

			@Override
			public boolean launchReceivedDeeplink(Uri deeplink) {
				// Example: a deeplink ending in ?invitecode=X yields X; without that parameter,
				// getQueryParameter returns null.
				if(deeplink!=null){
					try {
						System.out.println("Acmeplay AdjustListen Uri:" + deeplink.toString());
						String invitecode=deeplink.getQueryParameter("invitecode");
						System.out.println("Acmeplay AdjustListen invitecode:" + invitecode);
						// As on the attribution path, only an invite code is routed or kept.
						if(!PrefsUtil.isInviteCode(invitecode))
							return false;
						// With a KarmaSDK context the code is routed at once, to InviteRouter for
						// channel "10020" and to InviteRouterAlt for any other channel, tagged
						// with origin 2.
						Context context=KarmaSDK.getInstance().getContext();
						if(context!=null){
							if(ChannelInfo.getChannel(null).equals("10020")){
								System.out.println("Acmeplay onNewIntent invitecode55555555"+ChannelInfo.getChannel(null));
								InviteRouter.handleInvite(invitecode, (Activity)context,2);
								
							}else{
								System.out.println("Acmeplay onNewIntent invitecodeqqqqqqq"+ChannelInfo.getChannel(null));
								InviteRouterAlt.handleInvite(invitecode, (Activity)context,2);
							}
						}
						else{
							// Without a context, the invite is saved now if the SDK is already
							// initialised. Otherwise it is held in the static fields while
							// initTimer polls for init.
							if(KarmaSDK.getInstance().isbSdkInit()){
								System.out.println("Acmeplay onNewIntent invitecode2222:"+invitecode);
								InviteStatusBean tmpInviteBean = new InviteStatusBean(invitecode,2);
								saveSP((Activity)KarmaSDK.getInstance().getContext(), tmpInviteBean);
							}else{//init 尚未完成
								// A second deeplink that arrives before init overwrites the held
								// code.
								tmpInviteCode = invitecode;
								tmpInviteOri = 2;
								// initTimer is null once it has delivered an invite, so codes held
								// after that are not picked up by a timer.
								if(initTimer!=null)
		            				initTimer.start();
							}
						}
					}catch(Exception e){
						Logger.logError(e.toString());
					}
				}
				// Returning false tells Adjust not to open the deeplink itself; every path reaches
				// this return, including a rejected code and a caught exception.
				return false;
			}
		});
		
		// The success and failure listeners only log the Adjust response.
		config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
			@Override
			public void onEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
				System.out.println(TAG + "track success:" + eventSuccessResponseData.toString());
			}
		});
		config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
			@Override
			public void onEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
				System.out.println(TAG + "track fail:" + eventFailureResponseData.toString());
			}
		});
		//获取adid
		getAdid();
		Adjust.initSdk(config);
		//获取adid
		getAdid();
		//标记已调用Application初始化
		bInitApplication = true;
		// Marks the channel as initialised and reports the open-app event using the tokens
		// readParams loaded.
		firstOpenApp();
	}

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);

	}
	
	/**
	 * 上报打开应用事件，指定渠道额外按token上报
	 */
	@Override
	public void firstOpenApp() {
		super.firstOpenApp();
		
		String eventName = "AdjustOpenApp";
		// The tag is empty, so the lookup key is just "AdjustOpenApp"; with no token configured
		// for it, only a log line results.
		trackEvent(new EventBean(eventName, ""));
		// Channel "10008" also sends a fixed token directly, without the paramsMap lookup.
		if(ChannelInfo.getChannel(null).equals("10008")){
			trackEventByToken("YOUR_EVENT_TOKEN");
		}
	}
	
	/**
	 * Logs the adid and passes the current attribution through handleGS. This path does not raise
	 * bHasCallbackUserInfo, so on its own it never makes uploadGs skip.
	 */
	@Override
	public void initAdSDK(Activity activity) {
		Adjust.getAdid(new OnAdidReadListener() {
			@Override
			public void onAdidRead(String adid) {
				System.out.println("Acmeplay :Adjust 初始化sdk"+adid);
			}
		});
		
		Adjust.getAttribution(new OnAttributionReadListener() {
			@Override
			public void onAttributionRead(AdjustAttribution adjustAttribution) {
				handleGS(adjustAttribution);
			}
		});
	}

	@Override
	public void trackEvent(EventBean bean) {
		String eventName = bean.getEventName();
		String tag = bean.getTag();
		Logger.log(TAG, "eventName:" + eventName + ",tag:" + tag);
		//tag存在时拼接到事件名后作为查找token的key
		String eventKey = eventName;
		// Example: name "AdjustLevelList" with tag "5" looks up "AdjustLevelList5", which
		// readParams fills from an entry "5#token". A null or empty tag uses the bare name.
		if (tag != null && !TextUtils.isEmpty(tag)) {
			eventKey = eventName + tag;
		}
		String eventToken = paramsMap.get(eventKey);
		Logger.log(TAG, "eventToken:" + eventToken);
		// A missing or empty token is logged and the event is dropped, so unconfigured events
		// never reach Adjust.
		if (eventToken != null && !TextUtils.isEmpty(eventToken)) {
			Adjust.trackEvent(new AdjustEvent(eventToken));
		} else {
			Logger.log(TAG, "不存在" + eventName + "的token");
		}
	}

	/**
	 * Sends the given token as is, without the paramsMap lookup.
	 */
	@Override
	public void trackEventByToken(String eventToken) {
		Adjust.trackEvent(new AdjustEvent(eventToken));
	}

	public static void trackAdRevenue(String source, JSONObject payload) {
		try{
			// The payload is only logged; a null payload throws here and is caught, and then
			// nothing is sent.
			System.out.println(TAG + "trackAdRevenue-source:" + source + ",payload:" + payload.toString());
			Adjust.trackAdRevenue(new AdjustAdRevenue("mopub"));
		} catch (Exception e) {
			Logger.logError("Adjust-trackAdRevenue:" + e.toString());
		}
	}
	
	/**
	 * 初始化配置文件
	 */
	private void readParams(Context context) {
		try {
			// After one full successful parse, later calls return here without doing anything.
			if (bIsInitParams) {
				return;
			}
			Properties properties = new Properties();
			if (context != null) {
				// The properties come from a bundled asset. A missing asset throws, and the catch
				// below logs it, leaving paramsMap empty and the token unchanged.
				InputStream in = context.getAssets().open("HisokaKuramaAssets");
				properties.load(in);
				in.close();
				String AdjustStartNewUserGuide = properties.getProperty("AdjustStartNewUserGuide");
				// For each single-token key, a missing key or the value "-1" keeps it out of
				// paramsMap, which later makes trackEvent drop that event.
				if (AdjustStartNewUserGuide != null && !"-1".equals(AdjustStartNewUserGuide)) {
					paramsMap.put("AdjustStartNewUserGuide", AdjustStartNewUserGuide);
				}
				String AdjustInvite = properties.getProperty("AdjustInvite");
				if (AdjustInvite != null && !"-1".equals(AdjustInvite)) {
					paramsMap.put("AdjustInvite", AdjustInvite);
				}
				String AdjustViewVideo = properties.getProperty("AdjustViewVideo");
				if (AdjustViewVideo != null && !"-1".equals(AdjustViewVideo)) {
					paramsMap.put("AdjustViewVideo", AdjustViewVideo);
				}
				String AdjustCreateRole = properties.getProperty("AdjustCreateRole");
				if (AdjustCreateRole != null && !"-1".equals(AdjustCreateRole)) {
					paramsMap.put("AdjustCreateRole", AdjustCreateRole);
				}
				String AdjustJoinGroup = properties.getProperty("AdjustJoinGroup");
				if (AdjustJoinGroup != null && !"-1".equals(AdjustJoinGroup)) {
					paramsMap.put("AdjustJoinGroup", AdjustJoinGroup);
				}
				String AdjustOpenApp = properties.getProperty("AdjustOpenApp");
				if (AdjustOpenApp != null && !"-1".equals(AdjustOpenApp)) {
					paramsMap.put("AdjustOpenApp", AdjustOpenApp);
				}
				String AdjustStartPay = properties.getProperty("AdjustStartPay");
				if (AdjustStartPay != null && !"-1".equals(AdjustStartPay)) {
					paramsMap.put("AdjustStartPay", AdjustStartPay);
				}
				String AdjustLoadOver = properties.getProperty("AdjustLoadOver");
				if (AdjustLoadOver != null && !"-1".equals(AdjustLoadOver)) {
					paramsMap.put("AdjustLoadOver", AdjustLoadOver);
				}
				String AdjustBindFacebook = properties.getProperty("AdjustBindFacebook");
				if (AdjustBindFacebook != null && !"-1".equals(AdjustBindFacebook)) {
					paramsMap.put("AdjustBindFacebook", AdjustBindFacebook);
				}
				String AdjustFinishNewUserGuide = properties.getProperty("AdjustFinishNewUserGuide");
				if (AdjustFinishNewUserGuide != null && !"-1".equals(AdjustFinishNewUserGuide)) {
					paramsMap.put("AdjustFinishNewUserGuide", AdjustFinishNewUserGuide);
				}
				
				// Taken as is, with no "-1" check; it is null if the key is missing.
				token = properties.getProperty("AdjustAppToken");
				String AdjustAppSign = properties.getProperty("AdjustAppSign");
				if (AdjustAppSign != null && !"-1".equals(AdjustAppSign)) {
					// Needs exactly five comma-separated numbers; any other count leaves the five
					// fields at 0. A non-numeric part throws out of the whole read, so every key
					// after this one is skipped.
					String[] split = AdjustAppSign.split(",");
					if(split.length == 5){
						secretId = Long.valueOf(split[0]);
						info1 = Long.valueOf(split[1]);
						info2 = Long.valueOf(split[2]);
						info3 = Long.valueOf(split[3]);
						info4 = Long.valueOf(split[4]);
					}
				}
				//谨慎，dubug模式
				String AdjustDebugMode = properties.getProperty("AdjustDebugMode");
				// Only the exact lowercase string "true" selects the sandbox environment.
				if (AdjustDebugMode != null && "true".equals(AdjustDebugMode)) {
					environment = AdjustConfig.ENVIRONMENT_SANDBOX;
				}
				System.out.println("Acmeplay adjust environment:" + environment);
				
				String AdjustLevelList = properties.getProperty("AdjustLevelList");
				if (AdjustLevelList != null && !"-1".equals(AdjustLevelList)) {
					// The format is key#token entries joined by commas. Example: "1#abc,5#def"
					// stores "AdjustLevelList1" -> abc and "AdjustLevelList5" -> def. An entry
					// that does not split into exactly two parts on # is skipped.
					String[] adjustLevelStr = AdjustLevelList.split(",");
					for (String adjusLevel : adjustLevelStr) {
						String[] adjusOne = adjusLevel.split("#");
						if (adjusOne.length == 2) {
							paramsMap.put("AdjustLevelList" + adjusOne[0], adjusOne[1]);
						}
					}
				}
				
				// Uses the same key#token format as the level list, stored under the
				// AdjustActOverList prefix; the castle, season and five-star lists below follow it
				// too.
				String AdjustActOverList = properties.getProperty("AdjustActOverList");
				if (AdjustActOverList != null && !"-1".equals(AdjustActOverList)) {
					String[] adjustActOverStr = AdjustActOverList.split(",");
					for (String adjustActOver : adjustActOverStr) {
						String[] adjustOne = adjustActOver.split("#");
						if (adjustOne.length == 2) {
							paramsMap.put("AdjustActOverList" + adjustOne[0], adjustOne[1]);
						}
					}
				}

				String AdjustCastleLevelList = properties.getProperty("AdjustCastleLevelList");
				if (AdjustCastleLevelList != null && !"-1".equals(AdjustCastleLevelList)) {
					String[] castleLevels = AdjustCastleLevelList.split(",");
					for (String castleLevel : castleLevels) {
						String[] castleOne = castleLevel.split("#");
						if (castleOne.length == 2) {
							paramsMap.put("AdjustCastleLevelList" + castleOne[0], castleOne[1]);
						}
					}
				}
				
				String AdjustCompleteSeason = properties.getProperty("AdjustCompleteSeason");
				if (AdjustCompleteSeason != null && !"-1".equals(AdjustCompleteSeason)) {
					String[] completeSeason = AdjustCompleteSeason.split(",");
					for (String seasonEntry : completeSeason) {
						String[] season = seasonEntry.split("#");
						if (season.length == 2) {
							paramsMap.put("AdjustCompleteSeason" + season[0], season[1]);
							System.out.println("Acmeplay adjust completeSeasonStr:"+season[0]+","+season[1]);
						}
							
					}
				}
				
				String AdjustFivestarHero = properties.getProperty("AdjustFivestarHero");
				if (AdjustFivestarHero != null && !"-1".equals(AdjustFivestarHero)) {
					String[] fivestarHero = AdjustFivestarHero.split(",");
					for (String fivestar : fivestarHero) {
						String[] fivestarStr = fivestar.split("#");
						if (fivestarStr.length == 2) {
							paramsMap.put("AdjustFivestarHero" + fivestarStr[0], fivestarStr[1]);
							System.out.println("Acmeplay adjust fivestarHeroStr:"+fivestarStr[0]+","+fivestarStr[1]);
						}
							
					}
				}
				
				// 存在不再进行读取
				bIsInitParams = true;
			}
		} catch (Exception e) {
			// Any failure leaves bIsInitParams false, with paramsMap holding whatever was put
			// before the failing line, so a later call parses again.
			Logger.logError("GameHelp-getPropertiesValue:" + e.toString());
		}
	}
	
	/**
	 * Stores an invite as "INVITE_FRIEND-<code>&&0"; for example, code ABC becomes
	 * "INVITE_FRIEND-ABC&&0". Origin 2 is written under KarmaInviteAdjust only when nothing is
	 * stored there yet, so the first Adjust invite wins. Origin 1 overwrites KarmaInviteWeb, and
	 * any other origin saves nothing.
	 */
	private static void saveSP(Activity activity ,InviteStatusBean inviteBean) {
		try{
			int ori = inviteBean.getOri();
			String inviteCode = inviteBean.getInviteCode();
			
	    	if(ori==2){//ADJUST
	    		System.out.println("Acmeplay:adjust deeplink has save");
	    		String code = PrefsUtil.getValue(activity,"KarmaInviteAdjust", "INVITE_FRIEND");
	    		if(TextUtils.isEmpty(code)){
	    			PrefsUtil.saveValue(activity, "KarmaInviteAdjust","INVITE_FRIEND-"+inviteCode+"&&0");
	    		}
			}else if(ori==1){//WEB
				System.out.println("Acmeplay:web has save");
				PrefsUtil.saveValue(activity, "KarmaInviteWeb","INVITE_FRIEND-"+inviteCode+"&&0");
				System.out.println("Acmeplay:web is OK");
			}
		}catch(Exception e){
			System.out.println("Acmeplay: exception");
			e.printStackTrace();
			Logger.logError(e.toString());
		}
	}
	
	//adjust回调
	public static void handleGS(AdjustAttribution attribution){
		System.out.println("Acmeplay :开始handleGS");
		if (attribution != null) {
			// Kept so the polling timer can upload the latest attribution once game data is ready.
			attr=attribution;
			
			//收到回调上报adid
			Adjust.getAdid(new OnAdidReadListener() {
				@Override
				public void onAdidRead(String adid) {
					// send37Track runs for every non-null attribution, whether or not the upload
					// below happens.
					send37Track(adid);
				}
			});
						
			// Uploads at once when game data is ready; otherwise the static timer polls for
			// readiness.
			if(GameDataHolder.ready){
    			uploadGs(attribution);
        	}else{
        		// Once the timer has been started and applicationTimer has finished or cancelled,
        		// this returns early. Until then, each call starts the timer again.
        		if(bCountDownStart&&bCountDwonFinishOrCancel){
        			return;
        		}
				bCountDownStart = true;
	        	timer.start();
			}			
		}
	}

	//平台上报接口
	private static void uploadGs(AdjustAttribution attribution) {
		try{
			// Only the first attribution-changed callback, or none at all on the initAdSDK path,
			// leads to an upload. For example, after two non-null callbacks the count is 2 and
			// this returns.
			if(bHasCallbackUserInfo > 1){
				System.out.println("Acmeplay :多次回调无需上报");
				return ;
			}
			System.out.println("Acmeplay :Adjust upload gs11" + attribution.clickLabel);
			Logger.log("adjust-", attribution.toString());
			String clickLabel = attribution.clickLabel;
			// A click label that passes the invite-code check is routed by channel, like a
			// deeplink invite, with origin 2. Without a KarmaSDK context, it is dropped rather
			// than held.
			if(clickLabel != null && PrefsUtil.isInviteCode(clickLabel)){
				Context context = KarmaSDK.getInstance().getContext();
				if(context != null){
					if(ChannelInfo.getChannel(null).equals("10020")){
						System.out.println("Acmeplay onNewIntent invitecode88888888"+ChannelInfo.getChannel(null));
						InviteRouter.handleInvite(clickLabel, (Activity)context,2);
					}else{
						System.out.println("Acmeplay onNewIntent invitecode9999999"+ChannelInfo.getChannel(null));
						InviteRouterAlt.handleInvite(clickLabel, (Activity)context,2);
					}
				}
			}
		
			// The adid is fetched again so it can be reported to the game and stored under the
			// same preference key that getAdid uses.
			Adjust.getAdid(new OnAdidReadListener() {
				@Override
				public void onAdidRead(String adid) {
					//收到归因以后的adid上报逻辑，和initApp中的不同
					JsonObject adjustinfo = new JsonObject();
					adjustinfo.addProperty("adid", adid);
					JsonObject info = new JsonObject();
					info.add("adjust", adjustinfo);
					// The report is sent as {"adjust":{"adid":...}} even when the adid is empty;
					// only the preference write below checks for that.
					GameDataHolder.reportInfo(info);
					Context context = KarmaSDK.getInstance().getContext();
					if (!TextUtils.isEmpty(adid) && null != context) {
						PrefsUtil.putValue(context,StringTable.values[71] + StringTable.values[223],StringTable.values[223]+StringTable.values[4]+ adid);
					}
				}
			});
	        
		} catch (Exception e) {
			Logger.logError(e.toString());
		}
	}

	/**
	 * Only channels "10010" and "10012" forward the adid, by reflection, to
	 * send37TrackInit(String) on the named class. Passing null as the receiver to invoke requires
	 * that method to be static.
	 */
	public static void send37Track(String adid) {
		try{
			if(ChannelInfo.getChannel(null).equals("10010")||ChannelInfo.getChannel(null).equals("10012")){	
				//通过反射调用
				Class<?> senderClass = PrefsUtil.findClass("com.dravavia.rollthedice.UnityPlayerActivity");
				if (senderClass != null) {
					// getMethod throws NoSuchMethodException instead of returning null when the
					// method is missing, and the catch logs it.
					Method sender = senderClass.getMethod("send37TrackInit",String.class);
					if (sender != null) {
						sender.invoke(null, adid);
					}
				}
			}
		}catch(Exception e){
			Logger.logError("send37Track()"+e.toString());
		}
	}

}
