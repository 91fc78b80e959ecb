package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play Games' PlayersClient: the player of a signed-in account.
 */
public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null)
            return Task.forException(new IllegalStateException("Not signed in"));
        return Task.forResult(new Player(account.getId(), account.getDisplayName()));
    }
}
