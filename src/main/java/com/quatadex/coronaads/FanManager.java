/*
 * A lazily created singleton that keeps Facebook banner AdViews and InterstitialAds keyed by
 * placement id and acts as their event listener. Each callback maps the ad back to its placement
 * by scanning both maps for the same object, then forwards the event to the one
 * FanListenerInterface set through setListener. Ads are destroyed and dropped from their map on
 * error, on banner close and on interstitial dismissal, so a placement must be saved again before
 * it can be found.
 */
package com.quatadex.coronaads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class FanManager implements AdListener, InterstitialAdListener, ImpressionListener {
	protected static FanManager instance;
	/**
	 * Saving a placement that already exists replaces the entry without destroying the old view.
	 */
	protected HashMap<String, AdView> banners;
	protected HashMap<String, InterstitialAd> inters;

	FanListenerInterface listener = null;

	public final String	PROVIDER_NAME = "fan";
	protected final String LOG_IDENT = "FanManager";
	
	protected FanManager() {
		banners = new HashMap<String, AdView>();
		inters = new HashMap<String, InterstitialAd>();
	}

	public static FanManager getInstance() {
		if (instance==null) {
			instance = new FanManager();
		}

		return instance;
	}

	public void saveBannerView(String placement, AdView view) {
		banners.put(placement, view);
	}

	public void saveInterstitialView(String placement, InterstitialAd ad) {
		inters.put(placement, ad);
	}

	/**
	 * Destroys the ad before removing its entry; an unknown id is ignored.
	 */
	public void destroyBannerView(String placementid) {
		if (banners.containsKey(placementid)) {
			banners.get(placementid).destroy();
			banners.remove(placementid);
		}
	}

	public void destroyInterView(String placementid) {
		if (inters.containsKey(placementid)) {
			inters.get(placementid).destroy();
			inters.remove(placementid);
		}
	}

	public AdView getBannerView(String placementid) {
		if (banners.containsKey(placementid)) {
			return banners.get(placementid);
		}
		return null;
	}

	public InterstitialAd getInterView(String placementid) {
		if (inters.containsKey(placementid)) {
			return inters.get(placementid);
		}
		return null;
	}

	/**
	 * Matches by reference, searching banners before interstitials. It returns null for an ad that
	 * was never saved or was already destroyed.
	 */
	public String findPlacementByAd(Ad ad) {

		Iterator it = banners.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			AdView value = (AdView) pair.getValue();
			if (ad == value) {
				return (String) pair.getKey();
			}
		}

		it = inters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			InterstitialAd value = (InterstitialAd) pair.getValue();
			if (ad == value) {
				return (String) pair.getKey();
			}
		}

		return null;
	}

	public void setListener(FanListenerInterface inter) {
		listener = inter;
	}

	@Override
	public void onError(Ad ad, AdError error) {
		if (listener != null) {
			listener.onError(ad, error);
		}
		// The listener is notified before the lookup and cleanup, so it still sees the ad
		// undestroyed.
		String placement = findPlacementByAd(ad);
		// Both destroy calls run because the placement may sit in either map, and the call on the
		// map without it does nothing.
		if (placement != null) {
			//Error happened so destroy the view
			destroyBannerView(placement);
			destroyInterView(placement);
		}
	}

	@Override
	public void onAdLoaded(Ad ad) {
		if (listener != null) {
			listener.onLoad(ad);
		}
	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	/**
	 * Only the banner map is cleaned here, and the listener hears of the close only when the ad's
	 * placement is still known.
	 */
	public void onAdClosed(Ad ad) {
		String placement = findPlacementByAd(ad);
		if (placement != null) {
			if (listener != null) {
				listener.onClosed(ad);
			}
			//Finish
			destroyBannerView(placement);
		}
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {

	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		// Dismissal ends the interstitial's life: the listener is told first, then the ad is
		// destroyed and removed.
		String placement = findPlacementByAd(ad);
		if (placement!= null) {
			if (listener!=null) {
				listener.onClosed(ad);
			}
			//Finish
			destroyInterView(placement);
		}
	}

	@Override
	public void onLoggingImpression(Ad ad) {

		if (listener!=null) {
			listener.onImpression(ad);
		}
	}
}
