/*
 * Callbacks that relay Facebook ads errors, loads, impressions and closes, each with its ad.
 */
package com.quatadex.coronaads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

interface FanListenerInterface {
	void onError(Ad ad, AdError error);
	void onLoad(Ad ad);
	void onImpression(Ad ad);
	void onClosed(Ad ad);
}
