// Stand-in for the Facebook SDK's ShareDialog. show records the shared link and answers at once
// through the CallbackManager under the share request code, as the dialog's activity result
// would: cancelled, as on a device with no Facebook account, unless a test set the post id the
// share gets.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    public static final List<Uri> sharedUrls = new ArrayList<Uri>();
    public static String postId;

    private CallbackManager callbackManager;

    /**
     * The activity is ignored and nothing is shown on screen.
     */
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareLinkContent content) {
        sharedUrls.add(content.getContentUrl());
        if (callbackManager == null) {
            return;
        }
        // The result is delivered inside show, before it returns, rather than later when the
        // dialog's activity finishes.
        if (postId != null) {
            callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("postId", postId));
        } else {
            callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
    }
}
