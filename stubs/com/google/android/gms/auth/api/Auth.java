package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/**
 * Stand-in for Google Play services' Auth entry point: the sign-in API.
 */
public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = GoogleSignIn.signInApi();

    private Auth() {
    }
}
