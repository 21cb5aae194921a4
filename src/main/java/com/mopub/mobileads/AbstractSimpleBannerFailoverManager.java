/*
 * Loads one failover banner from a network chosen by the subclass and reports the outcome to a
 * BannerFailoverListener. Each call first cancels the previous attempt's timer and invalidates its
 * banner. A timeout posted through a Handler fails the attempt with NETWORK_TIMEOUT if the banner
 * has not reported in time. Subclasses may override the extras and the timeout length.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.ads.log.banner.BannerAdLogEventController;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSimpleBannerFailoverManager extends AbstractBannerFailoverManager {

    /**
     * The timer, handler and banner are shared between the load callbacks, the timeout and the
     * next call.
     */
    private Runnable timeoutRunnable;
    private Handler timeoutHandler;
    private CustomEventBanner customEventBanner;

    /**
     * Returning null makes the failover fail at once with UNSPECIFIED.
     */
    public abstract CustomEventBanner instantiateFailoverCustomEventBannerSubclass();

    public Map<String, Object> makeLocalExtras() {
        return new HashMap<>();
    }

    public Map<String, String> makeServerExtras() {
        return new HashMap<>();
    }

    /**
     * Timeout in milliseconds, ten seconds by default.
     */
    public long getLoadTimeoutTimeInterval() {
        return 10000L;
    }

    @Override
    public void showFailoverBannerAd(final BannerFailoverListener bannerFailoverListener) {
        // Cancelling the old timer stops a previous attempt's timeout from failing this new one.
        if (timeoutHandler != null) {
            cancelTimeout();
        }
        destroyBanner();
        customEventBanner = instantiateFailoverCustomEventBannerSubclass();
        if (customEventBanner == null) {
            bannerFailoverListener.bannerFailoverFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }

        final Activity activity = MoPubClient.getBannerAdActivity();

        // Both load outcomes cancel the timeout first, so the listener hears a single result for
        // the attempt. A failure also invalidates the banner.
        CustomEventBanner.CustomEventBannerListener customEventBannerListener = new CustomEventBanner.CustomEventBannerListener() {
            @Override
            public void onBannerLoaded(View bannerView) {
                cancelTimeout();
                BannerAdLogEventController.logMoPubLifecycleAdLogEvent("failover ad loaded");
                bannerFailoverListener.bannerFailoverLoaded(bannerView);
            }

            @Override
            public void onBannerFailed(MoPubErrorCode errorCode) {
                cancelTimeout();
                BannerAdLogEventController.logMoPubLifecycleAdLogEvent("failover ad failed to load");
                destroyBanner();
                bannerFailoverListener.bannerFailoverFailed(errorCode);
            }

            @Override
            public void onBannerExpanded() {}

            @Override
            public void onBannerCollapsed() {}

            @Override
            public void onBannerClicked() {}

            @Override
            public void onLeaveApplication() {}
        };

        Map<String, Object> localExtras = makeLocalExtras();
        Map<String, String> serverExtras = makeServerExtras();
        // On timeout the banner is invalidated and the attempt fails with NETWORK_TIMEOUT.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                BannerAdLogEventController.logMoPubLifecycleAdLogEvent("failover ad timed out");
                destroyBanner();
                bannerFailoverListener.bannerFailoverFailed(MoPubErrorCode.NETWORK_TIMEOUT);
            }
        };
        // The no-arg Handler binds to the calling thread's Looper, so the method must run on a
        // thread that has one.
        timeoutHandler = new Handler();
        // The timer is posted before loadBanner, so a callback made synchronously inside
        // loadBanner can still cancel it.
        timeoutHandler.postDelayed(timeoutRunnable, getLoadTimeoutTimeInterval());
        customEventBanner.loadBanner(activity, customEventBannerListener, localExtras, serverExtras);
    }

    private void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Nulling the field after invalidating makes repeated calls do nothing.
     */
    private void destroyBanner() {
        if (customEventBanner != null) {
            customEventBanner.onInvalidate();
            customEventBanner = null;
        }
    }

}
