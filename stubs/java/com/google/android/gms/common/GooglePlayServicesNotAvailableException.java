// Stand-in for Google Play services' advertising id client, which cannot be had here: only the
// members the library calls. It answers as a device without Play services does.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
