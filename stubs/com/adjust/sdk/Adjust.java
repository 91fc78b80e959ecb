// Stand-in for the Adjust SDK's entry point (com.adjust.sdk.Adjust), with only the members the
// app calls. It records the config given to initSdk, the tracked events and ad revenues and the
// session state; getAdid/getAttribution answer from what a test set (none by default), and a test
// delivers an attribution or a deferred deep link to the listeners the config holds.
package com.adjust.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    public static AdjustConfig config;
    public static final List<String> trackedEvents = new ArrayList<>();
    public static final List<String> adRevenueSources = new ArrayList<>();
    public static boolean resumed;
    public static String adid;
    public static AdjustAttribution attribution;

    private Adjust() {
    }

    /**
     * Only stores the config; the real Adjust.initSdk starts the SDK, which then tracks sessions
     * with Adjust's servers.
     */
    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    /**
     * Only records the token and never calls the config's tracking listeners, which the real SDK
     * calls once the event was sent or failed.
     */
    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event.eventToken);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenueSources.add(adRevenue.source);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void getAdid(OnAdidReadListener listener) {
        listener.onAdidRead(adid);
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        listener.onAttributionRead(attribution);
    }

    /** Keeps the attribution and passes it to the started config's attribution listener. */
    public static void deliverAttribution(AdjustAttribution newAttribution) {
        attribution = newAttribution;
        if (config != null && config.attributionChangedListener != null) {
            config.attributionChangedListener.onAttributionChanged(newAttribution);
        }
    }

    /** Passes a deferred deep link to the started config's listener; returns its answer. */
    public static boolean deliverDeeplink(Uri deeplink) {
        if (config != null && config.deferredDeeplinkListener != null) {
            return config.deferredDeeplinkListener.launchReceivedDeeplink(deeplink);
        }
        return false;
    }

    /** Forgets everything recorded and set, as on a fresh install. */
    public static void reset() {
        config = null;
        trackedEvents.clear();
        adRevenueSources.clear();
        resumed = false;
        adid = null;
        attribution = null;
    }
}
