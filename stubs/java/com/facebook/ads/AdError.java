// Stand-in for the Facebook Audience Network SDK, which cannot be had here: only the members the
// library calls. No ad network is reachable, so every load answers "no fill".
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
