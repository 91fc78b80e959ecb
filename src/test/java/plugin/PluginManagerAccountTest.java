/*
 * Runs PluginManager's account and customer-service calls against the local SDK server and checks
 * the callbacks, stored preferences, server records and logs they produce. Each test starts a
 * fresh server, registers a new result collector, builds an activity for the manager and logs a
 * player in, so every test begins with that login's tokens and user id. Results are read in
 * arrival order from the collector. Steps that finish in the background are checked by polling for
 * up to about five seconds. Teardown stops the server and turns the built-in FAQ off.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.DataBean;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import csdk.CustomerServiceManager;
import csdk.CustomerServiceChannel;
import sdkserver.AccountRoutes;
import sdkserver.SdkServer;
import testsupport.Settings;

/** Tokens and user data with the SDK server, and the account facade, through PluginManager. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerAccountTest {

    /** A configured customer-service plugin named as the manager's HelpShift channels; records its calls. */
    public static class HelpShiftChannel extends CustomerServiceChannel {
        /**
         * Static so the instance the manager builds and the test read one log; it is cleared
         * before the assertions that read it.
         */
        static final List<String> calls = new ArrayList<>();

        @Override public void initApplication(Context c, String aid, Application a) { }
        @Override public void initCSSDK(Activity a, String name) { }
        /**
         * Records the call and, because List.add returns true, reports success.
         */
        @Override public boolean login(Activity a) { return calls.add("login"); }
        @Override public void showConversation(Activity a, DataBean b) { calls.add("showConversation"); }
        @Override public void showAllFaqs(Activity a, DataBean b) { calls.add("showAllFaqs"); }
        @Override public void showSingleFaq(Activity a, String id, DataBean b) { }
        @Override public void showFaqSection(Activity a, int type, DataBean b) { }
    }

    private final PluginManager manager = PluginManager.getInstance();
    private SdkServer server;
    private AccountResults results;
    private Activity activity;
    /**
     * Server data from the setup login, used for the expected user id and the old tokens.
     */
    private JSONObject login;

    @Before
    public void start() throws Exception {
        server = SdkServer.start();
        results = AccountResults.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.setActivity(activity);
        // Runs after the server is up and the collector is registered, because login needs both to
        // produce and read its result.
        login = results.login(activity, "g1");
    }

    @After
    public void stop() {
        server.stop();
        // The FAQ switch lives on a singleton, so it is reset here or the next test would send
        // customer-service calls to the FAQ page.
        CustomerServiceManager.getInstance().setKarmaFaqOpen(false);
    }

    private String pref(String key) {
        return PrefsUtil.getString(activity, key);
    }

    private AccountResults.Result next(String name) throws Exception {
        AccountResults.Result result = results.next();
        assertEquals(name, result.name);
        return result;
    }

    /**
     * Fails if any captured log message contains one of the given strings, and names that message
     * in the failure.
     */
    private static void assertNotLogged(String... secrets) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            for (String secret : secrets)
                assertFalse(item.msg, item.msg.contains(secret));
    }

    @Test
    public void refreshTokenGetsACpToken() throws Exception {
        manager.refreshToken();
        String cpToken = new JSONObject(next("onCpTokenSuccess").text).getString("cpToken");
        // The server records which user each cp token was issued to, so the new token must map
        // back to the logged-in user and never appear in the log.
        assertEquals(login.getString("userId"), AccountRoutes.cpTokens.get(cpToken));
        assertNotLogged(cpToken);
    }

    @Test
    public void submitTokenGetsTheUserInfo() throws Exception {
        manager.submitToken();
        assertEquals(login.getString("userId"), new JSONObject(next("onUserInfoSuccess").text).getString("userId"));
    }

    @Test
    public void syncTokensStoresFreshTokens() throws Exception {
        manager.syncTokens();
        String token = new JSONObject(next("onRefreshTokenSuccess").text).getString("token");
        // The refreshed token must differ from the one login gave and be saved under both
        // preference keys.
        assertNotEquals(login.getString("token"), token);
        assertEquals(token, pref("token"));
        assertEquals(token, pref(StringTable.strings[12]));
        // Neither the new token nor the old refresh and cp tokens may appear in any log message.
        assertNotLogged(token, pref("refreshToken"), login.getString("refreshToken"), login.getString("cpToken"));
    }

    @Test
    public void reportLoginGetsTheUiConfig() throws Exception {
        manager.reportLogin();
        JSONObject bind = new JSONObject(next("onUiConfigSuccess").text).getJSONObject("bind");
        // The bind object is true for the channel value used in the setup login and false for the
        // other one.
        assertTrue(bind.getBoolean(StringTable.strings[73]));
        assertFalse(bind.getBoolean(StringTable.strings[131]));
    }

    @Test
    public void sendGameDataUpdatesTheUserNameWithItsAccents() throws Exception {
        manager.sendGameData("Zo\u00eb");
        next("onUpdateUsernameSuccess");
        // The server stores the name with its accented letter intact, so the request keeps
        // non-ASCII text.
        assertEquals("Zo\u00eb", AccountRoutes.users.get(login.getString("userId")).getString("username"));
    }

    @Test
    public void badSignAndServerErrorFail() throws Exception {
        // With a different signing key on the server the request is refused with 403, and the key
        // is put back before the next step.
        AccountRoutes.signKey = "another key";
        manager.submitToken();
        assertEquals(403, next("onUserInfoFailed").code);

        AccountRoutes.signKey = ChannelInfo.getSignKey();
        // Stores "stale" as the refresh token, so the refresh that follows is refused with 401.
        PrefsUtil.saveStrings(activity, new String[] {"refreshToken" + StringTable.strings[4] + "stale"});
        manager.syncTokens();
        assertEquals(401, next("onRefreshTokenFailed").code);
    }

    @Test
    public void requestsWithNoActivityFailOnTheirOwnCallbacks() throws Exception {
        // With no activity, each request fails with code 400 on its own failure callback, one
        // result per call, in the order made.
        manager.setActivity(null);
        manager.submitToken();
        assertEquals(400, next("onUserInfoFailed").code);
        manager.refreshToken();
        assertEquals(400, next("onCpTokenFailed").code);
        manager.syncTokens();
        assertEquals(400, next("onRefreshTokenFailed").code);
        manager.sendGameData("Neo");
        assertEquals(400, next("onUpdateUsernameFailed").code);
    }

    @Test
    public void userRoleServerExtraAndLoginStateAreKept() {
        manager.setUserInfo("u7", "Ann");
        manager.setRoleInfo("r7", "Knight");
        manager.setServerInfo("s7");
        manager.setExtraInfo("guild", "g9");
        // Login state "0" clears the SDK's logged-in check.
        manager.setLoginState("0");
        assertEquals("u7", KarmaSDK.mDataBean.getUserId());
        assertEquals("r7", KarmaSDK.mDataBean.getRoleId());
        assertEquals("s7", KarmaSDK.mDataBean.getZoneId());
        // Extra info is stored in preferences under the "KarmaExtraInfo" group, keyed by its name.
        assertEquals("g9", PrefsUtil.getString(activity, "KarmaExtraInfo", "guild"));
        assertFalse(KarmaSDK.getInstance().isCheckLoginSuc());
    }

    @Test
    public void reportEventIsTracked() throws Exception {
        manager.reportEvent("level_up", 7);
        // Tracking finishes in the background, so the server's event list is polled every 10 ms
        // for about five seconds; the id 7 arrives as the string "7".
        for (int i = 0; i < 500; i++) {
            for (JSONObject event : server.events)
                if (event.getString("name").equals("level_up")) {
                    assertEquals("7", event.getString("id"));
                    return;
                }
            Thread.sleep(10);
        }
        throw new AssertionError("event not tracked");
    }

    @Test
    public void userCenterAndCustomerServiceOpen() throws Exception {
        String marker = StringTable.strings[112];
        // The string table is changed only while the customer-service manager is initialized and
        // restored in finally, so a failure cannot leave it changed.
        StringTable.strings[112] = HelpShiftChannel.class.getName();
        try {
            Settings.put("csChannels", new JSONArray().put(new JSONObject()
                    .put(StringTable.strings[141], HelpShiftChannel.class.getName())).toString());
            Settings.put("faqUrl", "http://127.0.0.1:18931/faq");
            Application app = RuntimeEnvironment.getApplication();
            CustomerServiceManager.getInstance().initApplication(app, "1001", app);
        } finally {
            StringTable.strings[112] = marker;
        }
        // Cleared after initialization so the log holds only the calls made below.
        HelpShiftChannel.calls.clear();
        CustomerServiceManager.getInstance().setKarmaFaqOpen(true);

        // With the built-in FAQ on, the user center opens the FAQ list page for the logged-in
        // user.
        manager.openUserCenter();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("faqs", page.getData().getQueryParameter("page"));
        assertEquals(login.getString("userId"), page.getData().getQueryParameter("userId"));

        manager.openCustomerService();
        // The first call logs into the plugin before showing the conversation; with the stored
        // token removed, the second shows the conversation without logging in.
        PrefsUtil.remove(activity, StringTable.strings[12]);
        manager.openCustomerService();
        assertEquals(Arrays.asList("login", "showConversation", "showConversation"), HelpShiftChannel.calls);
    }

    @Test
    public void logoutNotifiesTheServerForGoogleThenFacebook() throws Exception {
        // Each logout reaches the server in the background, so the test waits until the server has
        // recorded it, which keeps the two logouts in order.
        manager.logout(0);
        for (int i = 0; i < 500 && AccountRoutes.logouts.size() < 1; i++)
            Thread.sleep(10);
        manager.logout(1);
        for (int i = 0; i < 500 && AccountRoutes.logouts.size() < 2; i++)
            Thread.sleep(10);
        assertEquals(StringTable.strings[73], AccountRoutes.logouts.get(0).getString("channel"));
        assertEquals(StringTable.strings[131], AccountRoutes.logouts.get(1).getString("channel"));
        // The first logout carries the access token from the setup login.
        assertEquals(login.getString("token"), AccountRoutes.logouts.get(0).getString("accessToken"));
        // The local logged-in flag can clear after the server request, so it is polled as well.
        for (int i = 0; i < 500 && KarmaSDK.getInstance().isCheckLoginSuc(); i++)
            Thread.sleep(10);
        assertFalse(KarmaSDK.getInstance().isCheckLoginSuc());
    }

    @Test
    public void initReportsSuccess() {
        final boolean[] done = {false};
        // The callback must have run by the time init returns, since the flag is checked with no
        // waiting.
        manager.init(activity, () -> done[0] = true);
        assertTrue(done[0]);
    }
}
