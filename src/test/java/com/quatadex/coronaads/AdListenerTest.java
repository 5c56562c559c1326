/*
 * Checks that setAdListener sends later events to the new listener and that a null argument leaves
 * the current one in place.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AdListenerTest extends AdServerTestCase {

    @Test
    public void setAdListenerSendsLaterEventsToTheNewListenerAndIgnoresNull() throws Exception {
        initApp();
        List<String> later = new ArrayList<>();
        CoronaAds.setAdListener(recorder(later));
        // Null must be ignored: the later list still gets both events below.
        CoronaAds.setAdListener(null);
        CoronaAds.showAd("no_such_banner");

        assertEquals(Arrays.asList("onAdStart:no_such_banner::", "onAdNotFound:no_such_banner::"), later);
        // The base recorder was replaced, so it gets nothing.
        assertTrue(events.isEmpty());
    }
}
