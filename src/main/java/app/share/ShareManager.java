package app.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.callback.ShareCB;
import com.jaltevia.core.Logger;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.share.facebook.FaceBookShare;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Singleton whose channel map is static and keyed by Integer. Only key 0 is ever registered, and
 * shareURL reads only that key.
 */
public class ShareManager {
  private static String TAG = "分享SDK";
  private static Map channels = null;

  private static final ShareManager INSTANCE = new ShareManager();

  private ShareManager() {
  }

  public static ShareManager getInstance() {
    return INSTANCE;
  }

  public void initApplication(Context applicationContext, Application paramApplication) {
    // initChannels clears and refills the map, so each call here creates and initializes new
    // channel objects.
    initChannels(applicationContext);
    // The map is null only if initChannels has never run. After it runs, the map may be empty but
    // never null.
    if (channels != null) {
      Iterator localIterator = channels.entrySet().iterator();
      while (localIterator.hasNext()) {
        Map.Entry localEntry = (Map.Entry) localIterator.next();
        ((ShareChannel) localEntry.getValue()).initApplication(applicationContext,
            paramApplication);
      }
    } else {
      Logger.log(TAG, "Exception：channelList为null");
    }
  }

  public void initChannels(Context context) {
    if (channels == null) {
      channels = new HashMap();
    }
    // Clearing here stops a repeated initialization from keeping earlier channel objects next to
    // the new ones.
    channels.clear();

    try {
      System.out.println("检查ShareSDK lei:" + "com.jaltevia.share.facebook.FaceBookShare");
      // Register the Facebook channel under key 0 only if its class is present
      Class localObject1 = PrefsUtil.findClass("com.jaltevia.share.facebook.FaceBookShare");
      // The channel is stored only when the lookup by name succeeds. A lookup failure or a
      // newInstance failure is logged, and the map stays empty.
      if (localObject1 != null) {
        ShareChannel localObject2 = (ShareChannel) FaceBookShare.class.newInstance();
        channels.put(Integer.valueOf(0), localObject2);
      }
    } catch (Exception localException) {
      Logger.logError("ShareSDK-initImplementChilds:" + localException.toString());
    }
  }

  public void initShareSDK(Activity paramActivity) {
    if (channels != null) {
      Iterator localIterator = channels.entrySet().iterator();
      while (localIterator.hasNext()) {
        Map.Entry localEntry = (Map.Entry) localIterator.next();
        ((ShareChannel) localEntry.getValue()).initShareSDK(paramActivity);
      }
    } else {
      Logger.log(TAG, "Exception：channelList为null");
    }
  }

  public void onActivityResult(Activity paramActivity, int paramInt1, int paramInt2, Intent paramIntent) {
    if (channels != null) {
      Iterator localIterator = channels.entrySet().iterator();
      while (localIterator.hasNext()) {
        Map.Entry localEntry = (Map.Entry) localIterator.next();
        ((ShareChannel) localEntry.getValue()).onActivityResult(paramActivity, paramInt1, paramInt2,
            paramIntent);
      }
    } else {
      Logger.log(TAG, "Exception：channelList为null");
    }
  }

  public void onPause(Activity paramActivity) {
    if (channels != null) {
      Iterator localIterator = channels.entrySet().iterator();
      while (localIterator.hasNext()) {
        Map.Entry localEntry = (Map.Entry) localIterator.next();
        ((ShareChannel) localEntry.getValue()).onPause(paramActivity);
      }
    } else {
      Logger.log(TAG, "Exception：channelList为null");
    }
  }

  public void onResume(Activity paramActivity) {
    if (channels != null) {
      Iterator localIterator = channels.entrySet().iterator();
      while (localIterator.hasNext()) {
        Map.Entry localEntry = (Map.Entry) localIterator.next();
        ((ShareChannel) localEntry.getValue()).onResume(paramActivity);
      }
    } else {
      Logger.log(TAG, "Exception：channelList为null");
    }
  }

  public void shareURL(Activity paramActivity, int paramInt, String paramString, ShareCB paramShareCB) {
    // shareCB must not be null on either failure path, because it is called without a check.
    if (channels == null) {
      paramShareCB.onFail(400, "not found share class");
      return;
    }
    // Share types 0 and 1 both go to the channel under key 0. Any other type returns without
    // calling shareCB.
    if ((paramInt == 0) || (paramInt == 1)) {
      ShareChannel localShareChannel = (ShareChannel) channels.get(Integer.valueOf(0));
      if (localShareChannel != null) {
        localShareChannel.shareURL(paramActivity, paramInt, paramString, paramShareCB);
      } else
        paramShareCB.onFail(400, "not found share class");
    }
  }
}
