/*
 * Signs the player in to Google Play Games and hands the player id and display name to the game's
 * login APIs. onCreate reads the client id, secret and action type from the intent extras and
 * stores them through initParameters. It then signs out of any earlier Google session and starts
 * the sign-in activity with RC_SIGN_IN. onActivityResult parses the result, loadPlayerInfo fetches
 * the current player through PlayersClient, and onPlayerLoaded dispatches to LoginApi or
 * ThirdPartyLoginApi before closing. Every failure on the way goes through onLoginFailed, which
 * reports code 999 and closes.
 */
package com.jaltevia.user.acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jaltevia.core.StringTable;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.Logger;

import app.net.LoginApi;
import app.net.ThirdPartyLoginApi;

import plugin.CallbackDispatcher;

import base.BaseActivity;

public class GoogleGameServiceActivity extends BaseActivity {
    private static String logTag = "GoogleGameService登录Activity";
    /**
     * Request code that links startSignInIntent to the check in onActivityResult; both must use
     * the same value.
     */
    private static int RC_SIGN_IN = 9001;
    private  Activity  activity;
    private String actionType = "";
    private String clientId;
    private String clientSecret;
    private String region;

    private String logPrefix = "谷歌游戏服务==";

    /**
     * way only selects the log line: 0 for a silent sign-in, anything else for the sign-in UI.
     * onActivityResult passes 1.
     */
    private void loadPlayerInfo(GoogleSignInAccount signedInAccount, int way){
        if(way == 0){
            Logger.log(logTag, "gplogin silent suc");
        }else{
            Logger.log(logTag, "gplogin ui suc");
        }
        PlayersClient playersClient = Games.getPlayersClient(this, signedInAccount);
        if(playersClient != null) {
            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>(){
                @Override
                public void onComplete(Task<Player> task){
                    try{
                        // getResult throws when the player lookup failed, and the catch turns that
                        // into onLoginFailed.
                        Player player = task.getResult();
                        String playerName = player.getDisplayName();
                        String playerId = player.getPlayerId();
                        Logger.log(logTag, "gplogin suc,displayName:" + playerName);
                        Logger.log(logTag, "gplogin suc,playerId:"+ playerId);
                        onPlayerLoaded(playerId, playerName);
                    }catch(Exception e){
                        onLoginFailed();
                        e.printStackTrace();
                    }
                }
            });
        } else{
            onLoginFailed();
        }
    }

    private void onPlayerLoaded(String playerId, String displayName) {
        // Both the id and the name must be non-empty; a player with an empty display name counts
        // as a failed login.
        if (playerId != null && !TextUtils.isEmpty(playerId) && displayName != null && !TextUtils.isEmpty(displayName)) {
            Logger.log(logTag, logPrefix + "playerName ===" + displayName + "---playerId ===" + playerId);
            Logger.log(logTag, logPrefix + "onConnected --- region ===" + region);
            // binding is not handled here
            if(!actionType.equals(StringTable.strings[6])){
                if(actionType.equals(StringTable.strings[10])){
                    // Google logins send StringTable.strings[73] as the channel and an empty
                    // token. The order matches the Facebook flow: channel before token for
                    // loginThirdParty, and token before channel for login.
                    ThirdPartyLoginApi.loginThirdParty(displayName, playerId, StringTable.strings[73], "", this);
                }else if(actionType.equals(StringTable.strings[7])){
                    LoginApi.login(displayName, playerId, "", StringTable.strings[73], this);
                }
            }
            // Closes after dispatching even when the action type matched neither branch.
            closeActivity();
        } else {
            onLoginFailed();
        }
    }
    private void onLoginFailed(){
        CallbackDispatcher.getInstance().onResult(actionType, false, null, 999, StringTable.strings[25]);
        closeActivity();
    }

    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    private void signOutAndSignIn(){
        Logger.log(logTag, "开始调用谷歌服务");
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOption);
        // The listener runs whether or not sign-out succeeded, so the sign-in UI opens in both
        // cases after the previous Google session is cleared.
        signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                startSignInIntent();
            }
        });
    }

    public void initParameters(String clientId, String clientSecret,Activity activity,String actionType) {
        Logger.log(logTag, logPrefix + "initParmeter--clientId = " + clientId + "--clientSecret = ***" + "--actionType = " + actionType);
        Logger.log(logTag, logPrefix + "activity ====" + activity);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.activity = activity;
        this.actionType = actionType;
        // The region comes from ChannelInfo, not from the intent extras.
        this.region = ChannelInfo.getRegion();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The extras are read with the same StringTable keys that FaceBookActivity uses.
        Bundle bundle = getIntent().getExtras();//获得传过来的参数
        String clientId = bundle.getString(StringTable.strings[37]);
        String clientSecret = bundle.getString(StringTable.strings[38]);
        Activity activity = this;
        String actionType = bundle.getString(StringTable.strings[11]);
        initParameters(clientId, clientSecret, activity, actionType);//初始化参数，设置站点

        initView();
        signOutAndSignIn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(logTag, "登录完成，从onActivityResult拿结果");
        // Any other request code is treated as a failed login rather than ignored.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInApi api = Auth.GoogleSignInApi;
            if(api != null){
                // A null API, a null result or an unsuccessful result each ends in onLoginFailed,
                // so every return from the sign-in UI either loads the player or reports failure.
                GoogleSignInResult result = api.getSignInResultFromIntent(data);
                if(result != null){
                    if (result.isSuccess()) {
                        // The signed in account is stored in the result.
                        Logger.log(logTag, "gplogin ui suc");
                        GoogleSignInAccount signedInAccount = result.getSignInAccount();
                        loadPlayerInfo(signedInAccount,1);
                    } else {
                        onLoginFailed();
                    }
                }else{
                    onLoginFailed();
                }
            }else{
                onLoginFailed();
            }
        }else{
            onLoginFailed();
        }
    }
}
