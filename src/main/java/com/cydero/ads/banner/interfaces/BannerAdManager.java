package com.cydero.ads.banner.interfaces;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;

/**
 * Extends ActivityLifecycleCallbacks so an implementation can be registered on the Application and
 * pass lifecycle events down to its ad providers.
 */
public interface BannerAdManager extends Application.ActivityLifecycleCallbacks {

    /**
     * Refresh interval determines the time a banner ad is shown before a new ad is replaced
     *
     * @param refreshIntervalMilliseconds dictates the frequency of refresh in milliseconds
     */
    void setRefreshIntervalMilliseconds(long refreshIntervalMilliseconds);

    /**
     * Retry interval determines the time between when a seller fails to return an ad
     * before a new request gets fired off to the sellers
     *
     * @param retryIntervalMilliseconds dictates the frequency of retry in milliseconds
     */
    void setRetryIntervalMilliseconds(long retryIntervalMilliseconds);

    /**
     * This sets the minimum ratio that the banner ad has to be visible before it can be refreshed
     *
     * @param refreshMinimumVisibilityRatio valid values are [0,1]
     */
    void setRefreshMinimumVisibilityRatio(double refreshMinimumVisibilityRatio);

    /**
     * Place an banner ad in the provided container.
     * @param activity current activity
     * @param container container for the banner ad
     * @param bannerListener listens for banner events
     */
    void placeBannerAd(final Activity activity,
                       FrameLayout container,
                       BannerListener bannerListener);

    /**
     * Tears down the banner placed by placeBannerAd. BannerAdManagerImpl does nothing if none was
     * placed.
     */
    void removeBannerAd();

}
