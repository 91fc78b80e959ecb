/*
 * Starts the SDK's pay screens with the order attached and a flag that chooses which pay callback
 * gets the result. It also reads an order's product serial, falling back to the order's payload,
 * and releases the pay session.
 */
package app.net;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.user.pay.util.PayUtils;

import org.json.JSONObject;

/**
 * Starting the SDK's screens and small order helpers.
 */
public class SdkUtils {
    /** The intent extra holding the order. */
    public static final String EXTRA_ORDER = "userOrder";
    /** The intent extra telling the pay screen that its result goes to the VersePayCB. */
    public static final String EXTRA_VERSE = "versePay";

    /** Starts the pay screen for payVerse: the order goes in the intent, the result to the VersePayCB. */
    public static void launchActivity(Activity activity, Class<?> cls, String key, String value, UserOrder order) {
        start(activity, cls, key, value, order, true);
    }

    /** Starts the pay screen for pay and payDirect: the order goes in the intent, the result to the PayCB. */
    public static void launchActivityWithOrder(Activity activity, Class<?> cls, String key, String value, UserOrder order) {
        start(activity, cls, key, value, order, false);
    }

    /** key and value, when given, are one more extra for the screen. */
    private static void start(Activity activity, Class<?> cls, String key, String value, UserOrder order, boolean verse) {
        Intent intent = new Intent(activity, cls);
        // A null key adds no extra; a key given with a null value still adds the key.
        if (key != null) {
            intent.putExtra(key, value);
        }
        intent.putExtra(EXTRA_ORDER, order);
        // Always written: true from launchActivity and false from launchActivityWithOrder.
        intent.putExtra(EXTRA_VERSE, verse);
        activity.startActivity(intent);
    }

    /** The order's product serial, or the "productSn" of its game payload when the order has none. */
    public static String getProductSn(UserOrder order) {
        // TextUtils.isEmpty treats null and "" alike, so either one falls through to the payload.
        // A null order throws here, before the try.
        if (!TextUtils.isEmpty(order.getProductSn())) {
            return order.getProductSn();
        }
        try {
            // A markMsg of {"productSn":"p1"} gives "p1". Valid JSON without the key gives "", and
            // a null or non-JSON markMsg gives "" through the catch.
            return new JSONObject(order.getMarkMsg()).optString("productSn");
        } catch (Exception e) {
            return "";
        }
    }

    /** Ends the session before exit: billing is released and the transIds marked as paid are dropped. */
    public static void clearSession() {
        PayUtils.dispose();
        KarmaSDK.getInstance().getPayTransIdMap().clear();
    }
}
