// Stand-in for the Adjust SDK's OnAttributionReadListener: receives the current attribution.
package com.adjust.sdk;

public interface OnAttributionReadListener {
    void onAttributionRead(AdjustAttribution attribution);
}
