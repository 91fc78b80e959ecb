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

/**
 * Most token and account methods read preferences through the activity given to setActivity. Until
 * that call, the activity is null.
 */
public class PluginManager {
  private Activity activity = null;
  private static PluginManager instance;
  private HashMap pluginMap;

  public PluginManager() {
    initThirdSdk();
  }

  private void initThirdSdk() {
    try {
      // The map is created before parsing starts, so it stays non-null when the plugin list is
      // empty or fails to parse.
      this.pluginMap = new HashMap();
      String str = ChannelInfo.getPluginList();
      if (TextUtils.isEmpty(str))
        return;
      JSONArray localJSONArray = new JSONArray(str);
      int i = localJSONArray.length();
      for (int j = 0; j < i; j++) {
        // Every array entry must be an object with this field. A missing field throws, and the
        // remaining entries are skipped.
        String pluginName = localJSONArray.getJSONObject(j).getString(StringTable.strings[141]);
        Logger.log("InitThirdSDK -", "pluginName::" + pluginName);
        // Matching is by substring. The full name is stored under the matched key, and a later
        // match overwrites an earlier one.
        if (pluginName.contains(StringTable.strings[112]))
          this.pluginMap.put(StringTable.strings[112], pluginName);
      }
    } catch (Exception localException) {
      Logger.logError("PluginManager-initThirdSDK:" + localException.toString());
    }
  }

  public void openUserCenter() {
    ThirdPartyLoginApi.openUserCenter();
  }

  public void setUserInfo(String paramString1, String paramString2) {
    ThirdPartyLoginApi.setUserInfo(paramString1, paramString2);
  }

  public void setRoleInfo(String paramString1, String paramString2) {
    ThirdPartyLoginApi.setRoleInfo(paramString1, paramString2);
  }

  public void payVerse(Activity paramActivity, VersePayCB paramVersePayCB, UserOrder paramUserOrder) {
    // The callback is registered before the network check, so the failure notification below
    // reaches this caller.
    CallbackDispatcher.getInstance().setVersePayCallback(paramVersePayCB);
    EventBean localEventBean = new EventBean("AdjustStartPay", "");
    AdManager.getInstance().trackEvent(localEventBean);

    // Without a network, the caller always gets the failure. The funnel event is recorded only
    // when both the order and its pay id are non-null.
    if (!ChannelInfo.checkNetwork(paramActivity, true)) {
      CallbackDispatcher.getInstance().notifyVersePayFail();
      if (paramUserOrder != null) {
        String str1 = paramUserOrder.getPayId();
        if (str1 != null) {
          String str2 = paramUserOrder.getTransId();
          if (str2 == null)
            str2 = StringTable.strings[101];
          PayEventBean payEventBean = new PayEventBean(str1);
          payEventBean.setPayStatus(StringTable.strings[25]);
          // This path uses the same fail code, step and funnel identifiers as pay(), so both
          // purchase paths report offline failures the same way.
          payEventBean.setFailCode("31");
          payEventBean.setPlatformTransid(str2);
          payEventBean.setThirdTransid(StringTable.strings[101]);
          payEventBean.setStep(StringTable.strings[320]);
          payEventBean.setProductSn(SdkUtils.getProductSn(paramUserOrder));
          payEventBean.setIap(paramUserOrder.getProductId());
          payEventBean.setRetryTimes("0");
          String eventJson = new Gson().toJson(payEventBean);
          PrefsUtil.trackFunnel(paramActivity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", eventJson);
        }
      }
      return;
    } else {
      // Unlike pay(), this path launches the pay screen through launchActivity and not
      // launchActivityWithOrder.
      SdkUtils.launchActivity(paramActivity, PayActivity.class, null, null, paramUserOrder);
      return;
    }
  }

  public static PluginManager getInstance() {
    if (instance == null)
      instance = new PluginManager();
    return instance;
  }

  public Activity getActivity() {
    return this.activity;
  }

  public void refreshToken() {
    String str1 = PrefsUtil.getString(this.activity, "token");

    String str2 = PrefsUtil.getString(this.activity, "tokenHead");

    Logger.log("Karmas -----", "token::<hidden>");
    // The request token is tokenHead followed directly by token, with no separator.
    ConnectionNet.requestCpToken(str2 + str1);
  }

  public void bindAccount(String paramString) {
    String str = PrefsUtil.getString(this.activity, StringTable.strings[12]);

    ThirdPartyLoginApi.bindAccount(paramString, str);
  }

  public void submitToken() {
    String str1 = PrefsUtil.getString(this.activity, "token");
    String str2 = PrefsUtil.getString(this.activity, "tokenHead");
    Logger.log("Karmas -----", "token::<hidden>");
    ConnectionNet.requestUserInfo(str2 + str1);
  }

  public void openCustomerService() {
    String str = PrefsUtil.getString(this.activity, StringTable.strings[12]);
    if (TextUtils.isEmpty(str))
      ThirdPartyLoginApi.openCustomerService();
    else
      ThirdPartyLoginApi.openCustomerService(str);
  }

  public void init(Activity paramActivity, InitCB paramInitCB) {
    // Reports success at once and does no initialization of its own.
    paramInitCB.onInitSuccess();
  }

  public void exit(Activity paramActivity) {
    SdkUtils.clearSession();
    // The session is cleared first because nothing after System.exit runs.
    System.exit(0);
  }

  public void onStart(Activity paramActivity) {
  }

  public void onStop(Activity paramActivity) {
  }

  public void onDestroy(Activity paramActivity) {
  }

  public void pay(Activity paramActivity, PayCB paramPayCB, UserOrder paramUserOrder) {
    CallbackDispatcher.getInstance().setPayCallback(paramPayCB);
    EventBean localEventBean = new EventBean("AdjustStartPay", "");
    AdManager.getInstance().trackEvent(localEventBean);
    if (!ChannelInfo.checkNetwork(paramActivity, true)) {
      CallbackDispatcher.getInstance().notifyPayFail();
      if (paramUserOrder != null) {
        String payId = paramUserOrder.getPayId();
        if (payId != null) {
          String transId = paramUserOrder.getTransId();
          if (transId == null)
            transId = StringTable.strings[101];
          PayEventBean payEventBean = new PayEventBean(payId);
          payEventBean.setPayStatus(StringTable.strings[25]);
          payEventBean.setFailCode("31");
          payEventBean.setPlatformTransid(transId);
          payEventBean.setThirdTransid(StringTable.strings[101]);
          payEventBean.setStep(StringTable.strings[320]);
          payEventBean.setProductSn(SdkUtils.getProductSn(paramUserOrder));
          payEventBean.setIap(paramUserOrder.getProductId());
          payEventBean.setRetryTimes("0");
          String eventJson = new Gson().toJson(payEventBean);
          PrefsUtil.trackFunnel(paramActivity, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", eventJson);
        }
      }
      return;
    } else {
      SdkUtils.launchActivityWithOrder(paramActivity, PayActivity.class, null, null, paramUserOrder);
      return;
    }
  }

  /**
   * This path skips the network check and the offline failure funnel that pay() performs.
   */
  public void payDirect(Activity paramActivity, PayCB paramPayCB, UserOrder paramUserOrder) {
    CallbackDispatcher.getInstance().setPayCallback(paramPayCB);
    EventBean localEventBean = new EventBean("AdjustStartPay", "");
    AdManager.getInstance().trackEvent(localEventBean);
    SdkUtils.launchActivityWithOrder(paramActivity, PayActivity.class, null, null, paramUserOrder);
  }

  public void setLoginState(String state) {
    ThirdPartyLoginApi.setLoginState(state);
  }

  public void setExtraInfo(String paramString1, String paramString2) {
    ThirdPartyLoginApi.setExtraInfo(paramString1, paramString2);
  }

  public void reportLogin() {
    String refreshToken = PrefsUtil.getString(this.activity, "token");
    String tokenHead = PrefsUtil.getString(this.activity, "tokenHead");
    ConnectionNet.requestUiConfig(tokenHead + refreshToken);
  }

  public void reportEvent(String eventName, int paramInt) {
    ThirdPartyLoginApi.reportEvent(eventName, paramInt);
  }

  public void setActivity(Activity paramActivity) {
    this.activity = paramActivity;
  }

  public void sendGameData(String paramString) {
    String str1 = PrefsUtil.getString(this.activity, "token");

    String str2 = PrefsUtil.getString(this.activity, "tokenHead");

    Logger.log("Karmas -----", "token::<hidden>");
    ConnectionNet.updateUsername(paramString, str2 + str1);
  }

  public void showFloatWindow() {
    ThirdPartyLoginApi.showFloatWindow();
  }

  public void setPayInfo(String paramString) {
    if (TextUtils.isEmpty(paramString))
      return;
    ThirdPartyLoginApi.openCustomerService(paramString);
  }

  public void syncTokens() {
    String refreshToken = PrefsUtil.getString(this.activity, "cpToken");
    String str2 = PrefsUtil.getString(this.activity, "token");
    String str3 = PrefsUtil.getString(this.activity, "tokenHead");
    String str4 = PrefsUtil.getString(this.activity, "refreshToken");
    Logger.log("Karmas -----", "token::<hidden>");
    // Arguments in order: the combined head and token, then the cpToken preference, then the
    // refreshToken preference.
    ConnectionNet.refreshToken(str3 + str2, refreshToken, str4);
  }

  public void logout(int paramInt) {
    System.out.println("Karmasgame解绑开始");
    String str1 = "";
    String str2 = "";
    // Types 0 and 1 choose different values. Any other type sends two empty strings to
    // notifyLogout.
    if (paramInt == 0) {
      str1 = StringTable.strings[73];
      str2 = CallbackDispatcher.getInstance().getPrimaryUrl();
    } else if (paramInt == 1) {
      str1 = StringTable.strings[131];
      str2 = CallbackDispatcher.getInstance().getSecondaryUrl();
    }
    AccountUtils.notifyLogout(str1, str2);
  }

  public void setServerInfo(String paramString) {
    String accessToken = PrefsUtil.getString(this.activity, StringTable.strings[12]);
    ThirdPartyLoginApi.setServerInfo(accessToken, paramString);
  }

  public void setRoleData(String paramString1, String paramString2) {
    ThirdPartyLoginApi.setRoleData(paramString1, paramString2);
  }
}
