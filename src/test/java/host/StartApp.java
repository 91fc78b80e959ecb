/*
 * Launches the packaged app under Robolectric with the local SDK server running, waits for the SDK
 * launch to finish, and prints what startup produced. The launcher activity is looked up through
 * the package manager by its launcher category rather than named. The server is stopped in a
 * finally block, so a failed start still shuts it down.
 */
package host;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import adsdk.AdManager;
import sdkserver.SdkServer;

/**
 * Starts the app under Robolectric as the host does (README: the start command): the
 * application is created in the main process, the launcher activity is started, the SDK server
 * stand-in runs on 127.0.0.1, and what the start did is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so the server is already listening when startup
        // runs.
        SdkServer server = SdkServer.start();
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            // Takes the first matching activity; an empty result would make get(0) throw here.
            String launcher = launchers.get(0).activityInfo.name;
            Robolectric.buildActivity(Class.forName(launcher).asSubclass(android.app.Activity.class)).setup();
            // Polls every 10 ms up to 500 times, so it gives up after about five seconds and
            // prints whatever state startup reached.
            for (int i = 0; i < 500 && !KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish(); i++) {
                Thread.sleep(10);
            }
            // channels is a private field of AdManager, so it is read by reflection from the
            // singleton below.
            Field channels = AdManager.class.getDeclaredField("channels");
            channels.setAccessible(true);
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("launcher started: " + launcher);
            System.out.println("launch id: " + KarmaSDK.getInstance().getLaunchBean().getLaunchId()
                    + " (generated ids start with " + StringTable.strings[34] + ")");
            // Each ChannelInfo getter that takes an argument is called with null here.
            System.out.println("settings: channel " + ChannelInfo.getChannel(null) + ", app " + ChannelInfo.getAppId(null)
                    + ", cp " + ChannelInfo.getCpId(null) + ", region " + ChannelInfo.getRegion()
                    + ", server " + ChannelInfo.getBaseUrl());
            System.out.println("ad channels built: " + channels.get(AdManager.getInstance()));
            System.out.println("SDK started: " + KarmaSDK.getInstance().isbSdkInit());
        } finally {
            server.stop();
        }
    }
}
