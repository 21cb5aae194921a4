/*
 * Places a banner ad into a caller's FrameLayout and relays activity lifecycle events to a
 * mediator. init builds the mediator, and it must run before placeBannerAd or any lifecycle
 * callback, since both use that mediator. placeBannerAd runs only on the UI thread. It wraps the
 * activity, container and listener in a RefreshingBanner, which asks the mediator for an ad and
 * adds the returned view to the container. That inner object registers its own lifecycle callbacks
 * on the application to follow pause, resume and destroy of its activity, and destroys the current
 * banner when that activity is destroyed.
 */
package com.cydero.ads.banner.impls;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.cydero.ads.BannerListener;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdManager;
import com.cydero.ads.banner.interfaces.BannerAdMediator;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.banner.mediators.StandardMediator;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.utils.CalledFromWrongThreadException;
import com.cydero.ads.utils.Utils;

import org.jetbrains.annotations.Nullable;

public class BannerAdManagerImpl implements BannerAdManager {
    private static final String TAG = BannerAdManagerImpl.class.getSimpleName();

    //Time between potential refreshes
    private static final long DEFAULT_REFRESH_INTERVAL_MILLISECONDS = 30 * 1000;

    //Time between when any failure to return a banner occurs and it retries
    private static final long DEFAULT_RETRY_INTERVAL_MILLISECONDS = 5 * 1000;

    //Minimum percentage of banner that must be visible to trigger a refresh
    private static final double DEFAULT_REFRESH_MINIMUM_VISIBILITY_RATIO = 0.5;

    /**
     * Set only by init and null until then, so placeBannerAd and every lifecycle forwarder depend
     * on init having run first.
     */
    protected BannerAdMediator mediator;
    /**
     * Holds only the most recent placement; each placeBannerAd call replaces it, so removeBannerAd
     * reaches just the latest banner.
     */
    private RefreshingBanner refreshingBanner;
    /**
     * Static, so it is shared by every instance in the process; it flips to true on the first
     * placement and then stays true.
     */
    private static Boolean isBannerCached = false;

    //Time between potential refreshes
    protected long refreshIntervalMilliseconds = DEFAULT_REFRESH_INTERVAL_MILLISECONDS;

    //Time between when any failure to return an ad occurs and it retries
    protected long retryIntervalMilliseconds = DEFAULT_RETRY_INTERVAL_MILLISECONDS;

    //Minimum percentage of banner that must be visible to trigger a refresh
    protected double refreshMinimumVisibilityRatio = DEFAULT_REFRESH_MINIMUM_VISIBILITY_RATIO;

    /**
     * Returns this so creation and init can be chained; the application and config go straight to
     * the new mediator.
     */
    public BannerAdManager init(Application application, AdManagerConfig config) {
        mediator = new StandardMediator(application, config);
        return this;
    }

    @Override
    public void setRefreshIntervalMilliseconds(long refreshIntervalMilliseconds) {
        this.refreshIntervalMilliseconds = refreshIntervalMilliseconds;
    }

    @Override
    public void setRetryIntervalMilliseconds(long retryIntervalMilliseconds) {
        this.retryIntervalMilliseconds = retryIntervalMilliseconds;
    }

    @Override
    public void setRefreshMinimumVisibilityRatio(double refreshMinimumVisibilityRatio) {
        this.refreshMinimumVisibilityRatio = refreshMinimumVisibilityRatio;
    }

    @Override
    public void placeBannerAd(final Activity activity,
                              final FrameLayout container,
                              @Nullable BannerListener bannerListener) {

        // Off the UI thread the call logs an error carrying a CalledFromWrongThreadException and
        // returns without placing anything or calling the listener.
        if (!Utils.isOnUiThread()) {
            Log.e(TAG,
                    "Load/show ad methods must be called on the UI thread",
                    new CalledFromWrongThreadException());
            return;
        }

        if (!isBannerCached) {
            // TODO Methods to cache ads up front
            isBannerCached = true;
        }

        // Constructing the RefreshingBanner registers its lifecycle callbacks, so they are already
        // in place when placeBanner sends the request.
        refreshingBanner = new RefreshingBanner(activity, container, bannerListener, mediator);
        refreshingBanner.placeBanner();
    }

    /**
     * Does nothing if no banner has been placed yet; otherwise destruction is handed to the latest
     * RefreshingBanner.
     */
    public void removeBannerAd() {
        if (refreshingBanner != null) {
            refreshingBanner.destroyBannerAd();
        }
    }

    /************************************************************************
     *
     *  Activity lifecycle callbacks
     *
     */

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each lifecycle event is passed unchanged to the mediator, which is null before init.
        mediator.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mediator.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mediator.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mediator.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mediator.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mediator.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mediator.onActivityDestroyed(activity);
    }

    /************************************************************************
     *
     *  Refreshing banner
     *
     */

    //Holds the banner placed in a container and tracks its activity's lifecycle
    private class RefreshingBanner {

        Activity activity;
        AdBanner currentAdBanner;
        FrameLayout container;
        BannerAdMediator bannerAdMediator;
        BannerListener bannerListener;

        /**
         * Set on pause or destroy of this banner's own activity and cleared on its resume; events
         * from other activities are ignored by reference comparison.
         */
        boolean activityPaused;
        boolean pausedLongerThanRefresh;

        /**
         * Kept in a field so the same instance can be unregistered when the activity is destroyed.
         */
        Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

        public RefreshingBanner(final Activity activity,
                                FrameLayout container,
                                BannerListener bannerListener,
                                BannerAdMediator mediator) {
            this.activity = activity;
            this.container = container;
            this.bannerListener = bannerListener;
            this.bannerAdMediator = mediator;

            activityPaused = false;
            pausedLongerThanRefresh = false;

            // Callbacks from every activity in the application arrive here, so each handler that
            // acts first compares its argument against the banner's own activity field.
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity createdActivity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity resumedActivity) {
                    // Ensure that the correct activity is un-paused
                    if (resumedActivity == activity) {
                        activityPaused = false;

                        if (pausedLongerThanRefresh) {
                            pausedLongerThanRefresh = false;
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity pausedActivity) {
                    // Only track pausing of the banner's own activity
                    if (pausedActivity == activity) {
                        activityPaused = true;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity destroyedActivity) {
                    // Ensure that the correct activity is paused
                    if (destroyedActivity == activity) {
                        // Unregistering stops this banner from receiving events after its activity
                        // is gone; the current banner, if one was created, is then destroyed.
                        activityPaused = true;

                        // Remove destroyed activity from the registered callbacks
                        activity.getApplication()
                                .unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);

                        // Destroy the existing ad
                        if (currentAdBanner != null) {
                            currentAdBanner.destroy();
                        }
                    }
                }
            };

            // Add listener to watch for activity lifecycle events
            activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }

        //Pass requests on to bannerAdMediator
        public void placeBanner() {
            // The mediator reports back through this listener: onBannerCreated stores the ad, adds
            // its view and hands the caller a handle, while load success and failure are relayed
            // to the optional BannerListener.
            bannerAdMediator.createBannerAd(activity, new BannerProviderListener() {
                @Override
                public void onBannerCreated(View view, AdBanner createdAd) {
                    // Stored so both the caller's destroy handle and the activity-destroyed path
                    // can reach the live banner.
                    currentAdBanner = createdAd;
                    container.addView(view);
                    if (bannerListener != null) {
                        // The handle given to the caller reads currentAdBanner when destroy is
                        // called, not when the handle was made, so it destroys whichever banner is
                        // current then and does nothing if none is.
                        bannerListener.onBannerPlaced(new AdBanner() {
                            @Override
                            public void destroy() {
                                if (currentAdBanner != null) {
                                    currentAdBanner.destroy();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBannerAdLoaded() {
                    if (bannerListener != null){
                        bannerListener.onBannerLoaded();
                    }
                }

                @Override
                public void onBannerLoadFailed(AdBanner adBanner, AdFailureReason adFailureReason) {
                    // The failed banner is destroyed and every child of the container is removed,
                    // including views this class did not add, before the caller hears of the
                    // failure.
                    adBanner.destroy();
                    container.removeAllViews();
                    if (bannerListener != null) {
                        bannerListener.onFailure(adFailureReason);
                    }
                }

                @Override
                public void onBannerClicked() {
                    // noop
                }
            });
        }

        public void destroyBannerAd() {
            // Destruction goes through the mediator taken from the Providers singleton, not
            // through currentAdBanner or this banner's bannerAdMediator.
            Providers.getInstance().getMopubMediator().destroyBannerAd();
        }

        /**
         * True when the share of the container's area left on screen is at least
         * refreshMinimumVisibilityRatio. Example: a 320 by 50 container whose visible clip is 320
         * by 25 gives 8000 / 16000 = 0.5, which passes the default ratio of 0.5.
         */
        private boolean isContainerVisible() {
            boolean didNotClip;
            Rect clipRect;

            // Determine how much of the container is still visible.
            clipRect = new Rect();
            // getGlobalVisibleRect fills clipRect with the on-screen part and returns false when
            // no part of the container is visible.
            didNotClip = container.getGlobalVisibleRect(clipRect);

            // IF no part of the container is visible then return false.
            if (!didNotClip) {
                return false;
            }

            // Compute the percentage of the container that is visible.
            long clipArea = (long) clipRect.width() * (long) clipRect.height();
            // Widths and heights are widened to long before multiplying, so large sizes cannot
            // overflow int.
            long containerArea = (long) container.getWidth()
                    * (long) container.getHeight();
            double clipVisibilityRatio = (double) clipArea
                    / (double) containerArea;

            return clipVisibilityRatio >= refreshMinimumVisibilityRatio;
        }
    }

}
