/*
 * Posts a channel's friends list for one user to the friends endpoint under ChannelInfo's base
 * URL, on a worker thread. Only the outcome is logged, and nothing is reported back to the caller.
 */
package app.net;

import com.jaltevia.core.ApiClient;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Logger;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;

/**
 * Uploads a third-party friends list to the SDK server.
 */
public class FriendsApi {
    private static final String TAG = "FriendsApi";

    /** Sends the friends (the Graph answer as JSON text, or null) in the background; save asks the server to keep them. */
    public static void saveFriends(final String channel, final String userId, final String friendsJson, final boolean save) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("channel", channel);
                    params.put("userId", userId);
                    // A null list goes out as an empty string, so the request always carries the
                    // friends field.
                    params.put("friends", friendsJson == null ? "" : friendsJson);
                    params.put("save", save);
                    JSONObject result = ApiClient.postJson(ChannelInfo.getBaseUrl() + "nft-portal/sdk/api/v1/friends",
                            params.toString(), KarmaSDK.getInstance().getContext());
                    // The status and body are only written to the log; there is no retry or
                    // callback.
                    Logger.log(TAG, "saveFriends:" + result.optInt(StringTable.values[26]) + "," + result.optString(StringTable.values[27]));
                } catch (Exception e) {
                    Logger.logError(TAG + e.toString());
                }
            }
        }.start();
    }
}
