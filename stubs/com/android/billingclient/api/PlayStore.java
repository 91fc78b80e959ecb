// Stand-in for the Play Store that Google Play Billing talks to. It holds only what a test's own
// call registered: products with their prices, owned (unconsumed) purchases, and the products the
// next billing flow may buy. Nothing registered means nothing for sale and nothing paid.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayStore {
    private static final Map<String, ProductDetails> products = new LinkedHashMap<String, ProductDetails>();
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static final Map<Purchase, String> ownedTypes = new LinkedHashMap<Purchase, String>();
    private static final Set<String> payable = new HashSet<String>();
    /** Purchase tokens consumed, in order. */
    public static final List<String> consumed = Collections.synchronizedList(new ArrayList<String>());
    private static int count;

    private PlayStore() {
    }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        ownedTypes.clear();
        payable.clear();
        consumed.clear();
    }

    /**
     * A product for sale; only an inapp product has a one-time offer, and only a subs product has
     * subscription offers, one for each offer token given.
     */
    public static synchronized void addProduct(String productId, String productType, String formattedPrice,
                                               long priceAmountMicros, String currencyCode, String... offerTokens) {
        boolean inapp = BillingClient.ProductType.INAPP.equals(productType);
        ProductDetails.OneTimePurchaseOfferDetails offer = inapp
                ? new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, currencyCode) : null;
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOffers = null;
        if (!inapp) {
            subscriptionOffers = new ArrayList<ProductDetails.SubscriptionOfferDetails>();
            for (String offerToken : offerTokens) {
                subscriptionOffers.add(new ProductDetails.SubscriptionOfferDetails(offerToken));
            }
        }
        products.put(productId, new ProductDetails(productId, productType, offer, subscriptionOffers));
    }

    /** An owned purchase of the given type, from its original JSON. */
    public static synchronized Purchase addPurchase(String productType, String originalJson) throws JSONException {
        // Stored with an empty signature, whereas Play signs each purchase's JSON.
        Purchase purchase = new Purchase(originalJson, "");
        owned.add(purchase);
        ownedTypes.put(purchase, productType);
        return purchase;
    }

    /** The next billing flow for this product is paid instead of cancelled. */
    public static synchronized void setPurchase(String productId) {
        payable.add(productId);
    }

    public static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<Purchase>();
        for (Purchase purchase : owned) {
            if (productType.equals(ownedTypes.get(purchase))) {
                list.add(purchase);
            }
        }
        return list;
    }

    static synchronized List<ProductDetails> details(QueryProductDetailsParams params) {
        List<ProductDetails> list = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = products.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                list.add(details);
            }
        }
        return list;
    }

    /** A subscription is bought only with the token of one of its offers; other products need none. */
    static boolean offerTokenFits(BillingFlowParams.ProductDetailsParams product) {
        List<ProductDetails.SubscriptionOfferDetails> offers = product.productDetails.getSubscriptionOfferDetails();
        if (offers == null) {
            return true;
        }
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (offer.getOfferToken().equals(product.offerToken)) {
                return true;
            }
        }
        return false;
    }

    /** Buys the product when a test set a purchase for it; null means the user cancelled. */
    static synchronized Purchase buy(String packageName, BillingFlowParams params) throws JSONException {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        // A product is paid only if setPurchase named it, and only once, since the mark is
        // removed; on Play the user decides in the purchase dialog.
        if (!payable.remove(details.getProductId())) {
            return null;
        }
        count++;
        JSONObject json = new JSONObject();
        json.put("orderId", "GPA.0000-" + count);
        json.put("packageName", packageName);
        json.put("productId", details.getProductId());
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", "token-" + count);
        json.putOpt("obfuscatedAccountId", params.obfuscatedAccountId);
        json.putOpt("obfuscatedProfileId", params.obfuscatedProfileId);
        json.put("acknowledged", false);
        return addPurchase(details.getProductType(), json.toString());
    }

    static synchronized Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    static synchronized boolean consume(String purchaseToken) {
        Purchase purchase = find(purchaseToken);
        if (purchase == null) {
            return false;
        }
        owned.remove(purchase);
        ownedTypes.remove(purchase);
        consumed.add(purchaseToken);
        return true;
    }
}
