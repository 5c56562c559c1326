/*
 * Each test gets a fresh server from startServer, which points the static Constants.URLs.BASE at
 * it and resets initReply. Subclasses then adjust initReply, initResponse or ads before calling
 * initApp or showAd. Requests, beacons and events go into lists filled from the server thread and
 * the main looper. await polls those lists while idling the main looper, so callbacks the library
 * posts there actually run.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the library in an Activity under Robolectric against a MockWebServer playing the ad
 * server: init answers {@link #initReply}, an ad request the reply stored for its placement (404
 * when none), a beacon 200. Listener events and beacons are recorded as "event:placement:..."
 * strings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServerTestCase {
    /**
     * Two placements, a banner and an interstitial, each with a fan id and a mobfox id; tests pass
     * the slugs top_banner and main_interstitial to showAd.
     */
    static final String PLACEMENTS = "[{\"slug\":\"top_banner\",\"type\":\"banner\",\"position\":\"top\","
            + "\"fan_placement_id\":\"fan-top\",\"networks\":[{\"fan_placement_id\":\"fan-top\"},"
            + "{\"mobfox_placement_id\":\"mf-top\"}]},"
            + "{\"slug\":\"main_interstitial\",\"type\":\"interstitial\",\"position\":\"center\","
            + "\"fan_placement_id\":\"fan-inter\",\"networks\":[{\"fan_placement_id\":\"fan-inter\"},"
            + "{\"mobfox_placement_id\":\"mf-inter\"}]}]";
    /**
     * An empty waterfall; HideAdTest swaps in a before list naming mobfox.
     */
    static final String NO_NETWORKS = "{\"before\":[],\"after\":[]}";

    protected MockWebServer server;
    /**
     * Reset in startServer before every test, so a subclass must change it after setup and before
     * initApp.
     */
    protected String initReply;
    /** When set, init answers this in place of {@link #initReply}. */
    protected MockResponse initResponse;
    /**
     * Keyed by the placement query parameter; a concurrent map because the dispatcher reads it on
     * the server thread while the test writes it.
     */
    protected final Map<String, MockResponse> ads = new ConcurrentHashMap<>();
    /**
     * Every request in arrival order, including init and beacons, so requests.get(0) is the init
     * call when nothing came before it.
     */
    protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    protected final List<String> beacons = new CopyOnWriteArrayList<>();
    /**
     * Cleared by initApp after onInit, so a test sees only the events it triggers.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected Activity activity;
    protected ViewGroup root;

    @Before
    public void startServer() throws Exception {
        initReply = initJson(PLACEMENTS, NO_NETWORKS);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Recorded before routing, so tests can count ad requests even when they end in a
                // 404.
                requests.add(request);
                String path = request.getRequestUrl().encodedPath();
                if (path.equals(Constants.URLs.BEACON)) {
                    // A beacon is stored as "event:placement:network"; a missing parameter prints
                    // as "null", so tests await strings like "not_found:top_banner:null".
                    beacons.add(request.getRequestUrl().queryParameter("event") + ":"
                            + request.getRequestUrl().queryParameter("placement") + ":"
                            + request.getRequestUrl().queryParameter("network"));
                    return json(200, "{\"status\":\"success\"}");
                }
                if (path.equals(Constants.URLs.INIT)) {
                    // Read at request time, so a test may set initResponse at any point before
                    // init.
                    return initResponse != null ? initResponse : json(200, initReply);
                }
                // Any other path is treated as an ad request; a placement with no stored reply
                // gets a 404 with an error status.
                MockResponse ad = ads.get(request.getRequestUrl().queryParameter("placement"));
                return ad != null ? ad : json(404, "{\"status\":\"error\"}");
            }
        });
        server.start();
        Constants.URLs.BASE = server.url("/").toString().replaceAll("/$", "");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Wraps placements and waterfall in the data envelope; the networks entry gives "mf-publisher"
     * as the MobFox publisher id that PlacementsTest reads back.
     */
    static String initJson(String placements, String waterfall) {
        return "{\"data\":{\"placements\":" + placements + ",\"waterfall\":" + waterfall
                + ",\"networks\":[{\"mobfox\":\"mf-publisher\"}]}}";
    }

    static MockResponse json(int status, String body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json").setBody(body);
    }

    protected void serveAd(String placement, String adJson) {
        // Wraps the ad in a success envelope and adds an ident header "ident-<placement>", which
        // becomes the last field of found and loaded events.
        ads.put(placement, json(200, "{\"status\":\"success\",\"data\":" + adJson + "}")
                .setHeader(Constants.Headers.NETWORK_IDENT, "ident-" + placement));
    }

    /**
     * Built per test instance by the constructor, before startServer runs.
     */
    protected final CoronaAdListenerInterface recorder = recorder(events);

    /** A listener that records each event as "event:placement:provider:networkIdent". */
    static CoronaAdListenerInterface recorder(List<String> into) {
        return new CoronaAdListenerInterface() {
            public void onInit(AdEventResponse r) { record(into, "onInit", r); }
            public void onAdStart(AdEventResponse r) { record(into, "onAdStart", r); }
            public void onAdFound(AdEventResponse r) { record(into, "onAdFound", r); }
            public void onAdLoaded(AdEventResponse r) { record(into, "onAdLoaded", r); }
            public void onAdClosed(AdEventResponse r) { record(into, "onAdClosed", r); }
            public void onAdNotFound(AdEventResponse r) { record(into, "onAdNotFound", r); }
        };
    }

    static void record(List<String> into, String event, AdEventResponse r) {
        // Expected strings such as "onAdStart:x::" mean those events carry an empty provider and
        // ident.
        into.add(event + ":" + r.getPlacement() + ":" + r.getProvider() + ":" + r.getNetworkIdent());
    }

    /** Starts an Activity whose content is a FrameLayout. */
    protected void startActivity() {
        // setup takes the activity through create, start and resume, so it is ready to host views.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /** Starts the Activity and inits the library against the server, waiting for onInit. */
    protected void initApp() throws Exception {
        startActivity();
        // Passes the shared recorder, so every event from init onward lands in events.
        CoronaAds.init(activity, "test key", recorder);
        awaitEvent("onInit:");
        // Only events are cleared; requests and beacons keep what init produced.
        events.clear();
    }

    protected void awaitEvent(String prefix) {
        // Prefix match: "onInit:" matches any onInit entry, and "onAdLoaded:top_banner" matches
        // whatever provider follows.
        await(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    protected void awaitBeacon(String beacon) {
        await(() -> beacons.contains(beacon));
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is false, so a condition that
            // already holds returns at once without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs work posted to the main looper, such as library callbacks queued after a
            // network reply; without it those events never get recorded.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short real sleep lets the server and HTTP threads progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        // Advances the looper clock and fires delayed tasks, such as the close button timer in
        // ShowAdTest, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
