// Stand-in for the Facebook Audience Network SDK, which cannot be had here: only the members the
// library calls. No ad network is reachable, so every load answers "no fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    public void setImpressionListener(ImpressionListener listener) {
    }

    /** Answers no fill through onError, posted on the main looper. */
    public void loadAd() {
        final InterstitialAdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill")));
        }
    }

    /** Nothing ever loads here. */
    public boolean isAdLoaded() {
        return false;
    }

    /**
     * This is always false. The SDK returns true once a loaded ad is shown.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
        adListener = null;
    }
}
