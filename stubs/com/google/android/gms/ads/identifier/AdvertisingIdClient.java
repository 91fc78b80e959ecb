package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Stand-in for Google Play services' advertising id client. By default the device has no Google
 * services and the lookup throws GooglePlayServicesNotAvailableException; a test sets an id and
 * the limit-ad-tracking flag with setInfo.
 */
public class AdvertisingIdClient {

    private static volatile Info deviceInfo;

    public static void setInfo(Info info) {
        deviceInfo = info;
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        // Never throws IOException or GooglePlayServicesRepairableException, which the library
        // can.
        Info info = deviceInfo;
        if (info == null) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        return info;
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
