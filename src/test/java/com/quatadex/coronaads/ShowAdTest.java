/*
 * Runs showAd end to end against served ads: an interstitial given a url and a banner given inline
 * content. It checks what each web view loaded, the visibility of each view, the delayed close
 * button, and the listener events and beacons. The close test shows that the button only acts once
 * its delay has passed.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

public class ShowAdTest extends AdServerTestCase {

    /**
     * Shared setup: inits, serves a url-based interstitial and waits until it loads, then returns
     * its view.
     */
    private CoronaAdView showInterstitial() throws Exception {
        initApp();
        serveAd("main_interstitial", "{\"size\":\"320x480\",\"url\":\"https://ads.example/i.html\"}");
        CoronaAds.showAd("main_interstitial");
        awaitEvent("onAdLoaded:main_interstitial");
        return CoronaAds.adslist.get("main_interstitial");
    }

    @Test
    public void showAdLoadsTheServersAdAndReportsIt() throws Exception {
        CoronaAdView interstitial = showInterstitial();
        // A url in the reply is loaded with loadUrl; inline content goes through loadData, as the
        // banner below shows.
        assertEquals("https://ads.example/i.html", shadowOf(interstitial.getAdWebView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, interstitial.getVisibility());
        // The close button starts hidden and appears only after 2000 ms of looper time.
        assertEquals(View.INVISIBLE, interstitial.getAdCloseView().getVisibility());
        idleFor(2000);
        assertEquals(View.VISIBLE, interstitial.getAdCloseView().getVisibility());

        serveAd("top_banner", "{\"size\":\"320x50\",\"content\":\"<b>ad</b>\"}");
        CoronaAds.showAd("top_banner");
        awaitEvent("onAdLoaded:top_banner");
        CoronaAdView banner = CoronaAds.adslist.get("top_banner");
        assertEquals("<b>ad</b>", shadowOf(banner.getAdWebView()).getLastLoadData().data);
        assertEquals(View.VISIBLE, banner.getVisibility());
        idleFor(2000);
        // A banner shows no close button, even after the same delay.
        assertEquals(View.INVISIBLE, banner.getAdCloseView().getVisibility());

        // containsAll rather than equals, because the order of events across the two shows is left
        // open; onAdStart has no ident, while found and loaded carry the header value.
        assertTrue(events.toString(), events.containsAll(java.util.Arrays.asList(
                "onAdStart:main_interstitial::",
                "onAdFound:main_interstitial::ident-main_interstitial",
                "onAdLoaded:main_interstitial::ident-main_interstitial",
                "onAdFound:top_banner::ident-top_banner",
                "onAdLoaded:top_banner::ident-top_banner")));
        // Ads from the server send request, found and delivery beacons without a network
        // parameter.
        for (String beacon : new String[] {"request", "found", "delivery"}) {
            awaitBeacon(beacon + ":main_interstitial:null");
            awaitBeacon(beacon + ":top_banner:null");
        }
    }

    @Test
    public void closeButtonHidesTheAdAndFiresOnAdClosed() throws Exception {
        CoronaAdView interstitial = showInterstitial();
        interstitial.getAdCloseView().performClick();
        // A click before the delay has no effect: the last event, if any, is not onAdClosed.
        assertTrue(events.toString(), events.isEmpty() || !events.get(events.size() - 1).startsWith("onAdClosed"));

        idleFor(2000);
        // After 2000 ms the same click closes the ad.
        interstitial.getAdCloseView().performClick();
        assertEquals("onAdClosed:main_interstitial::ident-main_interstitial", events.get(events.size() - 1));
        assertEquals(View.GONE, interstitial.getVisibility());
        // On close the web view is blanked with about:blank.
        assertEquals("about:blank", shadowOf(interstitial.getAdWebView()).getLastLoadedUrl());
    }
}
