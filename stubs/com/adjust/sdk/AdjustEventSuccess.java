// Stand-in for the Adjust SDK's AdjustEventSuccess, the data of a tracked event's success; the
// app only prints it.
package com.adjust.sdk;

public class AdjustEventSuccess {
}
