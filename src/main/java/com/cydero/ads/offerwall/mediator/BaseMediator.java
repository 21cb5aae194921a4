/*
 * Loads offer walls by trying providers one at a time in list order and stopping at the first that
 * reports ready, then shows them first-in first-out. A load starts with a fresh iterator over
 * providers, and each failure moves that same iterator on to the next provider. Providers that
 * succeed are queued in readyProviders, and showOfferWall takes and removes the oldest one, so
 * each successful load allows one show. Activity lifecycle callbacks go to every provider in the
 * list, and every step posts an offer-wall event through AdEventManager. Subclasses must fill
 * providers before any load can succeed.
 */
package com.cydero.ads.offerwall.mediator;

import android.app.Activity;
import android.os.Bundle;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.offerwall.interfaces.OfferWallMediator;
import com.cydero.ads.offerwall.interfaces.OfferWallProvider;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderLoadListener;
import com.cydero.ads.offerwall.interfaces.OfferWallProviderShowListener;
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

public abstract class BaseMediator implements OfferWallMediator {

    /**
     * Filled by subclasses; the order of this list is the order in which providers are tried when
     * loading.
     */
    protected final List<OfferWallProvider> providers = new ArrayList<OfferWallProvider>();
    /**
     * Providers that reported ready and have not yet been handed to showOfferWall, oldest first;
     * each provider appears at most once.
     */
    protected final List<OfferWallProvider> readyProviders = new ArrayList<OfferWallProvider>();

    @Override
    public void loadOfferWall(Activity activity, final OfferWallProviderLoadListener listener) {
        // A new iterator on each call means every load starts again from the first provider, even
        // if an earlier load stopped partway through the list.
        loadOfferWallForProvider(providers.iterator(), activity, listener);
    }

    /**
     * Each call starts a load on the next provider, and that provider's failure callback calls
     * this method again with the same iterator. Example with providers A and B: A fails, so B is
     * loaded; if B also fails, the iterator is empty and the caller gets NO_FILL.
     */
    private void loadOfferWallForProvider(final Iterator<OfferWallProvider> iterator, final Activity activity, final OfferWallProviderLoadListener listener) {
        if (iterator.hasNext()) {
            final OfferWallProvider provider = iterator.next();
            // The request event carries AdNetwork.None rather than the provider's own network.
            postEvent(EventType.AD_LOAD_REQUESTED, AdFailureReason.NONE, AdNetwork.None);
            provider.loadOfferWall(activity, new OfferWallProviderLoadListener() {
                @Override
                public void onOfferWallReady() {
                    // The contains check means a provider that reports ready twice before it is
                    // shown is still queued only once, so it is shown only once.
                    if (!readyProviders.contains(provider)) {
                        readyProviders.add(provider);
                    }
                    // The caller is told first, and the attempt and success events are posted
                    // after it returns.
                    listener.onOfferWallReady();
                    postEvent(EventType.AD_ATTEMPTED, AdFailureReason.NONE, provider.network());
                    postEvent(EventType.AD_LOAD_SUCCEEDED, AdFailureReason.NONE, provider.network());
                }

                @Override
                public void onFailure(AdFailureReason failureReason) {
                    // This starts the next provider before posting this provider's attempt and
                    // failure events, so the next provider's load-requested event is posted ahead
                    // of them.
                    loadOfferWallForProvider(iterator, activity, listener);
                    postEvent(EventType.AD_ATTEMPTED, AdFailureReason.NONE, provider.network());
                    postEvent(EventType.AD_LOAD_FAILED, failureReason, provider.network());
                }
            });
        } else {
            // This branch is also reached at once when providers is empty. With a null listener
            // nothing is logged or posted.
            if (listener != null) {
                AdFailureReason failureReason = AdFailureReason.NO_FILL;
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.OFFERWALL, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(failureReason));
                listener.onFailure(failureReason);
                postEvent(EventType.AD_LOAD_FAILED, failureReason, AdNetwork.None);
            }
        }
    }

    @Override
    public void showOfferWall(Activity activity, final OfferWallProviderShowListener listener) {
        if (!readyProviders.isEmpty()) {
            // The provider is removed before it is shown, so if the show fails it is not put back
            // and another load is needed.
            final OfferWallProvider provider = readyProviders.remove(0);
            provider.showOfferWall(activity, new OfferWallProviderShowListener() {
                @Override
                public void onOfferWallShown() {
                    listener.onOfferWallShown();
                    postEvent(EventType.AD_DISPLAYED, AdFailureReason.NONE, provider.network());
                }

                @Override
                public void onOfferWallFinished() {
                    listener.onOfferWallFinished();
                    postEvent(EventType.AD_DISMISSED, AdFailureReason.NONE, provider.network());
                }

                @Override
                public void onFailure(AdFailureReason failureReason) {
                    listener.onFailure(failureReason);
                    postEvent(EventType.AD_DISPLAY_FAILED, failureReason, provider.network());
                }
            });
        } else {
            // No load has succeeded since the last show, or no load has run at all.
            AdFailureReason failureReason = AdFailureReason.NO_AD_READY;
            listener.onFailure(failureReason);
            postEvent(EventType.AD_DISPLAY_FAILED, failureReason, AdNetwork.None);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Only providers already in the list receive the callback; StandardMediator adds its
        // provider just before calling this method.
        for (OfferWallProvider provider : providers) {
            provider.onActivityCreated(activity, bundle);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (OfferWallProvider provider : providers) {
            provider.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (OfferWallProvider provider : providers) {
            provider.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (OfferWallProvider provider : providers) {
            provider.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (OfferWallProvider provider : providers) {
            provider.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        for (OfferWallProvider provider : providers) {
            provider.onActivitySaveInstanceState(activity, bundle);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (OfferWallProvider provider : providers) {
            provider.onActivityDestroyed(activity);
        }
    }

    /**
     * Every event is tagged as an offer-wall event with AdMediator.None; only the event type,
     * reason and network vary.
     */
    protected void postEvent(EventType eventType, AdFailureReason failureReason, AdNetwork network) {
        AdEventManager.postEvent(eventType, failureReason, network, AdType.OFFERWALL, AdMediator.None);
    }

}
