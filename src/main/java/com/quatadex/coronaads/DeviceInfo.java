/*
 * Collects app, device, advertising-ID and location data and joins it into one ';'-separated
 * header string, rebuilt whenever those inputs arrive. The constructor starts both inputs. On
 * Amazon devices the advertising ID is read synchronously from secure settings; elsewhere an
 * AsyncTask asks the Play Services AdvertisingIdClient. Location comes from last-known fixes plus
 * live updates when permitted. Results reach DeviceInfoInternalListener, which updates the shared
 * fields and calls buildHeaderString. That method notifies the external
 * DeviceInfoListenerInterface only when the string changes. One static instance is kept, and the
 * listener-taking getInstance always replaces it.
 */
package com.quatadex.coronaads;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Build and store headers
 */
class DeviceInfo {
	private static DeviceInfo instance = null;
	protected Context context = null;
	/**
	 * Null until a lookup succeeds. On Amazon it becomes an empty string when tracking is allowed
	 * but no id is stored.
	 */
	protected String advertisingId; 
	/**
	 * Set to true when the lookup finishes, even if it returned null. This gates whether location
	 * updates alone rebuild the header on non-Amazon devices.
	 */
	protected boolean isAdvIdAvailable = false;
	protected boolean isLocationAvailable = false;
	protected double currentLatitude = 0.0;
	protected double currentLongitude = 0.0;
	/**
	 * Last built header; null until the first buildHeaderString call.
	 */
	protected String deviceInfo;
	protected DisplayMetrics metrics;
	protected Display display;
	protected PackageInfo packageInfo = null;
	
	protected DeviceInfoInternalListener listener = null;
	protected DeviceInfoListenerInterface eListener = null;
	protected DeviceInfoTask advTask = null;
	
	private String LOG_IDENT = "DeviceInfo";
	
	private DeviceInfo(Context c, DeviceInfoListenerInterface eList){
		context = c;
		WindowManager windowManager = (WindowManager) context
			.getSystemService(Context.WINDOW_SERVICE);
		
		listener = new DeviceInfoInternalListener();
		eListener = eList;
		metrics = new DisplayMetrics();
		display = windowManager.getDefaultDisplay();
		// Metrics are read once here; getResolution reports these values, not the current ones.
		display.getMetrics(metrics);
		
		try {
			// On failure the stack trace is printed and packageInfo stays null.
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Amazon path: limit_ad_tracking is read with a default of 2, and only 0 leads to reading
		// the id. Any other value, including a missing setting, leaves advertisingId null. No
		// header is built here; on Amazon the first build comes from a location callback.
		if (Build.MANUFACTURER.equals("Amazon"))
		{
			ContentResolver cr = context.getContentResolver();
			int limitAdTracking = Settings.Secure.getInt(cr, "limit_ad_tracking", 2);
			if (limitAdTracking == 0)
			{
				advertisingId = Settings.Secure.getString(cr, "advertising_id");
				if (advertisingId == null) advertisingId = "";
			}
		}
		else
		{
			DeviceInfoTask deviceInfoTask = new DeviceInfoTask(listener);
			// From Honeycomb on, the pool executor runs the task in parallel instead of queuing it
			// behind other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				deviceInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				deviceInfoTask.execute();
			}
		}

		// On Marshmallow and later, location is read only if fine location is granted at runtime;
		// older versions call it unconditionally.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				setLocationData();	
			}
		}
		else {
			setLocationData();
		}
	}
	
	/**
	 * Gathers every field into a map and joins it with ';' through Utils.getQueryString. The
	 * listener is notified only when the result differs from the previous string, so a repeated
	 * identical location does not fire onReady again.
	 */
	protected void buildHeaderString() {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("app_name",			getApplicationName());
		params.put("app_version",		packageInfo.versionName);
		params.put("app_bundle_id",		packageInfo.packageName);
		params.put("product_identifier", "perk_aphone_tv");
		params.put("device_manufacturer",Build.MANUFACTURER);
		params.put("device_model",		Build.MODEL);
		params.put("device_resolution",	getResolution());
		params.put("os_name",			Build.MANUFACTURER.equals("Amazon")?"Amazon":"Android");
		params.put("os_version",		Build.VERSION.RELEASE);
		params.put("lat",				Double.toString(currentLatitude));
		params.put("long",				Double.toString(currentLongitude));
		// The key is left out when the id is null or empty, as after a failed lookup or on Amazon
		// with no stored id.
		if (advertisingId != null && advertisingId.length()>0) {
			params.put("android_advertising_id", advertisingId);
		}

		// The same ANDROID_ID value is sent under two keys.
		String deviceId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		params.put("android_id",		deviceId);
		params.put("open_udid",			deviceId);
		params.put("sdk_version",		"1.4");

		params.put("corona_ads_version","1.4");
		String oldInfo=deviceInfo;
		deviceInfo=Utils.getQueryString(params, ";");
		// On the first build oldInfo is null, and equals(null) is false, so the first header
		// always reaches the listener.
		if (eListener != null && !deviceInfo.equals(oldInfo)) {
			eListener.onReady(deviceInfo);
		}

	}
	
	
	protected String getResolution(){
		
		return metrics.widthPixels+"x"+metrics.heightPixels;
	}
	
	protected String getApplicationName() {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
		} catch (final NameNotFoundException e) {}
		// Falls back to a fixed label when the package lookup throws.
		return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Corona Ads Sample App");
	}

	/**
	 * With no provider enabled, it reports 0,0 at once so a header can still be built. The network
	 * provider is tried first: it registers for updates with zero minimum time and distance, then
	 * reports any last-known fix. GPS is registered only when network gave no last-known fix, for
	 * example when both are enabled but network has none cached.
	 */
	protected void setLocationData(){
		double latitude = 0.0;
		double longitude = 0.0;

		Location location = null;
		LocationManager mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		boolean isNetworkEnabled = mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!isGPSEnabled && !isNetworkEnabled) {
			listener.onLocationChanged(latitude,longitude);
		} else {
			if (isNetworkEnabled) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
				if (mLocationManager != null) {
					location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						listener.onLocationChanged(latitude,longitude);
					}
				}
			}
			if (isGPSEnabled) {

				if (location == null) {
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							0, 0, listener);
					if (mLocationManager != null) {
						location = mLocationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							listener.onLocationChanged(latitude, longitude);
						}
					}
				}
			}
		}

	}

	/* DeviceInfo is a Singleton */
	public static DeviceInfo getInstance(Context c, DeviceInfoListenerInterface eList){
		// Always replaces the instance, even when one exists, so every call repeats the id lookup
		// and location requests; the replaced instance stops its location updates.
		if (instance != null) {
			((LocationManager) instance.context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(instance.listener);
		}
		instance = new DeviceInfo(c, eList);
		return instance;
	}

	/**
	 * Creates an instance with no external listener only when none exists; otherwise it returns
	 * the current one, keeping whatever listener it has.
	 */
	public static DeviceInfo getInstance(Context c){
		
		if (instance == null){
			instance = new DeviceInfo(c, null);
		}
		return instance;
	}
	
	public String getDeviceInfoString() {
		return deviceInfo;
	}

	/**
	 * doInBackground runs on a worker thread, so fireError, and the warning log it leads to, run
	 * there too. onPostExecute hands the id, or null after any caught exception, to the listener
	 * on the main thread.
	 */
	private class DeviceInfoTask extends AsyncTask<Void, Void,String> {

		protected DeviceInfoInternalListenerInterface diListener = null;
		
		public DeviceInfoTask(DeviceInfoInternalListenerInterface l) {
			diListener = l;
		}
		
		private void fireError(String cause){
			if (diListener != null) { 
				diListener.onError(cause);
		    } 
		}
		
		@Override
		protected String doInBackground(Void... params) {
			AdvertisingIdClient.Info adInfo = null;
			
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

			} catch (IOException e) {
				fireError("IO Exception:" + e);
			} catch (GooglePlayServicesNotAvailableException e) {
				fireError("GooglePlayServicesNotAvailableException:" + e);
			} catch (IllegalStateException e) {
				fireError("IO Exception:" + e);
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				fireError("GooglePlayServicesRepairableException:" + e);
				e.printStackTrace();
			}
			
			return adInfo != null ? adInfo.getId() : null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (diListener != null) { 
				diListener.onAdvertisingIdAvailable(result);
		    }
		}
	}
	
	/**
	 * One object serves both as the internal callback target and as the Android LocationListener,
	 * so the same reference is passed to requestLocationUpdates and to removeUpdates.
	 */
	class DeviceInfoInternalListener implements DeviceInfoInternalListenerInterface, LocationListener
	{

		@Override
		public void onError(String cause) {
			Log.w(LOG_IDENT,"DeviceInfoInternalListener error:" + cause);
		}

		@Override
		public void onAdvertisingIdAvailable(String id) {
			// The id may be null here; the flag is still set, so later location updates keep
			// rebuilding the header.
			advertisingId = id;
			isAdvIdAvailable = true;
			buildHeaderString();
		}

		@Override
		public void onLocationChanged(double latitude, double longitude) {
			
			currentLatitude = latitude;
			currentLongitude =longitude;
			
			isLocationAvailable = true;
			// Off Amazon, a fix alone does not build the header until the advertising-ID lookup
			// has finished; on Amazon every fix rebuilds it.
			if (isAdvIdAvailable || Build.MANUFACTURER.equals("Amazon")) {
				buildHeaderString();
			}

		}

		@Override
		public void onLocationChanged(Location location) {
			// Null fixes are dropped, so the stored coordinates keep their last values.
			if (location !=null) {
				onLocationChanged(location.getLatitude(),location.getLongitude());
			}
		}

		@Override
		public void onProviderDisabled(String arg0) {
		}

		@Override
		public void onProviderEnabled(String arg0) {
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}

	}
}
