/*
 * Internal callbacks for advertising-ID results, lookup errors and coordinate updates.
 */
package com.quatadex.coronaads;

interface DeviceInfoInternalListenerInterface {
	void onError(String cause);
	void onAdvertisingIdAvailable(String id);
	void onLocationChanged(double latitude, double longitude);
}
