/*
 * Static entry point that sets up shared ad state, then serves each placement through a waterfall:
 * networks tried before the house ad, then the house ad (a CoronaAdView), then networks tried
 * after it. init must run first, because it fills the static activity, context, placements and
 * listener fields that every other method reads. FAN and MobFox banners and interstitials are
 * created here and registered with their managers, keyed by our placement id. The nested listeners
 * map SDK callbacks back to that id, send beacons through ApiBeaconTask and re-enter
 * showAdFromWaterFall to continue the waterfall. Progress through the waterfall lives in the
 * shared WaterFallConfig singleton.
 */
package com.quatadex.coronaads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.mobfox.sdk.bannerads.Banner;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class CoronaAds  {

	private static final String LOG_IDENT = "CoronaAds";

	/**
	 * Obtained in init together with a DeviceInfoListener; its onReady callback is what sends the
	 * init request.
	 */
	private static DeviceInfo deviceInfo;
	/**
	 * Maps each placement id to its house ad view in insertion order. prepareAd replaces entries,
	 * showCoronaAd reads them, and hideAd with an empty id walks every key.
	 */
	static LinkedHashMap<String,CoronaAdView> adslist = new LinkedHashMap<String,CoronaAdView>();

	/**
	 * The activity is needed for view work (root layout lookup, banners, MobFox interstitials,
	 * permission checks), while mContext holds the application context.
	 */
	static Activity activity;
	static Context mContext;
	static String jsonResponseString="";

	private static Placements placements;

	/**
	 * Sent with every beacon and with the init request.
	 */
	static String APPKEY = "";
	/**
	 * prepareAd does nothing while this is null, so prepareAd has no effect before init.
	 */
	static CoronaAds instance;

	/**
	 * Stays null until init or setAdListener receives a non-null listener; the show and callback
	 * paths call it directly, so a listener must be set before any ad is requested.
	 */
	static CoronaAdListenerInterface adlistener = null;

	/**
	 * The three manager and config singletons are fetched when the class loads, so all static
	 * methods and nested listeners share the same instances.
	 */
	private static FanManager fanManager = FanManager.getInstance();
	private static MobFoxManager mobfoxManager = MobFoxManager.getInstance();
	private static WaterFallConfig waterFallConfig = WaterFallConfig.getInstance();
	/**
	 * A null listener leaves any previously set adlistener in place. The device info request is
	 * started before the network listeners are attached.
	 */
	public static void init(final Activity act, final String appKey,final CoronaAdListenerInterface listener){

		// Set up helper classes
		activity=act;
		APPKEY = appKey;
		// The application context is stored rather than the activity, so the context reference is
		// not tied to one activity's lifetime.
		CoronaAds.mContext = act.getApplicationContext();
		instance = new CoronaAds();
		Utils.init(mContext);
		if( listener != null ) {
			CoronaAds.adlistener = listener;
		}

		placements = Placements.getInstance();

		// Collect device info; the listener sends the init request once it is ready
		DeviceInfoListener deviceInfoListener = new DeviceInfoListener();
		// Passing the listener here is what later triggers the init request through
		// DeviceInfoListener.onReady.
		deviceInfo = DeviceInfo.getInstance(CoronaAds.mContext,deviceInfoListener);


		// From here on, SDK callbacks registered with the managers reach the nested listener
		// classes below.
		fanManager.setListener(new FanListener());
		mobfoxManager.setListener(new MobFoxListener());


	}
	/**
	 * Checks whether the activity window has the full screen flag set.
	 * @return true/false is app running full screen.
	 */
	public static boolean isFullScreen(){
		// Tests one bit of the window flags: the result is true only when the FLAG_FULLSCREEN bit
		// is set, whatever other flags are present.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}


	/**
	 * Picks the full screen mode from the placement id text: "level_interstitial" contains
	 * "interstitial" and so passes true, while "home_banner" passes false. The waterfall is reset
	 * here and reset again inside the two-argument overload when networks are configured.
	 */
	public static void showAd(final String placementId) {
		waterFallConfig.resetWaterfall();
		if( placementId.contains("interstitial") ){
			showAd(placementId,true);
		}else{
			showAd(placementId,false);
		}



	}

	/**
	 * A null placement id or a call before init does nothing. An existing view for the same id is
	 * destroyed and removed before the new one is stored, so each id maps to at most one view.
	 */
	public static void prepareAd(final PrepareAdOptions options) {

		String placementId = options.getPlacementId();

		if (placementId != null && instance != null) {
			if (adslist.containsKey(placementId)) {
				CoronaAdView oldAdView = adslist.get(placementId);
				oldAdView.destroy();
				adslist.remove(placementId);
			}
			CoronaAdView adView = new CoronaAdView(mContext, activity, placementId);

			if (adView != null) {
				adslist.put(placementId, adView);
				adView.setLayout(options);
				adView.setPlacement(placementId);
			}
		}

	}

	/**
	 * Listeners call this with startWaterFall false to continue from the current waterfall state;
	 * true starts over. A placement with no config, or a config object with no keys, ends the
	 * attempt with onAdNotFound.
	 */
	public static void showAdFromWaterFall(final String placementId,boolean startWaterFall){
		if(startWaterFall){
			waterFallConfig.resetWaterfall();
		}
		boolean showCloseButton = false;
		if( placementId != null && placementId.contains("interstitial") ){
			showCloseButton = true;
		}
		if( placements.get(placementId) != null && placements.get(placementId).length() > 0){
			tryWaterFall(placementId,showCloseButton);
		}else{
			// fire error event back to the app
			AdEventResponse event = new AdEventResponse();
			event.setPlacement(placementId);
			adlistener.onAdNotFound(event);
		}
	}

	/**
	 * Chooses one stage from the config flags: before networks while they are untried and exist,
	 * then the house ad once the before stage is marked tried, then after networks once the house
	 * ad is tried, and not-found once the after stage is tried. When no branch matches, the call
	 * returns without any event.
	 */
	public static void tryWaterFall(final String placementId,final boolean isFullscreen){
		if( !waterFallConfig.getIsBeforeTried() && waterFallConfig.getBeforeWaterfallSize() > 0 ){
			tryBeforeWaterFall(placementId,isFullscreen);
		}else if( waterFallConfig.getIsBeforeTried() && !waterFallConfig.getCoronaAdTried() ){
			showCoronaAd(placementId,isFullscreen);
		}else if( waterFallConfig.getCoronaAdTried() && !waterFallConfig.getIsAfterTried() && waterFallConfig.getAfterWaterfallSize() > 0 ){
			tryAfterWaterFall(placementId,isFullscreen);
		}else if( waterFallConfig.getIsAfterTried() ){
			AdEventResponse event = new AdEventResponse();
			event.setPlacement(placementId);
			adlistener.onAdNotFound(event);
		}
	}

	/**
	 * With no waterfall networks on either side, a request beacon is sent and the house ad is
	 * shown directly. Otherwise the state is reset and the waterfall runs when the placement has
	 * config. Without config, the house ad is shown without a request beacon.
	 */
	public static void showAd(final String placementId,final boolean isFullscreen) {
		if( waterFallConfig.getBeforeWaterfallSize() == 0 && waterFallConfig.getAfterWaterfallSize() == 0 ){
			CoronaAds.fireAdEventResponseForRequest(placementId);
			CoronaAds.showCoronaAd(placementId,isFullscreen);
		}else{
			waterFallConfig.resetWaterfall();
			if( placements.get(placementId) != null && placements.get(placementId).length() > 0){
				fireAdEventResponseForRequest(placementId);
				tryWaterFall(placementId,isFullscreen);
			}else{
				CoronaAds.showCoronaAd(placementId,isFullscreen);
			}
		}
	}

	/**
	 * Fire AdEventResponse for request
	 */
	private static void fireAdEventResponseForRequest(final String placementId){
		// Takes the before network's SDK string when it is non-empty, otherwise the after
		// network's. The string is forced to "" when both waterfall sizes are zero. The same value
		// goes to the "request" beacon and to onAdStart.
		AdEventResponse event = new AdEventResponse();
		event.setPlacement(placementId);

		//send response to server
		String network = waterFallConfig.getBeforeWaterFallSDKString();
		if( network != null && network.length() > 0 ){

		}else{
			network = waterFallConfig.getAfterWaterFallSDKString();
		}
		if( waterFallConfig.getBeforeWaterfallSize() > 0 || waterFallConfig.getAfterWaterfallSize() > 0 ){

		}else{
			network = "";
		}
		ApiBeaconTask apiBeaconTask = new ApiBeaconTask(APPKEY,placementId, "request",network);
		// From API 11, execute() runs tasks one after another, so executeOnExecutor with the
		// thread pool keeps beacons from waiting on each other; older versions fall back to
		// execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			apiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
		} else {
			apiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
		}

		event.setProvider(network);
		adlistener.onAdStart(event);
	}


	/**
	 * Dispatches on the current before-network SDK string. A string that matches neither FAN nor
	 * MobFox starts no load and fires no event.
	 */
	private static void tryBeforeWaterFall(final String placementId,final boolean isFullscreen){

		String adSdk = waterFallConfig.getBeforeWaterFallSDKString();
		JSONObject place = placements.get(placementId);

		if( adSdk.equals( Constants.AdSdks.FAN_SDK )  ){
			CoronaAds.showFanAd(place);
		}else if(adSdk.equals(Constants.AdSdks.MOBFOX_SDK)){
			CoronaAds.showMobfoxAd(place);
		}


	}

	/**
	 * Unlike the before stage, an unrecognised SDK string here ends the waterfall with
	 * onAdNotFound.
	 */
	private static void tryAfterWaterFall(final String placementId,final boolean isFullscreen){
		String adSdk = waterFallConfig.getAfterWaterFallSDKString();
		JSONObject place = placements.get(placementId);
		if( adSdk.equals( Constants.AdSdks.FAN_SDK )  ){
			CoronaAds.showFanAd(place);
		}else if( adSdk.equals(Constants.AdSdks.MOBFOX_SDK) ){
			CoronaAds.showMobfoxAd(place);
		}else{
			AdEventResponse event = new AdEventResponse();
			event.setPlacement(placementId);
			adlistener.onAdNotFound(event);
		}
	}

	/**
	 * Works only for placements registered through prepareAd; any other id gets onAdNotFound. The
	 * full screen preference decides whether the view shows a close button before its loader
	 * fetches the JSON ad.
	 */
	public static void showCoronaAd(final String placementId,final boolean isPreferFullscreen) {

		if (adslist.containsKey(placementId)) {
			CoronaAdView adView = adslist.get(placementId);
			adView.setShowClose(isPreferFullscreen);
			adView.loader.loadJSONAd();
		} else {

			AdEventResponse event = new AdEventResponse();
			event.setPlacement(placementId);
			adlistener.onAdNotFound(event);
		}
	}

	/**
	 * Places a FAN banner in the app's root layout. For "top", the root view's own layout params
	 * are adjusted; for "bottom", only the banner's gravity is set; any other position changes
	 * neither.
	 */
	public static void loadFanBanner(final String placementId,String fanPlacementId,String position){

		final com.facebook.ads.AdView fanBanner = new com.facebook.ads.AdView(activity,fanPlacementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50 );

		// The content frame's first child is the app's root layout, and the banner is added to it.
		ViewGroup mainView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		mainView = (ViewGroup) mainView.getChildAt(0);

		if( position.equals("top") ){
			if( mainView instanceof RelativeLayout ){
				RelativeLayout.LayoutParams adparams = (RelativeLayout.LayoutParams)mainView.getLayoutParams();
				adparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				if (!CoronaAds.isFullScreen()) {
					// Pushes the root down by the status bar height so the top banner is not
					// hidden under the bar; full screen apps have no bar, so the margin is 0.
					adparams.setMargins(0, Utils.getStatusBarHeight(),0,0); //substitute parameters for left, top, right, bottom
				} else {
					adparams.setMargins(0, 0, 0, 0);
				}
			}else if( mainView instanceof LinearLayout ){
				LinearLayout.LayoutParams adparams = (LinearLayout.LayoutParams)mainView.getLayoutParams();
				adparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

				if (!CoronaAds.isFullScreen()) {
					adparams.setMargins(0, Utils.getStatusBarHeight(),0,0); //substitute parameters for left, top, right, bottom
				} else {
					adparams.setMargins(0, 0, 0, 0);
				}

			}else if( mainView instanceof FrameLayout ){
				FrameLayout.LayoutParams adparams = (FrameLayout.LayoutParams)mainView.getLayoutParams();
				adparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

				if (!CoronaAds.isFullScreen()) {
					adparams.setMargins(0, Utils.getStatusBarHeight(),0,0); //substitute parameters for left, top, right, bottom
				} else {
					adparams.setMargins(0, 0, 0, 0);
				}
			}

		}else if(position.equals("bottom")){
			fanBanner.setGravity(Gravity.BOTTOM) ;
		}

		// Stops the banner from refreshing by itself, so each new banner comes from another call
		// to this method.
		fanBanner.disableAutoRefresh();

		fanBanner.setAdListener(fanManager);
		fanBanner.setImpressionListener(fanManager);
		// The banner is registered before loadAd, so load callbacks can already map it back to the
		// placement through findPlacementByAd.
		fanManager.saveBannerView(placementId,fanBanner);
		mainView.addView(fanBanner);
		fanBanner.loadAd();
	}
	/**
	 * The interstitial is not attached to any view; FanListener.onLoad shows it once it reports
	 * loaded.
	 */
	protected static void loadFanInterstitial(final String placementId,final String fanPlacementId){
		final com.facebook.ads.InterstitialAd fanInter = new com.facebook.ads.InterstitialAd(mContext, fanPlacementId);
		fanInter.setAdListener(fanManager);
		fanInter.setImpressionListener(fanManager);
		fanManager.saveInterstitialView(placementId,fanInter);
		fanInter.loadAd();
	}

	/**
	 * The inventory hash is the app-wide MobFox publisher id passed in by showMobfoxAd. Location
	 * is requested only when the runtime permission is granted on API 23 and above, or when Utils
	 * reports location enabled on older versions.
	 */
	protected static void loadMobFoxInterstitial(final String placementId,final String mobfoxPlacementId){
		final com.mobfox.sdk.interstitialads.InterstitialAd interstitial = new com.mobfox.sdk.interstitialads.InterstitialAd(activity);
		interstitial.setListener(mobfoxManager);
		interstitial.setInventoryHash(mobfoxPlacementId);
		interstitial.getBanner().setAutoplay("true");
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			if( activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
				interstitial.getBanner().setGetLocation(true);
			}else{
				interstitial.getBanner().setGetLocation(false);
			}
		}else{
			if( Utils.isLocationEnabled(mContext) ){
				interstitial.getBanner().setGetLocation(true);
			}else{
				interstitial.getBanner().setGetLocation(false);
			}
		}
		// Stored before load so MobFoxListener can find the placement for this interstitial from
		// its callbacks.
		mobfoxManager.saveInterstitialView(placementId,interstitial);
		interstitial.load();
	}

	/**
	 * Same root layout adjustment as the FAN banner. Here the banner also gets its own FrameLayout
	 * params, set after it is added to the root.
	 */
	public static void loadMobFoxBanner(final String placementId,final String mobfoxPlacementId,final String position) {
		final Banner mobfoxBanner = new Banner(activity);
		mobfoxBanner.setInventoryHash(mobfoxPlacementId);
		mobfoxBanner.setAutoplay("true");

		ViewGroup mainView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		mainView = (ViewGroup) mainView.getChildAt(0);

		if (position.equals("top")) {
			if (mainView instanceof RelativeLayout) {
				RelativeLayout.LayoutParams adparams = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
				adparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				if (!CoronaAds.isFullScreen()) {
					adparams.setMargins(0, Utils.getStatusBarHeight(),0,0); //substitute parameters for left, top, right, bottom
				} else {
					adparams.setMargins(0, 0, 0, 0);
				}
			} else if (mainView instanceof LinearLayout) {
				LinearLayout.LayoutParams adparams = (LinearLayout.LayoutParams) mainView.getLayoutParams();
				adparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

				if (!CoronaAds.isFullScreen()) {
					adparams.setMargins(0, Utils.getStatusBarHeight(),0,0); //substitute parameters for left, top, right, bottom
				} else {
					adparams.setMargins(0, 0, 0, 0);
				}
			} else if (mainView instanceof FrameLayout) {
				FrameLayout.LayoutParams adparams = (FrameLayout.LayoutParams) mainView.getLayoutParams();
				adparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

				if (!CoronaAds.isFullScreen()) {
					adparams.setMargins(0, Utils.getStatusBarHeight(),0,0); //substitute parameters for left, top, right, bottom
				} else {
					adparams.setMargins(0, 0, 0, 0);
				}
			}
		}

		mobfoxBanner.setListener(mobfoxManager);
		mobfoxManager.saveBannerView(placementId,mobfoxBanner);
		mainView.addView(mobfoxBanner);

		// Only "bottom" anchors to the bottom; "top" and any unrecognised position anchor to the
		// top, centred horizontally.
		FrameLayout.LayoutParams lp;
		if( position.equals("bottom") ){
			lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			mobfoxBanner.setLayoutParams(lp);
		}else{
			lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			mobfoxBanner.setLayoutParams(lp);
		}

		// Same location rule as the MobFox interstitial: the runtime permission decides on API 23
		// and above, Utils.isLocationEnabled decides below it.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
			if( activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
				mobfoxBanner.setGetLocation(true);
			}else{
				mobfoxBanner.setGetLocation(false);
			}
		}else{
			if( Utils.isLocationEnabled(mContext) ){
				mobfoxBanner.setGetLocation(true);
			}else{
				mobfoxBanner.setGetLocation(false);
			}

		}
		mobfoxBanner.load();
	}

	/**
	 * Reads type, position, fan_placement_id and slug from the placement config. The slug becomes
	 * the key used by the manager and callbacks. A missing key makes getString throw; the
	 * exception is printed and the waterfall stops with no event.
	 */
	public static void showFanAd(JSONObject placement){
		try {

			String type = placement.getString("type");
			String position = placement.getString("position");
			String fanPlacementId = placement.getString("fan_placement_id");
			String placementId = placement.getString("slug");
			if (fanPlacementId != null && fanPlacementId.length() > 0) {

				if (type != null && type.equals("interstitial")) {
					CoronaAds.loadFanInterstitial(placementId, fanPlacementId);

				} else {

					//if a banner view is already stored, destroy it before creating a new one
					if(fanManager.getBannerView(placementId) != null){
						// Drops the earlier banner stored for this placement so the manager keeps
						// one banner per placement id.
						fanManager.destroyBannerView(placementId);
					}
					CoronaAds.loadFanBanner(placementId, fanPlacementId, position);

				}

			} else {
				// An empty FAN id counts as a failed network: the index moves on and the waterfall
				// continues without a reset.
				CoronaAds.waterFallConfig.setNetworkIndex(CoronaAds.waterFallConfig.getNetworkIndex() + 1);
				CoronaAds.showAdFromWaterFall(placementId,false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Uses the app-wide MobFox publisher id from Placements rather than a per-placement value. Any
	 * exception, including a missing JSON key, is discarded, so the attempt ends silently.
	 */
	public static void showMobfoxAd(JSONObject placement){
		try {
			String type = placement.getString("type");
			String position = placement.getString("position");
			String mobfoxpublisherId = placements.getMobFoxPublisherId();
			String placementId = placement.getString("slug");
			//is the publisher id present
			if (mobfoxpublisherId != null && mobfoxpublisherId.length() > 0) {

				if (type != null && type.equals("interstitial")) {
					CoronaAds.loadMobFoxInterstitial(placementId, mobfoxpublisherId);

				} else {

					if(mobfoxManager.getBannerView(placementId) != null){
						mobfoxManager.destroyBannerView(placementId);
					}
					CoronaAds.loadMobFoxBanner(placementId, mobfoxpublisherId	, position);

				}
			} else {
				// A missing publisher id advances the network index the same way a load error
				// does.
				CoronaAds.waterFallConfig.setNetworkIndex(CoronaAds.waterFallConfig.getNetworkIndex() + 1);
				CoronaAds.showAdFromWaterFall(placementId,false);
			}
		}catch(Exception e){

		}
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * A non-empty id removes that placement's MobFox banner from the root layout and destroys both
	 * networks' banner and interstitial views. It then hides and resets the house ad, fires
	 * onAdClosed (only when the id is in adslist) and resets the waterfall.
	 */
	public static void hideAd(final String placementId) {

		if( placementId != null && placementId.length() != 0 ){

			if(mobfoxManager.getBannerView(placementId) != null){
				ViewGroup mainView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
				mainView = (ViewGroup) mainView.getChildAt(0);
				mainView.removeView(mobfoxManager.getBannerView(placementId));
			}
			
			mobfoxManager.destroyBannerView(placementId);
			mobfoxManager.destroyInterView(placementId);
			fanManager.destroyBannerView(placementId);
			fanManager.destroyInterView(placementId);

			if( adslist.containsKey(placementId) ){
				CoronaAdView adView = adslist.get(placementId);
				adView.setVisibility(View.GONE);
				adView.reset();
				AdEventResponse response = new AdEventResponse();
				response.setPlacement(placementId);
				adlistener.onAdClosed(response);
			}
			waterFallConfig.resetWaterfall();
		}else{
			// A null or empty id hides every placement in adslist; each key is non-empty, so each
			// recursive call takes the branch above. Since hideAd never removes entries, the loop
			// does not change the map it walks.
			for (String key : adslist.keySet()) {
				hideAd(key);
			}

		}

	}

	/**
	 * A null listener is ignored, so the current listener stays.
	 */
	public static void setAdListener(CoronaAdListenerInterface listener) {
		if( listener != null ){
			adlistener = listener;
		}
	}

	/**
	 * Returns null for placements never passed to prepareAd.
	 */
	public CoronaAdView getAdView(String placementId) {
		if( adslist.containsKey(placementId) ){
			return adslist.get(placementId);
		}else{
			return null;
		}
	}

	/**
	 * Each callback maps the MobFox object back to our placement id through the manager. Banner
	 * events are handled only for ids containing "banner" and interstitial events only for ids
	 * containing "interstitial".
	 */
	public static class MobFoxListener implements MobFoxListenerInterface{

		@Override
		public void onError(Banner banner) {
			// The not_found beacon and the index increment happen even when no placement matches
			// the banner. The waterfall continues only for banner placements.
			String placementId = mobfoxManager.findPlacementForBanner(banner);
			ApiBeaconTask apiBeaconTask = new ApiBeaconTask(APPKEY,placementId, "not_found","mobfox");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				apiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
			} else {
				apiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
			}


			//increase network index for Mobfox
			CoronaAds.waterFallConfig.setNetworkIndex( CoronaAds.waterFallConfig.getNetworkIndex() + 1 );

			if( placementId != null && placementId.contains("banner") ){
				CoronaAds.showAdFromWaterFall(placementId,false);
			}

		}

		@Override
		public void onClosed(Banner banner) {
			String placementId = mobfoxManager.findPlacementForBanner(banner);
			if( placementId != null && placementId.contains("banner") ){
				AdEventResponse event = new AdEventResponse();
				event.setProvider("mobfox").setPlacement(placementId).setNetworkIdent( placements.getMobFoxPlacement(placementId) );
				adlistener.onAdClosed(event);
			}
		}

		@Override
		public void onLoad(Banner banner) {
			// A banner load sends an impression beacon then a delivery beacon, and fires onAdFound
			// then onAdLoaded. onImpression below sends a further delivery beacon without firing a
			// listener event.
			String placementId = mobfoxManager.findPlacementForBanner(banner);
			if( placementId != null && placementId.contains("banner") ){
				AdEventResponse event = new AdEventResponse();
				event.setProvider("mobfox").setPlacement(placementId).setNetworkIdent( placements.getMobFoxPlacement(placementId) );
				ApiBeaconTask impressionApiBeaconTask = new ApiBeaconTask(APPKEY, placementId, "impression","mobfox");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					impressionApiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
				} else {
					impressionApiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
				}

				adlistener.onAdFound(event);

				ApiBeaconTask deliveryApiBeaconTask = new ApiBeaconTask(APPKEY, placementId, "delivery","mobfox");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					deliveryApiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
				} else {
					deliveryApiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
				}
				adlistener.onAdLoaded(event);
			}
		}

		@Override
		public void onImpression(Banner banner) {
			String placementId = mobfoxManager.findPlacementForBanner(banner);
			if( placementId != null && placementId.contains("banner") ){
				AdEventResponse event = new AdEventResponse();
				event.setProvider("mobfox").setPlacement(placementId).setNetworkIdent( placements.getMobFoxPlacement(placementId) );
				ApiBeaconTask apiBeaconTask = new ApiBeaconTask(APPKEY,placementId, "delivery","mobfox");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					apiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
				} else {
					apiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
				}
			}

		}

		@Override
		public void onInterstitialError(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd) {
			String placementId = mobfoxManager.findPlacementForInterstitial(interstitialAd);
			// The index is advanced before the beacon, and the waterfall continues from the next
			// network without a reset.
			if( placementId != null && placementId.contains("interstitial") ){
				//increase network index for Mobfox
				CoronaAds.waterFallConfig.setNetworkIndex( CoronaAds.waterFallConfig.getNetworkIndex() + 1 );
				ApiBeaconTask apiBeaconTask = new ApiBeaconTask(APPKEY,placementId, "not_found","mobfox");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					apiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
				} else {
					apiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
				}
				CoronaAds.showAdFromWaterFall(placementId,false);
			}

		}

		@Override
		public void onInterstitialClosed(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd) {

			String placementId = mobfoxManager.findPlacementForInterstitial(interstitialAd);
			if( placementId != null && placementId.contains("interstitial") ){
				AdEventResponse event = new AdEventResponse();
				event.setProvider("mobfox").setPlacement(placementId).setNetworkIdent( placements.getMobFoxPlacement(placementId) );
				adlistener.onAdClosed(event);
			}
		}

		/**
		 * Loading sends the impression beacon and onAdFound only; the delivery beacon and
		 * onAdLoaded wait for onInterstitialImpression.
		 */
		@Override
		public void onInterstitialLoad(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd) {
			String placementId = mobfoxManager.findPlacementForInterstitial(interstitialAd);
			if( placementId != null && placementId.contains("interstitial") ){
				AdEventResponse event = new AdEventResponse();
				event.setProvider("mobfox").setPlacement(placementId).setNetworkIdent( placements.getMobFoxPlacement(placementId) );
				ApiBeaconTask apiBeaconTask = new ApiBeaconTask(APPKEY,placementId, "impression","mobfox");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					apiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
				} else {
					apiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
				}
				adlistener.onAdFound(event);
			}

		}

		@Override
		public void onInterstitialImpression(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd) {
			String placementId = mobfoxManager.findPlacementForInterstitial(interstitialAd);
			if( placementId != null && placementId.contains("interstitial") ){
				AdEventResponse event = new AdEventResponse();
				event.setProvider("mobfox").setPlacement(placementId).setNetworkIdent( placements.getMobFoxPlacement(placementId) );
				ApiBeaconTask apiBeaconTask = new ApiBeaconTask(APPKEY,placementId, "delivery","mobfox");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					apiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
				} else {
					apiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
				}
				adlistener.onAdLoaded(event);
			}
		}
	}

	/**
	 * Unlike the MobFox listener, these callbacks do not filter on banner or interstitial text in
	 * the placement id, so every FAN ad event is reported.
	 */
	public static class FanListener implements FanListenerInterface{
		@Override
		public void onError(Ad ad, AdError adError) {

			// Every FAN error sends not_found, advances the network index and continues the
			// waterfall for the same placement.
			String placementId = fanManager.findPlacementByAd(ad);
			ApiBeaconTask apiBeaconTask = new ApiBeaconTask(APPKEY,placementId, "not_found","fan");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				apiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
			} else {
				apiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
			}
			//increase network index for Facebook
			CoronaAds.waterFallConfig.setNetworkIndex( CoronaAds.waterFallConfig.getNetworkIndex() + 1 );
			CoronaAds.showAdFromWaterFall(placementId,false);
		}

		@Override
		public void onClosed(Ad ad) {
			String placementId = fanManager.findPlacementByAd(ad);
			AdEventResponse event = new AdEventResponse();
			event.setProvider("fan").setPlacement(placementId).setNetworkIdent( placements.getFanPlacement(placementId) );
			adlistener.onAdClosed(event);
		}

		@Override
		public void onLoad(Ad ad) {
			String placementId = fanManager.findPlacementByAd(ad);
			// FAN interstitials are shown here as soon as they finish loading. Banners are already
			// in the layout, so they need no step at this point.
			if( placementId.contains("interstitial") ){
				com.facebook.ads.InterstitialAd inter = fanManager.getInterView(placementId);
				if (inter != null && inter.isAdLoaded()) {
					inter.show();
				}
			}
			AdEventResponse event = new AdEventResponse();
			event.setProvider("fan").setPlacement(placementId).setNetworkIdent( placements.getFanPlacement(placementId) );

			// The load event is reported as an impression and onAdFound; the SDK's own impression
			// callback below sends the delivery beacon and onAdLoaded.
			ApiBeaconTask apiBeaconTask = new ApiBeaconTask(APPKEY,placementId, "impression","fan");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				apiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
			} else {
				apiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
			}

			adlistener.onAdFound(event);
		}

		@Override
		public void onImpression(Ad ad) {
			String placementId = fanManager.findPlacementByAd(ad);
			AdEventResponse event = new AdEventResponse();
			event.setProvider("fan").setPlacement(placementId).setNetworkIdent( placements.getFanPlacement(placementId) );

			ApiBeaconTask apiBeaconTask = new ApiBeaconTask(APPKEY,placementId, "delivery","fan");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				apiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
			} else {
				apiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
			}
			adlistener.onAdLoaded(event);
		}
	}

	/**
	 * initWasFired makes one listener send at most one init request even when onReady fires more
	 * than once. init creates a new listener on every call, so each init call can send its own
	 * request.
	 */
	public static class DeviceInfoListener implements DeviceInfoListenerInterface {
		private boolean initWasFired = false;

		@Override
		public void onReady(String message) {
			// fire analytics init event
			if( !initWasFired ){
				ApiInitTask apiInitTask = new ApiInitTask(CoronaAds.APPKEY, new InitReady());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The ready message is the device info passed to the init task, in the same
					// way beacons pass getDeviceInfoString.
					apiInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
				} else {
					apiInitTask.execute(message);
				}
				initWasFired = true;
			}
		}
	}

}
