/*
 * Checks hideAd for one placement and for all of them. The named form detaches and forgets the
 * MobFox banner, clears the waterfall's before-tried flag and hides only that view. The empty or
 * null form closes every placement.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mobfox.sdk.bannerads.Banner;

import java.util.Arrays;

import org.junit.Test;

public class HideAdTest extends AdServerTestCase {

    @Test
    public void hideAdHidesOnePlacementDropsItsNetworkViewAndRestartsTheWaterfall() throws Exception {
        // Listing mobfox in the before list makes showAd start with MobFox, so a network banner
        // view exists for hideAd to drop.
        initReply = initJson(PLACEMENTS, "{\"before\":[\"mobfox\"],\"after\":[]}");
        initApp();
        serveAd("top_banner", "{\"size\":\"320x50\",\"content\":\"<b>ad</b>\"}");
        CoronaAds.showAd("top_banner");
        awaitEvent("onAdLoaded:top_banner");
        assertTrue(events.toString(), events.contains("onAdStart:top_banner:mobfox:"));
        Banner mobfoxBanner = MobFoxManager.getInstance().getBannerView("top_banner");
        assertEquals(root, mobfoxBanner.getParent());
        // Set once the before list was tried; hideAd must reset it so the next show runs the
        // waterfall again.
        assertTrue(WaterFallConfig.getInstance().getIsBeforeTried());

        CoronaAds.hideAd("top_banner");
        assertNull(mobfoxBanner.getParent());
        assertNull(MobFoxManager.getInstance().getBannerView("top_banner"));
        assertFalse(WaterFallConfig.getInstance().getIsBeforeTried());
        assertEquals(View.GONE, CoronaAds.adslist.get("top_banner").getVisibility());
        // The other placement stays INVISIBLE, the state a prepared view starts in, showing that
        // hideAd touched only the named one.
        assertEquals(View.INVISIBLE, CoronaAds.adslist.get("main_interstitial").getVisibility());
        assertEquals("onAdClosed:top_banner::", events.get(events.size() - 1));
    }

    @Test
    public void hideAdWithAnEmptyOrNullIdHidesEveryPlacement() throws Exception {
        initApp();
        // Both forms run on one init with events cleared each round, so the second round must
        // close both placements again even though they are already GONE.
        for (String all : new String[] {"", null}) {
            events.clear();
            CoronaAds.hideAd(all);
            // Expects top_banner before main_interstitial, both with an empty provider and ident.
            assertEquals(Arrays.asList("onAdClosed:top_banner::", "onAdClosed:main_interstitial::"), events);
            for (CoronaAdView view : CoronaAds.adslist.values()) {
                assertEquals(View.GONE, view.getVisibility());
            }
        }
    }
}
