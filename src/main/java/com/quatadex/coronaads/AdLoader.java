/*
 * Requests an ad for the view's placement in the background, then, on the UI thread, either shows
 * it in the view's web view or hides the view and reports it as not found. loadJSONAd starts each
 * request. The task writes the network ident header into the shared adeventresponse, and that same
 * object goes to the listener callbacks. Transport and HTTP failures also hand over to the
 * waterfall through tryNextAd. The found, delivery and not_found beacons are sent only when a
 * listener is registered. After an ad is shown, a two-second timer reveals the close button.
 */
package com.quatadex.coronaads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AdLoader {

	private CoronaAdView adView;
	private String sizestr;
	/**
	 * Set from the ad's "size" value: "320x50" gives a width of 320 and a height of 50.
	 */
	int adwidth, adheight;
	Context mContext;
	/**
	 * bottomclosetimer is recreated and started after each ad that is shown, and it reveals the
	 * close view when it finishes.
	 */
	CountDownTimer bottomclosetimer, topclosetimer;
	private String LOG_IDENT = "AdLoader";
	/**
	 * Shared by every request this loader runs. The background thread writes the latest network
	 * ident here, and the same object is passed to onAdFound, onAdLoaded and onAdNotFound.
	 */
	private AdEventResponse adeventresponse;
	/**
	 * statuscode is static, so all loaders share it and it holds the last status any of them
	 * received. localerror, 5000, lies outside the 2xx range and marks a result built locally
	 * after a failure.
	 */
	public static int statuscode = 0, localerror = 5000;
	protected FanManager fanManager;
	protected MobFoxManager mobfoxManager;
	protected WaterFallConfig waterFallConfig;

	/**
	 * Takes the manager and waterfall singletons once, so every loader works against the same
	 * waterfall state.
	 */
	public AdLoader(Context mContext, CoronaAdView adView) {
		this.mContext = mContext;
		this.adView = adView;
		adeventresponse = new AdEventResponse();
		this.fanManager = FanManager.getInstance();
		this.waterFallConfig = WaterFallConfig.getInstance();
		this.mobfoxManager = MobFoxManager.getInstance();
	}

	public AdEventResponse getAdEventResponse() {
		return this.adeventresponse;
	}

	public void loadJSONAd() {
		// The close view is hidden before the request so it stays hidden until the timer after a
		// successful load shows it again.
		adView.getAdCloseView().setVisibility(View.INVISIBLE);
		new loadJSONAdAsync(adView.getPlacementId()).execute();
	}

	public void setPlacement(String placement) {
		adeventresponse.setPlacement(placement);
	}

	public void resetAdView() {
		// Blanks the web view with empty HTML and hides both the ad and its close view. It runs on
		// every not-found path in onPostExecute.
		adView.getAdWebView().loadData("", "text/html", "");
		adView.setVisibility(View.GONE);
		adView.getAdCloseView().setVisibility(View.GONE);
	}
	
	private void tryNextAd(String placementId) {
		// Reports a fresh response that carries only the placement, separate from the loader's
		// shared response.
		AdEventResponse response = new AdEventResponse();
		response.setPlacement(placementId);
		if (CoronaAds.adlistener != null) {
			CoronaAds.adlistener.onAdNotFound(response);
		}
		// The waterfall runs only when its before or after list has entries. The tried flag is set
		// before showAdFromWaterFall is called with false.
		if ((waterFallConfig.getAfterWaterfallSize() != 0) || (waterFallConfig.getBeforeWaterfallSize() != 0)) {
			waterFallConfig.setCoronaAdTried(true);
			CoronaAds.showAdFromWaterFall(placementId, false);
		}
	}

	/**
	 * Carries one request's body, the ETag value or error message, and that request's own status
	 * code from the background thread to onPostExecute.
	 */
	private class WebServiceResponse {
		public String responseString, responseHeader;
		public int responseStatusCode;

		public WebServiceResponse(String stringResponse, int iPostStatusCode,
				String headers) {
			responseHeader = headers;
			responseString = stringResponse;
			responseStatusCode = iPostStatusCode;
		}
	}

	/**
	 * Each task makes one request. placementId is fixed at construction and used both in the query
	 * and in every beacon.
	 */
	private class loadJSONAdAsync extends
			AsyncTask<String, Void, WebServiceResponse> {

		private String placementId;

		public loadJSONAdAsync(String placementId) {
			this.placementId = placementId;
			// Refreshes the outer loader's fanManager field with the singleton.
			fanManager = FanManager.getInstance();
		}
		
		/**
		 * The beacon is sent and the listener told only once the before-waterfall has been tried,
		 * and only when a listener is set.
		 */
		protected void fireOnAdNotFound(AdEventResponse response) {
			
			if (waterFallConfig.getIsBeforeTried() == true) {
				
				if(CoronaAds.adlistener != null) {
					
					ApiBeaconTask apiBeaconTask = new ApiBeaconTask(CoronaAds.APPKEY, placementId, "not_found", "");
					
					// From Honeycomb on, plain execute runs tasks one at a time on a shared serial
					// executor, so the beacon uses the thread pool instead of waiting behind other
					// tasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						apiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
					else 
						apiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
					
					CoronaAds.adlistener.onAdNotFound(response);
				}
			}
		}

		/**
		 * Builds a GET with the encoded app key and placement and sends the device info as a
		 * header. It returns the body, the ETag value and the status code, and any failure becomes
		 * a result with status localerror instead of an exception.
		 */
		@Override
		protected WebServiceResponse doInBackground(String... args) {
			try {
				String responseString = "", headerstring = "";
				HttpParams httpParameters = new BasicHttpParams();
				httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
						HttpVersion.HTTP_1_1);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);

				HashMap<String, String> queryMap = new HashMap<String, String>();
				// Both values are URL-encoded as UTF-8 before Utils.getQueryString joins the map,
				// so a placement such as "home screen" goes out as "home+screen".
				queryMap.put("api_key", URLEncoder.encode(CoronaAds.APPKEY, "UTF-8"));
				queryMap.put("placement", URLEncoder.encode(placementId, "UTF-8"));
				
				String queryString = Utils.getQueryString(queryMap);

				String urlString = Constants.URLs.BASE + Constants.URLs.AD
						+ "?" + queryString;

				HttpGet request = new HttpGet(urlString);
				request.setHeader(Constants.Headers.DEVICE_INFO, DeviceInfo.getInstance(mContext).getDeviceInfoString());
				request.setHeader("Content-Type", "application/x-www-form-urlencoded");

				HttpResponse response = httpclient.execute(request);
				// onPostExecute reads this request's own status from the result, since other
				// loaders overwrite the shared static field.
				statuscode = response.getStatusLine().getStatusCode();
				
				Header header = response.getLastHeader("ETag");
				// When present, the network ident header is written straight into the shared
				// response that listeners later receive.
				Header plcheader = response.getLastHeader(Constants.Headers.NETWORK_IDENT);
				
				if(header != null)
					headerstring = header.getValue();
				if(plcheader != null)
					adeventresponse.setNetworkIdent(plcheader.getValue());
				
				BufferedReader in = new BufferedReader(
				        new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				// The system line separator is appended to each line, so a one-line body such as
				// {} stays non-empty and gains a trailing separator.
				while ((line = in.readLine()) != null) {
				    sb.append(line + NL);
				}
				in.close();

				responseString = sb.toString();

				return new WebServiceResponse(responseString, statuscode, headerstring);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				System.err.println("Network I/O error - " + e);
				// The exception message becomes the header field. If getMessage returns null, the
				// length call throws, the inner catch prints it and null is returned, which
				// onPostExecute treats as not found.
				WebServiceResponse returnObj = null;
				try {
					if (e.getMessage().length() > 0)
						returnObj = new WebServiceResponse("", localerror, e.getMessage());
					else
						returnObj = new WebServiceResponse("", localerror, "");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return returnObj;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// ClientProtocolException and any other exception end up here and produce an empty
			// body with status localerror.
			try {
				return new WebServiceResponse("", localerror, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * A null result, a status outside 200–299 such as 404 or localerror, or an empty body
		 * counts as failure. The view is reset, tryNextAd reports and tries the waterfall, and
		 * fireOnAdNotFound then follows its own rule. Otherwise the body is parsed as JSON and the
		 * ad is shown.
		 */
		@Override
		protected void onPostExecute(WebServiceResponse result) {
			if ((result == null || result.responseStatusCode < 200 || result.responseStatusCode >= 300)
					|| (result.responseString == null || result.responseString
							.length() == 0) || result.responseStatusCode == localerror) {
				resetAdView();
				
				tryNextAd(placementId);
				fireOnAdNotFound(adeventresponse);

			} else {

				try {
				
					JSONObject responseObj = new JSONObject(result.responseString);

					// optString gives an empty string for a missing status, so anything other than
					// exactly "success" is not found. These paths, and a missing data object, skip
					// tryNextAd.
					if (!responseObj.optString("status").equals("success")) {
						resetAdView();
						
						fireOnAdNotFound(adeventresponse);
						
					} else {

						JSONObject response = responseObj.optJSONObject("data");
						
						if (response == null) {
							resetAdView();
							
							fireOnAdNotFound(adeventresponse);
						} else {
							
							ApiBeaconTask apiBeaconTask;
							// onAdFound and the found beacon go out before the size and content
							// are read.
							if (CoronaAds.adlistener != null) {
								
								apiBeaconTask = new ApiBeaconTask(CoronaAds.APPKEY, placementId, "found", "");
								
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
									apiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
								else 
									apiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
								
								CoronaAds.adlistener.onAdFound(adeventresponse);
							}
							
							// The size must have the form WIDTHxHEIGHT. A missing size, a missing
							// "x" or a non-number throws and is caught at the end.
							sizestr = response.getString("size");
							String[] values = sizestr.split("x");
							adwidth = Integer.parseInt(values[0]);
							adheight = Integer.parseInt(values[1]);
							boolean isTypeUrl = false;

							// the ad is either a URL to load or inline HTML content
							String value = response.optString("url");
							// optString returns an empty string when "url" is absent, so a
							// non-empty url is loaded as a page and "content" is read only
							// otherwise.
							if (value != null && value.length() > 0) {

								isTypeUrl = true;
							} else {

								value = response.optString("content");
							}

							
							// Interstitials fill their parent. Banners get a fixed size and
							// positioning against the activity's root layout, and other ad types
							// skip both.
							if (adView.adtype.equals("INTERSTITIAL_AD")) {
								RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT);

								adView.getAdWebView()
										.setLayoutParams(webViewParams);
								
							}else if (adView.adtype.equals("BANNER_AD")) {

								RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) adView
										.getAdWebView().getLayoutParams();
								// The size is converted to pixels with the screen density, so at
								// density 2.0 the banner is 640 by 100 pixels.
								layoutParam.width = (int) (320 * Utils.metrics.density);
								layoutParam.height = (int) (50 * Utils.metrics.density);

								// getting view group from window of activity
								ViewGroup v = adView.mActivity
										.getWindow()
										.getDecorView()
										.findViewById(
												android.R.id.content);

								// The first child of the activity's content view is taken as the
								// root layout. Its class decides which LayoutParams type the ad
								// view's params are cast to.
								adView.mainview = (ViewGroup) v
										.getChildAt(0);
								
								if (adView.mainview instanceof RelativeLayout) {
									
								 	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
	
									 // Only the "top" position is adjusted. The ad sits below the
									 // status bar unless the app is full screen, where the top
									 // margin is zero.
									 if(adView.adPosition.equals("top")) {
										
										params.addRule(RelativeLayout.CENTER_HORIZONTAL);
										
										if (!CoronaAds.isFullScreen())
											params.setMargins(0, Utils.getStatusBarHeight(), 0, 0);
										else
											params.setMargins(0, 0, 0, 0);
										
									} 
									
								} else if (adView.mainview instanceof LinearLayout) {
									
									LinearLayout .LayoutParams params = (LinearLayout.LayoutParams) adView.getLayoutParams();
	
									 if(adView.adPosition.equals("top")) {
										
										params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
										
										if (!CoronaAds.isFullScreen())
											params.setMargins(0, Utils.getStatusBarHeight(), 0, 0);
										else
											params.setMargins(0, 0, 0, 0);
										
									} 
								} else if (adView.mainview instanceof FrameLayout) {
									
									FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
	
									 if(adView.adPosition.equals("top")) {
										
										params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
										
										if (!CoronaAds.isFullScreen())
											params.setMargins(0, Utils.getStatusBarHeight(), 0, 0);
										else
											params.setMargins(0, 0, 0, 0);
										
									} 
								}
								
							}

							// Pins the close view to the web view's right edge and the parent's
							// top. Its params must be RelativeLayout params for this cast.
							RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) adView
									.getAdCloseView().getLayoutParams();
							closeParams.addRule(RelativeLayout.ALIGN_RIGHT,
									adView.getAdWebView().getId());
							closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

							// The URL or HTML is stored in CoronaAds.jsonResponseString, and the
							// web view loads it from there.
							CoronaAds.jsonResponseString = value;
							
							adView.setVisibility(View.VISIBLE);
							
							adView.bringToFront();
							adView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

							if (isTypeUrl) {
								// load url
								adView.getAdWebView().loadUrl(
										CoronaAds.jsonResponseString);
							} else {
								// load html data
								adView.getAdWebView().loadData(
										CoronaAds.jsonResponseString,
										"text/html", "");
							}

							// Counts down 2000 ms, and the one-second ticks do nothing. On finish,
							// the close view appears only if the ad is still visible and
							// getShowClose allows it, so an ad hidden within two seconds never
							// shows it.
							bottomclosetimer = new CountDownTimer(2000, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
								}

								@Override
								public void onFinish() {
									if (adView != null) {
										if (adView.getVisibility() == View.VISIBLE
												&& adView.getShowClose()) {
											adView.getAdCloseView()
													.setVisibility(
															View.VISIBLE);
											adView.getAdCloseView()
													.bringToFront();
										}
									}
								}
							}.start();

							// The delivery beacon and onAdLoaded follow the load call, which
							// starts the web view loading without waiting for it to finish.
							if (CoronaAds.adlistener != null) {
								
								apiBeaconTask = new ApiBeaconTask(CoronaAds.APPKEY, placementId, "delivery", "");
								
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
									apiBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
								else 
									apiBeaconTask.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
								
								CoronaAds.adlistener.onAdLoaded(adeventresponse);
							}
						}
					}

				} catch (Exception e) {
					// Any parsing, cast or layout exception on the success path is only printed,
					// and no not-found event is sent for it.
					e.printStackTrace();
				}
			}

		}

	}

}
