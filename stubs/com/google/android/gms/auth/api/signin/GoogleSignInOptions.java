package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true);

    private final boolean games;

    private GoogleSignInOptions(boolean games) {
        this.games = games;
    }

    public boolean isGames() {
        return games;
    }
}
