/*
 * Runs one Google Play purchase for the order passed in the intent, then closes. onCreate stores
 * the order and connects a BillingClient, with this activity as both connection and purchase
 * listener. onBillingSetupFinished queries the product, launch opens the purchase flow, and
 * onPurchasesUpdated hands each purchase to PayUtils. Every path ends in answer, which reports a
 * single success or failure, to the verse or the normal pay callback as the intent chose, and
 * finishes the activity.
 */
package com.jaltevia.user.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.gson.Gson;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Logger;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;
import com.jaltevia.user.pay.util.PayUtils;

import java.util.Collections;
import java.util.List;

import app.net.SdkUtils;
import plugin.CallbackDispatcher;

/**
 * The pay screen. It keeps the order from its intent in the SDK store and in the "KarmaGPV3Pay"
 * cache, so that an interrupted purchase can be found again, and keeps the order's key pair for
 * later uploads. It then buys the order's product with the order's ids as obfuscated account and
 * profile ids ("userId#transId", "roleId#transId"), uploads a paid purchase through PayUtils
 * (which consumes it) and tells the result to the PayCB, or to the VersePayCB when payVerse
 * started it.
 */
public class PayActivity extends Activity implements BillingClientStateListener, PurchasesUpdatedListener {
    private static final String TAG = "PayActivity";

    private UserOrder order;
    /**
     * Set from the intent; when true, results go to the VersePayCB callbacks instead of the PayCB
     * ones.
     */
    private boolean verse;
    /**
     * Several paths can report for one purchase, such as a disconnect after a failure. This flag
     * lets only the first result through.
     */
    private boolean answered;
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (UserOrder) getIntent().getSerializableExtra(SdkUtils.EXTRA_ORDER);
        verse = getIntent().getBooleanExtra(SdkUtils.EXTRA_VERSE, false);
        // Without an order or product id there is nothing to buy. fail finishes before keepOrder
        // or billing run, so billingClient stays null for onDestroy.
        if (order == null || TextUtils.isEmpty(order.getProductId())) {
            fail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "");
            return;
        }
        // The order is stored before billing starts, so a purchase that is interrupted can still
        // be matched to it.
        keepOrder(getApplicationContext());
        // PayUtils' shared client is the one that consumes the purchase after its upload.
        PayUtils.initGpService(getApplicationContext());
        // setListener(this) routes purchase results to onPurchasesUpdated. startConnection answers
        // in onBillingSetupFinished or onBillingServiceDisconnected.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(this);
    }

    private void keepOrder(Context context) {
        KarmaSDK.getInstance().getDatabase(context).saveOrder(order);
        // The cache value is the product list in List.toString form, such as "[gem_100]", followed
        // by StringTable.strings[4] and the order's JSON.
        String products = Collections.singletonList(order.getProductId()).toString();
        PrefsUtil.putValue(context, "KarmaGPV3Pay", products + StringTable.strings[4] + new Gson().toJson(order));
        // Each key is stored only when the order carries one.
        if (!TextUtils.isEmpty(order.getRSA_PRIVATE())) {
            PrefsUtil.save(context, StringTable.strings[130] + StringTable.strings[4] + order.getRSA_PRIVATE());
        }
        if (!TextUtils.isEmpty(order.getRSA_PUBLIC())) {
            PrefsUtil.save(context, UserOrder.PUBLIC_KEY_PREF + StringTable.strings[4] + order.getRSA_PUBLIC());
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
        }
        // Any pay type other than "subs" is bought as an in-app product.
        String type = BillingClient.ProductType.SUBS.equals(order.getPayType())
                ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(order.getProductId()).setProductType(type).build()))
                .build();
        // An OK answer with an empty list means Play knows no such product; it is reported as
        // ITEM_UNAVAILABLE, like a missing product id in onCreate.
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(result.getResponseCode(), result.getDebugMessage());
                } else if (list == null || list.isEmpty()) {
                    fail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "");
                } else {
                    // Only the first entry is used, since only one product was queried.
                    launch(list.get(0));
                }
            }
        });
    }

    private void launch(ProductDetails details) {
        // A null transId becomes empty, giving "userId#". With userId 42 and transId T9, the
        // account id is "42#T9" and the profile id is "roleId#T9".
        String transId = order.getTransId() == null ? "" : order.getTransId();
        BillingFlowParams.ProductDetailsParams.Builder product =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // A subscription is bought through one of its offers: the first one.
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        // For an in-app product the offer list is null, so no token is set.
        if (offers != null && !offers.isEmpty()) {
            product.setOfferToken(offers.get(0).getOfferToken());
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(product.build()))
                .setObfuscatedAccountId(order.getUserId() + "#" + transId)
                .setObfuscatedProfileId(order.getRoleId() + "#" + transId)
                .build();
        BillingResult result = billingClient.launchBillingFlow(this, params);
        // A non-OK launch, such as an item already owned, ends the screen now. On OK the answer
        // arrives later through onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            fail(result.getResponseCode(), result.getDebugMessage());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled purchase arrives with USER_CANCELED and is reported as a failure with that
        // code. An OK result with no purchases is also a failure, with code OK.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null
                || purchases.isEmpty()) {
            fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
        }
        // Every purchase in the update is handed to PayUtils, each one with the same order's game
        // and role data.
        for (Purchase purchase : purchases) {
            Logger.log(TAG, "paid " + purchase.getOrderId());
            PayUtils.TaskUploadGooglePayByConsume(order, purchase.getOrderId(), purchase.getOriginalJson(),
                    order.getGameVersion(), order.getCastleLevel(), order.getRoleId(), order.getRoleLevel(), purchase);
        }
        // Success is reported with the first purchase's JSON only, even when several purchases
        // arrived.
        answer(true, 0, purchases.get(0).getOriginalJson());
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A lost connection ends the purchase; no reconnection is tried.
        fail(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "");
    }

    private void fail(int code, String msg) {
        answer(false, code, msg);
    }

    /** Tells the result once, then closes the screen. */
    private void answer(boolean success, int code, String data) {
        if (answered) {
            return;
        }
        answered = true;
        // On success, data is the purchase JSON. On failure, it is the billing debug message or an
        // empty string.
        if (success && verse) {
            CallbackDispatcher.getInstance().notifyVersePaySuccess(data);
        } else if (success) {
            CallbackDispatcher.getInstance().notifyPaySuccess(data);
        } else if (verse) {
            CallbackDispatcher.getInstance().notifyVersePayFail(code, data);
        } else {
            CallbackDispatcher.getInstance().notifyPayFail(code, data);
        }
        // finish runs even when no callback is registered, because CallbackDispatcher then only
        // logs.
        finish();
    }

    @Override
    protected void onDestroy() {
        // billingClient is null when onCreate stopped early.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }
}
