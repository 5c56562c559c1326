/*
 * Callbacks an app implements to hear ad events. Each one receives an AdEventResponse carrying the
 * placement involved.
 */
package com.quatadex.coronaads;

public interface CoronaAdListenerInterface {
    void onInit(AdEventResponse response);
    void onAdStart(AdEventResponse response);
    void onAdFound(AdEventResponse response);
    void onAdLoaded(AdEventResponse response);
    void onAdClosed(AdEventResponse response);
    void onAdNotFound(AdEventResponse response);
}
