/*
 * Loads an Amazon 300x250 ad and presents it through MoPub as an interstitial, but only inside a
 * GameActivity. If neither the game setting nor the given or active activity allows an immediate
 * load, it registers on the event bus and waits up to 10 seconds for a GameActivity before
 * failing. The listener, timeout handler and runnable, and registration flag are fields shared by
 * the load, timeout, event and invalidate paths. showInterstitial hands the loaded layout to
 * MoPubInterstitialAdManager and reports shown or failed from BaseActivity.showMedRectAd.
 */
package com.mopub.mobileads.amazon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.WBAInterstitialCustomEvent;
import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.ads.MoPubInterstitialAdManager;
import com.renvifen.core.ads.config.AdConfig;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;

import java.util.Map;

public class SimpleAmazonInterstitialCustomEvent extends CustomEventInterstitial {

    private static final String TAG = SimpleAmazonInterstitialCustomEvent.class.getCanonicalName();

    private static final String AD_UNIT_ID_KEY = "adUnitID";
    /**
     * Wait for a GameActivity before the load is reported as failed; 10000 ms is 10 seconds.
     */
    private static final long RETRY_TIME_IN_MILLISECONDS = 10000;

    AdLayout adLayout;
    /**
     * Kept because the ad listener, timeout runnable and event callback all report after
     * loadInterstitial has returned.
     */
    CustomEventInterstitialListener customEventInterstitialListener;
    /**
     * Non-null only while a wait for a GameActivity is pending; onInvalidate tests it before
     * tearing down.
     */
    Handler timeoutHandler;
    Runnable timeoutRunnable;
    /**
     * Lets teardownTimeout unregister from the event bus only when a registration was made.
     */
    boolean hasRegisteredForEvents = false;

    private String getAppKey() {
        return AdConfig.getCurrentConfiguration().getAmazonAppKey();
    }

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored before the Activity check so every later path, including the failure below, has
        // it.
        this.customEventInterstitialListener = customEventInterstitialListener;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            String appKey;
            if (serverExtras.containsKey(AD_UNIT_ID_KEY)) {
                appKey = serverExtras.get(AD_UNIT_ID_KEY);
            } else {
                appKey = this.getAppKey();
            }
            AdRegistration.setAppKey(appKey);

            // For the DICE game, or when the context is already a GameActivity, the ad loads at
            // once in that activity.
            if (Config.GAME == Enums.Games.DICE || activity instanceof GameActivity) {
                internalLoad(activity);
            } else {
                // Otherwise the currently active BaseActivity is tried, which may differ from the
                // context passed in.
                activity = BaseActivity.getActiveInstance();
                if (activity instanceof GameActivity) {
                    internalLoad(activity);
                } else {
                    // Wait for a GameActivity to become active; fail after a timeout.
                    setupTimeout();
                    // The timeout is set up first so timeoutHandler is already non-null if an
                    // event arrives and onEventAsync calls teardownTimeout.
                    registerForEvents();
                }
            }
        } else {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private void internalLoad(Activity activity) {
        // A 300x250 medium rectangle plays the role of the interstitial.
        adLayout = new AdLayout(activity, AdSize.SIZE_300x250);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
                // The layout is not passed on; showInterstitial reads it from the adLayout field.
                customEventInterstitialListener.onInterstitialLoaded();
            }

            @Override
            public void onAdExpanded(AdLayout adLayout) {
                // An expand is reported to MoPub as a click.
                customEventInterstitialListener.onInterstitialClicked();
            }

            @Override
            public void onAdCollapsed(AdLayout adLayout) {
            }

            @Override
            public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
                AdError.ErrorCode errorCode = adError.getCode();
                String errorMessage = adError.getMessage();
                String errorDescription = "";
                // Same mapping as the banner: unmatched codes stay UNSPECIFIED with an empty
                // description. Here the log is written before MoPub is told of the failure.
                MoPubErrorCode moPubErrorCode = MoPubErrorCode.UNSPECIFIED;
                switch (errorCode) {
                    case NETWORK_ERROR:
                        errorDescription = "network error";
                        moPubErrorCode = MoPubErrorCode.NETWORK_TIMEOUT;
                        break;
                    case NO_FILL:
                        errorDescription = "no fill";
                        moPubErrorCode = MoPubErrorCode.NETWORK_NO_FILL;
                        break;
                    case INTERNAL_ERROR:
                        errorDescription = "internal error";
                        moPubErrorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                        break;
                    case REQUEST_ERROR:
                        errorDescription = "network error";
                        moPubErrorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
                        break;
                }
                InterstitialAdLogEventController.logNetworkLogAdLogEvent(WBAInterstitialCustomEvent.class, errorDescription + ": " + errorMessage);
                customEventInterstitialListener.onInterstitialFailed(moPubErrorCode);
            }
        };
        adLayout.setListener(adListener);
        AdTargetingOptions adTargetingOptions = new AdTargetingOptions();
        // Unlike the banner, this request enables geolocation targeting.
        adTargetingOptions.enableGeoLocation(true);
        adLayout.loadAd(adTargetingOptions);
        // Logged right after the request starts, before any load result arrives.
        InterstitialAdLogEventController.logInternalLoadLogEvent(WBAInterstitialCustomEvent.class);
    }

    @Override
    protected void showInterstitial() {
        MoPubInterstitialAdManager.AdDismissedListener adDismissedListener = new MoPubInterstitialAdManager.AdDismissedListener() {
            @Override
            public void onAdDismissed() {
                customEventInterstitialListener.onInterstitialDismissed();
            }
        };
        // Set on the manager before showing so a later dismissal reaches this event's listener.
        MoPubInterstitialAdManager.setAdDismissedListener(adDismissedListener);
        // The view is handed over before showMedRectAd runs. If that returns false, failure is
        // reported instead of the shown callback.
        MoPubInterstitialAdManager.setAdContentView(adLayout);
        if (BaseActivity.showMedRectAd()) {
            customEventInterstitialListener.onInterstitialShown();
        } else {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    private void setupTimeout() {
        // new Handler() binds to the calling thread's Looper, so the timeout runs on that thread.
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleans up first (removes the runnable, clears the handler, unregisters) so no
                // event can still start a load once failure is reported.
                teardownTimeout();
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, RETRY_TIME_IN_MILLISECONDS);
    }

    private void teardownTimeout() {
        // Needs a non-null timeoutHandler; afterwards it is null, so callers must check it before
        // calling again, as onInvalidate does.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler = null;
        if (hasRegisteredForEvents) {
            unregisterForEvents();
        }
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
        hasRegisteredForEvents = true;
    }

    private void unregisterForEvents() {
        hasRegisteredForEvents = false;
        Application.getEventBus().unregister(this);
    }

    /**
     * Called for each BaseActivity posted on the bus; others are ignored and the wait continues
     * until the timeout.
     */
    @EventBusCallable
    public void onEventAsync(BaseActivity activity) {
        if (activity instanceof GameActivity) {
            // The wait ends before loading, so the timeout cannot fail a load already under way
            // and no later activity starts a second one.
            teardownTimeout();
            internalLoad(activity);
        }
    }

    @Override
    protected void onInvalidate() {
        if (adLayout != null) {
            adLayout.destroy();
        }
        // A pending wait is cancelled so neither the timeout nor a bus event acts on an
        // invalidated instance.
        if (timeoutHandler != null) {
            teardownTimeout();
        }
    }
}
