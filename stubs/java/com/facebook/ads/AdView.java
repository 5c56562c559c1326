// Stand-in for the Facebook Audience Network SDK, which cannot be had here: only the members the
// library calls. No ad network is reachable, so every load answers "no fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private AdListener adListener;

    /**
     * Placement id and size are ignored here. The SDK requests an ad by them.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void disableAutoRefresh() {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setImpressionListener(ImpressionListener listener) {
    }

    /** Answers no fill through onError, posted on the main looper. */
    public void loadAd() {
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill")));
        }
    }

    public void destroy() {
        adListener = null;
    }
}
