/*
 * Drives the ad flow end to end against a test ad server in which every third-party network
 * answers no fill. Beacons and events show the waterfall's path. The server's ad is shown when it
 * has one; otherwise the after networks are tried and onAdNotFound follows.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class WaterfallTest extends AdServerTestCase {

    private void initWithNetworks() throws Exception {
        initReply = initJson(PLACEMENTS, "{\"before\":[\"fan\",\"mobfox\"],\"after\":[\"mobfox\"]}");
        initApp();
    }

    /**
     * Counts exact matches, since a network listed in both stages sends the same beacon more than
     * once.
     */
    private long count(java.util.List<String> list, String item) {
        return list.stream().filter(item::equals).count();
    }

    @Test
    public void networksWithNoFillAreSkippedAndTheServersAdShown() throws Exception {
        initWithNetworks();
        serveAd("top_banner", "{\"size\":\"320x50\",\"content\":\"<b>ad</b>\"}");
        CoronaAds.showAd("top_banner");
        awaitEvent("onAdLoaded:top_banner");
        awaitBeacon("request:top_banner:fan");
        awaitBeacon("not_found:top_banner:fan");
        awaitBeacon("not_found:top_banner:mobfox");
        // The server's own delivery carries no network name, so the beacon ends in null.
        awaitBeacon("delivery:top_banner:null");
        assertEquals(View.VISIBLE, CoronaAds.adslist.get("top_banner").getVisibility());
        assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("onAdNotFound")));
    }

    @Test
    public void withNoServerAdTheAfterNetworksAreTriedThenOnAdNotFound() throws Exception {
        initWithNetworks();
        CoronaAds.showAd("main_interstitial");
        // mobfox sits in both lists, so its not-found beacon arrives twice. Waiting on counts, not
        // on first sight, keeps the test from checking while the waterfall is still running.
        await(() -> count(beacons, "not_found:main_interstitial:mobfox") == 2
                && count(events, "onAdNotFound:main_interstitial::") == 3);
        assertTrue(beacons.contains("not_found:main_interstitial:fan"));
        assertTrue(beacons.contains("not_found:main_interstitial:null"));
        assertTrue(WaterFallConfig.getInstance().getIsAfterTried());
    }
}
