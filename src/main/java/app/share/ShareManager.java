/*
 * Keeps the share backends in a static map keyed by integer and passes each host lifecycle call on
 * to every ShareChannel in it. initApplication runs initChannels, which rebuilds the map and
 * registers FaceBookShare under key 0 when PrefsUtil.findClass finds its class. Later
 * initShareSDK, onResume, onPause and onActivityResult calls loop over whatever the map then
 * holds. shareURL sends share types 0 and 1 to the key-0 channel and reports a 400 failure through
 * the callback when no channel is available.
 */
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

public class ShareManager {
  private static String TAG = "分享SDK";
  /**
   * Static, so every caller shares it. It is null until initChannels first runs; after that each
   * forwarding method loops over it instead of logging.
   */
  private static Map channels = null;

  private static final ShareManager INSTANCE = new ShareManager();

  private ShareManager() {
  }

  public static ShareManager getInstance() {
    return INSTANCE;
  }

  /**
   * Must run before the other forwarding methods. It calls initChannels itself, so calling it
   * again throws away the registered channel objects and creates new ones.
   */
  public void initApplication(Context applicationContext, Application application) {
    initChannels(applicationContext);
    if (channels != null) {
      Iterator iterator = channels.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();
        ((ShareChannel) entry.getValue()).initApplication(applicationContext,
            application);
      }
    } else {
      Logger.log(TAG, "Exception：channelList为null");
    }
  }

  public void initChannels(Context context) {
    if (channels == null) {
      channels = new HashMap();
    }
    // Clearing first means a repeat call leaves only the channels found on this run.
    channels.clear();

    try {
      System.out.println("检查ShareSDK lei:" + "com.jaltevia.share.facebook.FaceBookShare");
      // Register the Facebook channel under key 0 only if its class is present
      Class shareClass = PrefsUtil.findClass("com.jaltevia.share.facebook.FaceBookShare");
      if (shareClass != null) {
        ShareChannel channel = FaceBookShare.class.newInstance();
        channels.put(0, channel);
      }
    } catch (Exception exception) {
      // A lookup or instantiation failure is only logged, which leaves the map non-null but
      // without a key-0 entry.
      Logger.logError("ShareSDK-initImplementChilds:" + exception.toString());
    }
  }

  public void initShareSDK(Activity activity) {
    if (channels != null) {
      Iterator iterator = channels.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();
        ((ShareChannel) entry.getValue()).initShareSDK(activity);
      }
    } else {
      Logger.log(TAG, "Exception：channelList为null");
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (channels != null) {
      Iterator iterator = channels.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();
        ((ShareChannel) entry.getValue()).onActivityResult(activity, requestCode, resultCode,
            data);
      }
    } else {
      Logger.log(TAG, "Exception：channelList为null");
    }
  }

  public void onPause(Activity activity) {
    if (channels != null) {
      Iterator iterator = channels.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();
        ((ShareChannel) entry.getValue()).onPause(activity);
      }
    } else {
      Logger.log(TAG, "Exception：channelList为null");
    }
  }

  public void onResume(Activity activity) {
    if (channels != null) {
      Iterator iterator = channels.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();
        ((ShareChannel) entry.getValue()).onResume(activity);
      }
    } else {
      Logger.log(TAG, "Exception：channelList为null");
    }
  }

  public void shareURL(Activity activity, int shareType, String content, ShareCB shareCB) {
    if (channels == null) {
      shareCB.onFail(400, "not found share class");
      return;
    }
    // Types 0 and 1 both go to the key-0 channel, and the type is passed on unchanged; any other
    // type returns without calling shareCB.
    if ((shareType == 0) || (shareType == 1)) {
      ShareChannel channel = (ShareChannel) channels.get(0);
      if (channel != null) {
        channel.shareURL(activity, shareType, content, shareCB);
      } else
        shareCB.onFail(400, "not found share class");
    }
  }
}
