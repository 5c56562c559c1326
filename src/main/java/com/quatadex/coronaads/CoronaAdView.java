/*
 * Hosts one ad as a RelativeLayout holding a WebView and, drawn on top of it, a 25 dp close image,
 * plus an AdLoader built with a reference back to this view. The constructor runs init to build
 * these children. setLayout then picks layout params that match the class of the activity's root
 * content view, sizes the WebView, attaches this view to that root and hides it. Clicking the
 * close image while it is visible hides the whole ad, reports the close to CoronaAds.adlistener
 * and blanks the WebView through reset. destroy sets the WebView to null, so setLayout belongs
 * before it.
 */
package com.quatadex.coronaads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Controller class for ads view hierarchy
 */
public class CoronaAdView extends RelativeLayout {

	/**
	 * The context and activity this view was created for.
	 */
	Context mContext;
	Activity mActivity;
	/**
	 * Shared by all instances and post-incremented in init, so each new WebView gets the next id:
	 * the first gets 1234, the second 1235.
	 */
	static int webid = 1234;
	Adwebview adwebview;
	AdCloseView adCloseview;
	/**
	 * Starts empty, which matches none of the position branches in setLayout until setLayout
	 * assigns a real value.
	 */
	String adPosition = "";
	String adtype;
	/**
	 * First child of the activity's content frame; setLayout stores it here and adds this view to
	 * it.
	 */
	ViewGroup mainview;
	AdLoader loader;
	boolean fullscreen;
	String placement;
	/**
	 * Only stored and returned here; nothing in this class reads it to show or hide the close
	 * image.
	 */
	boolean showclose;

	public CoronaAdView(Context context, Activity activity, String placementid) {
		super(context);
		mContext = context;
		mActivity = activity;
		placement = placementid;

		init();

	}

	/**
	 * The WebView is added before the close image, so the close image is the later child and draws
	 * above the ad content.
	 */
	public void init() {

		adwebview = new Adwebview(mActivity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			// Static call, so it turns on debugging for every WebView in the process, not just
			// this one; only a debuggable app gets it.
			Adwebview.setWebContentsDebuggingEnabled(true);
		}
		adwebview.setId(webid++);
		this.addView(adwebview);
		adwebview.getSettings().setJavaScriptEnabled(true);
		adwebview.getSettings().setLoadsImagesAutomatically(true);


		adCloseview = new AdCloseView(mContext, this);
		// Sizes the close image to 25 dp square: a density of 2.0 gives 50 by 50 pixels.
		RelativeLayout.LayoutParams closeparams = new RelativeLayout.LayoutParams(
				(int)(25 * Utils.metrics.density), (int)(25 * Utils.metrics.density));
		adCloseview.setLayoutParams(closeparams);
		addView(adCloseview);


		// The loader keeps this view; setPlacement forwards to it, and the close handler asks it
		// for the event response to report.
		loader = new AdLoader(mContext, this);
		setBackgroundColor(Color.TRANSPARENT);

	}
	
	/**
	 * Leaves the WebView alive for reuse: it drops history and cache, then loads about:blank so
	 * the old ad page stops showing. It does nothing once destroy has nulled the WebView.
	 */
	public void reset() {
		if (adwebview != null) {
			adwebview.clearHistory();
			adwebview.clearCache(true);
			adwebview.loadUrl("about:blank");
			adwebview.freeMemory();
		}
	}
	
	/**
	 * reset runs first while the WebView still exists. The WebView is then detached and destroyed,
	 * and the field is set to null, so getAdWebView returns null afterwards.
	 */
	public void destroy() {
		reset();
		if (adwebview != null) {
			removeView(adwebview);
			adwebview.destroy();
		}
		adwebview = null;
		removeAllViews();
	}

	/**
	 * The params class has to match the parent's layout class, so there is one branch per
	 * supported root type: RelativeLayout, LinearLayout or FrameLayout. For any other root, no
	 * params are set here, but the view is still added below.
	 */
	public void setLayout(PrepareAdOptions layoutOptions) {


		adPosition = layoutOptions.getAdPosition();
		adtype = layoutOptions.getAdType();
		fullscreen = layoutOptions.getIsFullScreen();

		Window window = mActivity.getWindow();
		ViewGroup content = window.getDecorView().findViewById(
				android.R.id.content);
		mainview = (ViewGroup) content.getChildAt(0);
		if (mainview instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params;
			// Interstitials fill the parent. Every other ad type wraps its content and is placed
			// by adPosition; an unmatched position string adds no placement at all.
			if (adtype.equals("INTERSTITIAL_AD")) {
				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
			} else {
				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				if (adPosition.equals("top")) {  
					if (!CoronaAds.isFullScreen()) {
						params.setMargins(0, Utils.getStatusBarHeight(), 0, 0);   // handle status bar only for Top
					}
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				} else if (adPosition.equals("bottom")) {
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				} else if (adPosition.equals("center")) {
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
				} else if (adPosition.equals("random")) {
					// The value goes to setY, which offsets where the view's top edge is drawn. No
					// vertical rule is added, so the view lays out at the parent's top and the
					// value is its pixel distance from there.
					int yCenter = getRandomCenterY();
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					setY(yCenter);
				}

			}
			this.setLayoutParams(params);

		} else if (mainview instanceof LinearLayout) {
			LinearLayout.LayoutParams params;
			if (adtype.equals("INTERSTITIAL_AD")) {
				// RelativeLayout's MATCH_PARENT is the constant inherited from
				// ViewGroup.LayoutParams, so the value is the same as LinearLayout's.
				params = new LinearLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
			} else {
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (adPosition.equals("top")) {
					if (!CoronaAds.isFullScreen()) {
						params.setMargins(0, Utils.getStatusBarHeight(), 0, 0);   // handle status bar only for Top
					}
					params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				} else if (adPosition.equals("bottom")) {
					params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

				} else if (adPosition.equals("center")) {
					params.gravity = Gravity.CENTER;
				} else if (adPosition.equals("random")) {
					int yCenter = getRandomCenterY();
					params.gravity = Gravity.CENTER_HORIZONTAL;
					setY(yCenter);
				}
			}
			setLayoutParams(params);
		} else if (mainview instanceof FrameLayout) {
			FrameLayout.LayoutParams params;
			if (adtype.equals("INTERSTITIAL_AD")) {
				params = new FrameLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
			} else {
				params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				if (adPosition.equals("top")) {
					if (!CoronaAds.isFullScreen()) {
						params.setMargins(0, Utils.getStatusBarHeight(), 0, 0);   // handle status bar only for Top
					}
					params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				} else if (adPosition.equals("bottom")) {
					params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

				} else if (adPosition.equals("center")) {
					params.gravity = Gravity.CENTER;
				} else if (adPosition.equals("random")) {
					int yCenter = getRandomCenterY();
					params.gravity = Gravity.CENTER_HORIZONTAL;
					setY(yCenter);
				}

			}
			setLayoutParams(params);
		}

		// The WebView's params are always RelativeLayout params, because its parent is this
		// RelativeLayout whatever the root type is.
		if (adtype.equals("INTERSTITIAL_AD")) {

			RelativeLayout.LayoutParams webparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			adwebview.setLayoutParams(webparams);

		} else {
			RelativeLayout.LayoutParams webparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			adwebview.setLayoutParams(webparams);
			adwebview.setBackgroundColor(Color.TRANSPARENT);

		}

		// Added hidden; the ad stays INVISIBLE until some caller makes it visible.
		mainview.addView(this);
		// INVISIBLE rather than GONE keeps the view measured and laid out while it waits to be
		// shown.
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns 25 up to heightPixels - 25; e.g. height 800 gives 25..774.
	 */
	private int getRandomCenterY() {
		final int limitHeight = 25;
		int minY = limitHeight;
		int maxY = Utils.metrics.heightPixels - limitHeight;
		return minY + (int) (Math.random() * (maxY - minY));
	}

	public Adwebview getAdWebView() {
		return adwebview;
	}

	public AdCloseView getAdCloseView() {
		return adCloseview;
	}
	
	public Activity getActivity() {
		return mActivity;
	}

	public String getPlacementId() {
		return placement;
	}
	
	/**
	 * Only the loader's placement changes; the placement field that getPlacementId returns keeps
	 * its constructor value.
	 */
	public void setPlacement(String placementid) {
		if (loader!=null){
			loader.setPlacement(placementid);
		}
	}

	public boolean getShowClose() {
		return showclose;
	}

	public void setShowClose(boolean isclose) {
		showclose = isclose;
	}

	/**
	 * View used as 'Close' button for Ad banner view
	 */
	public class AdCloseView extends ImageView {

		Context ctx;

		CoronaAdView adView;

		/**
		 * The image is decoded from a Base64 string held in Utils. The view starts INVISIBLE, and
		 * its click handler refers to both the owning ad view and that view's loader.
		 */
		public AdCloseView(final Context context, CoronaAdView mainAdView) {
			super(context);

			ctx = context;

			Drawable closedrawable = new BitmapDrawable(getResources(), Utils.decodeBase64(Utils.closeimagestr));
			this.setBackgroundDrawable(closedrawable);
			this.setVisibility(View.INVISIBLE);
			adView = mainAdView;

			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Clicks are ignored while the image is hidden, so the close event fires only
					// while the button is showing.
					if (v.getVisibility() == View.VISIBLE) {
						// The whole ad is hidden with GONE first. The listener then gets the
						// loader's event response, and the WebView is blanked last, after the
						// notification.
						adView.setVisibility(View.GONE);

						if (CoronaAds.adlistener != null) {
							CoronaAds.adlistener.onAdClosed(loader.getAdEventResponse());
						}
						adView.reset();
					}
				}
			});

		}
	}

	/**
	 * Wrapper over android WebView class.
	 */
	public class Adwebview extends WebView {

		public Adwebview(Context context) {
			super(context);
		}
	}
}
