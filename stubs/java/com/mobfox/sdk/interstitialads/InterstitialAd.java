// Stand-in for the MobFox SDK, which cannot be had here: only the members the library calls.
// No ad network is reachable, so every load answers "no fill".
package com.mobfox.sdk.interstitialads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobfox.sdk.bannerads.Banner;

public class InterstitialAd {
    private final Banner banner;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
        banner = new Banner(context);
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String inventoryHash) {
        banner.setInventoryHash(inventoryHash);
    }

    public Banner getBanner() {
        return banner;
    }

    /** Answers no fill through onInterstitialFailed, posted on the main looper. */
    public void load() {
        final InterstitialAdListener adListener = listener;
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    adListener.onInterstitialFailed(this, new Exception("No fill")));
        }
    }

    /** Nothing ever loads here, so there is nothing to show. */
    public void show() {
    }
}
