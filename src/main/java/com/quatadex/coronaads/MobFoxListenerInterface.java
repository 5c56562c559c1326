/*
 * Callbacks for MobFox banner and interstitial events: load, impression, error and close, each
 * receiving the affected banner or interstitial object.
 */
package com.quatadex.coronaads;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.interstitialads.InterstitialAd;

interface MobFoxListenerInterface {
    void onError(Banner banner);

    void onLoad(Banner banner);

    void onImpression(Banner banner);

    void onClosed(Banner banner);

    void onInterstitialLoad(InterstitialAd ad);

    void onInterstitialImpression(InterstitialAd ad);

    void onInterstitialError(InterstitialAd ad);

    void onInterstitialClosed(InterstitialAd ad);
}
