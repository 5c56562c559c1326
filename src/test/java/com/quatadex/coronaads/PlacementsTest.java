/*
 * Checks Placements, the singleton filled by init: per-network ids looked up by slug, the MobFox
 * publisher id, and load replacing the data and rebuilding the ad views.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;

public class PlacementsTest extends AdServerTestCase {

    @Test
    public void placementsGiveEachNetworksIdsAndTheMobfoxPublisherId() throws Exception {
        initApp();
        Placements placements = Placements.getInstance();
        assertEquals("fan-top", placements.getFanPlacement("top_banner"));
        assertEquals("mf-inter", placements.getMobFoxPlacement("main_interstitial"));
        assertEquals("mf-publisher", placements.getMobFoxPublisherId());
        // An unknown slug gives null rather than throwing.
        assertNull(placements.getFanPlacement("no_such_banner"));

        // A placement with only a slug has no network ids.
        placements.load(new JSONArray("[{\"slug\":\"plain_banner\"}]"));
        assertNull(placements.getFanPlacement("plain_banner"));
        assertNull(placements.getMobFoxPlacement("plain_banner"));

        // A publisher list with no mobfox entry yields "" rather than null.
        placements.loadPublisherIdConfig(new JSONArray("[{\"fan\":\"x\"}]"));
        assertEquals("", placements.getMobFoxPublisherId());
    }

    @Test
    public void loadReplacesThePlacementsAndPreparesAViewForEach() throws Exception {
        initApp();
        CoronaAdView before = CoronaAds.adslist.get("top_banner");
        Placements.getInstance().load(new JSONArray("[{\"slug\":\"top_banner\",\"type\":\"banner\","
                + "\"position\":\"bottom\"},{\"slug\":\"main_interstitial\"}]"));

        assertNull(Placements.getInstance().get("no_such_banner"));
        assertEquals("bottom", Placements.getInstance().get("top_banner").getString("position"));
        // load builds a new view for a reloaded slug instead of reusing the old one.
        assertNotSame(before, CoronaAds.adslist.get("top_banner"));
        // The new view takes its position from the reloaded entry, so "bottom" replaces the
        // earlier "top".
        assertEquals("bottom", CoronaAds.adslist.get("top_banner").adPosition);
    }
}
