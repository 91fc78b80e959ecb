/*
 * Tests the FaceBookActivity and GoogleGameServiceActivity flows end to end against SdkServer.
 * Each activity is built from a login intent, and the main looper is idled so the platform result
 * and the server call complete. AccountResults then yields the callbacks in order. start clears
 * the Facebook and Google test accounts, any Facebook login error and the SDK's logged-in flag, so
 * every test begins signed out. The bind test first logs a game activity in as a Google user, then
 * routes a Facebook bind through PluginManager and runs the activity it started.
 */
package com.jaltevia.user.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import plugin.AccountResults;
import plugin.PluginManager;
import sdkserver.AccountRoutes;
import sdkserver.SdkServer;

/** The Facebook and Google Play Games login activities, login and bind. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivitiesTest {
    private SdkServer server;
    private AccountResults results;

    @Before
    public void start() {
        server = SdkServer.start();
        results = AccountResults.register();
        FacebookSdk.setTestAccount(null, null, null, null);
        FacebookSdk.setTestLoginError(null);
        GoogleSignIn.setTestAccount(null, null);
        KarmaSDK.getInstance().setCheckLoginSuc(false);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sets the extras both activities read: two strings under table entries 37 and 38, and the
     * action type under entry 11. The tests pass entry 7 for login.
     */
    private static Intent loginIntent(Class<?> screen, String actionType) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(StringTable.strings[37], "client").putExtra(StringTable.strings[38], "secret")
                .putExtra(StringTable.strings[11], actionType);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles twice, so that work queued while the first pass runs has also finished before the
     * result is read.
     */
    private void facebook(Intent intent) {
        Robolectric.buildActivity(FaceBookActivity.class, intent).create();
        idle();
        idle();
    }

    private void google(String actionType) {
        GoogleGameServiceActivity activity = Robolectric.buildActivity(GoogleGameServiceActivity.class,
                loginIntent(GoogleGameServiceActivity.class, actionType)).create().get();
        idle();
        ShadowActivity shadow = shadowOf(activity);
        // Answers the sign-in screen, which the activity started for a result, with RESULT_OK and
        // an empty intent. The Google flow then checks whatever test account is set.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    @Test
    public void facebookAccountLogsInAtTheServer() throws Exception {
        FacebookSdk.setTestAccount("fb1", "Ann", "http://127.0.0.1/ann.png", null);
        facebook(loginIntent(FaceBookActivity.class, StringTable.strings[7]));

        AccountResults.Result result = results.next();
        // A result name joins onResult, the action type and the success flag.
        assertEquals("onResult:" + StringTable.strings[7] + ":true", result.name);
        JSONObject data = new JSONObject(result.text);
        // The returned token is saved both under token and under entry 12. The server maps entry
        // 131 plus fb1 to the returned user id, which also becomes the SDK's user id.
        String token = PrefsUtil.getString(RuntimeEnvironment.getApplication(), "token");
        assertEquals(data.getString("token"), token);
        assertEquals(token, PrefsUtil.getString(RuntimeEnvironment.getApplication(), StringTable.strings[12]));
        assertEquals(data.getString("userId"), AccountRoutes.accounts.get(StringTable.strings[131] + ":fb1"));
        assertEquals(data.getString("userId"), KarmaSDK.mDataBean.getUserId());
        assertTrue(KarmaSDK.getInstance().isCheckLoginSuc());
        assertEquals("Ann" + StringTable.strings[291] + "http://127.0.0.1/ann.png",
                PrefsUtil.getString(RuntimeEnvironment.getApplication(), "KarmaFb_Me", "fb1"));
    }

    @Test
    public void facebookCancelAndErrorFail() throws Exception {
        // With no test account set, the Facebook login yields code 999.
        facebook(loginIntent(FaceBookActivity.class, StringTable.strings[7]));
        assertEquals(999, results.next().code);

        // A login error gives a failed result with code 400 and a message that starts with entry
        // 246.
        FacebookSdk.setTestLoginError("denied");
        facebook(loginIntent(FaceBookActivity.class, StringTable.strings[7]));
        AccountResults.Result error = results.next();
        assertEquals("onResult:" + StringTable.strings[7] + ":false", error.name);
        assertEquals(400, error.code);
        assertTrue(error.text.startsWith(StringTable.strings[246]));
    }

    @Test
    public void googlePlayerLogsInAtTheServer() throws Exception {
        GoogleSignIn.setTestAccount("g1", "Gina");
        google(StringTable.strings[7]);

        AccountResults.Result result = results.next();
        assertEquals("onResult:" + StringTable.strings[7] + ":true", result.name);
        // Google players are keyed at the server with entry 73 instead of 131.
        assertEquals(new JSONObject(result.text).getString("userId"), AccountRoutes.accounts.get(StringTable.strings[73] + ":g1"));
        assertTrue(KarmaSDK.getInstance().isCheckLoginSuc());
    }

    @Test
    public void googleWithoutPlayerFails() throws Exception {
        // With no Google test account, the flow fails with code 999.
        google(StringTable.strings[7]);
        AccountResults.Result result = results.next();
        assertEquals("onResult:" + StringTable.strings[7] + ":false", result.name);
        assertEquals(999, result.code);
    }

    @Test
    public void bindAccountBindsFacebookToTheLoggedInUser() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Signs the game activity in as g1 and keeps the server's user id, which the bind must
        // attach to.
        String userId = results.login(game, "g1").getString("userId");
        PluginManager.getInstance().setActivity(game);
        FacebookSdk.setTestAccount("fb1", "Ann", "http://127.0.0.1/ann.png", null);

        // bindAccount starts FaceBookActivity from the game activity; that started intent is then
        // run like a login.
        PluginManager.getInstance().bindAccount(StringTable.strings[131]);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(FaceBookActivity.class.getName(), started.getComponent().getClassName());
        facebook(started);

        AccountResults.Result result = results.next();
        // The bind reports under action entry 10, maps fb1 to the same user id and records fb1 in
        // that user's channels.
        assertEquals("onResult:" + StringTable.strings[10] + ":true", result.name);
        assertEquals(userId, AccountRoutes.accounts.get(StringTable.strings[131] + ":fb1"));
        assertEquals("fb1", AccountRoutes.users.get(userId).getJSONObject("channels").getString(StringTable.strings[131]));
    }
}
