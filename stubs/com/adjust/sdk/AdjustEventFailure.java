// Stand-in for the Adjust SDK's AdjustEventFailure, the data of a tracked event's failure; the
// app only prints it.
package com.adjust.sdk;

public class AdjustEventFailure {
}
