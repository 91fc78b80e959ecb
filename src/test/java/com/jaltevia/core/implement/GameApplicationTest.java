/*
 * Robolectric tests that start GameApplication the way the host does and check what its launch
 * leaves behind: the stored launch id, the ad id handed to ChannelInfo, the SDK init flag, and the
 * channel lists of the ad, share and customer-service managers. freshSdk first waits for any
 * launch already running. It then nulls the KarmaSDK singleton, clears the KarmaSDK preferences
 * and empties the gps id, so each test starts with no stored id; noAdId clears the advertising
 * info afterwards. The launch is only known to be finished by polling, so every test that starts
 * the app calls awaitLaunch before reading results.
 */
package com.jaltevia.core.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.StringTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import adsdk.AdManager;
import app.share.ShareManager;
import csdk.CustomerServiceManager;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    private Application host;

    @Before
    public void freshSdk() throws Exception {
        host = RuntimeEnvironment.getApplication();
        // Waiting before the reset keeps a launch still running from the Robolectric application,
        // or from an earlier test, from writing into the cleared state.
        awaitLaunch();
        Field instance = KarmaSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls the static singleton field, so later getInstance calls work on a new KarmaSDK
        // rather than the one the previous launch filled in.
        instance.set(null, null);
        // commit writes synchronously, so the cleared preferences are on disk before the next
        // start reads them.
        host.getSharedPreferences("KarmaSDK", Context.MODE_PRIVATE).edit().clear().commit();
        ChannelInfo.setGpsId("");
    }

    @After
    public void noAdId() {
        AdvertisingIdClient.setInfo(null);
    }

    /** Starts the app as the host does: attachBaseContext, then onCreate. */
    private GameApplication startApp() throws Exception {
        GameApplication app = new GameApplication();
        // attachBaseContext is protected on ContextWrapper and needs reflection. It must run
        // before onCreate, which is the order Android itself uses.
        Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, host.getBaseContext());
        app.onCreate();
        return app;
    }

    private static void awaitLaunch() throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about 5 seconds. The assert after it makes a
        // launch that never finishes fail the test instead of passing silently.
        for (int i = 0; i < 500 && !KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish(); i++) {
            Thread.sleep(10);
        }
        assertTrue(KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish());
    }

    private String storedLaunchId() {
        return PrefsUtil.load(host, StringTable.strings[33]);
    }

    /**
     * Reads a private field by reflection; owner is null for static fields, as with ShareManager
     * and CustomerServiceManager.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void firstStartWithoutAdIdStoresGeneratedIdLoadsSettingsAndBuildsChannels() throws Exception {
        // The Robolectric application is itself a GameApplication, so startApp launches a second
        // instance on the same host context.
        assertTrue(host instanceof GameApplication);
        startApp();
        awaitLaunch();

        // Without advertising info, the stored id is generated with the prefix from table entry
        // 34, the launch bean holds the same id, and ChannelInfo gets an empty ad id.
        String launchId = storedLaunchId();
        assertTrue(launchId.startsWith(StringTable.strings[34]));
        assertEquals(launchId, KarmaSDK.getInstance().getLaunchBean().getLaunchId());
        assertEquals("1001", ChannelInfo.getAppId(host));
        assertEquals("", ChannelInfo.getAdId(host));
        assertTrue(KarmaSDK.getInstance().isbSdkInit());
        assertEquals(1, ((List<?>) field(AdManager.getInstance(), AdManager.class, "channels")).size());
        assertTrue(((Map<?, ?>) field(null, ShareManager.class, "channels")).containsKey(0));
        List<?> cs = (List<?>) field(null, CustomerServiceManager.class, "channelList");
        assertEquals("com.jaltevia.cs.KarmaFaq", cs.get(0).getClass().getName());
    }

    @Test
    public void adIdIsStoredAndHandedToChannelInfo() throws Exception {
        // A usable ad id with the limit flag false becomes the stored launch id itself and is also
        // passed to ChannelInfo.
        AdvertisingIdClient.setInfo(new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", false));
        startApp();
        awaitLaunch();

        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", storedLaunchId());
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", ChannelInfo.getAdId(host));
    }

    @Test
    public void allZeroAdIdIsReplacedAndLimitedTrackingGetsGeneratedId() throws Exception {
        AdvertisingIdClient.setInfo(new AdvertisingIdClient.Info("00000000-0000-0000-0000-000000000000", false));
        startApp();
        awaitLaunch();
        // The all-zero ad id is not kept; the stored id starts with EmptyGS instead.
        assertTrue(storedLaunchId().startsWith("EmptyGS"));

        // freshSdk is called by hand so that the second start within this test is again a first
        // start.
        freshSdk();
        // With the limit flag true, even a usable ad id is ignored: the id is generated with the
        // entry 34 prefix and ChannelInfo's ad id stays empty.
        AdvertisingIdClient.setInfo(new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", true));
        startApp();
        awaitLaunch();
        assertTrue(storedLaunchId().startsWith(StringTable.strings[34]));
        assertEquals("", ChannelInfo.getAdId(host));
    }

    @Test
    public void secondStartReusesStoredId() throws Exception {
        startApp();
        awaitLaunch();
        String first = storedLaunchId();

        // Only the singleton is reset, not the preferences. The second start therefore finds the
        // id the first one stored and must keep it, even though an ad id is now available.
        Field instance = KarmaSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdvertisingIdClient.setInfo(new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", false));
        startApp();
        awaitLaunch();

        assertEquals(first, storedLaunchId());
        assertEquals(first, KarmaSDK.getInstance().getLaunchBean().getLaunchId());
    }

    @Test
    public void initGameApplicationStartsAPlainApplication() throws Exception {
        AdvertisingIdClient.setInfo(new AdvertisingIdClient.Info("00000000-0000-0000-0000-000000000000", false));
        // The static entry point starts the SDK on a plain Application rather than on a
        // GameApplication instance.
        GameApplication.initGameApplication(host);
        awaitLaunch();

        assertTrue(storedLaunchId().startsWith("EmptyGS"));
        assertTrue(KarmaSDK.getInstance().isbSdkInit());
    }

    @Test
    public void otherProcessSkipsTheStartButKeepsItsContext() throws Exception {
        // Sets a pid different from the main process, so the start is skipped; getPackageName
        // still works because the base context was attached.
        org.robolectric.shadows.ShadowProcess.setPid(Integer.MAX_VALUE);
        assertEquals(host.getPackageName(), startApp().getPackageName());
        // There is no launch to await, so a fixed pause gives any launch started by mistake time
        // to write before the checks for emptiness.
        Thread.sleep(100);
        assertEquals("", storedLaunchId());
        // Compared with Boolean.TRUE rather than asserted false, so any value other than true
        // passes.
        assertNotEquals(Boolean.TRUE, KarmaSDK.getInstance().isbSdkInit());
    }
}
