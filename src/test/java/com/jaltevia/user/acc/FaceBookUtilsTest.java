/*
 * Tests FaceBookUtils.queryFriends, which asks the Facebook Graph for the token user's profile and
 * friends, stores the profile under KarmaFb_Me and uploads the friends to SdkServer, where
 * AccountRoutes.friends records them. start resets the static query state and sets a test account
 * with one friend. It also sets no forced Graph failures and a token for fb1 that stays valid for
 * an hour. Each query is driven by idling the main looper, and the upload may complete later, so
 * the tests poll the server's map and event list.
 */
package com.jaltevia.user.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;

import sdkserver.AccountRoutes;
import sdkserver.SdkServer;

/** The Facebook friends query and upload. */
@RunWith(RobolectricTestRunner.class)
public class FaceBookUtilsTest {
    /**
     * The event name counted to tell how many query attempts ended.
     */
    private static final String END = "sdk_get_friends_from_facebook_end";
    private SdkServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = SdkServer.start();
        // The query state is static: each test starts with no query running and no retries.
        Field instance = FaceBookUtils.class.getDeclaredField("mInstance");
        Field status = FaceBookUtils.class.getDeclaredField("mQueryStatus");
        instance.setAccessible(true);
        status.setAccessible(true);
        // mQueryStatus is reached through the mInstance singleton. A querying flag or retry count
        // left over from an earlier test would block or shorten the next query.
        Object queryStatus = status.get(instance.get(null));
        for (String name : new String[] {"querying", "retryCount"}) {
            Field field = queryStatus.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // The Object casts select boxed false for querying and boxed 0 for retryCount.
            field.set(queryStatus, name.equals("querying") ? (Object) false : (Object) 0);
        }
        FacebookSdk.setTestAccount("fb1", "Ann", "http://127.0.0.1/ann.png",
                new JSONArray().put(new JSONObject().put("id", "fb2").put("name", "Bo")));
        FacebookSdk.setTestGraphFailures(0);
        // 3600000 ms puts the token's expiry one hour ahead, so it stays valid for the whole test.
        AccessToken.setCurrentAccessToken(new AccessToken("t1", "fb1", new Date(System.currentTimeMillis() + 3600000)));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Counts the server events whose name matches exactly, in any position.
     */
    private int events(String name) throws Exception {
        int count = 0;
        for (JSONObject event : server.events)
            if (event.getString("name").equals(name))
                count++;
        return count;
    }

    @Test
    public void friendsOfTheTokenUserAreUploaded() throws Exception {
        FaceBookUtils.queryFriends(StringTable.strings[131], "fb1");
        shadowOf(Looper.getMainLooper()).idle();

        // The server keys friends by table entry 131 and the Facebook id, joined by a colon.
        String key = StringTable.strings[131] + ":fb1";
        // Polls every 10 ms for up to about 5 seconds until the upload appears.
        for (int i = 0; i < 500 && !AccountRoutes.friends.containsKey(key); i++)
            Thread.sleep(10);
        assertTrue(AccountRoutes.friends.get(key).contains("fb2"));
        // The profile is saved under KarmaFb_Me, keyed by Facebook id, as the name, the separator
        // from entry 291 and the picture URL.
        assertEquals("Ann" + StringTable.strings[291] + "http://127.0.0.1/ann.png", PrefsUtil.getString(context, "KarmaFb_Me", "fb1"));
    }

    @Test
    public void anotherUserIdOrAFailedOrPicturelessMeQueryEndsTheQuerySoTheNextOneUploads() throws Exception {
        // fb9 is not the token's user fb1, so the query ends without storing a profile under
        // either id.
        FaceBookUtils.queryFriends(StringTable.strings[131], "fb9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PrefsUtil.getString(context, "KarmaFb_Me", "fb1"));
        assertEquals("", PrefsUtil.getString(context, "KarmaFb_Me", "fb9"));

        // One forced Graph failure makes this query fail, so again nothing is stored.
        FacebookSdk.setTestGraphFailures(1);
        FaceBookUtils.queryFriends(StringTable.strings[131], "fb1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PrefsUtil.getString(context, "KarmaFb_Me", "fb1"));

        JSONArray friends = new JSONArray().put(new JSONObject().put("id", "fb2").put("name", "Bo"));
        // A profile without a picture is not stored either.
        FacebookSdk.setTestAccount("fb1", "Ann", null, friends);
        FaceBookUtils.queryFriends(StringTable.strings[131], "fb1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PrefsUtil.getString(context, "KarmaFb_Me", "fb1"));

        FacebookSdk.setTestAccount("fb1", "Ann", "http://127.0.0.1/ann.png", friends);
        // Running the success test last shows that each earlier query ended and cleared the
        // querying flag.
        friendsOfTheTokenUserAreUploaded();
    }

    @Test
    public void aGraphErrorIsRetriedOnce() throws Exception {
        // Preloads a stored profile for fb1 in the saved form: the id, the entry 4 separator, the
        // name, the entry 291 separator and the picture.
        PrefsUtil.putStringArray(context, "KarmaFb_Me", new String[] {"fb1" + StringTable.strings[4] + "Ann" + StringTable.strings[291] + "pic"});
        // Two forced failures cover the first try and its single retry.
        FacebookSdk.setTestGraphFailures(2);
        FaceBookUtils.queryFriends(StringTable.strings[131], "fb1");
        shadowOf(Looper.getMainLooper()).idle();

        // Events reach the server in the order tracked; a third try would be tracked before the second end.
        for (int i = 0; i < 500 && events(END) < 2; i++)
            Thread.sleep(10);
        // Exactly two begins and two ends mean one retry after the first error and no third try;
        // nothing reached the friends map.
        assertEquals(2, events(END));
        assertEquals(2, events("sdk_get_friends_from_facebook_begin"));
        assertTrue(AccountRoutes.friends.isEmpty());
    }
}
