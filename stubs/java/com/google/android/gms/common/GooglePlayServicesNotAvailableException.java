// Stand-in for Google Play services' advertising id client, which cannot be had here: only the
// members the library calls. It answers as a device without Play services does.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * The code lands only in the message. The Play services class keeps it in a public errorCode
     * field.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, error " + errorCode);
    }
}
