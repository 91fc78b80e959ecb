// Stand-in for the Adjust SDK's OnDeferredDeeplinkResponseListener: receives a deferred deep
// link; returning true lets the SDK open it.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
