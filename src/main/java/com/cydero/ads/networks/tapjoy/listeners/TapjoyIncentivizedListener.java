/*
 * Bridges Tapjoy placement callbacks to the app's incentivized-ad load and show listeners, logging
 * each event under the provider layer, Tapjoy network and incentivized type. Every callback posts
 * its work to the UI thread of the stored activity. Load results go to the load listener fixed at
 * construction, while show and dismiss events go to an optional show listener set later. The time
 * recorded when content shows is compared at dismissal against SHOW_FOR_SUCCESS to decide the
 * reward, so show must come before dismiss.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;

import java.util.Date;

public class TapjoyIncentivizedListener extends TapjoyEmptyListener {
    /**
     * Minimum time in milliseconds an ad must be shown for the view to be rewarded.
     */
    public static final int SHOW_FOR_SUCCESS = 12000;

    /**
     * Set when content starts showing and read at dismissal to measure how long the ad was on
     * screen.
     */
    private Date adStartedShowing;

    /**
     * Its UI thread runs each callback's work; setShowListener replaces it when a different
     * activity is passed.
     */
    private Activity activity;

    /**
     * Stays null until setShowListener is called, and show and dismiss notifications are skipped
     * while it is null.
     */
    @Nullable
    private IncentivizedProviderShowListener showListener;
    private final IncentivizedProviderLoadListener loadListener;

    public TapjoyIncentivizedListener(@NonNull Activity activity, @NonNull IncentivizedProviderLoadListener loadListener) {
        this.activity = activity;
        this.loadListener = loadListener;
    }

    /**
     * Moves later callbacks onto the given activity's UI thread when it differs from the stored
     * one.
     */
    public void setShowListener(Activity activity, IncentivizedProviderShowListener listener) {
        if (!this.activity.equals(activity)) {
            this.activity = activity;
        }
        this.showListener = listener;
    }

    @Override
    public void onRequestFailure(final TJPlacement placement, final TJError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_LOAD_FAILED);
                // TapjoyProvider maps the Tapjoy error to the app's failure reason.
                loadListener.onFailure(TapjoyProvider.getFailureReason(error));
            }
        });
    }

    @Override
    public void onRequestSuccess(final TJPlacement placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A successful request may still carry no content, so that case is reported as
                // NO_AD_AVAILABLE instead of ready.
                if (!placement.isContentAvailable()) {
                    log(EventType.AD_LOAD_FAILED, AdLog.reasonExtra(AdFailureReason.NO_AD_AVAILABLE));
                    loadListener.onFailure(AdFailureReason.NO_AD_AVAILABLE);
                } else {
                    log(EventType.AD_LOAD_SUCCEEDED);

                    loadListener.onIncentivizedReady();
                }
            }
        });
    }

    @Override
    public void onContentShow(final TJPlacement placement) {
        // Taken on the callback thread before posting, so the time marks the callback itself.
        adStartedShowing = new Date();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(EventType.AD_DISPLAYED);

                if (showListener != null) {
                    showListener.onIncentivizedAdShown();
                }
            }
        } );
    }

    /**
     * Extras are optional key-value pairs passed through to the log entry.
     */
    private void log(EventType eventType, Pair<String, Object>... extras) {
        AdLog.log(SystemLayer.PROVIDER,
                AdNetwork.Tapjoy,
                AdType.INCENTIVIZED,
                eventType,
                extras);
    }

    @Override
    public void onContentDismiss(final TJPlacement placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showListener != null) {
                    Date adFinished = new Date();
                    // Rewards only a display strictly longer than 12000 ms, so dismissing at
                    // exactly 12000 ms gives no reward and 12001 ms does.
                    boolean isReward = adFinished.getTime() - adStartedShowing.getTime() > SHOW_FOR_SUCCESS;

                    if (showListener != null) {
                        // The listener hears that the ad finished before it gets the reward
                        // result.
                        showListener.onIncentivizedAdFinished();
                        showListener.onReward(isReward);
                    }
                }

                // Dismissal is logged even when no show listener is set.
                log(EventType.AD_DISMISSED);
            }
        });
    }
}
