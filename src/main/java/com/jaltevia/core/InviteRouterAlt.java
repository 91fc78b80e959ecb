/*
 * Passes the call straight to InviteRouter, so codes are checked and stored under the same keys
 * and rules.
 */
package com.jaltevia.core;

import android.app.Activity;

/**
 * The invite handling of every channel other than 10020; the code is kept the same way.
 */
public class InviteRouterAlt {

    public static void handleInvite(String inviteCode, Activity activity, int ori) {
        InviteRouter.handleInvite(inviteCode, activity, ori);
    }
}
