/*
 * Runs a waterfall over a list of interstitial ad providers and shows the ad of whichever one
 * loaded first. Subclasses register providers through add, which also subscribes the mediator to
 * each provider's invalidations. loadInterstitialAd walks the providers in registration order, one
 * at a time, until one reports ready, and that provider is queued in readyProviders.
 * showInterstitialAd takes the head of that queue and wraps the caller's listener with a timeout.
 * Invalidations from a provider remove it from the queue and are passed on to the mediator's own
 * listeners, and activity lifecycle calls are forwarded to every provider.
 */
package com.cydero.ads.interstitial.mediators;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.TimeoutTimer;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseMediator implements InterstitialAdMediator, InterstitialInvalidationListener {
	/**
	 * Limit for a single provider's load; when it passes, the chain stops with TIMEOUT instead of
	 * moving on to the next provider.
	 */
	public static final long LOAD_TIMEOUT_IN_MILLISECONDS = 30000;
	public static final long SHOW_TIMEOUT_IN_MILLISECONDS = 60000;

	/**
	 * Providers holding a loaded ad, oldest first; show always consumes index 0, and the load path
	 * never adds a provider twice.
	 */
	protected final List<InterstitialAdProvider> readyProviders = new ArrayList<>();
	/**
	 * Every registered provider, in the order add was called, which is also the order the load
	 * waterfall tries them.
	 */
	protected final List<InterstitialAdProvider> providers = new ArrayList<>();
	protected final List<InterstitialInvalidationListener> invalidationListeners = new ArrayList<>();

	/**
	 * Populates the readyProviders list through creating a chain of listeners
	 */
	@Override
	public void loadInterstitialAd(final Activity activity, final InterstitialProviderLoadListener listener) {
		AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);

		// A queued ready provider counts as a fill, so no new load starts and the caller hears
		// about readiness at once.
		if (readyProviders.isEmpty()) {
			loadAdForProvider(providers.iterator(), activity, listener);
		} else {
			AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED,
					new Pair<String, Object>("Provider Ready", readyProviders.get(0).getClass().getSimpleName()));

			listener.onInterstitialReady();
		}
	}

	@Override
	public void showInterstitialAd(Activity activity, final InterstitialProviderShowListener listener) {
		if (!readyProviders.isEmpty()) {
			// A one-element array so the anonymous callbacks below can both read and set the flag,
			// which a plain local variable would not allow.
			final boolean[] showing = { false };
			final TimeoutTimer timer = new TimeoutTimer() {
				@Override
				public void onTimeout() {
					// The 60 second timer is cancelled once the ad is shown. Before that, it
					// reports a TIMEOUT show failure.
					if (showing[0]) {
						listener.onInterstitialDismissed();
					} else {
						AdFailureReason reason = AdFailureReason.TIMEOUT;
						AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(reason));
						listener.onInterstitialShowFailure(reason);
					}
				}
			}.start(SHOW_TIMEOUT_IN_MILLISECONDS);
			// Removing the provider before showing means each loaded ad is shown at most once; a
			// later show needs another successful load.
			readyProviders.remove(0).showInterstitialAd(activity, new InterstitialProviderShowListener() {
				@Override
				public void onInterstitialShown() {
					timer.cancel();
					listener.onInterstitialShown();
					showing[0] = true;
				}

				@Override
				public void onInterstitialDismissed() {
					timer.cancel();
					listener.onInterstitialDismissed();
				}

				@Override
				public void onRemoveAds(Context context) {
					listener.onRemoveAds(context);
				}

				@Override
				public void onInterstitialShowFailure(AdFailureReason reason) {
					AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(reason));
					timer.cancel();
					listener.onInterstitialShowFailure(reason);
				}

				@Override
				public void onInterstitialClicked() {
					listener.onInterstitialClicked();
				}
			});
		} else {
			// With nothing queued, the show fails straight away with NO_FILL and no provider is
			// touched.
			AdFailureReason reason = AdFailureReason.NO_FILL;
			AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(reason));
			listener.onInterstitialShowFailure(reason);
		}
	}


	/**
	 * Tries providers one by one through the shared iterator, starting the next attempt only after
	 * the current one fails. For providers A, B and C, where A fails and B becomes ready: B is
	 * queued, the caller gets one ready callback and C is never asked. If all three fail, the
	 * iterator runs out and the caller gets NO_FILL. Every attempt has its own 30-second timer.
	 */
	private void loadAdForProvider(final Iterator<InterstitialAdProvider> iterator, final Activity activity, final InterstitialProviderLoadListener listener) {
		if (iterator.hasNext()) {
			final InterstitialAdProvider provider = iterator.next();
			final TimeoutTimer timer = new TimeoutTimer() {
				@Override
				public void onTimeout() {
					AdFailureReason reason = AdFailureReason.TIMEOUT;
					AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(reason));
					// On timeout the slow provider is invalidated and the caller gets TIMEOUT; the
					// remaining providers in the iterator are not tried.
					provider.invalidateInterstitial();
					listener.onInterstitialLoadFailure(reason);
				}
			}.start(LOAD_TIMEOUT_IN_MILLISECONDS);

			provider.loadInterstitialAd(activity, new InterstitialProviderLoadListener() {
				@Override
				public void onInterstitialReady() {
					timer.cancel();

					AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
					// The contains check keeps a provider that reports ready more than once from
					// being queued twice.
					if (!readyProviders.contains(provider)) {
						readyProviders.add(provider);
					}
					listener.onInterstitialReady();
				}

				@Override
				public void onInterstitialLoadFailure(AdFailureReason reason) {
					timer.cancel();
					// Reuses the same iterator, so the chain carries on with the provider after
					// this one.
					loadAdForProvider(iterator, activity, listener);
				}
			});
		} else {
			AdFailureReason reason = AdFailureReason.NO_FILL;
			AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(reason));
			listener.onInterstitialLoadFailure(reason);
		}
	}

	@Override
	public void invalidateInterstitial() {
		for (InterstitialAdProvider provider : providers) {
			provider.invalidateInterstitial();
		}

		readyProviders.clear();
		for (InterstitialInvalidationListener listener : invalidationListeners) {
			listener.onInterstitialInvalidated(this);
		}
	}

	/**
	 * Each lifecycle callback below is passed to every registered provider in registration order.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		for (InterstitialAdProvider provider : providers) {
			provider.onActivityCreated(activity, savedInstanceState);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		for (InterstitialAdProvider provider : providers) {
			provider.onActivityStarted(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		for (InterstitialAdProvider provider : providers) {
			provider.onActivityResumed(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		for (InterstitialAdProvider provider : providers) {
			provider.onActivityPaused(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		for (InterstitialAdProvider provider : providers) {
			provider.onActivityStopped(activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		for (InterstitialAdProvider provider : providers) {
			provider.onActivitySaveInstanceState(activity, outState);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		for (InterstitialAdProvider provider : providers) {
			provider.onActivityDestroyed(activity);
		}
	}

	@Override
	public void onInterstitialInvalidated(InterstitialAdProvider provider) {
		readyProviders.remove(provider);
		for (InterstitialInvalidationListener listener : invalidationListeners) {
			listener.onInterstitialInvalidated(provider);
		}
	}

	@Override
	public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
		// Registering the same listener again has no effect, so each one is notified once per
		// invalidation.
		if (!invalidationListeners.contains(listener)) {
			invalidationListeners.add(listener);
		}
	}

	@Override
	public AdNetwork network() {
		return AdNetwork.None;
	}

	/**
	 * Registration order sets waterfall priority, and subscribing here is what lets provider
	 * invalidations reach onInterstitialInvalidated.
	 */
	protected void add(InterstitialAdProvider provider) {
		providers.add(provider);
		provider.registerInterstitialInvalidationListener(this);
	}
}
