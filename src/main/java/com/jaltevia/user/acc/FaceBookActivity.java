/*
 * Runs a Facebook login and hands the result to the game's login APIs. onCreate reads the client
 * id, secret and action type from the intent, registers a login callback, clears any earlier
 * session and starts the login. onActivityResult must forward to the CallbackManager so that the
 * callback fires. On success, fetchProfile asks the Graph API for id, name and picture, caches
 * them under "KarmaFb_Me" and calls sendLoginResult, which picks the login API by action type and
 * finishes the activity. Cancel and error report a failure through CallbackDispatcher and then
 * finish.
 */
package com.jaltevia.user.acc;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jaltevia.core.StringTable;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.net.LoginApi;
import app.net.ThirdPartyLoginApi;

import plugin.CallbackDispatcher;

import base.BaseActivity;

public class FaceBookActivity extends BaseActivity {
	private CallbackManager callbackManager;
	private LoginManager manager;
	private AccessToken accessToken = null;
	private List<String> mPermissions = new ArrayList<String>();//权限管理
	private String actionType;
	private String clientId;
	private String clientSecret;
	/**
	 * Starts empty, so sendLoginResult still sends a name of "" when neither the Graph response
	 * nor the cached Profile gives one.
	 */
	private String nickName = "";
	private String logTag = "脸书Activity-";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			Bundle bundle = getIntent().getExtras();
			clientId = bundle.getString(StringTable.strings[37]);
			clientSecret = bundle.getString(StringTable.strings[38]);
			actionType = bundle.getString(StringTable.strings[11]);
			System.out.println("FacebookActivity开始Oncreate");
			callbackManager = CallbackManager.Factory.create();
			manager = LoginManager.getInstance();
			initPermissions();

				//registerCallback注册回调，回调管理器、回调对象（回调的逻辑）
				System.out.println("FacebookActivity开始注册registerCallback");
				// The callback runs only after onActivityResult passes the login activity's result
				// to callbackManager; without that forwarding none of the three branches fires.
				manager.registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(final LoginResult loginResult) {
								{
									accessToken = loginResult.getAccessToken();
									// the login result carries the access token, so only the granted permissions are logged
									Logger.log(logTag, logTag + " onSuccess loginResult==" + loginResult.getRecentlyGrantedPermissions());
									fetchProfile();
								}
							}

							@Override public void onCancel() {
								Logger.log(logTag, logTag + " onCancel");
								// Cancel reports failure code 999 with StringTable.strings[25];
								// onError instead uses 400 with the exception text appended to
								// StringTable.strings[246].
								CallbackDispatcher.getInstance().onResult(actionType,false,null, 999, StringTable.strings[25]);
								finish();
							}


							@Override
							public void onError(FacebookException e) {
								Logger.log(logTag, logTag + " onError ==" + e.toString());
								CallbackDispatcher.getInstance().onResult(actionType,false,null,400,StringTable.strings[246] + e.toString());
								finish();
							}
						});
				Logger.log(logTag, "权限列表:" +mPermissions.toString());
				// Logging out first drops the access token of any earlier session, so it is not
				// reused for this login.
				manager.logOut();
				manager.logInWithReadPermissions(this,mPermissions);


		}catch (Exception e){
			// Any exception during setup reports failure code 999 to the dispatcher.
			CallbackDispatcher.getInstance().onResult(actionType,false,null, 999, StringTable.strings[25]);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("FacebookActivity收到回调onActivityResult");
		// The Facebook SDK needs this call to deliver the login result to the callback registered
		// in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void fetchProfile() {
		try{
			Profile.fetchProfileForCurrentAccessToken();
			GraphRequest request = GraphRequest.newMeRequest(
					accessToken,
					new GraphRequest.GraphJSONObjectCallback() {

						@Override
						public void onCompleted(final JSONObject object, GraphResponse response) {
							try {
								Logger.log(logTag, "图表api完成graphresponse：" + response.toString());
								Logger.log(logTag, "图表api完成JSONObject：" + object.toString());
								// Every branch ends in sendLoginResult. On a Graph error the name
								// falls back to the cached Profile. If parsing throws, for example
								// on a missing "picture" object, the catch still sends the result
								// with whatever nickName holds.
								if (response.getError() == null) {
									nickName = object.optString("name", "");
									String iconUrl = object.optJSONObject("picture").optJSONObject("data").optString("url");
									// Stores one string: user id, StringTable.strings[4], name,
									// StringTable.strings[291], icon URL. FaceBookUtils later
									// splits it on StringTable.strings[291] and expects exactly
									// two parts.
									PrefsUtil.putStringArray(KarmaSDK.getInstance().getContext(), "KarmaFb_Me", new String[]{accessToken.getUserId() + StringTable.strings[4] + nickName + StringTable.strings[291] + iconUrl});
									Logger.log(logTag, "图表api完成获取到的nickName：" + nickName);
									sendLoginResult(accessToken);
								} else {
									Profile profile = Profile.getCurrentProfile();
									if (profile != null) {
										nickName = profile.getName();
										Logger.log(logTag, logTag + " onSuccess profile-name==" + nickName);
									}
									sendLoginResult(accessToken);
								}
							} catch (Exception e) {
								sendLoginResult(accessToken);
								Logger.logError("fb图谱api：" + e.toString());
							}
						}
					});

			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,name,picture");
			request.setParameters(parameters);
			request.executeAsync();
		}catch (Exception e){
			Logger.logError("FaceBookActivity getNickName:" + e.toString());
		}
	}

	private void initPermissions(){
		// The empty check stops repeated calls from adding duplicate permissions.
		if(mPermissions.size() == 0){
			mPermissions.add("public_profile");
			if(KarmaSDK.getInstance().getFbListSwitch()){
				mPermissions.add("user_friends");
			}
		}
	}

	private void sendLoginResult(final AccessToken accessToken){
				String token = accessToken.getToken();
				String channel = StringTable.strings[131];
				String playerId = accessToken.getUserId();
				Logger.log(logTag, "第三方fbid是"+ playerId);
				// binding is not handled here
				if(!actionType.equals(StringTable.strings[6])){
					// LoginApi.login takes the token before the channel, while loginThirdParty
					// takes the channel before the token. Action types other than strings[7] and
					// strings[10] send nothing, but the activity still finishes.
					if(actionType.equals(StringTable.strings[7])) {
						LoginApi.login(nickName, playerId, token, channel, FaceBookActivity.this);
					}else if(actionType.equals(StringTable.strings[10])){
						ThirdPartyLoginApi.loginThirdParty(nickName, playerId,channel ,token , FaceBookActivity.this);
					}
				}
				finish();
	}
 }
