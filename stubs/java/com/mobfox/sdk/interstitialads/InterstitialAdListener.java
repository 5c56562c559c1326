// Stand-in for the MobFox SDK, which cannot be had here: only the members the library calls.
// No ad network is reachable, so every load answers "no fill".
package com.mobfox.sdk.interstitialads;

public interface InterstitialAdListener {
    void onInterstitialLoaded(InterstitialAd interstitial);

    void onInterstitialFailed(InterstitialAd interstitial, Exception e);

    void onInterstitialShown(InterstitialAd interstitial);

    void onInterstitialClosed(InterstitialAd interstitial);

    void onInterstitialFinished();

    void onInterstitialClicked(InterstitialAd interstitial);
}
