/*
 * Loads the signed-in player's Facebook friends and passes them to FriendsApi.saveFriends, first
 * fetching the player's own name and picture when no usable record is cached. queryFriends is the
 * entry point. Under a lock on the shared QueryStatus, it refuses to start while a query is
 * running and checks that the current access token belongs to the given user. It then calls
 * queryMe or goes straight to queryThirdFriends. queryMe caches the self record and chains into
 * queryThirdFriends, whose callback clears the querying flag and hands the friends JSON to
 * checkMe; on a Graph error it raises the retry count and re-enters queryFriends.
 */
package com.jaltevia.user.acc;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.jaltevia.core.StringTable;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.JsonUtils;
import com.jaltevia.core.Logger;

import org.json.JSONObject;

import app.net.FriendsApi;

public class FaceBookUtils{
    private static final String Tag = "FacebookUtils";
    /**
     * The single instance exists to hold mQueryStatus; every static method reads and writes that
     * state through it.
     */
    private static FaceBookUtils mInstance = new FaceBookUtils();
    /**
     * Shared across the whole chain: querying blocks a second query while one is in flight, and
     * retryCount counts failed friends requests since the last success.
     */
    private QueryStatus mQueryStatus = new QueryStatus(false,0);

    private class QueryStatus{
        private boolean querying;
        private int retryCount;

        QueryStatus(boolean querying,int retryCount){
            this.querying = querying;
            this.retryCount = retryCount;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public boolean isQuerying() {
            return querying;
        }

        public void setQuerying(boolean querying) {
            this.querying = querying;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }
    }

    /**
     * 请求FB好友列表
     * @param userid
     */
    public static void queryFriends(final String channel , final String userid){
        final FaceBookUtils instance = mInstance;
        // Synchronizing on mQueryStatus makes the check of querying and the setting of it to true
        // one step for concurrent callers of queryFriends.
        synchronized (instance.mQueryStatus){
        final int retryCount = instance.mQueryStatus.getRetryCount();
        if(!instance.mQueryStatus.isQuerying()){
            Logger.log(Tag,"查询Fb好友列表：" + retryCount + ",线程" + Thread.currentThread().getId());
            // Retry cap, traced: the first call sees 0 and sends a request. A Graph error raises
            // the count to 1 and re-enters, which still sends one. A second error raises it to 2
            // and re-enters, which resets it to 0 and stops. So each chain sends one request plus
            // at most two retries.
            if(retryCount > 1){
                Logger.log(Tag,"查询Fb好友列表重试超过1次");
                instance.mQueryStatus.setRetryCount(0);
                return;
            }else{
                FaceBookUtils.mInstance.mQueryStatus.setQuerying(true);
            }

           final AccessToken accessToken = AccessToken.getCurrentAccessToken();
           // With no token or an expired one, the flag is cleared and nothing is requested, so a
           // later call can start again.
           if(accessToken != null && !accessToken.isExpired()){
               // A token for a different Facebook user than userid stops the query, since its
               // friends would belong to someone else.
               if(!accessToken.getUserId().equals(userid)){
                   Logger.log(Tag,"Fb AccesToken和当前记录的fbUserid不一致");
                   instance.mQueryStatus.setQuerying(false);
                   return;
               }
               // Reads the self record through the "KarmaFb_Me" preference; an empty string means
               // nothing usable is cached and queryMe must fetch it.
               final String meInfo = PrefsUtil.getString(KarmaSDK.getInstance().getContext(),"KarmaFb_Me",userid);
               if(meInfo.equals("")){
                   Logger.log(Tag,"本人数据null，查me");
                   queryMe(channel,userid,accessToken);
               }else{
                   // The record has two parts when exactly one StringTable.strings[291] separator
                   // is present: meData[0] holds the id and name, and meData[1] holds the icon
                   // URL. Any other count, or an empty part, sends the flow through queryMe to
                   // refresh it.
                   String[] meData = meInfo.split(StringTable.strings[291]);
                   if(meData.length == 2){
                       if(!TextUtils.isEmpty(meData[0]) && !TextUtils.isEmpty(meData[1])){
                           Logger.log(Tag,"本人数据已存在，无需重复调用");
                           queryThirdFriends(channel,userid,accessToken);
                       }else{
                           Logger.log(Tag,"本人数据昵称或icon为空，查me");
                           queryMe(channel,userid,accessToken);
                       }
                   }else{
                       Logger.log(Tag,"本人数据长度不为2，查me");
                       queryMe(channel,userid,accessToken);
                   }
               }
           }else{
               instance.mQueryStatus.setQuerying(false);
           }
        }else{
            Logger.log(Tag,"正在查询，无需重复调用");
        }
        }
    }

    /**
     * Requests the player's id, name and picture from the Graph "me" endpoint asynchronously. On
     * success it stores the self record and continues with queryThirdFriends. Otherwise it clears
     * the querying flag, so the chain ends and queryFriends may run again.
     */
    public static void queryMe(final String channel , final String userid , final AccessToken accessToken){
        {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(final JSONObject object, GraphResponse response) {
                            Logger.log(Tag,"图表api完成graphresponse：" + response.toString());
                            Logger.log(Tag,"图表api完成JSONObject：" + object);
                            try {
                                if(response.getError() == null) {
                                    String nickName = object.optString("name", "");
                                    Logger.log(Tag,"图表api完成获取到的nickName：" + nickName);
                                    // A missing "picture" or "data" object makes this throw; the
                                    // catch then clears the querying flag and nothing is cached.
                                    String iconUrl = object.optJSONObject("picture").optJSONObject("data").optString("url");
                                    // Uses the same layout FaceBookActivity writes (id,
                                    // StringTable.strings[4], name, StringTable.strings[291], icon
                                    // URL), so queryFriends and checkMe parse either record alike.
                                    PrefsUtil.putStringArray(KarmaSDK.getInstance().getContext(), "KarmaFb_Me", new String[]{userid + StringTable.strings[4] + nickName + StringTable.strings[291] + iconUrl});
                                    queryThirdFriends(channel,userid,accessToken);
                                }else{
                                    FaceBookUtils.mInstance.mQueryStatus.setQuerying(false);
                                }
                            } catch (Exception e) {
                                FaceBookUtils.mInstance.mQueryStatus.setQuerying(false);
                                Logger.logError("fb图谱api：" + e.toString());
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,picture");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Gate before saving: friends are forwarded only when the self record splits into two
     * non-empty parts; otherwise this only logs. friends_json is null when the Graph response had
     * no JSON body and is passed on as-is.
     */
    private static void checkMe(String channel, String userid, String friends_json,boolean saveFriends){
        String  meInfo = PrefsUtil.getString(KarmaSDK.getInstance().getContext(),"KarmaFb_Me",userid);
        Logger.log(Tag,"checkMe的fb信息："+meInfo);
        if (!meInfo.equals("")) {
            String[] meData = meInfo.split(StringTable.strings[291]);
            if (meData.length == 2 ) {
                if(!TextUtils.isEmpty(meData[0]) && !TextUtils.isEmpty(meData[1])){
                    Logger.log(Tag,"本人信息已查询完毕");
                    FriendsApi.saveFriends(channel, userid, friends_json,saveFriends);
                    return;
                }else{
                    Logger.log(Tag,"checkMe的fb信息昵称或icon为空");
                }
            } else{
                Logger.log(Tag,"checkMe的fb信息不是两端数据");
            }
        }
        Logger.log(Tag,"本人信息仍在查询");
    }

    private static void queryThirdFriends(final String channel , final String userid ,final AccessToken accessToken){
        if(accessToken != null) {
            try {
                String fbUserid = accessToken.getUserId();
                // Builds the Graph path from the token's own user id, which queryFriends has
                // already matched to userid.
                final String path = "/" + fbUserid + "/friends";
                Logger.log(Tag, "图表路径：" + path);
                // A begin event is tracked before every request, retries included, and each
                // response tracks a matching end event.
                PrefsUtil.trackEvent(KarmaSDK.getInstance().getContext(),"sdk_get_friends_from_facebook_begin",null,"sdk_user_friends","");
                GraphRequest request = GraphRequest.
                        newGraphPathRequest(accessToken
                                , path
                                , new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        try {
                                            // Cleared first, so that the retry call to
                                            // queryFriends below is not rejected as a query
                                            // already in progress.
                                            FaceBookUtils.mInstance.mQueryStatus.setQuerying(false);
                                            if (response != null) {
                                                Logger.log(Tag, "图表api完成：" + response.toString());
                                                FacebookRequestError error = response.getError();
                                                if (error == null) {
                                                    // A successful response resets the retry budget for
                                                    // the next chain.
                                                    FaceBookUtils.mInstance.mQueryStatus.setRetryCount(0);
                                                    final JSONObject friendsJson = response.getJSONObject();
                                                    if(friendsJson == null) {
                                                        Logger.log(Tag, "图表apiJson为空");
                                                        FaceBookUtils.checkMe(channel, userid, null,true);
                                                    }else{
                                                        Logger.log(Tag, "图表apiJson不为空");
                                                        FaceBookUtils.checkMe(channel, userid, friendsJson.toString(),true);
                                                    }
                                                    JSONObject eventData = new JSONObject();
                                                    eventData.put("code","200");
                                                    eventData.put("message","Success");
                                                    PrefsUtil.trackEvent(KarmaSDK.getInstance().getContext(),"sdk_get_friends_from_facebook_end",null,"sdk_user_friends",eventData.toString());
                                                } else {
                                                    final int reCount = FaceBookUtils.mInstance.mQueryStatus.getRetryCount();
                                                    FaceBookUtils.mInstance.mQueryStatus.setRetryCount(reCount + 1);
                                                    int errorCode = error.getErrorCode();
                                                    String errorMessage = error.getErrorMessage();
                                                    // Re-enters queryFriends from the callback; the
                                                    // retry cap there decides whether another request is
                                                    // sent.
                                                    FaceBookUtils.queryFriends(channel,userid);
                                                    JSONObject eventData = new JSONObject();
                                                    eventData.put("code",errorCode);
                                                    eventData.put("message", JsonUtils.escape(errorMessage));
                                                    PrefsUtil.trackEvent(KarmaSDK.getInstance().getContext(),"sdk_get_friends_from_facebook_end",null,"sdk_user_friends",eventData.toString());
                                                }
                                            } else {
                                                JSONObject eventData = new JSONObject();
                                                // A null response is tracked with code 400 and is
                                                // neither retried nor saved.
                                                eventData.put("code",400);
                                                eventData.put("message", "GraphResponse is null object");
                                                PrefsUtil.trackEvent(KarmaSDK.getInstance().getContext(),"sdk_get_friends_from_facebook_end",null,"sdk_user_friends",eventData.toString());
                                            }
                                        } catch (Exception e) {
                                            Logger.logError("GraphResponse" + e.toString());
                                        }
                                    }
                                });
                Bundle bundle = new Bundle();
                // Asks for the id, picture and name of each friend.
                bundle.putString("fields", "id,picture,name");
                request.setParameters(bundle);
                request.executeAsync();
            } catch (Exception e) {
                Logger.logError(e.toString());
            }
            return;
        }
    }

}
