/*
 * Checks the init request and its effects. The key travels as the api_key query parameter, and the
 * device info header carries the library version and a latitude of 0.0 when no location is set up.
 * One ad view per placement is attached to the content root. A second test serves the reply under
 * a lower-case content-type that carries a charset.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class InitTest extends AdServerTestCase {

    @Test
    public void initSendsKeyAndDeviceInfoPreparesPlacementsAndCallsOnInit() throws Exception {
        startActivity();
        CoronaAds.init(activity, "test key", recorder);
        awaitEvent("onInit:");

        RecordedRequest init = requests.get(0);
        assertEquals(Constants.URLs.INIT, init.getRequestUrl().encodedPath());
        // The space in "test key" survives the URL encoding; queryParameter decodes it back.
        assertEquals("test key", init.getRequestUrl().queryParameter("api_key"));
        String deviceInfo = init.getHeader(Constants.Headers.DEVICE_INFO);
        assertNotNull(deviceInfo);
        assertTrue(deviceInfo, deviceInfo.contains("corona_ads_version=1.4"));
        assertTrue(deviceInfo, deviceInfo.contains("lat=0.0"));

        // Two children, one for each placement in PLACEMENTS.
        assertEquals(2, root.getChildCount());
        for (String slug : new String[] {"top_banner", "main_interstitial"}) {
            CoronaAdView view = CoronaAds.adslist.get(slug);
            assertSame(root, view.getParent());
            assertEquals(slug, view.getPlacementId());
        }
    }

    @Test
    public void initReadsAJsonReplyWithACharsetUnderALowerCaseHeaderName() throws Exception {
        // The header name is lower case and carries a charset; two child views afterwards show the
        // reply was still parsed.
        initResponse = json(200, initReply).setHeader("content-type", "application/json; charset=utf-8");
        startActivity();
        CoronaAds.init(activity, "test key", recorder);
        awaitEvent("onInit:");
        assertEquals(2, root.getChildCount());
    }
}
