/*
 * Tests PayUtils' background work against PlayStore and SdkServer. This covers prices for the
 * products the server lists, upload and consumption of purchases left unconsumed, removal of
 * cached orders, and reports of pre-registration rewards. Each test seeds PlayStore purchases,
 * PayRoutes state, settings or the SDK database. It then calls initGpService or
 * initInAppEnvironment, triggers the check and polls, because the results arrive later.
 */
package com.jaltevia.user.pay.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.SdkDatabase;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sdkserver.PayRoutes;
import testsupport.Settings;

/** Prices, unconsumed purchases, pre-registration rewards. */
@RunWith(RobolectricTestRunner.class)
public class PayUtilsTest extends PayFixture {

    private SdkDatabase db() {
        return KarmaSDK.getInstance().getDatabase(app);
    }

    private List<String> uploadedTransIds() {
        // Trans ids of the uploaded orders, read from entry 62; an order without one gives empty
        // text.
        List<String> ids = new ArrayList<String>();
        for (JSONObject order : PayRoutes.orders) {
            ids.add(order.optString(StringTable.strings[62]));
        }
        return ids;
    }

    @Test
    public void pricesOfTheServersProductsComeFromBilling() throws Exception {
        // The server lists two products, each with the type code this test pairs with its billing
        // type.
        PayRoutes.products.put("gem_100", "0");
        PayRoutes.products.put("vip_month", "1");
        PlayStore.addProduct("gem_100", "inapp", "$0.99", 990000, "USD");
        PlayStore.addProduct("vip_month", "subs", "$4.99", 4990000, "USD");
        PayUtils.initInAppEnvironment(app);
        List<SkuDetails> prices = KarmaSDK.getInstance().getGooglePriceList();
        // Prices come back in the server's product order, with micros as text.
        await(() -> prices.size() == 2);
        assertEquals("gem_100", prices.get(0).getSku());
        assertEquals("$0.99", prices.get(0).getPrice());
        assertEquals("990000", prices.get(0).getPriceAmountMicros());
        assertEquals("vip_month", prices.get(1).getSku());
        assertEquals("subs", prices.get(1).getType());
    }

    @Test
    public void unconsumedV2AndV3PurchasesAreUploadedConsumedAndForgotten() throws Exception {
        // The keys are saved before the check, because purchases are rebuilt from them.
        keepKeys();
        db().saveOrder(order("T3", "gem_100", "inapp"));
        PlayStore.addPurchase("inapp", purchaseJson("gem_100", "tk2", ",\"developerPayload\":"
                + JSONObject.quote("{\"userId\":\"u2\",\"transId\":\"T2\",\"cpPayload\":\"{}\",\"amount\":0.99,\"payType\":\"inapp\"}")));
        PlayStore.addPurchase("inapp", purchaseJson("gem_100", "tk3",
                ",\"obfuscatedAccountId\":\"u1#T3\",\"obfuscatedProfileId\":\"r1#T3\""));
        PayUtils.initGpService(app);
        PayUtils.checkUnConsumeItems(app);
        // Done once both purchases are consumed and no row is left for either trans id.
        await(() -> PlayStore.consumed.size() == 2 && rows("T2").isEmpty() && rows("T3").isEmpty());
        assertTrue(uploadedTransIds().containsAll(asList("T2", "T3")));
        assertNull(db().findOrder("T3"));
    }

    @Test
    public void anUploadTheServerRejectsKeepsItsRowsWithAnEmptyResult() throws Exception {
        // The server answers the upload with 500. The purchase is still consumed, but T3 keeps two
        // rows with empty upload results and stays cached.
        PayRoutes.orderResultCode = 500;
        db().saveOrder(order("T3", "gem_100", "inapp"));
        PlayStore.addPurchase("inapp", purchaseJson("gem_100", "tk3",
                ",\"obfuscatedAccountId\":\"u1#T3\",\"obfuscatedProfileId\":\"r1#T3\""));
        keepKeys();
        PayUtils.initGpService(app);
        PayUtils.checkUnConsumeItems(app);
        await(() -> PlayStore.consumed.size() == 1 && asList("", "").equals(rows("T3")));
        assertNotNull(db().findOrder("T3"));
    }

    @Test
    public void withNothingUnconsumedTheCachedInappOrdersAreDeleted() throws Exception {
        // With nothing unconsumed, the cached inapp order T4 is removed, while the subs order T5
        // is kept.
        db().saveOrder(order("T4", "gem_100", "inapp"));
        db().saveOrder(order("T5", "vip_month", "subs"));
        PayUtils.initGpService(app);
        PayUtils.checkUnConsumeItems(app);
        await(() -> rows("T4").isEmpty());
        assertNotNull(db().findOrder("T5"));
    }

    private void preRegistration() {
        // The pre_gift setting plus a logged-in user u1 is the state the reward report needs.
        Settings.put("preRegistRewards", "pre_gift");
        KarmaSDK.getInstance().setCheckLoginSuc(true);
        KarmaSDK.mDataBean.setUserId("u1");
    }

    @Test
    public void onResumeAfterLoginReportsAPreRegistrationRewardAndConsumesIt() throws Exception {
        preRegistration();
        PlayStore.addPurchase("inapp", purchaseJson("pre_gift", "tkp", ""));
        PayUtils.initGpService(app);
        // An empty price list and the disabled unconsumed check leave onResume as the path that
        // handles the reward.
        PayUtils.handleGooglePriceList(new ArrayList<SkuDetails>());
        PayUtils.setCheckUnconsumeDisable();
        PayUtils.onResume();
        await(() -> PlayStore.consumed.contains("tkp"));
        assertEquals(1, PayRoutes.preRegistReports.size());
        // The report names the logged-in user as a JSON field.
        assertEquals("u1", PayRoutes.preRegistReports.get(0).get("userId").getAsString());
    }

    @Test
    public void anUnconsumedPreRegistrationRewardIsReportedNotUploaded() throws Exception {
        preRegistration();
        keepKeys();
        PlayStore.addPurchase("inapp", purchaseJson("pre_gift", "tkp", ""));
        PayUtils.initGpService(app);
        PayUtils.checkUnConsumeItems(app);
        await(() -> PlayStore.consumed.contains("tkp"));
        assertEquals(1, PayRoutes.preRegistReports.size());
        // The reward is consumed and reported but never uploaded as an order.
        assertEquals(0, PayRoutes.orders.size());
    }
}
