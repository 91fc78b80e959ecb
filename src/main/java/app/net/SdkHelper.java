/*
 * Marks the login as checked in KarmaSDK whenever the server has issued new tokens.
 */
package app.net;

import com.jaltevia.core.KarmaSDK;

/**
 * What the SDK does once the server has handed out fresh tokens.
 */
public class SdkHelper {

    /** Fresh tokens from the server prove the session, so the login counts as checked. */
    public static void onTokenRefreshed() {
        KarmaSDK.getInstance().setCheckLoginSuc(true);
    }
}
