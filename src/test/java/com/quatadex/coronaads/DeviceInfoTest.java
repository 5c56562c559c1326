/*
 * Checks that init sends the last known network location in the device info header when fine
 * location permission is granted, and that a repeat init leaves just one location listener
 * registered.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;

public class DeviceInfoTest extends AdServerTestCase {

    @Test
    public void theDeviceInfoHeaderCarriesTheLocationWhenPermitted() throws Exception {
        startActivity();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        // The provider must be enabled and hold a last known fix; the expected header values 52.5
        // and 13.25 come from this location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        CoronaAds.init(activity, "test key", recorder);
        awaitEvent("onInit:");
        // No other request precedes init in this test, so the first one recorded is the init call.
        String header = requests.get(0).getHeader(Constants.Headers.DEVICE_INFO);
        assertTrue(header, header.contains("lat=52.5"));
        assertTrue(header, header.contains("long=13.25"));

        // A second init replaces the device info; only the new one keeps listening.
        CoronaAds.init(activity, "test key", recorder);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
    }
}
