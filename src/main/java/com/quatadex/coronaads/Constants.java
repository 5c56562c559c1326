/*
 * Groups the SDK identifiers, endpoint paths and header names the request tasks use. The base URL
 * comes from the coronaads.base system property, with a built-in default, and each path is
 * appended to it.
 */
package com.quatadex.coronaads;

class Constants {
    static class AdSdks {
        static String FAN_SDK = "fan";
        static String MOBFOX_SDK = "mobfox";
    }

    static class URLs {
        static String BASE = System.getProperty("coronaads.base", "https://monetize-api.example");
        static String INIT = "/v3/init.json";
        static String AD = "/v2/ad.json";
        static String BEACON = "/v2/beacon.json";
    }

    static class Headers {
        static String NETWORK_IDENT = "X-Network-Ident";
        static String DEVICE_INFO = "Device-Info";
    }
}
