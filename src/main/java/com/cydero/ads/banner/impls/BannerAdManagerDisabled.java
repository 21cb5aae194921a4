/*
 * Banner manager that does nothing. The three interval and ratio setters ignore their values,
 * removal has nothing to undo, and each placement request ends in an immediate
 * SYSTEM_UNINITIALIZED failure. The empty lifecycle base supplies the activity callbacks the
 * interface requires.
 */
package com.cydero.ads.banner.impls;

import android.app.Activity;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;
import com.cydero.ads.banner.interfaces.BannerAdManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

/**
 * Used when the config turns banners off: nothing is placed and the caller is told so.
 */
public class BannerAdManagerDisabled extends EmptyActivityLifecycleCallbacks implements BannerAdManager {
    @Override
    public void setRefreshIntervalMilliseconds(long refreshIntervalMilliseconds) {
    }

    @Override
    public void setRetryIntervalMilliseconds(long retryIntervalMilliseconds) {
    }

    @Override
    public void setRefreshMinimumVisibilityRatio(double refreshMinimumVisibilityRatio) {
    }

    @Override
    public void placeBannerAd(Activity activity, FrameLayout container, BannerListener bannerListener) {
        // A null listener is tolerated; the request is then dropped silently.
        if (bannerListener != null) {
            // The failure is reported synchronously, so the listener runs before placeBannerAd
            // returns; onBannerPlaced and onBannerLoaded never fire.
            bannerListener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
        }
    }

    @Override
    public void removeBannerAd() {
    }
}
