/*
 * Checks how the shared waterfall config moves through its stages: the before list, then the
 * server's own ad, then the after list. One network index steps through the current list, and
 * moving it past the end marks that stage tried.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class WaterFallConfigTest {
    /**
     * The instance is shared between tests, so each test loads its own config and resets the
     * waterfall before asserting.
     */
    private final WaterFallConfig config = WaterFallConfig.getInstance();

    @Test
    public void stagesRunBeforeThenServerAdThenAfterAsTheNetworkIndexMovesOn() throws Exception {
        config.loadConfig(new JSONObject("{\"before\":[\"fan\",\"mobfox\"],\"after\":[\"mobfox\"]}"));
        config.resetWaterfall();
        assertEquals("fan", config.getBeforeWaterFallSDKString());
        config.setNetworkIndex(1);
        assertEquals("mobfox", config.getBeforeWaterFallSDKString());
        assertFalse(config.getIsBeforeTried());

        config.setNetworkIndex(2);
        assertTrue(config.getIsBeforeTried());
        assertFalse(config.getCoronaAdTried());
        // With the before stage done and the server ad still untried, an index set here reads back
        // as 0.
        config.setNetworkIndex(1);
        assertEquals(0, config.getNetworkIndex());

        config.setCoronaAdTried(true);
        assertEquals("mobfox", config.getAfterWaterFallSDKString());
        config.setNetworkIndex(1);
        assertTrue(config.getIsAfterTried());
    }

    @Test
    public void emptyListsCountAsTriedStages() throws Exception {
        config.loadConfig(new JSONObject("{\"before\":[]}"));
        config.resetWaterfall();
        assertEquals(0, config.getBeforeWaterfallSize());
        assertTrue(config.getIsBeforeTried());
        // The config has no "after" key, and that is expected to act like an empty list: an empty
        // name and a stage already tried.
        assertEquals("", config.getAfterWaterFallSDKString());
        assertTrue(config.getIsAfterTried());
    }
}
