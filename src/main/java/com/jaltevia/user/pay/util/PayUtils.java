/*
 * Connects Google Play Billing for the SDK, loads store prices for the products the SDK server
 * lists, and recovers purchases that were paid but never consumed. One static BillingClient and a
 * set of static flags are shared by every flow. execRunnable runs a task only while the client is
 * ready, and otherwise reconnects, after which onBillingSetupFinished re-runs each stored task
 * still marked unfinished. Prices are looked up in a fixed order: queryKarmaServer fills skuList
 * and subsList, startInappQuery and then startSubsQuery ask Play for details, and finishSubsQuery
 * hands the collected list to handleGooglePriceList. Each recovered purchase is logged to
 * analytics by uploadNoInfoOrderToBigData and rebuilt into an order by uploadKarmaServer, and
 * TaskUploadGooglePayByConsume signs, encrypts and posts it, consuming the purchase when the
 * response code is 200. Pre-registration reward purchases take a separate reporting path, and they
 * are consumed only when the server confirms.
 */
package com.jaltevia.user.pay.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.bean.DataSDK;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.PlatformInfoBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.ApiClient;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.JsonUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Logger;
import com.jaltevia.core.MD5Util;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.RsaUtils;
import com.jaltevia.core.StringTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugin.PluginManager;

import app.net.TaskRunnable;

/**
 * Every member is static, so one connection and one set of flags serve the whole process. The
 * flags are read and written from several background threads and billing callbacks without
 * locking; only startInappQuery, startSubsQuery and handleGooglePriceList are synchronized.
 */
public class PayUtils {
    /**
     * Created once by initGpService and set to null again only by dispose. Every billing call in
     * this class checks it for null first and quietly does nothing when it is missing.
     */
    private static BillingClient billingClient;
    /**
     * Holds the last context passed to initInAppEnvironment or initGpService. Reconnects and the
     * product-list request read it later from other threads.
     */
    private static Context mContext;
    /**
     * Set to true right after the two unconsumed-purchase queries are issued, not when their
     * callbacks finish. It is also set when the check throws, when setCheckUnconsumeDisable is
     * called, or when connection setup fails for good.
     */
    private static boolean isCheckUnconsumeFinish;
    /**
     * True once the in-app price step has ended, with or without prices. When both this and
     * isQuerySubsFinish are true, initInAppEnvironment does nothing.
     */
    private static boolean isQueryInappFinish;
    /**
     * True while an in-app details request is in flight. It stops a second launch, and the
     * reconnect callback re-runs the in-app query only while this is false.
     */
    private static boolean isQueryInappRunnable;
    /**
     * Subscription counterpart of isQueryInappFinish. It is set by finishSubsQuery,
     * handleGooglePriceList, the empty-server-list case, or a permanent setup failure.
     */
    private static boolean isQuerySubsFinish;
    /**
     * Subscription counterpart of isQueryInappRunnable. It is cleared when the response arrives
     * and again in handleGooglePriceList.
     */
    private static boolean isQuerySubsRunnable;
    /**
     * True only after a setup callback with OK, and cleared on disconnect or on a retryable setup
     * error. execRunnable requires it together with isReady().
     */
    private static boolean isConnect;
    /**
     * The pending tasks are kept in fields so that onBillingSetupFinished can run them again after
     * a reconnect. finishInappQuery and finishSubsQuery null the price tasks so that finished
     * steps are not repeated.
     */
    private static TaskRunnable checkConsumeRunnable;
    private static TaskRunnable queryInappRunnable;
    private static TaskRunnable querySubsRunnable;
    /**
     * True from onResume until the pre-registration query has been issued. While it is true,
     * execRunnable will not skip work even if every other flow is finished.
     */
    private static boolean isQueryPreRegistIng;
    private static TaskRunnable queryPreRegistRunnable;
    public static final int ZERO_CODE = 0;
    private static String TAG = "PayUtils";
    /**
     * Product IDs from the SDK server, split by goodsType. Entries are only ever appended here, so
     * each successful server reply adds to what is already stored.
     */
    private static ArrayList<String> skuList = new ArrayList<>();
    private static ArrayList<String> subsList = new ArrayList<>();
    /**
     * Set when initInAppEnvironment starts a lookup and cleared only in handleGooglePriceList. The
     * lookup can end without prices and leave this true, but both finish flags are set by then, so
     * initInAppEnvironment's first check returns before this one.
     */
    private static boolean isQuerying;

    /**
     * Collects SkuDetails from both price queries. The in-app response clears it first and the
     * subscription response appends to it, so after both steps it holds both kinds.
     */
    private static List<SkuDetails> querylist = new ArrayList<>();

    /**
     * Reports one recovered purchase to the SDK server on a new thread and returns at once. In
     * this class, callers pass the Play order ID as purchaseToken and the purchase's original JSON
     * as acknowledge. The signature and the encrypted payload are saved in the local database
     * before the post, so they remain there if the request fails. A response code of 200 consumes
     * the purchase. Local records are deleted only when the nested result is also 200, and any
     * exception consumes the purchase without a successful upload.
     */
    public static void TaskUploadGooglePayByConsume(final UserOrder order,
                                                    final String purchaseToken, final String acknowledge,
                                                    final String roleGameVer, final String castleLevel,
                                                    final String roleId, final String roleLevel,
                                                    final Purchase purchase) {

        new Thread() {

            @Override
            public void run() {
                try {
                    System.out.println("GooglePlayActivity -- 订单上报开始");

                    Context activity = PluginManager.getInstance().getActivity();

                    // With no activity or no order the thread ends here: nothing is stored,
                    // nothing is posted and the purchase is not consumed.
                    if (activity == null || order == null) {
                        return;
                    }

                    // The arguments must stay in the order the format string from StringTable
                    // expects. Changing either one changes the string that is signed, and with it
                    // the signature the server receives.
                    String signSource = String.format(
                            StringTable.strings[207],
                            order.getTransId(), purchaseToken, order.getGoodsName(),
                            ChannelInfo.getCpId(activity), ChannelInfo.getAppId(activity),
                            order.getAppName(), order.getCpName(), order.getUserId(),
                            order.getMarkMsg(), order.getAmount(), order.getCurrency(),
                            order.getNoticeUrl());

                    Logger.log("GooglePlayActivity -- 辅助测试", signSource);

                    // The signature covers this formatted string, not the JSON built below.
                    String sign = RsaUtils.sign(signSource, order.getRSA_PRIVATE());

                    JSONObject encrypt = new JSONObject();


                    // An order without a transaction ID stops here, after signing but before
                    // anything is stored or sent, so its purchase stays unconsumed.
                    if (TextUtils.isEmpty(order.getTransId())) {
                        System.out.println("GooglePlayActivity -- Karmasgame空订单，忽略上报");
                        return;
                    }

                    Logger.log("Jaltevia ", "infor-appname:" + order.getAppName() + ",infor-cpname:" + order.getCpName());
                    // The transaction ID is recorded as true in KarmaSDK's shared map before the
                    // upload is attempted, whatever the upload's outcome turns out to be.
                    Map<String, Boolean> payTransIdMap = KarmaSDK.getInstance().getPayTransIdMap();
                    payTransIdMap.put(order.getTransId(), true);
                    // JSON keys are looked up by index in StringTable.strings, so reordering that
                    // array changes the field names in this payload.
                    encrypt.putOpt(StringTable.strings[62], order.getTransId());
                    encrypt.putOpt(StringTable.strings[35], purchaseToken);
                    encrypt.putOpt(StringTable.strings[47], order.getGoodsName());
                    encrypt.putOpt(StringTable.strings[21], order.getUserId());
                    encrypt.putOpt(StringTable.strings[49], order.getMarkMsg());
                    encrypt.putOpt(StringTable.strings[14], String.valueOf(order.getAmount()));
                    encrypt.putOpt(StringTable.strings[43], order.getCurrency());
                    encrypt.putOpt(StringTable.strings[51], order.getNoticeUrl());
                    encrypt.putOpt(StringTable.strings[52], acknowledge);

                    encrypt.putOpt(StringTable.strings[55], order.getServerId());
                    encrypt.putOpt(StringTable.strings[294], order.getProductId());
                    encrypt.putOpt(StringTable.strings[67], order.getLanguage());

                    encrypt.putOpt(StringTable.strings[41], ChannelInfo.getCpId(activity));
                    encrypt.putOpt(StringTable.strings[31], ChannelInfo.getAppId(activity));
                    encrypt.putOpt(StringTable.strings[32], order.getAppName());
                    encrypt.putOpt(StringTable.strings[42], order.getCpName());
                    encrypt.putOpt(StringTable.strings[36], ChannelInfo.getChannelId(activity));
                    encrypt.putOpt(StringTable.strings[45], ChannelInfo.getDeviceId());
                    encrypt.putOpt(StringTable.strings[110], ChannelInfo.getSdkVersion(activity));
                    encrypt.putOpt(StringTable.strings[18], ChannelInfo.getLanguage());
                    encrypt.putOpt(StringTable.strings[65], activity.getPackageName());

                    // payType must be non-null. "subs" maps to goodsType "1", and every other
                    // value, including "inapp", maps to "0".
                    if (order.getPayType().equals("subs")) {
                        encrypt.putOpt("goodsType", "1");
                    } else {
                        encrypt.putOpt("goodsType", "0");
                    }

                    PlatformInfoBean platformInfoBean = new PlatformInfoBean(activity, roleGameVer, castleLevel, roleLevel, roleId);
                    // platformInfo is stored as a JSON string produced by Gson, not as a nested
                    // object.
                    encrypt.putOpt("platformInfo", new Gson().toJson(platformInfoBean));

                    Logger.log("GooglePlayActivity-", "encrypt:" + encrypt.toString());

                    // The whole payload is trimmed, turned into bytes with the platform default
                    // charset, and encrypted with the order's public key. The private key is used
                    // only for the signature above.
                    byte[] src = encrypt.toString().trim().getBytes();
                    String encryptedData = RsaUtils.encryptBytes(src, order.getRSA_PUBLIC());

                    // This database row and the order row are the two records removed together
                    // when the server confirms the order.
                    DataSDK data = new DataSDK(KarmaSDK.getInstance().getContext());
                    data.setTransId(order.getTransId());
                    data.setSignedData(sign);
                    data.setEncryptedData(encryptedData);

                    KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).saveSdkData(StringTable.strings[95], data);

                    // The request body is a single form field holding a one-element JSON array of
                    // the signature and the encrypted data.
                    JSONObject json = new JSONObject();
                    JSONArray array = new JSONArray();
                    json.putOpt(StringTable.strings[57], sign);
                    json.putOpt(StringTable.strings[46], encryptedData);
                    array.put(json);

                    HashMap<String, String> postMap = new HashMap<String, String>();
                    postMap.put(StringTable.strings[44], array.toString());
                    Logger.log("GooglePlayActivity -- ", "开始上报订单");
                    Logger.log("payStep", "查漏单第三步，订单开始上报--" + postMap.toString());


                    StringBuilder sb = new StringBuilder();
                    sb.append(ChannelInfo.getApiBaseUrl());
                    sb.append(StringTable.paths[14]);

                    JSONObject result = ApiClient.postForm(
                            sb.toString(), postMap, KarmaSDK.getInstance().getContext());

                    // Only an outer code of 200 leads to consumption. The consume call runs before
                    // the nested result is checked, so the purchase is consumed even when the
                    // server's own result code then says no.
                    int code = result.optInt(StringTable.strings[26]);
                    if (code == 200) {

                        consume(purchase);
                        String orderInfo = result.optString(StringTable.strings[27]);

                        Logger.log("GooglePlayActivity -- -支付上报结果：", orderInfo);

                        try {
                            //服务端返回码
                            JSONObject jsonObject = new JSONObject(orderInfo);
                            int resultCode = jsonObject.optInt(StringTable.strings[54]);
                            int oldResultCode = jsonObject.optInt(StringTable.strings[74]);

                            // Either of the two nested result fields equal to 200 counts as
                            // success, so a reply that carries only one of them still completes
                            // the order.
                            if (resultCode == 200 || oldResultCode == 200) {
                                boolean isFirstCharge = jsonObject.optBoolean("isFirstCharge", false);
                                Logger.log("GooglePlayActivity -- ", "删除google订单" + order.getTransId() + ",是否首充" + isFirstCharge);
                                Logger.log("payStep", "查漏单第四步，订单上报完成，删除本地订单");
                                // Removes the stored order and the SDK data row saved before the
                                // post, so the purchase is not reported again from local storage.
                                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                        .deleteOrder(StringTable.strings[95], order.getTransId());

                                KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                        .deleteBySdkId(order.getSdkId());

                                return;

                            }

                            // A nested failure keeps the order with an empty upload result.
                            // consumeSubscriptionPurchaseIfNeeded skips an order only when its
                            // result is "1", so this order still counts as not uploaded.
                            KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                    .updateUploadResult(StringTable.strings[95], order.getTransId(), "");

                        } catch (JSONException exception) {
                            // An unparsable nested reply is handled like a nested failure, but the
                            // purchase has already been consumed above.
                            KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                    .updateUploadResult(StringTable.strings[95], order.getTransId(), "");

                            exception.printStackTrace();
                        }

                    } else {
                        // An outer code other than 200 leaves the purchase unconsumed and marks
                        // the order with an empty upload result.
                        KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext())
                                .updateUploadResult(StringTable.strings[95], order.getTransId(), "");

                    }
                } catch (Exception e) {
                    // Any exception in building, encrypting or posting the order ends with the
                    // purchase consumed.
                    PayUtils.consume(purchase);
                    e.printStackTrace();
                }

            }

        }.start();

    }

    public static void queryItemsInfo() {

    }

    /**
     * Acknowledges a purchase by its token through the billing client. The result is only printed,
     * so a failed acknowledgement is not retried here. Nothing happens when the client is null,
     * and exceptions, including one from a null purchase, are logged.
     */
    public static void acknowledge(Purchase purchase) {
        try {
            if (billingClient != null) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        if (result != null) {
                            System.out.println(TAG + "Jaltevia 启动检查确认结果:" + result.getResponseCode());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    /**
     * Consumes a purchase asynchronously by its token. The callback only prints the response code,
     * so a failed consume leaves the purchase owned, and the next owned-purchase query will find
     * it again. A null client makes this a no-op.
     */
    public static void consume(Purchase purchase) {
        try {
            if (billingClient != null) {
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                        if (result != null) {
                            System.out.println(TAG + "Jaltevia 启动检查消费结果:" + result.getResponseCode());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }


    /**
     * Creates the login-time unconsumed-purchase task once and keeps it, so the reconnect callback
     * can run it again while isCheckUnconsumeFinish is false. The context argument is not read.
     * execRunnable runs the task now if connected, and otherwise starts a reconnect and leaves the
     * task for the setup callback.
     */
    public static void checkUnConsumeItems(Context context) {
        if (checkConsumeRunnable == null) {
            checkConsumeRunnable = new TaskRunnable() {
                @Override
                public void execute() {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // If the client is not ready, the flag stays false, so the next
                                // successful setup callback starts the check again.
                                if (billingClient != null && billingClient.isReady()) {
                                    Logger.log(TAG, "开始排查登录未消耗，预注册奖励列表：" + ChannelInfo.getPreRegistRewards().toString());
                                    consumeInAppPurchaseIfNeeded();
                                    consumeSubscriptionPurchaseIfNeeded();
                                    isCheckUnconsumeFinish = true;
                                }
                            } catch (Exception e) {
                                isCheckUnconsumeFinish = true;
                                Logger.logError(e.toString());
                            }
                        }
                    }.start();
                }
            };
        }
        execRunnable(checkConsumeRunnable);
    }

    /**
     * Asks Play for owned in-app purchases. Each non-null purchase is first logged to analytics
     * and then sent for upload, and the upload starts its own thread. If none is owned, every
     * cached order of type inapp is deleted. The response code is not checked; only a null list
     * stops the callback.
     */
    private static void consumeInAppPurchaseIfNeeded() {
        if (billingClient == null) {
            Logger.log(TAG, "consumeInAppPurchaseIfNeeded billingClient is null");
            return;
        }

        Logger.log(TAG, "start consume in-app purchase if needed");


        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchaseList) {
                // A null list returns without touching the local cache, so stored orders survive a
                // failed query.
                if (purchaseList == null) {
                    Logger.log(TAG, "purchaseList is null");
                    return;
                }

                Logger.log(TAG, String.format("found unconsumed one-time purchases: %s", purchaseList.size()));

                // Only non-null purchases are copied, and isExist is true when at least one
                // remains. A list holding only nulls counts as empty and clears the cache.
                List<Purchase> list = new ArrayList<>();
                Iterator<Purchase> it = purchaseList.iterator();
                boolean isExist = false;
                while (it.hasNext()) {
                    Purchase purchase = it.next();
                    if (purchase != null) {
                        list.add(purchase);
                        isExist = true;
                    }

                }
                if (isExist) {
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        uploadNoInfoOrderToBigData(purchase);
                        uploadKarmaServer(purchase);
                    }
                } else {
                    // Play reports no owned in-app purchase, so locally cached in-app orders are
                    // removed.
                    deleteCachedData();
                }
            }
        });
    }

    private static void consumeSubscriptionPurchaseIfNeeded() {
        if (billingClient == null) {
            return;
        }

        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.log(TAG, "no support subscription feature.");
            return;
        }

        Logger.log(TAG, "start consume subscription purchase if needed.");

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                if (billingResult == null || purchaseList == null) {
                    Logger.log(TAG, "billingResult or purchaseList is null");
                    return;
                }

                Logger.log(TAG, String.format("found active subscription: %s", purchaseList.size()));

                List<Purchase> list = new ArrayList<>();
                Iterator<Purchase> it = purchaseList.iterator();
                boolean isExist = false;
                while (it.hasNext()) {

                    Purchase purchase = it.next();
                    if (purchase != null) {

                        // Acknowledging comes before any order lookup, so a subscription is
                        // acknowledged even when it is skipped or cannot be matched below.
                        if (!purchase.isAcknowledged()) {
                            acknowledge(purchase);
                        }
                        AccountIdentifiers accInfo = purchase.getAccountIdentifiers();
                        if (accInfo == null) {
                            return;
                        }
                        String accountinfo = accInfo.getObfuscatedAccountId();
                        if (accountinfo == null) {
                            return;
                        }
                        Logger.log(TAG, String.format("谷歌返回Acc信息：%s", accountinfo));

                        // The first '#' is swapped for a marker string and the text is split on
                        // that marker, so the ID is cut at the first '#' only. For example,
                        // "abc#T1" gives ["abc", "T1"] and the transaction ID "T1". With no '#',
                        // or with nothing after it, split returns one element and the purchase is
                        // not queued.
                        String[] base64AccArray = accountinfo.replaceFirst("#", "HisokaIsABigGod").split("HisokaIsABigGod");
                        if (base64AccArray.length == 2) {
                            String transId = base64AccArray[1];
                            Context context = KarmaSDK.getInstance().getContext();
                            if (context != null) {
                                UserOrder order = KarmaSDK.getInstance().getDatabase(context).findOrder(transId);

                                // Only an upload result of exactly "1" counts as already reported.
                                // A missing order, or any other result, queues the purchase for
                                // upload.
                                if (order != null && order.getUploadResult().equals("1")) {
                                    Logger.log(TAG, String.format("登录后查询未确认购买记录，已上报成功不需处理: %s", transId));
                                } else {
                                    list.add(purchase);
                                    isExist = true;
                                }
                            }
                        }
                    }


                }

                // The same two steps as for in-app purchases: an analytics event first, then the
                // upload thread.
                if (isExist) {
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        uploadNoInfoOrderToBigData(purchase);
                        uploadKarmaServer(purchase);
                    }
                }
            }
        });
    }

    /**
     * Deletes every locally stored order of type "inapp". Without an SDK context it does nothing.
     */
    private static void deleteCachedData() {
        Context context = KarmaSDK.getInstance().getContext();
        if (context != null) {
            Logger.log(TAG, "清空应用内支付所有订单:PAYTYPE_INAPP");
            KarmaSDK.getInstance().getDatabase(context).deleteOrdersByType("inapp");
        }
    }

    /**
     * Entry point for the price lookup. It returns at once if both price steps are finished or a
     * lookup is already running. isQuerying is set before the server request so that overlapping
     * calls are rejected, and the stored context is reused for all later reconnects.
     */
    public static void initInAppEnvironment(Context context) {
        try {
            if (isQueryInappFinish && isQuerySubsFinish) {
                System.out.println("Jaltevia 已经查询完毕，不要重复查询");
                return;
            }

            if (isQuerying) {
                System.out.println("Jaltevia 正在查询本地货币，不要重复调用");
                return;
            }
            isQuerying = true;

            mContext = context;
            queryKarmaServer();

        } catch (Exception e) {
            Logger.logError(e.toString());
        }

    }

    /**
     * Requests the product list from the SDK server on a new thread, using device, app and channel
     * fields as the form body. On success, the IDs are split into subscription and in-app lists,
     * cached, and the in-app query is started. A null result, a code other than 200, or any
     * exception makes it call itself again at once on a fresh thread, with no delay or count. The
     * loop stops only on success or when the activity is null.
     */
    public static void queryKarmaServer() {

        new Thread() {


            @Override
            public void run() {
                try {

                    StringBuilder sb = new StringBuilder();
                    sb.append(ChannelInfo.getApiBaseUrl());
                    sb.append(StringTable.paths[19]);
                    String urlPath = sb.toString();

                    Context activity = PluginManager.getInstance().getActivity();
                    if (activity == null) {
                        return;
                    }

                    HashMap<String, String> postMap = new HashMap<>();
                    postMap.put(StringTable.strings[21], ChannelInfo.getDeviceId());
                    postMap.put(StringTable.strings[37], ChannelInfo.getOsVersion());
                    postMap.put(StringTable.strings[38], ChannelInfo.getDeviceModel());
                    postMap.put(StringTable.strings[31], ChannelInfo.getAppId(mContext));
                    postMap.put(StringTable.strings[45], ChannelInfo.getDeviceId());
                    postMap.put(StringTable.strings[18], ChannelInfo.getRegion());
                    postMap.put(StringTable.strings[41], ChannelInfo.getCpId(mContext));
                    postMap.put(StringTable.strings[36], ChannelInfo.getChannelId(mContext));
                    postMap.put(StringTable.strings[293], StringTable.strings[76]);

                    postMap.put(StringTable.strings[65], activity.getPackageName());
                    // Sends a value read from preferences under a key taken from StringTable.
                    postMap.put(StringTable.strings[102], PrefsUtil.getPref(mContext, StringTable.strings[12]));

                    JSONObject result = ApiClient.postFormQuery(
                            urlPath, postMap, mContext);
                    String orderInfo;

                    if (result != null) {
                        int code = result.optInt(StringTable.strings[26]);
                        orderInfo = result.optString(StringTable.strings[27]);

                        if (code == 200) {

                            // The data field must itself be JSON. A parse failure throws into the
                            // catch below, which starts the request over.
                            JSONObject jsonObject = new JSONObject(orderInfo);
                            JSONArray infoList = jsonObject.optJSONArray(StringTable.strings[157]);
                            if (infoList != null && infoList.length() != 0) {
                                for (int i = 0; i < infoList.length(); i++) {
                                    JSONObject payInforJson = (JSONObject) infoList.get(i);
                                    String skuId = payInforJson.optString(StringTable.strings[294], "");
                                    String subsType = payInforJson.optString("goodsType", "");
                                    // Entries with an empty product ID are skipped. goodsType "1"
                                    // marks a subscription, and any other value, or none, is
                                    // treated as an in-app item.
                                    if (!TextUtils.isEmpty(skuId)) {
                                        //根据参数goodsType区分item、subs商品
                                        if (subsType.equals("1")) {
                                            subsList.add(skuId);
                                        } else {
                                            skuList.add(skuId);
                                        }
                                    }
                                }
                            }
                            Logger.log(TAG, "skuList个数：" + skuList.size() + ",subsList个数：" + subsList.size());
                            // At least one ID in either list starts the chain. startInappQuery
                            // passes straight on to the subscription step when the in-app list is
                            // empty.
                            if (skuList.size() + subsList.size() != 0) {
                                PrefsUtil.cacheList(skuList);
                                PrefsUtil.cacheList(subsList);
                                startInappQuery();
                            } else {
                                // Both steps are marked finished without calling
                                // handleGooglePriceList, so the SDK's price list is left as it
                                // was.
                                isQueryInappFinish = true;
                                isQuerySubsFinish = true;
                            }
                        } else {
                            queryKarmaServer();
                        }
                    } else {
                        queryKarmaServer();
                    }

                } catch (Exception e) {
                    queryKarmaServer();
                    Logger.logError(TAG + e.toString());
                }

            }

        }.start();
    }

    /**
     * Starts the in-app price step. With no in-app IDs it goes straight to finishInappQuery, which
     * moves on to subscriptions. Otherwise it replaces the stored task with a new one and runs it
     * through execRunnable, so a disconnected client gets the task from the setup callback once it
     * connects.
     */
    public synchronized static void startInappQuery() {
        Logger.log(TAG, "开始连接查询Karmasgame-payutils-onBillingSetupFinished：" + skuList.size());

        if (skuList.isEmpty()) {
            finishInappQuery();
            return;
        }

        queryInappRunnable = new TaskRunnable() {
            @Override
            public void execute() {
                // The task checks its own flags because the setup callback and execRunnable can
                // both start it.
                if (isQueryInappFinish) {
                    System.out.println("Jaltevia Inapp已经查询完毕，不要重复查询");
                    return;
                }
                if (isQueryInappRunnable) {
                    System.out.println("Jaltevia 正在执行Inapp查询Runnable，不要重复执行");
                    return;
                }
                isQueryInappRunnable = true;

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // All in-app IDs go into one request, each tagged as INAPP.
                            final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

                            for (String skuId : skuList) {
                                productList.add(QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(skuId)
                                        .setProductType(BillingClient.ProductType.INAPP)  // 设置商品类型为应用内商品
                                        .build());
                            }
                            QueryProductDetailsParams.Builder queryProductDetailsParams =
                                    QueryProductDetailsParams.newBuilder();
                            queryProductDetailsParams.setProductList(productList);

                            // With no client nothing is requested, and isQueryInappRunnable stays
                            // true until handleGooglePriceList clears it.
                            if (billingClient != null) {
                                billingClient.queryProductDetailsAsync(queryProductDetailsParams.build(),
                                        new ProductDetailsResponseListener() {
                                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                                 List<ProductDetails> productDetailsList) {
                                                try {
                                                    // Cleared before anything else, so a later reconnect
                                                    // can launch the query again after a retryable
                                                    // failure.
                                                    isQueryInappRunnable = false;
                                                    if (billingResult != null) {
                                                        switch (billingResult.getResponseCode()) {
                                                            case BillingClient.BillingResponseCode.OK:
                                                                // In-app results arrive first in the chain, so
                                                                // clearing here drops any leftovers before this
                                                                // lookup adds its entries.
                                                                querylist.clear();
                                                                for (ProductDetails productItem : productDetailsList) {
                                                                    if (productItem != null) {
                                                                        Logger.log(TAG, "Karamsgame:获取本地成功orijson：" + productItem.toString());

                                                                        String skuID = productItem.getProductId();
                                                                        String productType = productItem.getProductType();
                                                                        String priceAmount = "";
                                                                        // Play reports prices in micros, a millionth of a
                                                                        // currency unit. For example, a price of 0.99
                                                                        // arrives as 990000 and is stored as the string
                                                                        // "990000".
                                                                        long priceAmountMicros = 0L;
                                                                        String priceCurrencyCode = "";

                                                                        // A product without one-time offer details keeps an
                                                                        // empty formatted price, "0" micros and an empty
                                                                        // currency.
                                                                        if (productItem.getOneTimePurchaseOfferDetails() != null) {
                                                                            priceAmount = productItem.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                                                            priceAmountMicros = productItem.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                                                            priceCurrencyCode = productItem.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                                                        }
                                                                        SkuDetails skuDetails = new SkuDetails(
                                                                                skuID,
                                                                                productType,
                                                                                priceAmount,
                                                                                String.valueOf(priceAmountMicros),
                                                                                priceCurrencyCode
                                                                        );
                                                                        Logger.log(TAG, "Karamsgame:获取本地成功：" + skuDetails.toString());
                                                                        querylist.add(skuDetails);
                                                                    }
                                                                }
                                                                finishInappQuery();
                                                                break;
                                                            // These codes keep the task stored and try to
                                                            // reconnect. If the client was not ready, the setup
                                                            // callback runs the in-app task again because it is
                                                            // not finished and no longer in flight.
                                                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                                            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                                                Logger.log(TAG, "Karamsgame:获取本地失败orijson：" + billingResult.getResponseCode());
                                                                initGpService(mContext);
                                                                break;
                                                            // Any other code ends the in-app step without prices
                                                            // and continues to the subscription step.
                                                            default:
                                                                Logger.log(TAG, "Karamsgame:获取本地失败orijson：" + billingResult.getResponseCode());
                                                                finishInappQuery();
                                                        }

                                                    } else {
                                                        // A null result is treated like a retryable failure.
                                                        initGpService(mContext);
                                                    }
                                                } catch (Exception e) {
                                                    Logger.logError(e.toString());
                                                }

                                            }
                                        });
                            }

                        } catch (Exception e) {
                            Logger.logError(TAG + e.toString());
                        }
                    }
                }.start();
            }
        };

        execRunnable(queryInappRunnable);
    }

    /**
     * Nulls the task so the setup callback cannot re-run it, marks the step done, and then starts
     * the subscription step. Subscriptions are therefore looked up only after the in-app step ends
     * by any route.
     */
    public static void finishInappQuery() {
        queryInappRunnable = null;
        isQueryInappFinish = true;
        startSubsQuery();
    }

    /**
     * Starts the subscription price step, the same way as startInappQuery but with subsList and
     * the SUBS product type. An empty list finishes at once, and that hands any in-app results to
     * handleGooglePriceList.
     */
    public synchronized static void startSubsQuery() {
        Logger.log(TAG, "开始连接查询Karmasgame-payutils-onBillingSetupFinished startSubsQuery ：" + subsList.size());

        if (subsList.isEmpty()) {
            finishSubsQuery();
            return;
        }

        querySubsRunnable = new TaskRunnable() {
            @Override
            public void execute() {
                if (isQuerySubsFinish) {
                    System.out.println("Jaltevia Subs已经查询完毕，不要重复查询");
                    return;
                }
                if (isQuerySubsRunnable) {
                    System.out.println("Jaltevia 正在执行Subs查询Runnable，不要重复执行");
                    return;
                }
                isQuerySubsRunnable = true;

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // All subscription IDs go into one request, each tagged as SUBS.
                            final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

                            for (String skuId : subsList) {
                                productList.add(QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(skuId)
                                        .setProductType(BillingClient.ProductType.SUBS)  // 设置商品类型为订阅商品
                                        .build());
                            }

                            QueryProductDetailsParams.Builder queryProductDetailsParams =
                                    QueryProductDetailsParams.newBuilder();
                            queryProductDetailsParams.setProductList(productList);

                            if (billingClient != null) {
                                billingClient.queryProductDetailsAsync(queryProductDetailsParams.build(),
                                        new ProductDetailsResponseListener() {
                                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                                 List<ProductDetails> productDetailsList) {

                                                try {
                                                    // Cleared before anything else, so a later reconnect
                                                    // can launch the query again after a retryable
                                                    // failure.
                                                    isQuerySubsRunnable = false;
                                                    if (billingResult != null) {

                                                        switch (billingResult.getResponseCode()) {
                                                            case BillingClient.BillingResponseCode.OK:
                                                                // querylist is not cleared here, so these entries
                                                                // are appended after the in-app results.
                                                                for (ProductDetails productItem : productDetailsList) {
                                                                    if (productItem != null) {
                                                                        Logger.log(TAG, "Karamsgame:获取本地成功orijson：" + productItem.toString());
                                                                        String skuID = productItem.getProductId();
                                                                        String productType = productItem.getProductType();
                                                                        String priceAmount = "";
                                                                        long priceAmountMicros = 0L;
                                                                        String priceCurrencyCode = "";

                                                                        // Only one-time offer details are read here. A
                                                                        // product without them keeps an empty formatted
                                                                        // price, "0" micros and an empty currency.
                                                                        if (productItem.getOneTimePurchaseOfferDetails() != null) {
                                                                            priceAmount = productItem.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                                                            priceAmountMicros = productItem.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                                                            priceCurrencyCode = productItem.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                                                        }

                                                                        SkuDetails skuDetails = new SkuDetails(
                                                                                skuID,
                                                                                productType,
                                                                                priceAmount,
                                                                                String.valueOf(priceAmountMicros),
                                                                                priceCurrencyCode
                                                                        );
                                                                        Logger.log(TAG, "Karamsgame:获取本地成功：" + skuDetails.toString());
                                                                        querylist.add(skuDetails);
                                                                    }

                                                                }
                                                                finishSubsQuery();
                                                                break;

                                                            // These codes keep the task stored and try to
                                                            // reconnect, as in the in-app step.
                                                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                                            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                                                initGpService(mContext);
                                                                break;
                                                            // Any other code ends the subscription step, still
                                                            // passing on whatever the in-app step collected.
                                                            default:
                                                                finishSubsQuery();
                                                                break;
                                                        }
                                                    } else {
                                                        initGpService(mContext);
                                                    }

                                                } catch (Exception e) {
                                                    Logger.logError(e.toString());
                                                }

                                            }
                                        });
                            }
                        } catch (Exception e) {
                            Logger.logError(TAG + e.toString());
                        }
                    }
                }.start();
            }
        };

        execRunnable(querySubsRunnable);
    }

    /**
     * Ends the chain: nulls the task and marks the step done. The prices are merged only when at
     * least one entry was collected. With an empty list, the SDK price list is untouched and
     * isQuerying stays set.
     */
    public static void finishSubsQuery() {
        querySubsRunnable = null;
        isQuerySubsFinish = true;
        if (querylist.size() != 0) {
            handleGooglePriceList(querylist);
        }
    }

    /**
     * Runs the given task only while some flow is unfinished. The check covers all flows together,
     * so each task must also check its own flag. With a connected, ready client the task runs on
     * the calling thread, and each task then starts its own thread. Otherwise a reconnect is
     * started with the stored context, and the task stays in its field for the setup callback.
     */
    private static void execRunnable(TaskRunnable runnable) {
        if (isQueryInappFinish && isQuerySubsFinish && isCheckUnconsumeFinish && !isQueryPreRegistIng) {
            return;
        }
        if (billingClient != null && billingClient.isReady() && isConnect) {
            runnable.execute();
        } else {
            System.out.println("Jaltevia 谷歌PayUtils重新连接");
            initGpService(mContext);
        }
    }

    /**
     * Stores the context, builds the client the first time, and starts a connection when the
     * client is not ready. On success the callback re-runs every stored task whose flow is still
     * pending. Service-level failures reconnect at once. Any other failure marks every flow
     * finished, unless Play says a connection is already being made. A disconnect reconnects while
     * any flow is still pending. When the client is already ready this does nothing, and no
     * callback fires.
     */
    public static void initGpService(Context context) {
        try {
            mContext = context;

            if (context != null) {

                if (billingClient == null) {
                    // Pending purchases are enabled, and the purchase-update listener ignores
                    // every update. All purchase handling in this class comes from its own
                    // queries.
                    billingClient = BillingClient.newBuilder(context)
                            .enablePendingPurchases()
                            .setListener(new PurchasesUpdatedListener() {
                                @Override
                                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                                    // 此处不处理购买更新
                                }
                            })
                            .build();
                }
                if (!billingClient.isReady()) {
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {
                            System.out.println("Jaltevia 谷歌PayUtils断开连接");
                            isConnect = false;
                            // A reconnect happens only while some flow is pending. After
                            // everything finishes, a disconnect is just recorded.
                            if (!isCheckUnconsumeFinish || !isQueryInappFinish || !isQuerySubsFinish || isQueryPreRegistIng) {
                                initGpService(mContext);
                            }
                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            switch (billingResult.getResponseCode()) {
                                case BillingClient.BillingResponseCode.OK:
                                    isConnect = true;
                                    System.out.println("Jaltevia 谷歌PayUtils建立连接成功");
                                    // The in-app task is re-run only if a lookup was started by
                                    // initInAppEnvironment, the step is not done, a task is
                                    // stored, and no request is in flight. The subscription check
                                    // below follows the same rule.
                                    if (!isQueryInappFinish && isQuerying &&
                                            queryInappRunnable != null && !isQueryInappRunnable) {
                                        queryInappRunnable.execute();
                                    }
                                    if (!isQuerySubsFinish && isQuerying && querySubsRunnable != null && !isQuerySubsRunnable) {
                                        querySubsRunnable.execute();
                                    }

                                    // The unconsumed check has no in-flight flag, so it runs again
                                    // on every successful setup until it marks itself finished.
                                    if (!isCheckUnconsumeFinish && checkConsumeRunnable != null) {
                                        checkConsumeRunnable.execute();
                                    }

                                    // The pre-registration task runs again while onResume's
                                    // request is still pending.
                                    if (isQueryPreRegistIng && queryPreRegistRunnable != null) {
                                        queryPreRegistRunnable.execute();
                                    }
                                    break;
                                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                    // Reconnects at once, with no delay or attempt limit.
                                    isConnect = false;
                                    System.out.println("Jaltevia 谷歌PayUtils尝试重新连接");
                                    initGpService(mContext);
                                    break;
                                default:
                                    System.out.println("Jaltevia 谷歌PayUtils连接失败:" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
                                    // The debug message is compared as exact text. Any other
                                    // wording ends up in the give-up branch.
                                    if ("Client is already in the process of connecting to billing service.".equals(billingResult.getDebugMessage())) {
                                        System.out.println("Jaltevia 谷歌PayTils正在初始化，等待结果即可");
                                    } else {
                                        // Marking every flow finished makes execRunnable skip all
                                        // work from now on and makes initInAppEnvironment report
                                        // the lookup as done.
                                        isQueryInappFinish = true;
                                        isQuerySubsFinish = true;
                                        isCheckUnconsumeFinish = true;
                                        isQueryPreRegistIng = false;
                                    }
                                    break;
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

    }

    /**
     * Ends the connection if ready and drops the client, so the next initGpService builds a new
     * one. The flags are not reset, so flows that finished stay finished.
     */
    public static void dispose() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
            billingClient = null;
            System.out.println("Jaltevia PayUtils 谷歌服务释放完毕");
        }
    }

    public static void uploadKarmaServer(Purchase purchase) {
        try {

            Context context = KarmaSDK.getInstance().getContext();
            if (context == null || purchase == null) {
                return;
            }
            List<String> iapStrs = purchase.getProducts();
            // The sets are not disjoint when at least one product in the purchase is a
            // pre-registration reward. Such a purchase skips the order upload completely.
            if (!java.util.Collections.disjoint(ChannelInfo.getPreRegistRewards(), iapStrs)) {
                uploadPreRegistEvent(purchase);
                return;
            }

            // Without a stored private key the purchase is neither uploaded nor consumed. Only the
            // payload branch copies this key into the order; the other branches use whatever key
            // the found or cached order carries.
            Object privateKey = PrefsUtil.getObjectPref(context, StringTable.strings[130]);
            if (privateKey == null) {
                return;
            }
            String acknowledge = purchase.getOriginalJson();
            JSONObject changeObj = new JSONObject(acknowledge);
            String purchaseState = changeObj.optString("purchaseState", "");
            // Only a purchaseState of "0" in the original JSON goes on. Any other state, or a
            // missing one, returns without upload or consume.
            if (!"0".equals(purchaseState)) {
                return;
            }

            String orderId = purchase.getOrderId();
            String developerPayload = purchase.getDeveloperPayload();
            // A non-empty developer payload must be valid JSON. Otherwise it throws, and the catch
            // consumes the purchase.
            if (developerPayload != null && !TextUtils.isEmpty(developerPayload)) {

                Logger.log(TAG, "当前订单为v2版本订单");

                JSONObject json = new JSONObject(developerPayload);
                String userId = json.optString("userId");
                String transId = json.optString("transId", "");

                // Without a transaction ID in the payload, one is built from the purchase time as
                // a 14-digit yyyyMMddHHmmss stamp followed by the user ID.
                if (TextUtils.isEmpty(transId)) {
                    long times = purchase.getPurchaseTime();
                    String purchaseTime = ChannelInfo.formatDate("yyyyMMddHHmmss", times);
                    transId = purchaseTime + userId;
                }
                String goodsName = json.optString("goodsName");
                String markMsg = json.optString("cpPayload");
                // optDouble gives NaN when the payload has no amount, and that NaN is then signed
                // and sent as the order amount.
                double amount = json.optDouble("amount");
                String currency = json.optString("currency");
                String noticeUrl = json.optString("notice");
                String serverId = json.optString("servId");
                String payType = json.optString("payType");

                UserOrder order = new UserOrder();
                order.setUserId(userId);
                order.setTransId(transId);
                order.setGoodsName(goodsName);
                order.setMarkMsg(markMsg);
                order.setAmount(amount);
                order.setCurrency(currency);
                order.setNoticeUrl(noticeUrl);
                order.setServerId(serverId);
                // The product list's toString keeps its brackets, so one product "p1" is stored as
                // "[p1]". The same text is the key used for the cached order lookups below.
                order.setProductId(purchase.getProducts().toString());
                order.setRSA_PRIVATE(String.valueOf(privateKey));
                order.setPayType(payType);

                String gameVer = json.optString("gameVer");
                String roleId = json.optString("roleId");
                String roleLevel = json.optString("roleLevel");
                String castleLevel = json.optString("castleLevel");
                System.out.println("Jaltevia 未消耗订单二次上报" + purchase.getOrderId());
                // The Play order ID fills the purchaseToken parameter, and the original JSON fills
                // acknowledge.
                TaskUploadGooglePayByConsume(order, orderId, acknowledge, gameVer, castleLevel, roleId, roleLevel, purchase);

            } else {
                Logger.log(TAG, "当前订单为v3版本订单");
                Logger.log(TAG, "谷歌支付原信息：" + purchase.getOriginalJson());

                AccountIdentifiers accInfo = purchase.getAccountIdentifiers();
                if (accInfo == null) {
                    return;
                }
                String accountinfo = accInfo.getObfuscatedAccountId();
                if (accountinfo == null) {
                    return;
                }

                Logger.log(TAG, "谷歌返回AccInfo信息：" + accountinfo + ",长度：" + accountinfo.length());

                String gameinfo = accInfo.getObfuscatedProfileId();
                if (gameinfo != null) {
                    Logger.log(TAG, "谷歌返回GameInfo信息：" + gameinfo + ",长度：" + gameinfo.length());
                    Logger.log(TAG, "谷歌返回Acc信息处理后：" + accountinfo);
                    Logger.log(TAG, "谷歌返回Game信息处理后：" + gameinfo);

                    // The profile ID is cut at its first '#', as in the subscription check, but
                    // with a marker from StringTable. Exactly two parts means the text after '#'
                    // is the local transaction ID.
                    String[] base64GameArray = gameinfo.replaceFirst("#", StringTable.strings[72]).split(StringTable.strings[72]);
                    if (base64GameArray.length == 2) {
                        String transId = base64GameArray[1];
                        UserOrder order = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).findOrder(transId);

                        //判断真实订单号
                        if (order.isNoPlatformOrder()) {
                            long times = purchase.getPurchaseTime();
                            String purchaseTime = ChannelInfo.formatDate("yyyyMMddHHmmss", times);
                            transId = purchaseTime + accountinfo;
                            order.setTransId(transId);
                        }
                        System.out.println("Jaltevia 未消耗订单二次上报" + purchase.getOrderId());
                        TaskUploadGooglePayByConsume(order, orderId, acknowledge, order.getGameVersion(),
                                order.getCastleLevel(), order.getRoleId(), order.getRoleLevel(), purchase);

                    } else {

                        // Fallback for a profile ID without a usable '#': the order is restored
                        // from the JSON cached for this product list. An empty cache entry ends
                        // the method with the purchase unconsumed.
                        String orderJson = PrefsUtil.getCachedValue(context, "KarmaGPV3Pay", purchase.getProducts().toString());
                        System.out.println("Jaltevia 未消耗订单二次上报，官方正式：" + orderJson);
                        //如果不为空，解析复原订单
                        if (!TextUtils.isEmpty(orderJson)) {
                            UserOrder order = new Gson().fromJson(orderJson, UserOrder.class);
                            String myTransId = order.getTransId();
                            //判断真实订单号
                            if (order.isNoPlatformOrder()) {
                                long times = purchase.getPurchaseTime();
                                myTransId = ChannelInfo.formatDate("yyyyMMddHHmmss", times);
                                myTransId += accountinfo;
                                order.setTransId(myTransId);
                            }
                            System.out.println("Jaltevia 未消耗订单二次上报" + purchase.getOrderId());
                            // A funnel event is recorded before the upload thread starts.
                            PrefsUtil.trackFunnel(KarmaSDK.getInstance().getContext(), "startGoogleUploadKarmaServer2", "3300108",
                                    "SdkPayFunnel", "上报订单到服务器2：Jaltevia 未消耗订单二次上报" + purchase.getOrderId() + purchase.getOriginalJson());
                            TaskUploadGooglePayByConsume(order, orderId, acknowledge, order.getGameVersion(),
                                    order.getCastleLevel(), order.getRoleId(), order.getRoleLevel(), purchase);
                            return;
                        }
                    }
                } else {
                    // With no profile ID at all, the same cache fallback is used, with its own
                    // funnel event.
                    String orderJson = PrefsUtil.getCachedValue(context, "KarmaGPV3Pay", purchase.getProducts().toString());
                    System.out.println("Jaltevia 未消耗订单二次上报，官方正式：" + orderJson);
                    //如果不为空，解析复原订单
                    if (!TextUtils.isEmpty(orderJson)) {
                        UserOrder order = new Gson().fromJson(orderJson, UserOrder.class);
                        String myTransId = order.getTransId();
                        //判断真实订单号
                        if (order.isNoPlatformOrder()) {
                            long times = purchase.getPurchaseTime();
                            myTransId = ChannelInfo.formatDate("yyyyMMddHHmmss", times);
                            myTransId += accountinfo;
                            order.setTransId(myTransId);
                        }
                        System.out.println("Jaltevia 未消耗订单二次上报" + purchase.getOrderId());
                        PrefsUtil.trackFunnel(KarmaSDK.getInstance().getContext(), "startGoogleUploadKarmaServer3", "3300107",
                                "SdkPayFunnel", "上报订单到服务器3：" + purchase.getOrderId() + purchase.getOriginalJson());
                        TaskUploadGooglePayByConsume(order, orderId, acknowledge, order.getGameVersion(),
                                order.getCastleLevel(), order.getRoleId(), order.getRoleLevel(), purchase);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while rebuilding the order consumes the purchase and records the
            // exception as a funnel event.
            consume(purchase);
            PrefsUtil.trackFunnel(KarmaSDK.getInstance().getContext(), "startUploadKarmaServerException", "3300109",
                    "SdkPayFunnel", e.toString());
            Logger.logError("uploadKarmaServer：" + e.toString());
        }
    }

    /**
     * Sends one "Success" payment event per recovered purchase to analytics. It finds the order
     * the same three ways as uploadKarmaServer, but it never uploads or consumes. Reward purchases
     * and states other than "0" are skipped, and any exception is only logged.
     */
    public static void uploadNoInfoOrderToBigData(Purchase purchase) {
        try {

            Context context = KarmaSDK.getInstance().getContext();
            if (context == null || purchase == null) {
                return;
            }
            List<String> iapStrs = purchase.getProducts();
            if (!java.util.Collections.disjoint(ChannelInfo.getPreRegistRewards(), iapStrs)) {
                return;
            }

            String origin = purchase.getOriginalJson();
            JSONObject changeObj = new JSONObject(origin);
            String purchaseState = changeObj.optString("purchaseState", "");
            if (!"0".equals(purchaseState)) {
                return;
            }

            String developerPayload = purchase.getDeveloperPayload();
            if (developerPayload != null && !TextUtils.isEmpty(developerPayload)) {

                Logger.log(TAG, "当前订单为v2版本订单");

                JSONObject json = new JSONObject(developerPayload);
                String userId = json.optString("userId");
                String transId = json.optString("transId");

                if (TextUtils.isEmpty(transId)) {
                    long times = purchase.getPurchaseTime();
                    String purchaseTime = ChannelInfo.formatDate("yyyyMMddHHmmss", times);
                    transId = purchaseTime + userId;
                }

                String markMsg = json.optString("cpPayload");
                // cpPayload must itself be JSON holding the productSn. Otherwise the parse throws,
                // and no event is sent.
                JSONObject markObj = new JSONObject(markMsg);
                String productSn = markObj.optString("productSn");

                String payId = json.optString("payId");

                // The payment ID from the developer payload keys the event.
                PayEventBean payEventBean = new PayEventBean(payId);
                String thirdTransid = purchase.getOrderId();
                payEventBean.setPayStatus("Success");
                payEventBean.setFailCode("");
                payEventBean.setFailReason("");
                payEventBean.setPlatformTransid(transId);
                payEventBean.setThirdTransid(thirdTransid);
                payEventBean.setStep("sdk_pay_launchUI");
                payEventBean.setProductSn(productSn);
                // The iap field uses the bracketed list text, for example "[p1]".
                payEventBean.setIap(purchase.getProducts().toString());
                payEventBean.setRetryTimes("0");
                payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
                payEventBean.setPayToken(String.valueOf(purchase.getPurchaseToken()));

                PrefsUtil.trackBigData(context, "sdk_pay_handleCallback", "330004",
                        "SdkPayFunnel", new Gson().toJson(payEventBean));
            } else {
                Logger.log(TAG, "uploadNoInfoOrderToBigData" + "当前订单为v3版本订单");

                AccountIdentifiers accInfo = purchase.getAccountIdentifiers();
                if (accInfo == null) {
                    return;
                }
                String accountinfo = accInfo.getObfuscatedAccountId();
                if (accountinfo == null) {
                    return;
                }
                String gameinfo = accInfo.getObfuscatedProfileId();
                if (gameinfo != null) {

                    Logger.log(TAG, "uploadNoInfoOrderToBigData" + "谷歌返回Acc信息处理后：" + accountinfo);
                    Logger.log(TAG, "uploadNoInfoOrderToBigData" + "谷歌返回Game信息处理后：" + gameinfo);

                    String[] base64GameArray = gameinfo.replaceFirst("#", StringTable.strings[72]).split(StringTable.strings[72]);
                    if (base64GameArray.length == 2) {
                        String transId = base64GameArray[1];

                        // The order is read from the local database by the transaction ID after
                        // the first '#'.
                        UserOrder order = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).findOrder(transId);
                        String myTransId = order.getTransId();
                        //判断真实订单号
                        if (order.isNoPlatformOrder()) {
                            long times = purchase.getPurchaseTime();
                            // The derived ID goes only into the event. The stored order is left
                            // unchanged here, unlike in the upload path.
                            myTransId = ChannelInfo.formatDate("yyyyMMddHHmmss", times);
                            myTransId += accountinfo;
                        }

                        PayEventBean payEventBean = new PayEventBean(order.getPayId());
                        String thirdTransid = purchase.getOrderId();
                        payEventBean.setPayStatus("Success");
                        payEventBean.setFailCode("");
                        payEventBean.setFailReason("");
                        payEventBean.setPlatformTransid(myTransId);
                        payEventBean.setThirdTransid(thirdTransid);
                        payEventBean.setStep("sdk_pay_launchUI");
                        payEventBean.setProductSn(order.getProductSn());
                        payEventBean.setIap(purchase.getProducts().toString());
                        payEventBean.setRetryTimes("0");
                        payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
                        payEventBean.setPayToken(String.valueOf(purchase.getPurchaseToken()));

                        PrefsUtil.trackBigData(context, "sdk_pay_handleCallback", "330004",
                                "SdkPayFunnel", new Gson().toJson(payEventBean));

                    } else {
                        // Cache fallback, keyed by the bracketed product list text. An empty entry
                        // sends no event.
                        String orderJson = PrefsUtil.getCachedValue(context, "KarmaGPV3Pay", purchase.getProducts().toString());
                        System.out.println("Jaltevia uploadNoInfoOrderToBigData，官方正式：" + orderJson);
                        if (!TextUtils.isEmpty(orderJson)) {
                            UserOrder order = new Gson().fromJson(orderJson, UserOrder.class);

                            String myTransId = order.getTransId();
                            //判断真实订单号
                            if (order.isNoPlatformOrder()) {
                                long times = purchase.getPurchaseTime();
                                myTransId = ChannelInfo.formatDate("yyyyMMddHHmmss", times);
                                myTransId += accountinfo;
                                order.setTransId(myTransId);
                            }

                            PayEventBean payEventBean = new PayEventBean(order.getPayId());
                            String thirdTransid = purchase.getOrderId();
                            payEventBean.setPayStatus("Success");
                            payEventBean.setFailCode("");
                            payEventBean.setFailReason("");
                            payEventBean.setPlatformTransid(myTransId);
                            payEventBean.setThirdTransid(thirdTransid);
                            payEventBean.setStep("sdk_pay_launchUI");
                            payEventBean.setProductSn(order.getProductSn());
                            payEventBean.setIap(purchase.getProducts().toString());
                            payEventBean.setRetryTimes("0");
                            payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
                            payEventBean.setPayToken(String.valueOf(purchase.getPurchaseToken()));

                            PrefsUtil.trackBigData(context, "sdk_pay_handleCallback", "330004",
                                    "SdkPayFunnel", new Gson().toJson(payEventBean));

                        }
                    }
                } else {
                    // With no profile ID, the same cache fallback is used.
                    String orderJson = PrefsUtil.getCachedValue(context, "KarmaGPV3Pay", purchase.getProducts().toString());
                    System.out.println("Jaltevia uploadNoInfoOrderToBigData，官方正式：" + orderJson);
                    if (!TextUtils.isEmpty(orderJson)) {
                        UserOrder order = new Gson().fromJson(orderJson, UserOrder.class);

                        String myTransId = order.getTransId();
                        //判断真实订单号
                        if (order.isNoPlatformOrder()) {
                            long times = purchase.getPurchaseTime();
                            myTransId = ChannelInfo.formatDate("yyyyMMddHHmmss", times);
                            myTransId += accountinfo;
                            order.setTransId(myTransId);
                        }

                        PayEventBean payEventBean = new PayEventBean(order.getPayId());
                        String thirdTransid = purchase.getOrderId();
                        payEventBean.setPayStatus("Success");
                        payEventBean.setFailCode("");
                        payEventBean.setFailReason("");
                        payEventBean.setPlatformTransid(myTransId);
                        payEventBean.setThirdTransid(thirdTransid);
                        payEventBean.setStep("sdk_pay_launchUI");
                        payEventBean.setProductSn(order.getProductSn());
                        payEventBean.setIap(purchase.getProducts().toString());
                        payEventBean.setRetryTimes("0");
                        payEventBean.setTransTime(String.valueOf(purchase.getPurchaseTime()));
                        payEventBean.setPayToken(String.valueOf(purchase.getPurchaseToken()));

                        PrefsUtil.trackBigData(context, "sdk_pay_handleCallback", "330004",
                                "SdkPayFunnel", new Gson().toJson(payEventBean));

                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    /**
     * Starts the pre-registration reward check on resume, but only after the login check has
     * succeeded, when a reward list exists, and when every other flow is done. The flag is set
     * before starting, so a second resume does not launch another check while one is pending.
     */
    public static void onResume() {
        if (KarmaSDK.getInstance().isCheckLoginSuc() && ChannelInfo.getPreRegistRewards().size() != 0) {
            if (billingClient != null && isQueryInappFinish && isQuerySubsFinish && isCheckUnconsumeFinish && !isQueryPreRegistIng) {
                System.out.println("Jaltevia PayUtils onResume预注册检测:开始服务");
                isQueryPreRegistIng = true;
                startQueryPreRegist();
            } else {
                System.out.println("Jaltevia PayUtils onResume预注册检测:谷歌服务未初始化");
            }
        }
    }


    /**
     * Builds a new pre-registration task each call and runs it through execRunnable. Because
     * isQueryPreRegistIng is true, that does not skip it. The flag is cleared right after the
     * owned-purchase query is issued, before its callback runs. If the client is not ready, the
     * flag stays true and the setup callback runs the task after reconnecting.
     */
    public static void startQueryPreRegist() {
        queryPreRegistRunnable = new TaskRunnable() {
            @Override
            public void execute() {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (billingClient != null && billingClient.isReady()) {
                                Logger.log(TAG, "开始查询预注册奖励列表：" + ChannelInfo.getPreRegistRewards().toString());
                                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build();
                                billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                                        // Owned in-app purchases are scanned. A null list leaves
                                        // the local cache alone.
                                        if (purchaseList == null) {
                                            return;
                                        }
                                        Logger.log(TAG, String.format("PreRegistered 登录后查询未消耗购买记录: %s", purchaseList.size()));
                                        List<Purchase> list = new ArrayList<>();
                                        Iterator<Purchase> it = purchaseList.iterator();
                                        while (it.hasNext()) {
                                            Purchase purchase = it.next();
                                            if (purchase != null) {
                                                list.add(purchase);
                                            }
                                        }
                                        if (!list.isEmpty()) {
                                            for (int i = 0; i < list.size(); i++) {
                                                Purchase purchase = list.get(i);
                                                List<String> iapList = purchase.getProducts();
                                                // Each product that is in the reward list triggers a
                                                // report, so a purchase holding two reward products
                                                // is reported twice.
                                                for (String iap : iapList) {
                                                    if (ChannelInfo.getPreRegistRewards().contains(iap)) {
                                                        uploadPreRegistEvent(purchase);
                                                    }
                                                }
                                            }
                                        } else {
                                            // No owned in-app purchase at all also clears cached
                                            // in-app orders, as in the login check.
                                            deleteCachedData();
                                        }
                                    }
                                });
                                isQueryPreRegistIng = false;
                            }
                        } catch (Exception e) {
                            isQueryPreRegistIng = false;
                            Logger.logError(e.toString());
                        }
                    }
                }.start();
            }
        };
        execRunnable(queryPreRegistRunnable);
    }

    /**
     * Reports a pre-registration reward purchase to the server on a new thread. The body is the
     * purchase's original JSON plus app, user, role and timestamp fields, signed with MD5. It
     * requires a context, a purchase, a successful login check and a non-empty reward list. A send
     * event is tracked before the request, and the outcome goes to syncPreRegistResult unless the
     * response is null.
     */
    public static void uploadPreRegistEvent(final Purchase purchase) {
        final Context context = KarmaSDK.getInstance().getContext();
        if (context != null && purchase != null && KarmaSDK.getInstance().isCheckLoginSuc() && ChannelInfo.getPreRegistRewards().size() != 0) {
            Logger.log(TAG, "发现了预注册奖励：" + purchase.getOriginalJson());

            final String iap = purchase.getProducts().toString();
            final String payToken = purchase.getPurchaseToken();
            JsonObject preRegistEt = new JsonObject();
            preRegistEt.addProperty("iap", iap);
            preRegistEt.addProperty("payToken", payToken);
            PrefsUtil.trackEvent(context, "sdk_preregist_awards_send", null, "SDKPreRegistAwards", preRegistEt.toString());

            new Thread() {
                @Override
                public void run() {
                    try {
                        // 上报预注册结果到服务端，成功后消耗商品
                        Long timestamp = ChannelInfo.getTimestamp();
                        // The purchase's original JSON is the base object, and the SDK fields are
                        // added to it.
                        JsonObject json = new Gson().fromJson(purchase.getOriginalJson(), JsonObject.class);
                        json.addProperty("appId", ChannelInfo.getAppId(null));
                        json.addProperty("cpId", ChannelInfo.getCpId(null));
                        json.addProperty("channelId", ChannelInfo.getChannelId(null));
                        json.addProperty("userId", KarmaSDK.mDataBean.getUserId());
                        json.addProperty("deviceId", ChannelInfo.getDeviceId());
                        json.addProperty("roleId", KarmaSDK.mDataBean.getRoleId());
                        json.addProperty("serverId", KarmaSDK.mDataBean.getZoneId());
                        json.addProperty("timestamp", timestamp);
                        JsonElement jsonElementAll = new JsonParser().parse(json.toString());
                        // The signature string is built from the normalized element, so entries
                        // are concatenated in the order it yields.
                        JsonUtils.normalizeJson(jsonElementAll);
                        Set<Map.Entry<String, JsonElement>> entrySet = jsonElementAll.getAsJsonObject().entrySet();
                        String sourceStr = "";
                        for (Map.Entry<String, JsonElement> info : entrySet) {
                            // Each key is followed directly by its value's text. For example,
                            // entries a=1 and b=x give "a1bx", and the pre-registration key is
                            // appended before hashing.
                            sourceStr += (info.getKey() + info.getValue().getAsString());
                        }
                        sourceStr += ChannelInfo.getPreRegistKey();
                        Logger.log(TAG, "pregistkey:***,原串:***");
                        String signature = MD5Util.md5(sourceStr);
                        json.addProperty("sign", signature);
                        // The body is normalized again after sign is added, so the posted object
                        // carries the signature along with the signed fields.
                        JsonElement jsonFinal = new JsonParser().parse(json.toString());
                        JsonUtils.normalizeJson(jsonFinal);
                        StringBuilder sb = new StringBuilder();
                        sb.append(ChannelInfo.getApiBaseUrl());
                        sb.append("sdk/android/v1/registry/report.json");
                        JSONObject result = ApiClient.postJson(sb.toString(), jsonFinal.getAsJsonObject().toString(), context);
                        if (result != null) {
                            int code = result.optInt(StringTable.strings[26], 0);
                            String orderInfo = result.optString(StringTable.strings[27], "");
                            Logger.log(TAG, "预注册发送结果：" + orderInfo);
                            // An outer code of 200 means the nested reply decides. Success is
                            // reported only when its code is 200; otherwise its message is used.
                            if (code == 200) {
                                JSONObject codeInfo = new JSONObject(orderInfo);
                                int resultCode = codeInfo.optInt(StringTable.strings[74], 0);
                                String msg = codeInfo.optString(StringTable.strings[214], "");
                                if (resultCode == 200) {
                                    syncPreRegistResult(iap, payToken, resultCode, "Success", purchase);
                                } else {
                                    syncPreRegistResult(iap, payToken, resultCode, msg, purchase);
                                }
                                return;
                            }
                            // An outer failure passes the outer code and the raw data text on as
                            // the message.
                            syncPreRegistResult(iap, payToken, code, orderInfo, purchase);
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                    }
                }
            }.start();
        }
    }

    /**
     * Tracks the result of a reward report and consumes the purchase only when the code is 200.
     * Any other code leaves it owned, so the next resume check finds and reports it again. Without
     * a context it does nothing, not even consume.
     */
    public static void syncPreRegistResult(String iap, String payToken, int code, String message, Purchase purchase) {
        final Context context = KarmaSDK.getInstance().getContext();
        if (context != null) {
            JsonObject total = new JsonObject();
            total.addProperty("iap", iap);
            total.addProperty("payToken", payToken);
            total.addProperty("code", code);
            total.addProperty("message", message);
            PrefsUtil.trackEvent(context, "sdk_preregist_awards_send_res", null, "SDKPreRegistAwards", total.toString());
            if (code == 200) {
                Logger.log(TAG, "上报服务端预注册成功，消耗商品");
                consume(purchase);
            }
        }
    }

    /**
     * Merges fresh Play prices into the SDK's shared price list. An empty list takes every entry.
     * Otherwise each new entry replaces the existing one with the same product ID, which moves it
     * to the end, or is appended. It also clears the in-flight and querying flags and marks both
     * price steps finished.
     */
    public static synchronized void handleGooglePriceList(List<SkuDetails> goodsList) {
        try {
            isQuerying = false;
            isQueryInappRunnable = false;
            isQuerySubsRunnable = false;
            if (KarmaSDK.getInstance().getGooglePriceList().size() == 0) {
                for (SkuDetails googleGood : goodsList) {
                    KarmaSDK.getInstance().getGooglePriceList().add(googleGood);
                }
            } else {
                for (SkuDetails googleGoodNew : goodsList) {
                    List<SkuDetails> googleList = KarmaSDK.getInstance().getGooglePriceList();
                    Iterator<SkuDetails> itGoogle = googleList.iterator();
                    boolean isNewSku = true;
                    while (itGoogle.hasNext()) {
                        SkuDetails googleGood = itGoogle.next();
                        String iapId = googleGoodNew.getSku();
                        if (googleGood != null && iapId.equals(googleGood.getSku())) {
                            // The list is changed only just before break, so the iterator is not
                            // advanced after the change.
                            googleList.remove(googleGood);
                            googleList.add(googleGoodNew);
                            isNewSku = false;
                            break;
                        }
                    }
                    if (isNewSku) {
                        googleList.add(googleGoodNew);
                    }
                }
            }

            isQueryInappFinish = true;
            isQuerySubsFinish = true;
            System.out.println("Jaltevia 本地商品信息查询完毕");
        } catch (Exception e) {
            Logger.logError("handleGooglePriceListException:" + e.toString());
        }
    }

    /**
     * Marks the unconsumed-purchase check as done. The setup callback then never starts it, and
     * execRunnable no longer counts it as pending.
     */
    public static void setCheckUnconsumeDisable() {
        System.out.println("Jaltevia 禁用登录后查询未消耗");
        isCheckUnconsumeFinish = true;
    }

}
