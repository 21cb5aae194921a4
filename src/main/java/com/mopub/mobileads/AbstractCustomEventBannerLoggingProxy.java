/*
 * Wraps a banner network so each lifecycle event is logged before it reaches the real listener.
 * loadBanner creates a fresh underlying banner and gives it a listener that records each callback
 * and then forwards it unchanged. Load time is measured from the moment loadBanner ran. Every
 * record goes through recordEvent, which tags the message with getApparentClass and sends it to
 * both BannerAdLogEventController and AdLogger. loadBanner must run before onInvalidate, which
 * uses the banner created there.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import com.renvifen.core.ads.AdLogger;
import com.renvifen.core.ads.log.banner.BannerAdLogEventController;

import java.util.Date;
import java.util.Map;

/**
 * This CustomEventBanner wraps another CustomEventBanner with logging functionality.
 *
 * Every lifecycle callback of the wrapped banner is recorded and then forwarded to the
 * listener that was originally passed to loadBanner.
 *
 */
public abstract class AbstractCustomEventBannerLoggingProxy extends CustomEventBanner {
    /**
     * Banner created by the latest loadBanner call; onInvalidate forwards to it.
     */
    CustomEventBanner underlyingCustomEventBanner;

    /**
     * Class whose name labels every log entry, in place of the proxy's own class.
     */
    public abstract Class<? extends CustomEventBanner> getApparentClass();

    /**
     * Called on every loadBanner, so each load gets a new underlying banner.
     */
    public abstract CustomEventBanner instantiateUnderlyingCustomEventBannerSubclass();

    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        recordLoadBanner();

        underlyingCustomEventBanner = instantiateUnderlyingCustomEventBannerSubclass();

        // Captured before the underlying load starts; the loaded and failed callbacks measure
        // elapsed time from it.
        final Date adLoadStartTime = new Date();

        final CustomEventBannerListener mediatingCustomEventBannerListener = new CustomEventBannerListener() {
            @Override
            public void onBannerLoaded(View bannerView) {
                Date currentTime = new Date();

                // Wall-clock elapsed time: a start at 1000 ms and a load at 1350 ms records
                // "banner loaded (350ms)".
                long adLoadTimeInMilliseconds = currentTime.getTime() - adLoadStartTime.getTime();

                recordOnBannerLoaded(adLoadTimeInMilliseconds);

                // The event is recorded first, then forwarded with the same view.
                customEventBannerListener.onBannerLoaded(bannerView);

            }

            @Override
            public void onBannerFailed(MoPubErrorCode errorCode) {
                Date currentTime = new Date();
                long adLoadTimeInMilliseconds = currentTime.getTime() - adLoadStartTime.getTime();

                recordOnBannerFailed(adLoadTimeInMilliseconds);

                customEventBannerListener.onBannerFailed(errorCode);
            }

            @Override
            public void onBannerExpanded() {
                recordOnBannerExpanded();

                customEventBannerListener.onBannerExpanded();
            }

            @Override
            public void onBannerCollapsed() {
                recordOnBannerCollapsed();

                customEventBannerListener.onBannerCollapsed();
            }

            @Override
            public void onBannerClicked() {
                recordOnBannerClicked();

                customEventBannerListener.onBannerClicked();

            }

            @Override
            public void onLeaveApplication() {
                recordOnLeaveApplication();

                customEventBannerListener.onLeaveApplication();
            }
        };

        // The underlying banner reports only to the mediating listener, which relays every
        // callback to the caller's listener.
        underlyingCustomEventBanner.loadBanner(context, mediatingCustomEventBannerListener, localExtras, serverExtras);
    }

    @Override
    protected void onInvalidate() {
        recordOnInvalidate();

        underlyingCustomEventBanner.onInvalidate();
    }

    void recordLoadBanner() {
        recordEvent("loading banner");
    }

    void recordOnInvalidate() {
        recordEvent("invalidating event");
    }

    void recordOnBannerLoaded(long adLoadTimeInMilliseconds) {
        recordEvent("banner loaded (" + adLoadTimeInMilliseconds + "ms)");
    }

    void recordOnBannerFailed(long adLoadTimeInMilliseconds) {
        recordEvent("banner failed (" + adLoadTimeInMilliseconds + "ms)");
    }

    void recordOnBannerExpanded() {
        recordEvent("banner expanded");
    }

    void recordOnBannerCollapsed() {
        recordEvent("banner collapsed");
    }

    void recordOnBannerClicked() {
        recordEvent("banner clicked");
    }

    void recordOnLeaveApplication() {
        recordEvent("left application");
    }

    /**
     * Writes one event to the ad log controller under the apparent class, and to the debug log as
     * "ClassName: event".
     */
    public void recordEvent(String eventString) {
        String apparentClassName = getApparentClass().getCanonicalName();
        String logMessage = apparentClassName + ": " + eventString;

        BannerAdLogEventController.logNetworkLifecycleAdLogEvent(getApparentClass(), eventString);

        AdLogger.d("AdLog", logMessage);
    }
}
