/*
 * Single callback that receives the device info string when it is built or changes.
 */
package com.quatadex.coronaads;

interface DeviceInfoListenerInterface {
	void onReady(String info);
}
