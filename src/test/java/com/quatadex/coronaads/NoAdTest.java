/*
 * Covers paths where no ad appears: a 404 for one placement alongside a served interstitial, a 200
 * reply whose status is error, an unknown slug, and a failure with the listener removed. Where a
 * view exists it ends GONE, and the server paths send a not_found beacon with a null network.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class NoAdTest extends AdServerTestCase {

    @Test
    public void anAdRequestAnsweredWithAnErrorStatusHidesTheViewAndReportsNotFound() throws Exception {
        initApp();
        // Only the interstitial has a stored reply, so the banner request gets the dispatcher's
        // 404.
        serveAd("main_interstitial", "{\"size\":\"320x480\",\"url\":\"https://ads.example/i.html\"}");
        CoronaAds.showAd("top_banner");
        CoronaAds.showAd("main_interstitial");
        // Both replies arrive before either is handled on the main looper.
        await(() -> requests.stream().filter(r -> r.getPath().startsWith(Constants.URLs.AD)).count() == 2);
        Thread.sleep(300);
        awaitEvent("onAdLoaded:main_interstitial");
        awaitEvent("onAdNotFound:top_banner");
        // The network field is null because this beacon carries no network parameter.
        awaitBeacon("not_found:top_banner:null");
        assertEquals(View.GONE, CoronaAds.adslist.get("top_banner").getVisibility());
    }

    @Test
    public void aReplyWhoseStatusIsNotSuccessHidesTheViewAndReportsNotFound() throws Exception {
        initApp();
        // Status 200 but "error" in the body, put in directly without serveAd's envelope or ident
        // header.
        ads.put("top_banner", json(200, "{\"status\":\"error\",\"data\":{\"size\":\"320x50\"}}"));
        CoronaAds.showAd("top_banner");
        awaitBeacon("not_found:top_banner:null");
        awaitEvent("onAdNotFound:top_banner");
        // Moves the looper clock on briefly so remaining posted work runs before visibility is
        // checked.
        idleFor(100);
        assertEquals(View.GONE, CoronaAds.adslist.get("top_banner").getVisibility());
        // A body whose status is not success must never count as found.
        assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("onAdFound")));
    }

    @Test
    public void anUnknownPlacementGetsOnAdNotFound() throws Exception {
        initApp();
        CoronaAds.showAd("no_such_banner");
        // Checked right after the call with no idling, so the unknown slug is reported
        // synchronously.
        assertEquals("onAdNotFound:no_such_banner::", events.get(events.size() - 1));
    }

    @Test
    public void aFailedRequestWithNoListenerSetHidesTheView() throws Exception {
        initApp();
        // With the listener field cleared, the failure path must still hide the view.
        CoronaAds.adlistener = null;
        // The dispatcher has no reply stored for top_banner, so this request gets a 404.
        CoronaAds.showCoronaAd("top_banner", false);
        await(() -> CoronaAds.adslist.get("top_banner").getVisibility() == View.GONE);
    }
}
