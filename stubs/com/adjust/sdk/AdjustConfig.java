// Stand-in for the Adjust SDK's AdjustConfig: the app token, environment and listeners handed
// to Adjust.initSdk.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final Context context;
    public final String appToken;
    public final String environment;
    OnAttributionChangedListener attributionChangedListener;
    OnDeferredDeeplinkResponseListener deferredDeeplinkListener;
    OnEventTrackingSucceededListener eventTrackingSucceededListener;
    OnEventTrackingFailedListener eventTrackingFailedListener;

    /**
     * The constructor here stores any token and environment as given; the Adjust SDK's
     * AdjustConfig checks them and leaves an invalid config unset.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionChangedListener = listener;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        deferredDeeplinkListener = listener;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
        eventTrackingSucceededListener = listener;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
        eventTrackingFailedListener = listener;
    }
}
