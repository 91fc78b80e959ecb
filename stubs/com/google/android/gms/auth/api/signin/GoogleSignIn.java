package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Google Play services' GoogleSignIn. The device's Google account is the one a test
 * set (none by default): the sign-in screen answers with it, or as cancelled (status 12501) when
 * there is none.
 */
public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount deviceAccount;

    private GoogleSignIn() {
    }

    /** The account (a Play Games player: id and display name) the sign-in answers with; a null id removes it. */
    public static void setTestAccount(String playerId, String displayName) {
        deviceAccount = playerId == null ? null : new GoogleSignInAccount(playerId, displayName);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInApi signInApi() {
        return new GoogleSignInApi() {
            @Override
            public GoogleSignInResult getSignInResultFromIntent(Intent data) {
                if (data == null)
                    return null;
                // The intent's content is ignored; the answer is whichever test account is set
                // when the result is read.
                GoogleSignInAccount account = deviceAccount;
                return new GoogleSignInResult(account, account == null ? SIGN_IN_CANCELLED : 0);
            }
        };
    }
}
