/*
 * Tests AdJust against an Adjust class whose static config, trackedEvents and adid fields and
 * whose deliver methods let a test inspect it and drive it. Each test starts from a cleared invite
 * store, no KarmaSDK instance and no ad channels, then calls initApplication on a new AdJust. An
 * invite code arriving by attribution or deep link ends up stored under
 * KarmaInviteAdjust/INVITE_FRIEND with &&0 appended.
 */
package com.jaltevia.ad.imply;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import gamesdk.dispatch.GameDataHolder;
import testsupport.Settings;

@RunWith(RobolectricTestRunner.class)
public class AdJustTest {

    private Application app;
    private Activity activity;
    private AdJust adJust;

    @Before
    public void freshAdjust() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty adChannels list means later SDK inits that read it find no channels to build.
        Settings.put("adChannels", "[]");
        Field instance = KarmaSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // KarmaSDK keeps its instance in a static field, so clearing it makes each test start
        // before any SDK init.
        instance.set(null, null);
        app.getSharedPreferences("KarmaInviteAdjust", Context.MODE_PRIVATE).edit().clear().commit();
        Adjust.reset();
        adJust = new AdJust();
        adJust.initApplication(app);
    }

    @After
    public void gameDataNotReady() {
        GameDataHolder.ready = false;
    }

    private String adjustInvite() {
        return PrefsUtil.getValue(activity, "KarmaInviteAdjust", "INVITE_FRIEND");
    }

    @Test
    public void startsAdjustFromTheAssetAndMapsEventsToTokens() {
        assertEquals("a1b2c3d4e5f6", Adjust.config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.config.environment);
        // initApplication has already tracked one event, so the list is cleared before the level
        // events are checked.
        assertEquals(asList("tk0005"), Adjust.trackedEvents);
        Adjust.trackedEvents.clear();
        adJust.trackEvent(new EventBean("AdjustLevelList", "5"));
        adJust.trackEvent(new EventBean("AdjustLevelList", "7"));
        // Of the two level values, only one produces a token, so a single entry is tracked.
        assertEquals(asList("abc"), Adjust.trackedEvents);
    }

    @Test
    public void inviteAttributionReachesTheRouterAndReportsTheAdid() {
        Settings.put("channel", "10020");
        KarmaSDK.getInstance().initApplication(app, app);
        // The activity is rebuilt after the SDK init, and adjustInvite reads prefs through this
        // new one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameDataHolder.ready = true;
        AdJust.bHasCallbackUserInfo = 0;
        Adjust.adid = "adid42";
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.clickLabel = "INV42";

        Adjust.deliverAttribution(attribution);

        // The attribution's click label becomes the stored invite code, and because GameDataHolder
        // is ready the adid shows up in the game info.
        assertEquals("INV42&&0", adjustInvite());
        assertTrue(GameDataHolder.getInfo().contains("\"adid\":\"adid42\""));
    }

    @Test
    public void aDeepLinkWithoutACodeKeepsNothingSoTheNextInviteIsStored() {
        KarmaSDK.getInstance().initApplication(app, app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Adjust.deliverDeeplink(Uri.parse("mygame://open"));
        Adjust.deliverDeeplink(Uri.parse("mygame://open?invitecode=DL2024"));
        // The first link has no invitecode, and the stored DL2024 shows that this link left the
        // later invite free to be saved.
        assertEquals("DL2024&&0", adjustInvite());
    }

    @Test
    public void deepLinkInviteBeforeSdkInitIsSavedOnceItIs() {
        Adjust.deliverDeeplink(Uri.parse("game://open?invitecode=DL7"));
        // Before KarmaSDK init the code is held rather than stored, so the read gives its empty
        // default.
        assertEquals("", adjustInvite());

        KarmaSDK.getInstance().initApplication(app, app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Saving happens on the main looper after init, so 50 ms of looper time are run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("DL7&&0", adjustInvite());
    }
}
