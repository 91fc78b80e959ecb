/*
 * Runs the SDK server login for a third-party account. login builds the request body, request
 * posts it on a worker thread, and handleLoginResult turns the answer into stored tokens, login
 * state and a CallbackDispatcher result. ThirdPartyLoginApi reuses request and handleLoginResult
 * for binding with its own action type, so both flows share the same success handling.
 */
package app.net;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.core.ApiClient;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Logger;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.CallbackDispatcher;

/**
 * Logs a third-party account (Facebook or Google Play Games) in at the SDK server.
 */
public class LoginApi {
    private static final String TAG = "LoginApi";

    public static void login(String nickName, String playerId, String token, String channel, Activity activity) {
        // A JSONException here is only logged, and the request still goes out with the fields put
        // before it.
        JSONObject params = new JSONObject();
        try {
            params.put("nickName", nickName);
            params.put("playerId", playerId);
            params.put("token", token);
            params.put("channel", channel);
        } catch (JSONException e) {
            Logger.logError(TAG + e.toString());
        }
        // StringTable.strings[7] is the action type the outcome is reported under.
        request(StringTable.strings[7], ChannelInfo.getBaseUrl() + "nft-portal/sdk/api/v1/login", params, activity);
    }

    /** Posts the account in the background and reports the outcome under actionType. */
    static void request(final String actionType, final String url, final JSONObject params, final Context context) {
        new Thread() {
            @Override
            public void run() {
                // handleLoginResult runs on this worker thread, so CallbackDispatcher.onResult is
                // called off the thread that started the login.
                handleLoginResult(actionType, ApiClient.postJson(url, params.toString(), context), context);
            }
        }.start();
    }

    /**
     * On success the server's tokens are kept under the names PluginManager reads, the user id
     * goes to KarmaSDK.mDataBean and the login is marked checked.
     */
    static void handleLoginResult(String actionType, JSONObject info, Context context) {
        int httpCode = info.optInt(StringTable.values[26]);
        String content = info.optString(StringTable.values[27]);
        // A failing transport status is reported with the raw body as its message. For example,
        // 500 gives onResult(actionType, false, null, 500, content).
        if (httpCode != 200) {
            CallbackDispatcher.getInstance().onResult(actionType, false, null, httpCode, content);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.optInt(StringTable.values[213], 0);
            String msg = jsonObject.optString(StringTable.values[214], "");
            String data = jsonObject.optString(StringTable.values[157], "");
            // The body's own code must also be 200. A body code of 401 reports 401 with the body's
            // msg, and a missing code reads as 0 and fails too.
            if (code != 200) {
                CallbackDispatcher.getInstance().onResult(actionType, false, null, code, msg);
                return;
            }
            // data must itself be JSON text. If it is not, the catch below reports failure with
            // the transport status (200) and the raw body.
            JSONObject result = new JSONObject(data);
            String token = result.optString("token", "");
            // Each entry is a name and a value joined by StringTable.values[4]. The token is
            // stored twice, the second time under StringTable.values[12], which
            // AccountUtils.notifyLogout reads as the access token.
            PrefsUtil.saveStrings(context, new String[]{
                    "token" + StringTable.values[4] + token,
                    "tokenHead" + StringTable.values[4] + result.optString("tokenHead", ""),
                    "refreshToken" + StringTable.values[4] + result.optString("refreshToken", ""),
                    "cpToken" + StringTable.values[4] + result.optString("cpToken", ""),
                    "time" + StringTable.values[4] + result.optString("expiresIn", ""),
                    StringTable.values[12] + StringTable.values[4] + token});
            KarmaSDK.mDataBean.setUserId(result.optString("userId", ""));
            // The tokens and login state are saved before the callback fires, so a game reacting
            // to the success already finds them.
            KarmaSDK.getInstance().setCheckLoginSuc(true);
            CallbackDispatcher.getInstance().onResult(actionType, true, data, code, msg);
        } catch (JSONException e) {
            Logger.logError(TAG + e.toString());
            CallbackDispatcher.getInstance().onResult(actionType, false, null, httpCode, content);
        }
    }
}
