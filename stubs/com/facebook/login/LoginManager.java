package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK's LoginManager. A login answers, on the main thread and through
 * the registered CallbackManager, as the Facebook login screen would for the test-set account:
 * success with a token for it (all asked permissions granted), the test-set error, or cancelled
 * when no account is set.
 */
public class LoginManager {
    static final int REQUEST_CODE = 0xface;
    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_ERROR = "error";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;

    private static LoginManager instance;
    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    String userId = data.getStringExtra(EXTRA_USER_ID);
                    AccessToken token = new AccessToken("fb-" + userId + "-" + System.nanoTime(), userId,
                            new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token, new HashSet<String>(data.getStringArrayListExtra(EXTRA_PERMISSIONS))));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (!FacebookSdk.isInitialized()) {
            data.putExtra(EXTRA_ERROR, "The SDK has not been initialized");
        } else if (FacebookSdk.getTestLoginError() != null) {
            data.putExtra(EXTRA_ERROR, FacebookSdk.getTestLoginError());
        } else if (FacebookSdk.getTestAccountId() != null) {
            resultCode = Activity.RESULT_OK;
            data.putExtra(EXTRA_USER_ID, FacebookSdk.getTestAccountId());
            data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        }
        final int code = resultCode;
        // The result goes straight to the CallbackManager given to registerCallback, posted to the
        // main looper; with the SDK it comes back through the activity's onActivityResult, which
        // the app passes on. Without an earlier registerCallback nothing answers.
        final CallbackManager manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager != null)
                    manager.onActivityResult(REQUEST_CODE, code, data);
            }
        });
    }
}
