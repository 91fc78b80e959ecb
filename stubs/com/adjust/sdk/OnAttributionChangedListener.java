// Stand-in for the Adjust SDK's OnAttributionChangedListener: receives an attribution change.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
