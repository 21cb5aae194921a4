/*
 * Mediates rewarded ads across an ordered list of providers and records analytics for each step. A
 * load walks the providers one at a time through a shared iterator. It moves to the next provider
 * only when the current one reports failure, and ends with NO_FILL when none remain. Each provider
 * that reports ready is queued in readyProviders. A show takes the oldest queued provider and
 * wraps the caller's listener so display, click, dismiss, reward and failure are also logged and
 * posted. Invalidation and activity lifecycle calls are fanned out to every provider.
 */
package com.cydero.ads.incentivized.mediators;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cydero.ads.incentivized.interfaces.IncentivizedAdMediator;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedInvalidationListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.TimeoutTimer;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdMediator;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public abstract class BaseMediator implements IncentivizedAdMediator {
    /**
     * Per-provider load deadline of 30 seconds, that is 30,000 ms.
     */
    public final static long LOAD_TIMEOUT_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(30);

    private final List<IncentivizedInvalidationListener> incentivizedInvalidationListeners = new ArrayList<IncentivizedInvalidationListener>();

    /**
     * Providers that reported ready and have not yet been shown or invalidated, oldest first; the
     * contains check keeps each provider in the list at most once.
     */
    protected final List<IncentivizedAdProvider> readyProviders = new ArrayList<IncentivizedAdProvider>();
    /**
     * Copy-on-write, so each iterator works on a snapshot: a load chain started before add() will
     * not see the added provider, and adding during a lifecycle fan-out cannot throw
     * ConcurrentModificationException.
     */
    protected final CopyOnWriteArrayList<IncentivizedAdProvider> providers = new CopyOnWriteArrayList<IncentivizedAdProvider>();

    @Override
    public void loadIncentivized(final Activity activity, final String zoneID, IncentivizedProviderLoadListener callback){
        // Starts the chain at the first provider; the same iterator is carried through every
        // retry, so each provider is tried at most once per call.
        loadAdForProvider(providers.iterator(), activity, zoneID, callback);
    }

    @Override
    public void showIncentivized(final Activity activity, final String zoneID, final IncentivizedProviderShowListener listener){
        if (!readyProviders.isEmpty()) {
            // Removing the provider means one ready report yields one show: with A and B ready,
            // the first show uses A, the second uses B, and a third gets NO_AD_READY until a new
            // load succeeds.
            final IncentivizedAdProvider provider = readyProviders.remove(0);

            // Forwards each event to the caller and posts the matching analytics event tagged with
            // the chosen provider's network; clicks are only posted, not forwarded, and removal
            // requests are only forwarded.
            IncentivizedProviderShowListener wrapped = new IncentivizedProviderShowListener() {
                @Override
                public void onIncentivizedAdShown(String zoneID) {
                    listener.onIncentivizedAdShown(zoneID);
                    postEvent(EventType.AD_DISPLAYED, AdFailureReason.NONE, provider.network());
                }

                @Override
                public void onIncentivizedAdClicked() {
                    postEvent(EventType.AD_CLICKED, AdFailureReason.NONE, provider.network());
                }

                @Override
                public void onIncentivizedAdFinished(String zoneID) {
                    listener.onIncentivizedAdFinished(zoneID);
                    postEvent(EventType.AD_DISMISSED, AdFailureReason.NONE, provider.network());
                }

                @Override
                public void onIncentivizedRewarded(String zoneID, final int amount) {
                    listener.onIncentivizedRewarded(zoneID, amount);
                    // Only the reward event carries the zone and the amount, the amount as its
                    // decimal string, so 10 is posted as "10".
                    postEvent(EventType.AD_REWARDED, AdFailureReason.NONE, provider.network(), zoneID, String.valueOf(amount));
                }

                @Override
                public void onRemoveAds(Context context) {
                    listener.onRemoveAds(context);
                }

                @Override
                public void onFailure(String zoneID, AdFailureReason reason) {
                    listener.onFailure(zoneID, reason);
                    postEvent(EventType.AD_DISPLAY_FAILED, reason, provider.network());
                }
            };

            provider.showIncentivized(activity, zoneID, wrapped);
        } else {
            listener.onFailure(zoneID, AdFailureReason.NO_AD_READY);
        }
    }

    private void loadAdForProvider(final Iterator<IncentivizedAdProvider> iterator,
                                   final Activity activity,
                                   final String zoneID,
                                   final IncentivizedProviderLoadListener listener) {

        if (iterator.hasNext()) {
            final IncentivizedAdProvider provider = iterator.next();

            // start() returns the timer so the load callbacks below can cancel it. If it fires,
            // the caller gets TIMEOUT, but the chain does not move on; that happens only on the
            // provider's own failure report.
            TimeoutTimer timer = new TimeoutTimer(){
                @Override
                public void onTimeout() {
                    AdFailureReason reason = AdFailureReason.TIMEOUT;
                    AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.REWARDED, EventType.AD_LOAD_FAILED,
                              AdLog.reasonExtra(reason));
                    listener.onFailure(zoneID, reason);
                }
            }.start(LOAD_TIMEOUT_IN_MILLISECONDS);

            postEvent(EventType.AD_LOAD_REQUESTED, AdFailureReason.NONE, AdNetwork.None);

            provider.loadIncentivized(activity, zoneID, new IncentivizedProviderLoadListener() {
                @Override
                public void onIncentivizedReady(String zoneId) {
                    // Guarded so a provider that reports ready twice is still queued, and shown,
                    // only once.
                    if (!readyProviders.contains(provider)) {
                        readyProviders.add(provider);
                    }
                    // Cancelling stops a pending TIMEOUT report for this provider once it has
                    // succeeded.
                    timer.cancel();
                    listener.onIncentivizedReady(zoneId);
                    postEvent(EventType.AD_ATTEMPTED, AdFailureReason.NONE, provider.network());
                    postEvent(EventType.AD_LOAD_SUCCEEDED, AdFailureReason.NONE, provider.network());
                }

                @Override
                public void onFailure(String zoneId, AdFailureReason reason) {
                    timer.cancel();
                    // Tries the next provider from the same iterator, with the zone id the
                    // provider reported, before posting this failure's events. Those events are
                    // therefore logged after the next provider's AD_LOAD_REQUESTED. With A and B
                    // both failing, A's failure starts B, and B's failure finds the iterator empty
                    // and reports NO_FILL.
                    loadAdForProvider(iterator, activity, zoneId, listener);
                    postEvent(EventType.AD_ATTEMPTED, AdFailureReason.NONE, provider.network());
                    postEvent(EventType.AD_LOAD_FAILED, reason, provider.network());
                }
            });
        } else {
            // Reached when the list is empty or every provider in the chain has failed.
            listener.onFailure(zoneID, AdFailureReason.NO_FILL);
        }
    }

    @Override
    public boolean isIncentivizedReady(String zoneId) {
        // Asks the providers directly rather than readyProviders, so the answer reflects each
        // provider's own state; true as soon as any one is ready.
        for (IncentivizedAdProvider provider : providers) {
            if(provider.isIncentivizedReady(zoneId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener listener) {
        // Deduplicated so one invalidation notifies each listener once.
        if(!incentivizedInvalidationListeners.contains(listener)) {
            incentivizedInvalidationListeners.add(listener);
        }
    }

    @Override
    public void invalidateIncentivized() {
        for (IncentivizedAdProvider provider : providers) {
            provider.invalidateIncentivized();
        }
        // Cleared after the providers are invalidated, so a later show cannot pick a provider
        // whose ad was dropped; listeners are told afterwards, with this mediator as the argument.
        readyProviders.clear();

        for (IncentivizedInvalidationListener listener : incentivizedInvalidationListeners) {
            listener.onIncentivizedInvalidated(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each lifecycle callback is forwarded to every provider in list order.
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (IncentivizedAdProvider provider : providers) {
            provider.onActivityDestroyed(activity);
        }
    }

    @Override
    public AdNetwork network(){
        // The mediator itself reports no network; chain-level events such as load requests and
        // timeouts are also tagged None.
        return AdNetwork.None;
    }

    public void add(IncentivizedAdProvider provider){
        providers.add(provider);
    }


    private void postEvent(EventType eventType, AdFailureReason reason, AdNetwork adNetwork) {
        postEvent(eventType, reason, adNetwork, null, null);
    }

    /**
     * Logs locally, then posts to analytics with the ad type fixed to rewarded and a fixed
     * mediator tag; zoneId and rewardAmount are null except for reward events.
     */
    private void postEvent(EventType eventType, AdFailureReason reason, AdNetwork adNetwork, String zoneId, String rewardAmount) {
        AdLog.log(SystemLayer.MEDIATOR, adNetwork, AdType.REWARDED, eventType);

        AdEventManager.postEvent(eventType,
                                 reason,
                                 adNetwork,
                                 AdType.REWARDED,
                                 AdMediator.MoPub,
                                 zoneId,
                                 rewardAmount);
    }
}
