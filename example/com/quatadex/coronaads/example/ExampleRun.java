package com.quatadex.coronaads.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quatadex.coronaads.CoronaAdView;
import com.quatadex.coronaads.CoronaAds;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the device for the example: starts ExampleActivity under Robolectric, lets the library's
 * requests run, prints what each ad view's web view loaded, clicks the close button of a shown
 * interstitial, then hides all ads. Run only when named: mvn -q test -Dtest=ExampleRun ...
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Child 0 of the content frame is the FrameLayout set in onCreate, where the library's ad
        // views are added.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Lets init finish and any placements from coronaads.show load before the views are
        // inspected.
        idleUntilQuiet();

        List<CoronaAdView> adViews = new ArrayList<>();
        // Only CoronaAdView children are kept; any other view in the root is passed over.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof CoronaAdView) {
                adViews.add((CoronaAdView) root.getChildAt(i));
            }
        }
        for (CoronaAdView adView : adViews) {
            ShadowWebView web = shadowOf(adView.getAdWebView());
            // A loaded URL takes precedence over loaded HTML; "nothing" means the web view was
            // never given either.
            String loaded = web.getLastLoadedUrl() != null ? "url " + web.getLastLoadedUrl()
                    : web.getLastLoadData() != null ? "html " + web.getLastLoadData().data : "nothing";
            System.out.println("web view " + adView.getPlacementId() + ": " + loaded);
        }

        // The close button shows 2 s after an interstitial loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (CoronaAdView adView : adViews) {
            // Only a shown interstitial's close button turns visible after 2 s; a banner's stays
            // invisible, so banners are not clicked.
            if (adView.getAdCloseView().getVisibility() == View.VISIBLE) {
                System.out.println("click close of " + adView.getPlacementId());
                adView.getAdCloseView().performClick();
            }
        }

        System.out.println("hideAd(\"\")");
        // An empty id hides every placement, each one firing onAdClosed.
        CoronaAds.hideAd("");
        idleUntilQuiet();
    }

    /** Idles the main looper until no event came for a second, for at most 20 s. */
    private static void idleUntilQuiet() throws InterruptedException {
        // Stops after one second with no new event, or after 20 s in all, whichever comes first.
        long end = System.currentTimeMillis() + 20_000;
        long quietSince = System.currentTimeMillis();
        int seen = ExampleActivity.eventCount;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            shadowOf(Looper.getMainLooper()).idle();
            // Real sleep, because ad requests run on other threads and their results reach the
            // main looper only in real time.
            Thread.sleep(20);
            if (ExampleActivity.eventCount != seen) {
                seen = ExampleActivity.eventCount;
                quietSince = System.currentTimeMillis();
            }
        }
    }
}
