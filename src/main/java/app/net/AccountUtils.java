/*
 * Reports a logout to the server on a worker thread. It clears KarmaSDK's checked-login flag only
 * when the server accepts the logout. The access token it sends is the one
 * LoginApi.handleLoginResult stored under StringTable.values[12].
 */
package app.net;

import com.jaltevia.core.ApiClient;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Logger;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;

/**
 * Account housekeeping with the SDK server.
 */
public class AccountUtils {
    private static final String TAG = "AccountUtils";

    /**
     * Tells the server at url that the user left the channel's account, in the background. Once
     * the server has taken it, the login no longer counts as checked.
     */
    public static void notifyLogout(final String channel, final String url) {
        // The request runs off the calling thread, so notifyLogout returns at once and failures
        // only reach the log.
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("channel", channel);
                    params.put("accessToken", PrefsUtil.getString(KarmaSDK.getInstance().getContext(), StringTable.values[12]));
                    // The path is appended straight to url, so url has to end with a slash.
                    JSONObject result = ApiClient.postJson(url + "nft-portal/sdk/api/v1/logout", params.toString(),
                            KarmaSDK.getInstance().getContext());
                    String content = result.optString(StringTable.values[27]);
                    Logger.log(TAG, "notifyLogout:" + channel + "," + content);
                    // Both the response status and the code inside the body must be 200. Any other
                    // answer, or a body that is not JSON, leaves the checked flag as it was.
                    if (result.optInt(StringTable.values[26]) == 200
                            && new JSONObject(content).optInt(StringTable.values[213]) == 200) {
                        KarmaSDK.getInstance().setCheckLoginSuc(false);
                    }
                } catch (Exception e) {
                    Logger.logError(TAG + e.toString());
                }
            }
        }.start();
    }
}
