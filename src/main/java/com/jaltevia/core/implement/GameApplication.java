/*
 * Sets up the game SDK in the app's main process, either as the Application subclass itself
 * (attachBaseContext, then onCreate) or through the static initGameApplication for a host
 * Application of another class. Both paths compare the process name, read from /proc, with the
 * package name, and skip all SDK setup in any other process. They reuse a launch id stored in
 * preferences or, when none is stored, start a background thread that builds one from the
 * advertising id or a random UUID, saves it and marks the shared launch bean finished. The native
 * library loads when the class loads, before any of these calls.
 */
package com.jaltevia.core.implement;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.jaltevia.core.StringTable;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

import compat.CompatInstaller;
import compat.CompatApplication;

/**
 * In the main process, CompatInstaller.install runs with the base context before this class hands
 * it to CompatApplication.
 */
public class GameApplication extends CompatApplication {

    /**
     * Log tag used by Logger.log when an all-zero advertising id is replaced.
     */
    private static final String TAG = "GameApplication";
    /**
     * Re-read from /proc in both attachBaseContext and onCreate; an empty value means the read
     * failed, and the process is then treated as not the main one.
     */
    private String processName = "";
    /**
     * Null until attachBaseContext sets it; onCreate compares against it, which works because
     * Android calls attachBaseContext before onCreate.
     */
    private String packageName = null;

    static {
        // The static initializer runs once per class load, before the first use of any method
        // here, including the static initGameApplication.
        System.loadLibrary("karmagame-sdk");
    }

    /**
     * Reads the first line of the current process's cmdline file and trims it; trim also strips
     * the trailing NUL characters that end the command line, since they sort below a space.
     */
    public static String getProcessName() {
        try {
            // For pid 1234 this opens /proc/1234/cmdline.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            // If readLine returns null, trim throws a NullPointerException, which the catch turns
            // into an empty name.
            String processName = reader.readLine().trim();
            reader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            // Callers check TextUtils.isEmpty first, so a failed read never matches the package
            // name.
            return "";
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        // Kept in the field so that onCreate can repeat the main-process check.
        packageName = base.getPackageName();
        processName = getProcessName();
        // Only the main process, whose name equals the package name, initialises. Other
        // processes only attach the base context.
        if(!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
            System.out.println("Jaltevia Application线程：" + Thread.currentThread().getId());
            // The order matters: install receives the raw base context before
            // super.attachBaseContext passes it on.
            CompatInstaller.install(base);
            super.attachBaseContext(base);
            try {
                // Captured as a final local so that the anonymous thread below can read it.
                final Context context = base;
                KarmaSDK.getInstance().initSmallLanguageNumber();
                JniInterface.getInstance().hisoka(GameApplication.this);
                // StringTable.init runs before any StringTable.strings lookup, both in this method
                // and in the thread it starts.
                StringTable.init();
                // Preferences key for loading the launch id; the save calls append strings[4] and
                // the id to this key in a single argument.
                final String launchIdKey = StringTable.strings[33];
                // All launch-id work is skipped when the shared launch bean already reports
                // finished.
                if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                    String launchId = PrefsUtil.load(GameApplication.this, launchIdKey);
                    // A missing or empty stored id starts the advertising-id lookup; a non-empty
                    // one is reused directly in the else branch.
                    if(TextUtils.isEmpty(launchId)) {
                        // The lookup runs on its own thread because getAdvertisingIdInfo blocks
                        // and throws IllegalStateException on the main thread. attachBaseContext
                        // returns without waiting, so the bean may still be unfinished when
                        // ChannelInfo.init and onCreate run.
                        new Thread() {
                            public void run() {
                                try {
                                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                                    boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                                    // With limit ad tracking off the advertising id becomes the
                                    // launch id; with it on, the else branch stores a random id
                                    // instead.
                                    if (!isLAT) {
                                        String gpsId = adInfo.getId();
                                        if(gpsId != null && gpsId.equals("00000000-0000-0000-0000-000000000000")) {
                                            gpsId= "EmptyGS"+ UUID.randomUUID().toString();
                                            Logger.log(TAG, "setup random gpsId: " + gpsId);
                                        }

                                        // Only this branch also hands the id to
                                        // ChannelInfo.setGpsId; none of the random-id paths do.
                                        PrefsUtil.save(GameApplication.this, launchIdKey + StringTable.strings[4] + gpsId);
                                        ChannelInfo.setGpsId(gpsId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(gpsId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }else{
                                        // The random id is the strings[34] prefix followed by a
                                        // 36-character UUID string.
                                        String uuidGps =  StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(GameApplication.this, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                } catch (IllegalStateException illegalStateException) {
                                    // Each catch stores a random id only while the bean is still
                                    // unfinished, so a failure after setLaunchFinish(true) leaves
                                    // the id already set in place.
                                    if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuidGps = StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(GameApplication.this, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                    // The return does not skip the finally block, which then finds
                                    // the bean finished and does nothing.
                                    return;
                                } catch (GooglePlayServicesRepairableException e) {
                                    if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuidGps = StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(GameApplication.this, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                    return;
                                } catch (IOException e) {
                                    if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuidGps = StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(GameApplication.this, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);

                                    }
                                    return;
                                } catch (GooglePlayServicesNotAvailableException e) {
                                    if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuidGps = StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(GameApplication.this, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                    return;
                                } catch (Exception e) {
                                    // Catch-all for any other exception, with the same fallback
                                    // guarded by the finished check.
                                    if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuidGps = StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(GameApplication.this, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                    return;
                                } finally {
                                    // Fall back to a random id if no id was stored on any path
                                    if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                          String uuidGps = StringTable.strings[34]
                                                    + UUID.randomUUID().toString();
                                          PrefsUtil.save(GameApplication.this, launchIdKey + StringTable.strings[4] + uuidGps);
                                          KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                          KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                     }
                                }
                            }
                        }.start();
                    }else{
                        // Reusing the stored id marks the bean finished on the calling thread,
                        // with no background work.
                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(launchId);
                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                    }
                }
                // Runs right after the thread is started and does not wait for it, so it can run
                // before the launch id is set.
                ChannelInfo.init(context);
            } catch (Exception e) {
                // Any setup exception is printed and swallowed, so attachBaseContext still returns
                // normally; the base context was already attached before the try.
                e.printStackTrace();
            }
        } else {
            // Other processes only attach the context and skip CompatInstaller.install as well.
            super.attachBaseContext(base);
        }

    }

    @Override
    public void onCreate() {
        // Same check as in attachBaseContext, against the packageName field that attachBaseContext
        // set.
        processName = getProcessName();
        // In any other process the method returns without calling super.onCreate or any SDK setup.
        if(!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
            super.onCreate();
            // The Facebook SDK is initialised before KarmaSDK.initApplication, which receives both
            // the application context and this instance.
            FacebookSdk.sdkInitialize(this);
            System.out.println("Jaltevia KarmaApplication oncreate call");
            KarmaSDK.getInstance().initApplication(getApplicationContext(), this);
        }
    }

    /**
     * Static entry for a host Application of another class: it repeats the main-process check and
     * launch-id setup of attachBaseContext, without CompatInstaller.install or any super call. It
     * then calls KarmaSDK.initApplication itself, which this class otherwise does in onCreate, but
     * it does not initialise the Facebook SDK.
     */
    public static void initGameApplication(final Application app) {
        String packageName = app.getPackageName();
        // Reads the name directly rather than using the instance field, since this method is
        // static and has no instance.
        String processName = getProcessName();
        if(!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
            System.out.println("Jaltevia Application线程：" + Thread.currentThread().getId());
            try {
                KarmaSDK.getInstance().initSmallLanguageNumber();
                JniInterface.getInstance().hisoka(app);
                // As in attachBaseContext, StringTable.init runs before strings[33] and the other
                // lookups.
                StringTable.init();
                final String launchIdKey = StringTable.strings[33];
                if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                    String launchId = PrefsUtil.load(app, launchIdKey);
                    if(TextUtils.isEmpty(launchId)) {
                        // The same background lookup as in attachBaseContext, using app as the
                        // context for both the advertising-id call and the preferences writes.
                        new Thread() {
                            public void run() {
                                try {
                                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(app);
                                    boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                                    if (!isLAT) {
                                        String gpsId = adInfo.getId();
                                        // As in attachBaseContext, an all-zero advertising id is
                                        // replaced by "EmptyGS" plus a random UUID.
                                        if(gpsId != null && gpsId.equals("00000000-0000-0000-0000-000000000000")) {
                                            gpsId= "EmptyGS"+ UUID.randomUUID().toString();
                                            Logger.log(TAG, "setup random gpsId: " + gpsId);
                                        }
                                        // Saves the advertising id, or its random replacement, and
                                        // passes it to ChannelInfo.setGpsId before the bean is
                                        // marked finished.
                                        PrefsUtil.save(app, launchIdKey + StringTable.strings[4] + gpsId);
                                        ChannelInfo.setGpsId(gpsId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(gpsId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }else{
                                        // With limit ad tracking on, a random id with the
                                        // strings[34] prefix replaces the advertising id.
                                        String uuidGps = StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(app, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                } catch (IllegalStateException illegalStateException) {
                                    // Each catch runs the fallback only while the bean is
                                    // unfinished, and the finally block checks again after the
                                    // return, so at most one id is written per run.
                                    if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuidGps = StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(app, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                    return;
                                } catch (GooglePlayServicesRepairableException e) {
                                    if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuidGps = StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(app, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                    return;
                                } catch (IOException e) {
                                    if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuidGps = StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(app, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                    return;
                                } catch (GooglePlayServicesNotAvailableException e) {
                                    if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuidGps = StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(app, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                    return;
                                } catch (Exception e) {
                                    // Catch-all for other exceptions, with the same guarded
                                    // fallback.
                                    if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuidGps = StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(app, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                    return;
                                } finally {
                                    // Fall back to a random id if no id was stored on any path
                                    if(!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuidGps = StringTable.strings[34]
                                                + UUID.randomUUID().toString();
                                        PrefsUtil.save(app, launchIdKey + StringTable.strings[4] + uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuidGps);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                }
                            }
                        }.start();
                    }else{
                        // A stored id is reused as is, and the bean is marked finished at once.
                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(launchId);
                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                    }
                }
                // ChannelInfo.init and initApplication share one try block, so an exception from
                // ChannelInfo.init skips initApplication.
                ChannelInfo.init(app);
                KarmaSDK.getInstance().initApplication(app.getApplicationContext(), app);
            } catch (Exception e) {
                // Failures are printed and swallowed, so the host Application's caller never sees
                // an exception from this method.
                e.printStackTrace();
            }
        }
    }
}
