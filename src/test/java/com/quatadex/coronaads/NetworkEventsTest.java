/*
 * Feeds network SDK callbacks straight into FanManager and MobFoxManager and checks what reaches
 * the listener and the beacon endpoint. Each view is saved under a slug first, so the manager can
 * map a callback's ad object back to its placement. Listener events must match an exact sequence,
 * while beacons travel over HTTP and are awaited one by one. The interstitial stubs set shown to
 * prove the manager displays an interstitial once it loads.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.mobfox.sdk.bannerads.Banner;

import java.util.Arrays;

import org.junit.Test;

public class NetworkEventsTest extends AdServerTestCase {
    /**
     * Set by the overridden show methods; false at the start of each test instance.
     */
    private boolean shown;

    @Test
    public void fanCallbacksReachTheListenerAndTheServer() throws Exception {
        initApp();
        FanManager fan = FanManager.getInstance();
        AdView banner = new AdView(activity, "fan-top", AdSize.BANNER_HEIGHT_50);
        // Saving first lets the manager find top_banner from the AdView passed to its callbacks.
        fan.saveBannerView("top_banner", banner);
        fan.onAdLoaded(banner);
        // Together these two calls produce the found and loaded events and the impression and
        // delivery beacons for top_banner.
        fan.onLoggingImpression(banner);

        // Reports itself loaded and records show without displaying anything, so the manager's
        // load handling can run without the SDK.
        com.facebook.ads.InterstitialAd inter = new com.facebook.ads.InterstitialAd(activity, "fan-inter") {
            @Override
            public boolean isAdLoaded() {
                return true;
            }

            @Override
            public boolean show() {
                shown = true;
                return true;
            }
        };
        fan.saveInterstitialView("main_interstitial", inter);
        fan.onAdLoaded(inter);
        // Loading an interstitial makes the manager call show.
        assertTrue(shown);
        fan.onInterstitialDismissed(inter);
        // Dismissal makes the manager forget the saved interstitial.
        assertNull(fan.getInterView("main_interstitial"));

        // The FAN interstitial gets found and then closed, with no loaded event between them,
        // unlike the MobFox interstitial below.
        assertEquals(Arrays.asList("onAdFound:top_banner:fan:fan-top", "onAdLoaded:top_banner:fan:fan-top",
                "onAdFound:main_interstitial:fan:fan-inter", "onAdClosed:main_interstitial:fan:fan-inter"), events);
        awaitBeacon("impression:top_banner:fan");
        awaitBeacon("delivery:top_banner:fan");
        awaitBeacon("impression:main_interstitial:fan");
    }

    @Test
    public void mobfoxCallbacksReachTheListenerAndTheServer() throws Exception {
        initApp();
        MobFoxManager mobfox = MobFoxManager.getInstance();
        Banner banner = new Banner(activity);
        // Added to root so the test can see the close callback detach it.
        root.addView(banner);
        mobfox.saveBannerView("top_banner", banner);
        mobfox.onBannerLoaded(banner);
        mobfox.onBannerClosed(banner);
        assertNull(banner.getParent());
        assertNull(mobfox.getBannerView("top_banner"));

        com.mobfox.sdk.interstitialads.InterstitialAd inter = new com.mobfox.sdk.interstitialads.InterstitialAd(activity) {
            @Override
            public void show() {
                shown = true;
            }
        };
        mobfox.saveInterstitialView("main_interstitial", inter);
        mobfox.onInterstitialLoaded(inter);
        assertTrue(shown);
        mobfox.onInterstitialShown(inter);
        mobfox.onInterstitialClosed(inter);
        // After close, the manager no longer maps this ad to a placement.
        assertNull(mobfox.findPlacementForInterstitial(inter));

        assertEquals(Arrays.asList("onAdFound:top_banner:mobfox:mf-top", "onAdLoaded:top_banner:mobfox:mf-top",
                "onAdClosed:top_banner:mobfox:mf-top", "onAdFound:main_interstitial:mobfox:mf-inter",
                "onAdLoaded:main_interstitial:mobfox:mf-inter", "onAdClosed:main_interstitial:mobfox:mf-inter"),
                events);
        // MobFox sends both impression and delivery beacons for each placement, with "mobfox" as
        // the network.
        for (String beacon : new String[] {"impression", "delivery"}) {
            awaitBeacon(beacon + ":top_banner:mobfox");
            awaitBeacon(beacon + ":main_interstitial:mobfox");
        }
    }
}
