/*
 * Defines what each share backend must do: set up the SDK for the application and for an activity,
 * share a URL and report the result through a ShareCB callback, and handle the activity's resume,
 * pause and result events.
 */
package app.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.callback.ShareCB;

public abstract class ShareChannel {
  public abstract void initShareSDK(Activity activity);

  public abstract void initApplication(Context context,
      Application application);

  public abstract void shareURL(Activity activity, int shareType, String content,
      ShareCB shareCB);

  public abstract void onResume(Activity activity);

  public abstract void onPause(Activity activity);

  public abstract void onActivityResult(Activity activity, int requestCode, int resultCode,
      Intent data);
}
