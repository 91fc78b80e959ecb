/*
 * Base class for the pay tests. Before each test it rebuilds the SDK, clears PayUtils' static
 * state and the PlayStore billing state, puts a new activity into PluginManager, starts SdkServer
 * and hands PayRoutes an RSA key pair. Helpers build orders that carry the same pair, save the
 * pair to preferences, read upload results of cached orders from the SDK database, build purchase
 * JSON and poll for results that arrive later. Results collects what PayCB and VersePayCB were
 * told, so tests compare plain strings.
 */
package com.jaltevia.user.pay.util;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.util.Base64;

import com.android.billingclient.api.PlayStore;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import plugin.PluginManager;
import sdkserver.PayRoutes;
import sdkserver.SdkServer;

/** What the pay tests share: a fresh SDK and billing state, the server stand-in, the key pair. */
public abstract class PayFixture {
    /**
     * Created on first use and then shared by every later test in the same JVM.
     */
    static KeyPair keys;

    protected Application app;
    protected Activity activity;
    protected SdkServer server;

    @Before
    public void freshPayState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The table is initialised before anything below reads its entries.
        StringTable.init();
        Field instance = KarmaSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Dropping the singleton and calling initApplication gives every test a newly initialised
        // KarmaSDK.
        KarmaSDK.getInstance().initApplication(app, app);
        // Resets PayUtils' mutable statics by type: booleans become false, lists are emptied and
        // other non-String fields become null. Final fields and Strings are skipped.
        for (Field field : PayUtils.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            if (field.getType() == boolean.class) {
                field.set(null, false);
            } else if (List.class.isAssignableFrom(field.getType())) {
                ((List<?>) field.get(null)).clear();
            } else if (field.getType() != String.class) {
                field.set(null, null);
            }
        }
        PlayStore.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginManager.getInstance().setActivity(activity);
        server = SdkServer.start();
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        // PayRoutes gets both halves as the same Base64 text that orders and preferences carry.
        PayRoutes.publicKey = publicKey();
        PayRoutes.privateKey = privateKey();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String publicKey() {
        // NO_WRAP keeps the encoding on a single line, with no newline inside a preference value
        // or JSON field.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    static String privateKey() {
        return Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
    }

    /** The key pair as the pay screen keeps it for purchases rebuilt later. */
    void keepKeys() {
        // Each preference is saved as the key, the entry 4 separator and the value. The private
        // key goes under entry 130 and the public key under UserOrder.PUBLIC_KEY_PREF.
        PrefsUtil.save(app, StringTable.strings[130] + StringTable.strings[4] + privateKey());
        PrefsUtil.save(app, UserOrder.PUBLIC_KEY_PREF + StringTable.strings[4] + publicKey());
    }

    /**
     * Every order belongs to user u1 and role r1, costs 0.99 USD and has the pay id pay- plus the
     * trans id. It also carries productSn sn1 in its mark message and both keys.
     */
    static UserOrder order(String transId, String productId, String payType) {
        UserOrder order = new UserOrder();
        order.setTransId(transId);
        order.setPayId("pay-" + transId);
        order.setProductId(productId);
        order.setPayType(payType);
        order.setUserId("u1");
        order.setRoleId("r1");
        order.setGoodsName("Gems");
        order.setAmount(0.99);
        order.setCurrency("USD");
        order.setMarkMsg("{\"productSn\":\"sn1\"}");
        order.setRSA_PRIVATE(privateKey());
        order.setRSA_PUBLIC(publicKey());
        return order;
    }

    /** The upload results of the store rows kept under transId. */
    List<String> rows(String transId) {
        // One entry per row of the orders table. An empty list means the rows were deleted, while
        // a failed upload leaves a row whose result is empty text.
        List<String> rows = new ArrayList<String>();
        try (Cursor cursor = KarmaSDK.getInstance().getDatabase(app).getReadableDatabase()
                .rawQuery("SELECT upload_result FROM orders WHERE trans_id = ?", new String[]{transId})) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    static String purchaseJson(String productId, String token, String extra) {
        // extra is pasted raw inside the object, so it must start with a comma or be empty.
        // orderId is GPA. plus the token, and purchaseState 0 and acknowledged true are fixed.
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":true" + extra + "}";
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 500 rounds, about 10 seconds, then fails with timed out.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Records what a PayCB or VersePayCB was told. */
    static class Results implements PayCB, VersePayCB {
        /**
         * Copy-on-write, so callbacks arriving on another thread can be added while the test reads
         * the list.
         */
        final List<String> got = new CopyOnWriteArrayList<String>();

        @Override
        public void onPaySuccess(String data) {
            got.add("success");
        }

        @Override
        public void onPayFail(int code, String msg) {
            // Only the code is kept, so tests compare strings such as fail 400.
            got.add("fail " + code);
        }
    }
}
