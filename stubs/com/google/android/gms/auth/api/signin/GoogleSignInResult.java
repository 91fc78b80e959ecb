package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' GoogleSignInResult: the signed-in account, or none with the
 * status code of the failure.
 */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final int statusCode;

    GoogleSignInResult(GoogleSignInAccount account, int statusCode) {
        this.account = account;
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "GoogleSignInResult{statusCode=" + statusCode + "}";
    }
}
