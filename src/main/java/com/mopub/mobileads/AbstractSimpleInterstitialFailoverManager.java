/*
 * Keeps one fallback interstitial adapter ready and shows it when asked. It builds the adapter by
 * reflection from the class a subclass returns, and tracks progress in a four-value state.
 * `showFailoverInterstitialAd` records when it was triggered, then starts, restarts or shows a
 * load depending on that state. The adapter's listener moves the state to LOADED or FAILED. A load
 * that finishes is shown only if it arrives within the trigger window. A failed load hands the
 * request to the manager returned by `getFailoverManager`. The two timestamps and the state are
 * shared between the trigger path and the listener callbacks.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.text.format.DateUtils;

import com.renvifen.core.ads.MoPubClient;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventController;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSimpleInterstitialFailoverManager extends AbstractInterstitialFailoverManager {
	/**
	 * INIT means no load is pending or the last ad was shown. LOADING means a load was started.
	 * LOADED means an ad is ready but was not yet shown. FAILED means the adapter reported
	 * failure.
	 */
	private enum LoadingState {
		INIT, LOADING, LOADED, FAILED
	}
	
	/**
	 * The adapter currently in use. `constructFailoverCustomEventInterstitialSubclassInstance`
	 * sets it, and it is invalidated before each replacement.
	 */
	CustomEventInterstitial customEventInterstitial;
	
	LoadingState loadingState = LoadingState.INIT;
	
	/**
	 * All reads and writes of the loading state go through these synchronized accessors, including
	 * the ones from listener callbacks.
	 */
	public synchronized LoadingState getLoadingState() {
		return loadingState;
	}
	
	public synchronized void setLoadingState(LoadingState loadingState) {
		this.loadingState = loadingState;
	}
	
	/**
	 * Set on every trigger and every load start. `handleLoad` and `shouldReload` measure elapsed
	 * time from them.
	 */
	Date lastTriggerTime = null;
	Date lastLoadTime = null;
	
	/**
	 * A loaded ad is shown only if fewer than 3000 ms have passed since the last trigger.
	 */
	public long getTriggerTimeoutTimeInterval() {
		return 3 * DateUtils.SECOND_IN_MILLIS;
	}
	
	/**
	 * 3 * 5 * 1000 = 15000 ms. A trigger during LOADING restarts the load only once the pending
	 * load is at least this old.
	 */
	public long getLoadTimeoutTimeInterval() {
		return 3 * 5 * DateUtils.SECOND_IN_MILLIS;
	}
	
	/**
	 * Calls the subclass's no-argument constructor. It stores the new instance in the field as
	 * well as returning it. If reflection throws any of the four caught exceptions it returns
	 * null, and the field keeps its previous value.
	 */
	CustomEventInterstitial constructFailoverCustomEventInterstitialSubclassInstance() {
		Class<? extends CustomEventInterstitial> cls = getFailoverCustomEventInterstitialSubclass();
		CustomEventInterstitial interstitial = null;
		try {
			Constructor<?> constructor = cls.getDeclaredConstructor((Class[]) null);
			customEventInterstitial = (CustomEventInterstitial) constructor.newInstance();
			interstitial = customEventInterstitial;
		}
		catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}  
		return interstitial;
	} 
	
	private boolean hasInitializedFailoverNetwork = false;
	
	/**
	 * The base version only sets the flag. An override that doesn't call super leaves the flag
	 * false, so `startLoadingAd` calls it again before every load.
	 */
	public void initializeFailoverNetwork(Activity activity) {
		hasInitializedFailoverNetwork = true;
	}
	
	Map<String, Object> makeLocalExtras() {
		return new HashMap<String, Object>();
	}
	
	Map<String, String> makeServerExtras() {
		return new HashMap<String, String>();
	}
	
	@Override
	public void showFailoverInterstitialAd() {
		// The trigger time is refreshed on every call. An ad left in LOADED from an earlier, late
		// load is then shown at once, because the elapsed time is near zero.
		lastTriggerTime = new Date();
		
		switch (getLoadingState()) {
    		case INIT:
    			startLoadingAd();
    			break;
    		case LOADING:
    			// Example: a trigger 10 s after the load began leaves that load running, while a
    			// trigger 20 s after it invalidates the adapter and starts over.
    			if (shouldReload()) {
    				customEventInterstitial.onInvalidate();
    				customEventInterstitial = null;
    				
    				startLoadingAd();
    			}
    			break;
    		case LOADED:
    			handleLoad();
    			break;
    		case FAILED:
    			startLoadingAd();
    			break;
		}
	}
	
	/**
	 * Invalidates the old adapter and builds a fresh one with empty extras. It then sets LOADING
	 * and the load time before `loadInterstitial`, so a callback fired during that call sees the
	 * right state. If construction fails, the state is left unchanged.
	 */
	private void startLoadingAd() {
		Activity activity = MoPubClient.getInterstitialAdActivity();
		
		if (!hasInitializedFailoverNetwork) {
			initializeFailoverNetwork(activity);
		}
		if (customEventInterstitial != null) {
			customEventInterstitial.onInvalidate();	
		}
		
		// This local variable and the field refer to the same new object, because the constructing
		// method also assigns the field.
		CustomEventInterstitial customEventInterstitial = constructFailoverCustomEventInterstitialSubclassInstance();
		if (customEventInterstitial != null) {
		
			Map<String, Object> localExtras = makeLocalExtras();
			Map<String, String> serverExtras = makeServerExtras();
			
			CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener = new CustomEventInterstitial.CustomEventInterstitialListener() {
				@Override
				public void onInterstitialLoaded() {
					setLoadingState(LoadingState.LOADED);
					InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("failover ad loaded");
					
					// A load that completes after the 3 s window stays LOADED without being shown.
					// The next trigger shows it.
					handleLoad();
				}
				
				@Override
				public void onInterstitialFailed(MoPubErrorCode errorCode) {
					setLoadingState(LoadingState.FAILED);
					InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("failover ad failed");
					
					// `getFailoverManager` is called on each failure, and by default it builds a
					// new `ZeroInterstitialFailoverManager` every time.
					AbstractInterstitialFailoverManager failoverManager = getFailoverManager();
					InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("triggering failover from failover");
					failoverManager.showFailoverInterstitialAd();
				}
				
				@Override
				public void onInterstitialShown() {
					InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("failover ad shown");
				}
				
				@Override
				public void onInterstitialClicked() {
				}
				
				@Override
				public void onLeaveApplication() {
				}

				@Override
				public void onInterstitialDismissed() {
					InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("failover ad dismissed");
				}
			};
			
			setLoadingState(LoadingState.LOADING);
			lastLoadTime = new Date();
			customEventInterstitial.loadInterstitial(activity, customEventInterstitialListener, localExtras, serverExtras);
			
		}
	}
	
	/**
	 * `lastTriggerTime` is never null here, because both callers are reached only after a trigger
	 * set it. Example: a trigger at 0 ms and a load at 2000 ms shows the ad and resets the state
	 * to INIT, while a load at 4000 ms does nothing.
	 */
	private void handleLoad() {
		Date now = new Date();
		long timeSinceLastTrigger = now.getTime() - lastTriggerTime.getTime();
		if (timeSinceLastTrigger < getTriggerTimeoutTimeInterval()) {
			InterstitialAdLogEventController.logMoPubLifecycleAdLogEvent("showing failover ad");
			
			customEventInterstitial.showInterstitial();
			setLoadingState(LoadingState.INIT);
		}
	}
	
	private boolean shouldReload() {
		boolean shouldReload = true;
		if (lastLoadTime != null) {
			Date now = new Date();
			long timeSinceLastLoad = now.getTime() - lastLoadTime.getTime();
			shouldReload = timeSinceLastLoad >= getLoadTimeoutTimeInterval();
		}
		return shouldReload;
	}
	
	/**
	 * Subclasses can override this to chain to a different manager when their own load fails.
	 */
	public AbstractInterstitialFailoverManager getFailoverManager() {
		return new ZeroInterstitialFailoverManager();
	}
	
	/**
	 * The named class needs a no-argument constructor, or construction yields null and no load
	 * starts.
	 */
	public abstract Class<? extends CustomEventInterstitial> getFailoverCustomEventInterstitialSubclass();
}
