// Stand-in for the Adjust SDK's AdjustAdRevenue: ad revenue to track, named by its source.
package com.adjust.sdk;

public class AdjustAdRevenue {
    final String source;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }
}
