/*
 * Keeps one shared registry of MobFox banner and interstitial ads keyed by placement id, and acts
 * as the SDK listener for both ad kinds. Callers store ads with the save methods and register a
 * MobFoxListenerInterface. SDK callbacks are forwarded to that listener, and each ad's placement
 * is found by a reverse search over the maps. A closed banner is removed from the activity's root
 * view and dropped from the registry. A closed or failed interstitial is dropped, and a loaded
 * interstitial is shown at once.
 */
package com.quatadex.coronaads;

import android.view.View;
import android.view.ViewGroup;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;
import com.mobfox.sdk.interstitialads.InterstitialAd;
import com.mobfox.sdk.interstitialads.InterstitialAdListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MobFoxManager implements BannerListener, InterstitialAdListener {
    /**
     * Created lazily by getInstance, whose null check takes no lock.
     */
    protected static MobFoxManager instance;
    public final String PROVIDER_NAME = "mobfox";
    protected final String LOG_IDENT = "MobfoxManager";
    /**
     * Maps placement id to ad. Saving under an id that is already present replaces the earlier ad.
     */
    protected HashMap<String, Banner> banners;
    protected HashMap<String, InterstitialAd> inters;
    /* Listener  */
    MobFoxListenerInterface listener = null;

    protected MobFoxManager() {
        banners = new HashMap<String, Banner>();
        inters = new HashMap<String, InterstitialAd>();
    }

    public static MobFoxManager getInstance() {
        if (instance == null) {
            instance = new MobFoxManager();
        }
        return instance;
    }

    public void saveBannerView(String placementId, Banner view) {
        banners.put(placementId, view);
    }

    public void saveInterstitialView(String placementId, InterstitialAd ad) {

        inters.put(placementId, ad);
    }

    /**
     * Only the map entry is dropped; the view and the SDK object are left as they are.
     */
    public void destroyBannerView(String placementId) {
        if (banners.containsKey(placementId)) {
            banners.remove(placementId);
        }
    }

    public void destroyInterView(String placementId) {
        if (inters.containsKey(placementId)) {
            inters.remove(placementId);
        }
    }

    /**
     * Returns null when the placement was never saved or has since been destroyed.
     */
    public Banner getBannerView(String placementId) {
        Banner ret = null;
        if (banners.containsKey(placementId)) {
            ret = banners.get(placementId);
        }
        return ret;
    }


    /**
     * Compares by reference (==), so only the exact Banner instance that was saved matches. If
     * several keys hold it, the first in HashMap iteration order wins. Returns null when none
     * matches.
     */
    public String findPlacementForBanner(Banner ad) {
        String ret = null;
        Iterator it = banners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if (ad == pair.getValue()) {
                ret = (String)pair.getKey();
                break;
            }
        }
        return ret;
    }

    /**
     * Same reference search as findPlacementForBanner, over the interstitial map.
     */
    public String findPlacementForInterstitial(InterstitialAd ad) {
        String ret = null;
        Iterator it = inters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if (ad == pair.getValue()) {
                ret = (String)pair.getKey();
                break;
            }
        }
        return ret;
    }

    public void setListener(MobFoxListenerInterface inter) {
        listener = inter;
    }


    @Override
    public void onBannerError(View banner, Exception e) {
        if (listener != null) {
            listener.onError((Banner) banner);
        }
    }

    @Override
    public void onBannerFinished() {
    }

    @Override
    public void onBannerLoaded(View banner) {
        if (listener != null) {
            listener.onLoad((Banner) banner);
        }
    }

    /**
     * Only placement ids containing the text "banner" are handled. For example, "home_banner" is
     * removed from the view and from the map. A placement such as "top", or an unregistered ad,
     * gets no listener call at all.
     */
    @Override
    public void onBannerClosed(View banner) {
        String placementId = findPlacementForBanner((Banner)banner);

        if (placementId != null && placementId.contains("banner")) {
            if (getBannerView(placementId) != null) {

                // The banner must be a direct child of the first child of the content frame for
                // this removal to detach it.
                final ViewGroup rootView = (ViewGroup) ((ViewGroup) CoronaAds.getActivity().getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
                rootView.removeView(getBannerView(placementId));
            }

            if (listener != null) {
                listener.onClosed((Banner) banner);
            }
            // The entry is dropped after the listener call, so the listener can still look the
            // placement up.
            destroyBannerView(placementId);
        }
    }

    @Override
    public void onBannerClicked(View banner) {
    }

    /**
     * A no-fill is reported through the same onError call as a load error.
     */
    @Override
    public void onNoFill(View banner) {
        if (listener != null) {
            listener.onError((Banner) banner);
        }
    }

    @Override
    public void onInterstitialLoaded(InterstitialAd interstitial) {
        if (listener != null) {
            listener.onInterstitialLoad(interstitial);
        }
        // The ad is shown only after the listener has been told it loaded.
        interstitial.show();
    }

    /**
     * The listener is told even when the ad was never registered. The map entry is dropped only
     * for ids containing "interstitial".
     */
    @Override
    public void onInterstitialFailed(InterstitialAd interstitial, Exception e) {
        String placementId = findPlacementForInterstitial(interstitial);

        if (listener != null) {
            listener.onInterstitialError(interstitial);
        }
        if (placementId != null && placementId.contains("interstitial")) {
            destroyInterView(placementId);
        }
    }

    @Override
    public void onInterstitialShown(InterstitialAd interstitial) {
        if (listener != null) {
            listener.onInterstitialImpression(interstitial);
        }
    }

    @Override
    public void onInterstitialClosed(InterstitialAd interstitial) {
        // Like the failure path: the listener always hears of the close, but only ids containing
        // "interstitial" are forgotten.
        String placementId = findPlacementForInterstitial(interstitial);

        if (listener != null) {
            listener.onInterstitialClosed(interstitial);
        }
        if (placementId != null && placementId.contains("interstitial")) {
            destroyInterView(placementId);
        }
    }

    @Override
    public void onInterstitialFinished() {
    }

    @Override
    public void onInterstitialClicked(InterstitialAd interstitial) {
    }
}
