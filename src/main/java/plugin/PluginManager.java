/*
 * Lazily created single entry point that routes game-side account, token, payment and reporting
 * calls to the SDK's network, login and pay helpers. Token-based calls read values saved under
 * string keys through PrefsUtil, using the activity stored by setActivity, which is null until
 * that call. Both checked pay paths store the caller's callback in CallbackDispatcher and track a
 * start event. They then either report failure with a funnel event when there is no network, or
 * launch PayActivity with the order.
 */
package plugin;

import android.app.Activity;
import android.text.TextUtils;

import app.net.AccountUtils;
import app.net.ConnectionNet;
import app.net.SdkUtils;
import app.net.ThirdPartyLoginApi;

import com.google.gson.Gson;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.Logger;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;
import com.jaltevia.user.view.PayActivity;

import java.util.HashMap;

import org.json.JSONArray;

import adsdk.AdManager;

public class PluginManager {
  /**
   * Stays null until setActivity is called; every PrefsUtil read in this class uses it as its
   * context.
   */
  private Activity activity = null;
  private static PluginManager instance;
  private HashMap pluginMap;

  public PluginManager() {
    initThirdSdk();
  }

  /**
   * Parses ChannelInfo.getPluginList as a JSON array of objects and reads the string under the key
   * at StringTable index 141 from each one. Names containing the index-112 string are stored under
   * that string as the key, so a later match overwrites an earlier one. An empty list leaves the
   * map empty. A parse error is logged and stops the loop, keeping the entries already added.
   */
  private void initThirdSdk() {
    try {
      this.pluginMap = new HashMap();
      String pluginList = ChannelInfo.getPluginList();
      if (TextUtils.isEmpty(pluginList))
        return;
      JSONArray pluginArray = new JSONArray(pluginList);
      int pluginCount = pluginArray.length();
      for (int j = 0; j < pluginCount; j++) {
        String pluginName = pluginArray.getJSONObject(j).getString(StringTable.strings[141]);
        Logger.log("InitThirdSDK -", "pluginName::" + pluginName);
        if (pluginName.contains(StringTable.strings[112]))
          this.pluginMap.put(StringTable.strings[112], pluginName);
      }
    } catch (Exception e) {
      Logger.logError("PluginManager-initThirdSDK:" + e.toString());
    }
  }

  public void openUserCenter() {
    ThirdPartyLoginApi.openUserCenter();
  }

  public void setUserInfo(String userId, String userName) {
    ThirdPartyLoginApi.setUserInfo(userId, userName);
  }

  public void setRoleInfo(String roleId, String roleName) {
    ThirdPartyLoginApi.setRoleInfo(roleId, roleName);
  }

  /**
   * Follows the same flow as pay, but stores a VersePayCB, notifies the verse failure path and
   * opens PayActivity through SdkUtils.launchActivity.
   */
  public void payVerse(Activity activity, VersePayCB versePayCB, UserOrder userOrder) {
    CallbackDispatcher.getInstance().setVersePayCallback(versePayCB);
    EventBean eventBean = new EventBean("AdjustStartPay", "");
    AdManager.getInstance().trackEvent(eventBean);

    if (!ChannelInfo.checkNetwork(activity, true)) {
      CallbackDispatcher.getInstance().notifyVersePayFail();
      if (userOrder != null) {
        String payId = userOrder.getPayId();
        if (payId != null) {
          String transId = userOrder.getTransId();
          if (transId == null)
            transId = StringTable.strings[101];
          PayEventBean payEventBean = new PayEventBean(payId);
          payEventBean.setPayStatus(StringTable.strings[25]);
          payEventBean.setFailCode("31");
          payEventBean.setPlatformTransid(transId);
          payEventBean.setThirdTransid(StringTable.strings[101]);
          payEventBean.setStep(StringTable.strings[320]);
          payEventBean.setProductSn(SdkUtils.getProductSn(userOrder));
          payEventBean.setIap(userOrder.getProductId());
          payEventBean.setRetryTimes("0");
          String eventJson = new Gson().toJson(payEventBean);
          PrefsUtil.trackFunnel(activity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", eventJson);
        }
      }
      return;
    } else {
      SdkUtils.launchActivity(activity, PayActivity.class, null, null, userOrder);
      return;
    }
  }

  /**
   * Creates the instance on the first call. Because the constructor is public, other instances can
   * still be made, and each one parses the plugin list again.
   */
  public static PluginManager getInstance() {
    if (instance == null)
      instance = new PluginManager();
    return instance;
  }

  public Activity getActivity() {
    return this.activity;
  }

  /**
   * The request token is tokenHead followed by token, both read from preferences; for example,
   * head "H-" and token "abc" give "H-abc".
   */
  public void refreshToken() {
    String token = PrefsUtil.getString(this.activity, "token");

    String tokenHead = PrefsUtil.getString(this.activity, "tokenHead");

    Logger.log("Karmas -----", "token::<hidden>");
    ConnectionNet.requestCpToken(tokenHead + token);
  }

  public void bindAccount(String channel) {
    String accessToken = PrefsUtil.getString(this.activity, StringTable.strings[12]);

    ThirdPartyLoginApi.bindAccount(channel, accessToken);
  }

  public void submitToken() {
    String token = PrefsUtil.getString(this.activity, "token");
    String tokenHead = PrefsUtil.getString(this.activity, "tokenHead");
    Logger.log("Karmas -----", "token::<hidden>");
    ConnectionNet.requestUserInfo(tokenHead + token);
  }

  /**
   * Passes the access token saved under the StringTable index-12 key when it is non-empty;
   * otherwise opens customer service without it.
   */
  public void openCustomerService() {
    String accessToken = PrefsUtil.getString(this.activity, StringTable.strings[12]);
    if (TextUtils.isEmpty(accessToken))
      ThirdPartyLoginApi.openCustomerService();
    else
      ThirdPartyLoginApi.openCustomerService(accessToken);
  }

  public void init(Activity activity, InitCB initCB) {
    initCB.onInitSuccess();
  }

  /**
   * Clears the session before System.exit(0), which ends the whole process, so nothing after this
   * call runs.
   */
  public void exit(Activity activity) {
    SdkUtils.clearSession();
    System.exit(0);
  }

  public void onStart(Activity activity) {
  }

  public void onStop(Activity activity) {
  }

  public void onDestroy(Activity activity) {
  }

  /**
   * Registers payCB first so CallbackDispatcher can notify it. The start event is tracked before
   * the network check, so it is sent even when the payment then fails.
   */
  public void pay(Activity activity, PayCB payCB, UserOrder userOrder) {
    CallbackDispatcher.getInstance().setPayCallback(payCB);
    EventBean eventBean = new EventBean("AdjustStartPay", "");
    AdManager.getInstance().trackEvent(eventBean);
    // checkNetwork is called with true. When it finds no network, the caller is told of the
    // failure at once and PayActivity is never opened.
    if (!ChannelInfo.checkNetwork(activity, true)) {
      CallbackDispatcher.getInstance().notifyPayFail();
      // The funnel event is recorded only when both the order and its payId are present. A missing
      // transId falls back to the StringTable index-101 string, which also fills the third-party
      // transaction id.
      if (userOrder != null) {
        String payId = userOrder.getPayId();
        if (payId != null) {
          String transId = userOrder.getTransId();
          if (transId == null)
            transId = StringTable.strings[101];
          PayEventBean payEventBean = new PayEventBean(payId);
          payEventBean.setPayStatus(StringTable.strings[25]);
          payEventBean.setFailCode("31");
          payEventBean.setPlatformTransid(transId);
          payEventBean.setThirdTransid(StringTable.strings[101]);
          payEventBean.setStep(StringTable.strings[320]);
          payEventBean.setProductSn(SdkUtils.getProductSn(userOrder));
          payEventBean.setIap(userOrder.getProductId());
          payEventBean.setRetryTimes("0");
          String eventJson = new Gson().toJson(payEventBean);
          PrefsUtil.trackFunnel(activity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", eventJson);
        }
      }
      return;
    } else {
      SdkUtils.launchActivityWithOrder(activity, PayActivity.class, null, null, userOrder);
      return;
    }
  }

  /**
   * Skips the network check and failure funnel that pay runs, and opens PayActivity right after
   * the same callback registration and start event.
   */
  public void payDirect(Activity activity, PayCB payCB, UserOrder userOrder) {
    CallbackDispatcher.getInstance().setPayCallback(payCB);
    EventBean eventBean = new EventBean("AdjustStartPay", "");
    AdManager.getInstance().trackEvent(eventBean);
    SdkUtils.launchActivityWithOrder(activity, PayActivity.class, null, null, userOrder);
  }

  public void setLoginState(String state) {
    ThirdPartyLoginApi.setLoginState(state);
  }

  public void setExtraInfo(String key, String value) {
    ThirdPartyLoginApi.setExtraInfo(key, value);
  }

  public void reportLogin() {
    String token = PrefsUtil.getString(this.activity, "token");
    String tokenHead = PrefsUtil.getString(this.activity, "tokenHead");
    ConnectionNet.requestUiConfig(tokenHead + token);
  }

  public void reportEvent(String eventName, int eventId) {
    ThirdPartyLoginApi.reportEvent(eventName, eventId);
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  public void sendGameData(String username) {
    String token = PrefsUtil.getString(this.activity, "token");

    String tokenHead = PrefsUtil.getString(this.activity, "tokenHead");

    Logger.log("Karmas -----", "token::<hidden>");
    ConnectionNet.updateUsername(username, tokenHead + token);
  }

  public void showFloatWindow() {
    ThirdPartyLoginApi.showFloatWindow();
  }

  /**
   * Ignores null or empty input; otherwise passes the string to
   * ThirdPartyLoginApi.openCustomerService.
   */
  public void setPayInfo(String payInfo) {
    if (TextUtils.isEmpty(payInfo))
      return;
    ThirdPartyLoginApi.openCustomerService(payInfo);
  }

  /**
   * Sends the combined tokenHead+token together with the separately stored cpToken and
   * refreshToken.
   */
  public void syncTokens() {
    String cpToken = PrefsUtil.getString(this.activity, "cpToken");
    String token = PrefsUtil.getString(this.activity, "token");
    String tokenHead = PrefsUtil.getString(this.activity, "tokenHead");
    String refreshToken = PrefsUtil.getString(this.activity, "refreshToken");
    Logger.log("Karmas -----", "token::<hidden>");
    ConnectionNet.refreshToken(tokenHead + token, cpToken, refreshToken);
  }

  /**
   * Types 0 and 1 each select a channel string and either the primary or the secondary URL from
   * CallbackDispatcher; any other value sends empty strings for both.
   */
  public void logout(int accountType) {
    System.out.println("Karmasgame解绑开始");
    String channel = "";
    String url = "";
    if (accountType == 0) {
      channel = StringTable.strings[73];
      url = CallbackDispatcher.getInstance().getPrimaryUrl();
    } else if (accountType == 1) {
      channel = StringTable.strings[131];
      url = CallbackDispatcher.getInstance().getSecondaryUrl();
    }
    AccountUtils.notifyLogout(channel, url);
  }

  public void setServerInfo(String serverId) {
    String accessToken = PrefsUtil.getString(this.activity, StringTable.strings[12]);
    ThirdPartyLoginApi.setServerInfo(accessToken, serverId);
  }

  public void setRoleData(String roleId, String roleData) {
    ThirdPartyLoginApi.setRoleData(roleId, roleData);
  }
}
