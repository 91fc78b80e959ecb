// Stand-in for the Adjust SDK's AdjustAttribution; the app reads only clickLabel.
package com.adjust.sdk;

public class AdjustAttribution {
    public String clickLabel;
}
