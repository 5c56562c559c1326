/*
 * Starts the library from an Activity and logs each listener callback. onCreate sets a FrameLayout
 * as the content, then calls init with this activity as the listener. Every callback goes through
 * print, which bumps the static counter before printing. onInit then asks for the configured
 * placements.
 */
package com.quatadex.coronaads.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.quatadex.coronaads.AdEventResponse;
import com.quatadex.coronaads.CoronaAdListenerInterface;
import com.quatadex.coronaads.CoronaAds;

/**
 * The example app: its content is a FrameLayout. It inits the library with the key in the system
 * property coronaads.key, prints each event, and on onInit shows the placements named in
 * coronaads.show (comma separated).
 */
public class ExampleActivity extends Activity implements CoronaAdListenerInterface {
    /**
     * Static so a driver such as ExampleRun can read it without the activity instance; the
     * callbacks here are its only writers.
     */
    static int eventCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content root must be in place before init, since init attaches one ad view per
        // placement to the content layout, as InitTest checks.
        setContentView(new FrameLayout(this));
        // The key falls back to "demo-key" when the property is unset.
        CoronaAds.init(this, System.getProperty("coronaads.key", "demo-key"), this);
    }

    private void print(String event, AdEventResponse response) {
        // Each callback bumps the counter, so a driver waiting for a quiet second treats any event
        // as activity.
        eventCount++;
        System.out.println(event + " placement=" + response.getPlacement()
                + " provider=" + response.getProvider() + " ident=" + response.getNetworkIdent());
    }

    @Override
    public void onInit(AdEventResponse response) {
        print("onInit", response);
        // An unset property gives "", and split turns that into [""], so the empty check skips a
        // blank id; "a,,b" likewise skips the middle entry.
        for (String placement : System.getProperty("coronaads.show", "").split(",")) {
            if (!placement.isEmpty()) {
                CoronaAds.showAd(placement);
            }
        }
    }

    @Override
    public void onAdStart(AdEventResponse response) {
        print("onAdStart", response);
    }

    @Override
    public void onAdFound(AdEventResponse response) {
        print("onAdFound", response);
    }

    @Override
    public void onAdLoaded(AdEventResponse response) {
        print("onAdLoaded", response);
    }

    @Override
    public void onAdClosed(AdEventResponse response) {
        print("onAdClosed", response);
    }

    @Override
    public void onAdNotFound(AdEventResponse response) {
        print("onAdNotFound", response);
    }
}
