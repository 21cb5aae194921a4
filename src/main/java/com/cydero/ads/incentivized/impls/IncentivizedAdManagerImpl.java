/*
 * Loads and shows rewarded ads through a mediator and turns its provider callbacks into calls on
 * the app's load and show listeners. init must run first, as it creates both the listener list and
 * the mediator. Load listeners pile up in a shared list until any load reports ready or failure;
 * then every queued listener is told and the list is emptied. Showing is guarded by an isAdShowing
 * flag that is set before the mediator is asked and cleared only when the ad finishes or fails.
 * Both load and show refuse to run off the UI thread.
 */
package com.cydero.ads.incentivized.impls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import com.cydero.ads.Ads;
import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdManager;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdMediator;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.incentivized.mediators.StandardMediator;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.utils.CalledFromWrongThreadException;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

public class IncentivizedAdManagerImpl implements IncentivizedAdManager {
    private static final String TAG = IncentivizedAdManagerImpl.class.getSimpleName();

    /**
     * Set before each show request and cleared only by onIncentivizedAdFinished or onFailure, so a
     * show that reports neither blocks all later shows.
     */
    private boolean isAdShowing;
    /**
     * A copy-on-write list, so each notification loop iterates over a snapshot and is not
     * disturbed by listeners added during it.
     */
    protected CopyOnWriteArrayList<IncentivizedLoadListener> loadListeners;

    protected IncentivizedAdMediator mediator;

    public IncentivizedAdManager init(Application application, AdManagerConfig config) {
        loadListeners = new CopyOnWriteArrayList<>();
        mediator = new StandardMediator(application, config);
        return this;
    }

    @Override
    public void loadIncentivizedAd(final Activity activity,
                                   final String placementId,
                                   @Nullable IncentivizedLoadListener incentivizedLoadListener) {

        // Off the UI thread the method logs and returns, and the listener is never called.
        if (!Utils.isOnUiThread()) {
            Log.e(TAG,
                    "Load/show ad methods must be called on the UI thread",
                    new CalledFromWrongThreadException());
            return;
        }

        // A null listener is not queued, but the load request still goes to the mediator.
        if (incentivizedLoadListener != null) {
            loadListeners.add(incentivizedLoadListener);
        }

        // Each callback notifies every queued listener, not only the one from this call: if loads
        // for placements X and Y overlap, both listeners hear whichever finishes first, with that
        // placement's id.
        mediator.loadIncentivized(activity, placementId, new IncentivizedProviderLoadListener() {
            @Override
            public void onIncentivizedReady(String placementId) {
                if (loadListeners != null) {
                    for (IncentivizedLoadListener loadListener : loadListeners) {
                        loadListener.onIncentivizedReady(placementId);
                    }
                    // Clearing after the loop means a listener is notified for one completion and
                    // then dropped.
                    loadListeners.clear();
                }
            }

            @Override
            public void onFailure(String placementId,
                                  AdFailureReason adFailureReason) {
                if (loadListeners != null) {
                    for (IncentivizedLoadListener loadListener : loadListeners) {
                        loadListener.onFailure(placementId, adFailureReason);
                    }
                    loadListeners.clear();
                }
            }
        });
    }

    @Override
    public void showIncentivizedAd(Activity activity,
                                   final String placementId,
                                   @Nullable final IncentivizedShowListener incentivizedShowListener) {

        if (!Utils.isOnUiThread()) {
            Log.e(TAG,
                    "Load/show ad methods must be called on the UI thread",
                    new CalledFromWrongThreadException());
            return;
        }

        // A second show while one is running fails at once: it is logged as a rewarded display
        // failure and the listener gets INTERSTITIAL_ALREADY_DISPLAYING, while the running ad is
        // left alone.
        if (isAdShowing) {
            AdFailureReason reason = AdFailureReason.INTERSTITIAL_ALREADY_DISPLAYING;
            AdLog.log(
                    SystemLayer.SYSTEM,
                    AdNetwork.None,
                    AdType.REWARDED,
                    EventType.AD_DISPLAY_FAILED,
                    new Pair<String, Object>("Error", "Ad already showing"),
                    AdLog.reasonExtra(reason));

            if (incentivizedShowListener != null) {
                incentivizedShowListener.onFailure(placementId, reason);
            }
            return;
        }
        // Set before the mediator call, so any show request made during that call is turned away.
        isAdShowing = true;

        mediator.showIncentivized(activity, placementId, new IncentivizedProviderShowListener() {
            @Override
            public void onIncentivizedAdShown(String placementId) {
                if (incentivizedShowListener != null) {
                    incentivizedShowListener.onIncentivizedShown(placementId);
                }
            }

            // Clicks are not passed on to the show listener.
            @Override
            public void onIncentivizedAdClicked() {

            }

            @Override
            public void onIncentivizedAdFinished(String placementId) {
                // The flag is cleared before the listener runs, so the listener can start another
                // show from within onIncentivizedFinished.
                isAdShowing = false;
                if (incentivizedShowListener != null) {
                    incentivizedShowListener.onIncentivizedFinished(placementId);
                }
            }

            @Override
            public void onIncentivizedRewarded(String placementId, int amount) {
                // amount is not passed on; the listener only learns that a reward happened.
                if (incentivizedShowListener != null) {
                    incentivizedShowListener.onIncentivizedRewarded();
                }
            }

            @Override
            public void onRemoveAds(Context context) {
                // Sends an Intent with the remove-ads action and no extras through the given
                // context's LocalBroadcastManager.
                Intent intent = new Intent(Ads.INTENT_ACTION_REMOVE_ADS);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onFailure(String placementId, AdFailureReason adFailureReason) {
                // Failure also clears the flag, so a failed show does not block the next one.
                isAdShowing = false;
                if (incentivizedShowListener != null) {
                    incentivizedShowListener.onFailure(placementId, adFailureReason);
                }
            }
        });
    }

    @Override
    public boolean isIncentivizedAvailable(final String placementId) {
        // Readiness is answered entirely by the mediator, with no UI thread check and no use of
        // the queued load listeners.
        return mediator.isIncentivizedReady(placementId);
    }

    /************************************************************************
     *
     *  Activity lifecycle callbacks
     *
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Lifecycle events are forwarded unchanged to the mediator, which is null before init.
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
}
