// Stand-in for the MobFox SDK, which cannot be had here: only the members the library calls.
// No ad network is reachable, so every load answers "no fill".
package com.mobfox.sdk.bannerads;

import android.view.View;

public interface BannerListener {
    void onBannerError(View banner, Exception e);

    void onBannerLoaded(View banner);

    void onBannerClosed(View banner);

    void onBannerFinished();

    void onBannerClicked(View banner);

    void onNoFill(View banner);
}
