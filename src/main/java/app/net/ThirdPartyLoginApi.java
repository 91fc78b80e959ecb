/*
 * Static entry points that keep the game's user, role and zone data in KarmaSDK.mDataBean and a
 * preferences file. They also set login state, forward events and open the customer-service
 * screens. Binding takes two steps that share the static bindToken. bindAccount records the token
 * and starts the channel's sign-in screen. loginThirdParty then sends that token with the
 * signed-in account's details through LoginApi.request, so a bind is handled exactly like a login.
 */
package app.net;

import android.app.Activity;
import android.content.Intent;

import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Logger;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;
import com.jaltevia.user.acc.FaceBookActivity;
import com.jaltevia.user.acc.GoogleGameServiceActivity;

import org.json.JSONException;
import org.json.JSONObject;

import csdk.CustomerServiceManager;
import plugin.PluginManager;

/**
 * The account facade behind PluginManager: binding a third-party account, the game's user, role
 * and server data, login state, events, and the customer-service screens. The screens open on
 * the activity given to PluginManager.setActivity.
 */
public class ThirdPartyLoginApi {
    private static final String TAG = "ThirdPartyLoginApi";
    /** File of the game's extra info, one entry per key. */
    private static final String EXTRA_INFO = "KarmaExtraInfo";
    /** The SDK access token of the account being bound, as bindAccount was given it. */
    private static String bindToken = "";

    private static Activity activity() {
        return PluginManager.getInstance().getActivity();
    }

    /** Binds the third-party account the activity signed in to the account of bindAccount's token. */
    public static void loginThirdParty(String nickName, String playerId, String channel, String token, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            params.put("accessToken", bindToken);
            params.put("nickName", nickName);
            params.put("playerId", playerId);
            params.put("channel", channel);
            params.put("token", token);
        } catch (JSONException e) {
            Logger.logError(TAG + e.toString());
        }
        // Same route as LoginApi.login, but to the bind endpoint and under
        // StringTable.strings[10], the action type bindAccount hands the sign-in screen. A
        // successful bind therefore also replaces the stored tokens and marks the login checked.
        LoginApi.request(StringTable.strings[10], ChannelInfo.getBaseUrl() + "nft-portal/sdk/api/v1/bind", params, activity);
    }

    /** Starts the login activity of the channel (Facebook or Google Play Games) with the bind action type. */
    public static void bindAccount(String channel, String accessToken) {
        // Stored before the channel is checked, so an unknown channel still replaces the token.
        bindToken = accessToken;
        Activity activity = activity();
        Class<?> screen;
        // The constant is on the calling side of equals, so a null channel just reaches the log
        // branch.
        if (StringTable.strings[131].equals(channel)) {
            screen = FaceBookActivity.class;
        } else if (StringTable.strings[73].equals(channel)) {
            screen = GoogleGameServiceActivity.class;
        } else {
            Logger.log(TAG, "bindAccount: no login for channel " + channel);
            return;
        }
        Intent intent = new Intent(activity, screen);
        // The extra under StringTable.strings[11] carries strings[10], the same action type
        // loginThirdParty reports under.
        intent.putExtra(StringTable.strings[11], StringTable.strings[10]);
        activity.startActivity(intent);
    }

    /** The user centre is the customer-service FAQ screen. */
    public static void openUserCenter() {
        CustomerServiceManager.getInstance().showAllFaqs(activity(), KarmaSDK.mDataBean);
    }

    /** The float window is the entry to the user centre. */
    public static void showFloatWindow() {
        openUserCenter();
    }

    /** Without an SDK account: a conversation with customer service. */
    public static void openCustomerService() {
        // Both overloads open the same conversation with KarmaSDK.mDataBean; this one skips the
        // customer-service login.
        CustomerServiceManager.getInstance().showConversation(activity(), KarmaSDK.mDataBean);
    }

    /** With the user's access token or pay info: the customer-service channels log the user in, then the conversation opens. */
    public static void openCustomerService(String info) {
        Logger.log(TAG, "openCustomerService with info");
        CustomerServiceManager.getInstance().login(activity());
        CustomerServiceManager.getInstance().showConversation(activity(), KarmaSDK.mDataBean);
    }

    public static void setUserInfo(String userId, String userName) {
        // The id goes to the shared data bean that customer service reads, while the name only
        // goes to the extra-info file.
        KarmaSDK.mDataBean.setUserId(userId);
        setExtraInfo("userName", userName);
    }

    public static void setRoleInfo(String roleId, String roleName) {
        KarmaSDK.mDataBean.setRoleId(roleId);
        setExtraInfo("roleName", roleName);
    }

    public static void setRoleData(String roleId, String roleData) {
        // setRoleInfo and setRoleData share one role id slot, so the later call's id is the one
        // kept.
        KarmaSDK.mDataBean.setRoleId(roleId);
        setExtraInfo("roleData", roleData);
    }

    /** The server (zone) the role plays in; the access token is the session it belongs to. */
    public static void setServerInfo(String accessToken, String serverId) {
        KarmaSDK.mDataBean.setZoneId(serverId);
    }

    public static void setExtraInfo(String key, String value) {
        // Each entry is key, StringTable.strings[4] and value in one string. For example,
        // "roleName" with "r1" becomes "roleName" + strings[4] + "r1".
        PrefsUtil.putValue(KarmaSDK.getInstance().getContext(), EXTRA_INFO, key + StringTable.strings[4] + value);
    }

    /** "1" or "true" marks the login checked, anything else clears it. */
    public static void setLoginState(String state) {
        // "1" and "true" in any case give true. "0", "yes" and null give false, since parseBoolean
        // accepts only "true" (ignoring case) and returns false for null.
        KarmaSDK.getInstance().setCheckLoginSuc("1".equals(state) || Boolean.parseBoolean(state));
    }

    public static void reportEvent(String eventName, int eventId) {
        // The numeric id is sent as its decimal text, so 7 becomes "7". It goes with the fixed
        // category "sdk_game_event" and an empty last field.
        PrefsUtil.trackEvent(KarmaSDK.getInstance().getContext(), eventName, String.valueOf(eventId), "sdk_game_event", "");
    }
}
