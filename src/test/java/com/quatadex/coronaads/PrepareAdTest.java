/*
 * Checks how prepareAd places a CoronaAdView in whatever layout is the activity's content. Each
 * root type gets its own LayoutParams: banners are positioned by gravity or relative rules, and
 * interstitials fill the parent. A new prepare for a slug replaces the earlier view in
 * CoronaAds.adslist. DebuggingShadow captures calls to WebView's static debugging switch, so a
 * test can see whether prepareAd turned it on. The second test also checks that a view keeps the
 * activity it was prepared with across a later init.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Registers the shadow for every test here, so calls to WebView.setWebContentsDebuggingEnabled
 * land in DebuggingShadow.
 */
@Config(shadows = PrepareAdTest.DebuggingShadow.class)
public class PrepareAdTest extends AdServerTestCase {

    /** Records the process-wide web content debugging switch. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Static because the switch it mirrors is process-wide; a test resets it before checking.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    /**
     * The content view is swapped first so prepareAd attaches to newRoot; every call reuses the
     * top_banner slug, so each one replaces the last.
     */
    private CoronaAdView prepare(ViewGroup newRoot, String type, String position) {
        activity.setContentView(newRoot);
        CoronaAds.prepareAd(new PrepareAdOptions().setPlacementId("top_banner")
                .setAdType(type).setAdPosition(position));
        CoronaAdView view = CoronaAds.adslist.get("top_banner");
        // Checked for every root type: a prepared view is attached but stays hidden until an ad
        // loads.
        assertSame(newRoot, view.getParent());
        assertEquals(View.INVISIBLE, view.getVisibility());
        return view;
    }

    @Test
    public void prepareLaysOutTheViewInEachRootTypeAndReplacesTheEarlierOne() throws Exception {
        initApp();
        CoronaAdView first = CoronaAds.adslist.get("top_banner");

        CoronaAdView view = prepare(new RelativeLayout(activity), "BANNER_AD", "center");
        assertNotSame(first, view);
        // The old view is removed from adslist, not kept alongside the new one.
        assertFalse(CoronaAds.adslist.containsValue(first));
        RelativeLayout.LayoutParams relative = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // In a RelativeLayout "center" becomes CENTER_IN_PARENT, and "bottom" becomes
        // ALIGN_PARENT_BOTTOM below.
        assertEquals(RelativeLayout.TRUE, relative.getRule(RelativeLayout.CENTER_IN_PARENT));

        view = prepare(new RelativeLayout(activity), "BANNER_AD", "bottom");
        relative = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, relative.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        view = prepare(new LinearLayout(activity), "BANNER_AD", "bottom");
        // A LinearLayout has no relative rules, so the position becomes gravity, centered
        // horizontally.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((LinearLayout.LayoutParams) view.getLayoutParams()).gravity);

        view = prepare(new FrameLayout(activity), "BANNER_AD", "top");
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, frame.gravity);
        // The top margin equals the status bar height, keeping a top banner below the bar.
        assertEquals(Utils.getStatusBarHeight(), frame.topMargin);

        view = prepare(new FrameLayout(activity), "INTERSTITIAL_AD", "center");
        // An interstitial's view fills the parent's width, and its web view fills the height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getAdWebView().getLayoutParams().height);
    }

    @Test
    public void eachViewKeepsItsOwnActivityAndAReleaseAppGetsNoWebDebugging() throws Exception {
        initApp();
        // FLAG_DEBUGGABLE is cleared so the app looks like a release build, and the switch is
        // reset to false so only a call from this prepareAd could turn it on.
        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        DebuggingShadow.debugging = false;
        // side_banner is not in the init reply, so this is a placement the server never listed.
        CoronaAds.prepareAd(new PrepareAdOptions().setPlacementId("side_banner")
                .setAdType("BANNER_AD").setAdPosition("top"));
        assertFalse(DebuggingShadow.debugging);

        Activity first = activity;
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        second.setContentView(new FrameLayout(second));
        // Re-initing from a second activity rebuilds the listed placements against it.
        CoronaAds.init(second, "test key", recorder);
        awaitEvent("onInit:");
        assertSame(second, CoronaAds.adslist.get("top_banner").getActivity());
        // side_banner, absent from the reply, keeps the first activity, so each view holds the
        // activity it was prepared with.
        assertSame(first, CoronaAds.adslist.get("side_banner").getActivity());
    }
}
