// Stand-in for the MobFox SDK, which cannot be had here: only the members the library calls.
// No ad network is reachable, so every load answers "no fill".
package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    private BannerListener listener;

    public Banner(Context context) {
        super(context);
    }

    /**
     * Ignored here, while MobFox uses the hash to choose the ad.
     */
    public void setInventoryHash(String inventoryHash) {
    }

    public void setAutoplay(String autoplay) {
    }

    public void setGetLocation(boolean getLocation) {
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /** Answers no fill through onNoFill, posted on the main looper. */
    public void load() {
        final BannerListener bannerListener = listener;
        if (bannerListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> bannerListener.onNoFill(this));
        }
    }
}
