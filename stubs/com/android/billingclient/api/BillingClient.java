// Stand-in for Google Play Billing's BillingClient. It connects at once and answers from the
// PlayStore stand-in: products and owned purchases a test registered, a billing flow cancelled by
// the user unless a test set a purchase for it (and refused for a subscription without the token
// of one of its offers), consume and acknowledge on owned purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports OK at once on the caller's thread and never calls onBillingServiceDisconnected; Play
     * Billing binds to the Play service asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The feature name is ignored, so every feature counts as supported while connected, unlike
     * Play Billing, which answers per feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        if (!ready) {
            l.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), Collections.<ProductDetails>emptyList());
            return;
        }
        l.onProductDetailsResponse(result(BillingResponseCode.OK), PlayStore.details(params));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        if (!ready) {
            l.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), Collections.<Purchase>emptyList());
            return;
        }
        l.onQueryPurchasesResponse(result(BillingResponseCode.OK), PlayStore.owned(params.productType));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean done = ready && PlayStore.consume(params.purchaseToken);
        l.onConsumeResponse(result(done ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase purchase = ready ? PlayStore.find(params.purchaseToken) : null;
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        l.onAcknowledgePurchaseResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    /** The flow's outcome goes to the purchases-updated listener, as on a device. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (!PlayStore.offerTokenFits(params.productDetailsParamsList.get(0))) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "A subscription needs the token of one of its offers");
        }
        Purchase purchase;
        try {
            purchase = PlayStore.buy(activity.getPackageName(), params);
        } catch (Exception e) {
            return new BillingResult(BillingResponseCode.ERROR, e.toString());
        }
        if (purchase == null) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else {
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        }
        return result(BillingResponseCode.OK);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Has no effect here.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no checks; Play Billing's build throws when no listener was set or pending
         * purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
