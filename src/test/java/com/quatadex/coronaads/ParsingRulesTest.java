/*
 * Plain unit checks, with no mock server, for three parsers: ApiResponse extracting JSON data,
 * Utils.getQueryString joining with its delimiters, and PrepareAdOptions read from a map.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Test;

public class ParsingRulesTest {

    private static ApiResponse response(String contentType, String body) {
        // The content-type header comes after an unrelated header and is named in lower case, so
        // the lookup has to scan past the first header and ignore case.
        return new ApiResponse(200, new Header[] {new BasicHeader("ETag", "1"),
                new BasicHeader("content-type", contentType)}, body);
    }

    @Test
    public void apiResponseReadsDataOnlyFromAJsonContentType() throws Exception {
        // A charset suffix still counts as JSON.
        assertEquals("b", response("application/json; charset=utf-8", "{\"data\":{\"a\":\"b\"}}").getJsonData().getString("a"));
        // getJsonData gives null instead of throwing when the type is not JSON, the header is
        // missing, there is no data key, or the body is not JSON.
        assertNull(response("text/plain", "{\"data\":{}}").getJsonData());
        assertNull(new ApiResponse(200, new Header[0], "{\"data\":{}}").getJsonData());
        assertNull(response("application/json", "{\"status\":\"success\"}").getJsonData());
        assertNull(response("application/json", "not json").getJsonData());
    }

    @Test
    public void queryStringJoinsEntriesWithTheGivenOrDefaultDelimiters() {
        // LinkedHashMap keeps a before b, so the joined order is fixed.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("a", "1");
        map.put("b", "2");
        assertEquals("a=1&b=2", Utils.getQueryString(map));
        assertEquals("a=1;b=2", Utils.getQueryString(map, ";"));
        // A null pair delimiter falls back to "&", while ":" replaces "=" between key and value.
        assertEquals("a:1&b:2", Utils.getQueryString(map, null, ":"));
        // Empty delimiters also fall back to the defaults, giving "a=1&b=2".
        assertEquals("a=1&b=2", Utils.getQueryString(map, "", ""));
        // An empty map joins to "".
        assertEquals("", Utils.getQueryString(new HashMap<>()));
    }

    @Test
    public void prepareAdOptionsAreReadFromAMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("placementId", "main_interstitial");
        map.put("adType", "INTERSTITIAL_AD");
        map.put("adPosition", "center");
        map.put("isFullScreen", "yes");
        PrepareAdOptions options = new PrepareAdOptions(map);
        assertEquals("main_interstitial", options.getPlacementId());
        assertEquals("INTERSTITIAL_AD", options.getAdType());
        assertEquals("center", options.getAdPosition());
        // The string "yes" gives false, while a missing key gives true, as the empty case below
        // shows.
        assertFalse(options.getIsFullScreen());

        PrepareAdOptions empty = new PrepareAdOptions(new HashMap<>());
        // Absent keys give null for string options.
        assertNull(empty.getAdType());
        assertTrue(empty.getIsFullScreen());
    }
}
