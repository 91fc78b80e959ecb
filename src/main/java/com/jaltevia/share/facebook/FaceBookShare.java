/*
 * Shares a link through the Facebook share dialog. initShareSDK must run before shareURL, because
 * it creates the CallbackManager the dialog registers with. The host activity must forward
 * onActivityResult here, since that is how the dialog's result reaches the callback and then the
 * ShareCB. Success passes the post id; cancel and error fail with codes 1 and 2.
 */
package com.jaltevia.share.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.core.Logger;

import app.share.ShareChannel;

/**
 * Facebook share channel (key 0 in ShareManager): shares the URL through the Facebook share
 * dialog and reports the dialog's answer to the ShareCB. Share types 0 and 1 share alike.
 */
public class FaceBookShare extends ShareChannel {
    private static String TAG = "FaceBookShare";
    private static final int CODE_CANCEL = 1;
    private static final int CODE_ERROR = 2;

    /**
     * A later initShareSDK call replaces this object, and dialogs registered with the earlier one
     * no longer get results forwarded.
     */
    private CallbackManager callbackManager;

    @Override
    public void initShareSDK(Activity activity) {
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void initApplication(Context context, Application application) {
        // The Facebook SDK itself is initialised by the application (FacebookSdk.sdkInitialize).
    }

    /**
     * Before initShareSDK there is no CallbackManager to take the dialog's answer, so the share
     * fails with 400 as ShareManager does when it has no channel.
     */
    @Override
    public void shareURL(Activity activity, int shareType, String content, final ShareCB shareCB) {
        if (callbackManager == null) {
            shareCB.onFail(400, "share sdk not init");
            return;
        }
        try {
            Logger.log(TAG, "shareURL type:" + shareType + ",content:" + content);
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    shareCB.onSuccess(result.getPostId());
                }

                @Override
                public void onCancel() {
                    shareCB.onFail(CODE_CANCEL, "cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    shareCB.onFail(CODE_ERROR, error.toString());
                }
            });
            // content is parsed as the link to share. shareType is only logged, so every type
            // shares the same way.
            shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(content)).build());
        } catch (Exception e) {
            Logger.logError("FaceBookShare-shareURL:" + e.toString());
            shareCB.onFail(CODE_ERROR, e.toString());
        }
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results that arrive before initShareSDK are ignored.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
