/*
 * Stores an incoming invite code as "INVITE_FRIEND-<code>&&0" through PrefsUtil.saveValue, which
 * splits at the first "-". So the key INVITE_FRIEND holds "<code>&&0", in a preference file chosen
 * by origin.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Keeps an incoming invite code for channel 10020, by origin: 2 (Adjust) is kept only if no
 * Adjust invite is stored yet, 1 (web) always replaces the stored web invite; other origins keep
 * nothing. A code that is not an invite code (PrefsUtil.isInviteCode) is not kept. The game
 * reads the code back from the same preference.
 */
public class InviteRouter {

    public static void handleInvite(String inviteCode, Activity activity, int ori) {
        // Codes that are empty, null or contain anything besides ASCII letters and digits are
        // dropped before anything is stored.
        if (!PrefsUtil.isInviteCode(inviteCode)) {
            return;
        }
        try {
            if (ori == 2) {
                // The first Adjust invite stays. A later one is written only while the stored
                // value is empty.
                String code = PrefsUtil.getValue(activity, "KarmaInviteAdjust", "INVITE_FRIEND");
                if (TextUtils.isEmpty(code)) {
                    PrefsUtil.saveValue(activity, "KarmaInviteAdjust", "INVITE_FRIEND-" + inviteCode + "&&0");
                }
            } else if (ori == 1) {
                // Web invites overwrite any earlier web invite.
                PrefsUtil.saveValue(activity, "KarmaInviteWeb", "INVITE_FRIEND-" + inviteCode + "&&0");
            }
        } catch (Exception e) {
            Logger.logError("InviteRouter-handleInvite:" + e.toString());
        }
    }
}
