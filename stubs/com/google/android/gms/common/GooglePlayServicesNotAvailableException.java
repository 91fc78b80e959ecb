package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception: Google Play services is not on this device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
