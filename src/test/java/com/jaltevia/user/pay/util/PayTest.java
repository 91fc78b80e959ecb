/*
 * Tests the three PluginManager entry points, pay, payVerse and payDirect, which start PayActivity
 * with the order; the PlayStore billing state decides the outcome. A test cuts the network, sets
 * up products and a purchase, or both. It then builds PayActivity from the intent the game
 * activity started and reads the Results callbacks. Funnel events and uploads reach SdkServer
 * later, so they are polled with await.
 */
package com.jaltevia.user.pay.util;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTable;
import com.jaltevia.user.view.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.net.SdkUtils;
import plugin.PluginManager;
import sdkserver.PayRoutes;

/** Pay, payVerse and payDirect from PluginManager through the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends PayFixture {

    private void offline() {
        // Removing the active network makes the connectivity check find no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The data of the pay funnel events the server got. */
    private List<JSONObject> payFunnel() {
        List<JSONObject> data = new ArrayList<JSONObject>();
        for (JSONObject event : server.events) {
            try {
                if ("sdk_pay_handleCallback".equals(event.optString("name")) && "SdkPayFunnel".equals(event.optString("category"))) {
                    data.add(new JSONObject(event.optString("data")));
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return data;
    }

    @Test
    public void offlinePayAndPayVerseFailAndReportFailCode31() throws Exception {
        offline();
        Results pay = new Results();
        Results verse = new Results();
        PluginManager.getInstance().pay(activity, pay, order("T1", "gem_100", "inapp"));
        PluginManager.getInstance().payVerse(activity, verse, order("T2", "gem_100", "inapp"));
        // Offline, both pay and payVerse fail with code 400, and each funnel entry reports fail
        // code 31 with its own trans id.
        assertEquals(singletonList("fail 400"), pay.got);
        assertEquals(singletonList("fail 400"), verse.got);
        await(() -> payFunnel().size() == 2);
        assertEquals("31", payFunnel().get(0).getString("failCode"));
        assertEquals("T1", payFunnel().get(0).getString("platformTransid"));
        assertEquals("31", payFunnel().get(1).getString("failCode"));
        assertEquals("T2", payFunnel().get(1).getString("platformTransid"));
        // Only the payVerse entry is checked for productSn, which comes from the order's mark
        // message.
        assertEquals("sn1", payFunnel().get(1).getString("productSn"));
    }

    @Test
    public void payOpensThePayScreenWithTheOrderAndAnUnpaidFlowIsCancelled() {
        // The arguments are id, type, price text, micros and currency; 990000 micros is 0.99.
        PlayStore.addProduct("gem_100", "inapp", "$0.99", 990000, "USD");
        Results pay = new Results();
        Results verse = new Results();
        PluginManager.getInstance().pay(activity, pay, order("T1", "gem_100", "inapp"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("T1", ((UserOrder) intent.getSerializableExtra(SdkUtils.EXTRA_ORDER)).getTransId());
        Robolectric.buildActivity(PayActivity.class, intent).setup();
        // No purchase is set, so the flow ends with the billing USER_CANCELED code.
        assertEquals(singletonList("fail " + BillingClient.BillingResponseCode.USER_CANCELED), pay.got);

        PluginManager.getInstance().payVerse(activity, verse, order("T2", "gem_100", "inapp"));
        Robolectric.buildActivity(PayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(singletonList("fail " + BillingClient.BillingResponseCode.USER_CANCELED), verse.got);
        // The payVerse result goes only to its own callback; pay still holds its single entry.
        assertEquals(1, pay.got.size());
    }

    @Test
    public void aSubscriptionIsBoughtThroughItsOfferAndUploaded() throws Exception {
        // The extra argument gives the subscription an offer, which the purchase must go through.
        PlayStore.addProduct("vip_month", "subs", "$4.99", 4990000, "USD", "offer-vip-month");
        PlayStore.setPurchase("vip_month");
        Results pay = new Results();
        PluginManager.getInstance().pay(activity, pay, order("T1", "vip_month", "subs"));
        Robolectric.buildActivity(PayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(singletonList("success"), pay.got);
        await(() -> PayRoutes.orders.size() == 1);
        assertEquals("vip_month", PayRoutes.orders.get(0).getString(StringTable.strings[294]));
        // The upload names the product under entry 294 and sends goodsType 1 for this
        // subscription.
        assertEquals("1", PayRoutes.orders.get(0).getString("goodsType"));
    }

    @Test
    public void payDirectSkipsTheNetworkCheckAndAPaidPurchaseIsUploadedAndConsumed() throws Exception {
        // The device is offline, but payDirect still opens the pay screen, because it skips the
        // connectivity check.
        offline();
        PlayStore.addProduct("gem_100", "inapp", "$0.99", 990000, "USD");
        PlayStore.setPurchase("gem_100");
        Results pay = new Results();
        PluginManager.getInstance().payDirect(activity, pay, order("T1", "gem_100", "inapp"));
        Robolectric.buildActivity(PayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(singletonList("success"), pay.got);
        // Success is reported first; consuming the purchase and deleting the cached row happen
        // later, so both are awaited.
        await(() -> PlayStore.consumed.size() == 1 && rows("T1").isEmpty());
        assertEquals(1, PayRoutes.orders.size());
        assertEquals("T1", PayRoutes.orders.get(0).getString(StringTable.strings[62]));
        assertEquals("gem_100", PayRoutes.orders.get(0).getString(StringTable.strings[294]));
        // The order is gone from the database, and nothing of type inapp is still owned.
        assertNull(KarmaSDK.getInstance().getDatabase(app).findOrder("T1"));
        assertEquals(asList(), PlayStore.owned("inapp"));
    }
}
