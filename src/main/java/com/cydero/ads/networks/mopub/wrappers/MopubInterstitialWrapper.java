package com.cydero.ads.networks.mopub.wrappers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.ads.Ads;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;

import java.util.Map;

/**
 * Generic wrapper class around our own {@link InterstitialAdProvider} implementations for custom events for MoPub interstitials.
 * This class may be subclassed to define different implementations.
 */
public abstract class MopubInterstitialWrapper<T extends InterstitialAdProvider> extends CustomEventInterstitial implements Application.ActivityLifecycleCallbacks {

    protected T provider;
    private CustomEventInterstitialListener listener;

    /**
     * Every instance registers itself on the Application, which keeps a reference to it until
     * onInvalidate unregisters it; the provider gets lifecycle events for every activity in the
     * app.
     */
    public MopubInterstitialWrapper(T provider) {
        this.provider = provider;
        // Forward activity lifecycle events to the provider
        Ads.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * Loads an interstitial through the provider.
     * We do need an activity to perform loads, so any other rendering context will result in a failure.
     * @param context The context passed by the Mopub internals.
     * @param customEventInterstitialListener a listener passed by the Mopub internals, to which events are forwarded.
     * @param localExtras unused
     * @param serverExtras the extras parsed from the server response
     */
    @Override
    protected void loadInterstitial(Context context,
                                    final CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Kept because showInterstitial reports its events here, so showInterstitial relies on a
        // load having run first.
        listener = customEventInterstitialListener;

        if (context instanceof Activity) {
            loadInterstitialAd(provider, (Activity) context, serverExtras, new InterstitialProviderLoadListener() {
                @Override public void onInterstitialReady() { customEventInterstitialListener.onInterstitialLoaded(); }

                // The provider's reason is not passed on; MoPub only sees UNSPECIFIED.
                @Override public void onInterstitialLoadFailure(AdFailureReason adFailureReason) {
                    customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                }
            });
        } else {
            // A non-Activity context is reported as a configuration error rather than UNSPECIFIED,
            // which separates it from provider failures.
            customEventInterstitialListener
                    .onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    // The server extras are not used; the provider relies on the Application defined config
    protected void loadInterstitialAd(T provider, Activity activity, Map<String, String> serverExtras,
                                      InterstitialProviderLoadListener listener) {
        provider.loadInterstitialAd(activity, listener);
    }

    /**
     * Shows the interstitial on the current activity; fails if there is none.
     *
     * We do not use any of the context passed initially.
     */
    @Override
    protected void showInterstitial() {
        // Shows on whatever activity is current at show time, which may differ from the one the ad
        // was loaded with.
        Activity currentActivity = Ads.getCurrentActivity();
        if (currentActivity != null) {
            provider.showInterstitialAd(currentActivity, new InterstitialProviderShowListener() {
                @Override
                public void onInterstitialShown() { listener.onInterstitialShown(); }
                @Override
                public void onInterstitialDismissed() { listener.onInterstitialDismissed(); }
                // Sends an in-process broadcast with action com.cydero.ads.remove_ads; only
                // receivers registered with LocalBroadcastManager for that action get it.
                @Override public void onRemoveAds(Context activity) {
                    Intent intent = new Intent("com.cydero.ads.remove_ads");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
                @Override public void onInterstitialShowFailure(AdFailureReason reason) { listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED); }
                @Override public void onInterstitialClicked() { listener.onInterstitialClicked(); }
            });
        } else {
            listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    /**
     * Invalidates the provider's interstitial and stops forwarding lifecycle events.
     */
    @Override
    protected void onInvalidate() {
        getProvider().invalidateInterstitial();
        // After this call the Application drops its reference to this wrapper; without it, events
        // keep reaching the provider after invalidation.
        Ads.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    public T getProvider() {
        return provider;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        provider.onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        provider.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        provider.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        provider.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        provider.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        provider.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        provider.onActivityDestroyed(activity);
    }
}
