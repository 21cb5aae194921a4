/*
 * Wraps the Unity Ads video SDK as an interstitial provider. The first instance built in the
 * process initializes the SDK with its game id and creates one static listener that later
 * instances share. A load either reports ready at once when a video can be shown, or hands the
 * load listener to that shared listener. A show registers its listener on the same object before
 * displaying the configured zone. Activity resumes are forwarded to the SDK, and invalidation is
 * passed on to the registered listeners.
 */
package com.cydero.ads.networks.applifier;

import android.app.Activity;
import android.util.Pair;

import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.ads.android.properties.UnityAdsProperties;

import java.util.ArrayList;
import java.util.List;

public class ApplifierProvider extends EmptyActivityLifecycleCallbacks implements InterstitialAdProvider {
    /**
     * Static, so UnityAds.init runs once per process; the game id of any instance built later is
     * never passed to the SDK.
     */
    private static boolean initialized;
    private static EmptyIUnityAdsListener unityListener;

    final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<>();
    private ApplifierConfig config;

    public ApplifierProvider(Activity activity, ApplifierConfig config) {
        this.config = config;
        if (!initialized) {
            initialized = true;
            unityListener = new EmptyIUnityAdsListener();
            UnityAds.init(activity, config.gameId, unityListener);
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.NONE, EventType.AD_NETWORK_CONFIGURED, new Pair<String, Object>("Game Id", config.gameId));
        }
    }

    @Override
    public void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);

        // When a video is already playable, the ready callback fires synchronously; otherwise no
        // failure is reported here and the outcome is left to the shared Unity listener.
        if (isVideoAvailable()) {
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
            listener.onInterstitialReady();
        } else {
            if (unityListener != null)
                unityListener.registerLoadListener(listener);
        }
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_DISPLAY_REQUESTED);

        // Availability is checked again at show time because a video ready at load time may no
        // longer be playable.
        if (isVideoAvailable()) {
            // The listener is registered before show() so that callbacks raised during display
            // reach it.
            unityListener.registerShowListener(listener);
            UnityAds.setZone(config.interstitialId);
            UnityAdsProperties.getCurrentActivity();
            // An exception from the SDK's show is turned into an UNCAUGHT_EXCEPTION failure, so
            // the caller still gets exactly one show callback.
            try {
                UnityAds.show();
            } catch (Exception e) {
                AdFailureReason adFailureReason = AdFailureReason.UNCAUGHT_EXCEPTION;
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(adFailureReason));
                listener.onInterstitialShowFailure(adFailureReason);
            }
        } else {
            AdFailureReason adFailureReason = AdFailureReason.NO_AD_AVAILABLE;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.Applifier, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(adFailureReason));
            listener.onInterstitialShowFailure(adFailureReason);
        }
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) {
        // The contains check uses equals, so a listener registered twice is notified only once per
        // invalidation.
        if (!interstitialInvalidationListeners.contains(listener))
            interstitialInvalidationListeners.add(listener);
    }

    @Override
    public void invalidateInterstitial() {
        for (InterstitialInvalidationListener interstitialInvalidationListener : interstitialInvalidationListeners)
            interstitialInvalidationListener.onInterstitialInvalidated(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Keeps the SDK pointed at the activity now in the foreground whenever this object
        // receives lifecycle callbacks.
        UnityAds.changeActivity(activity);
    }

    @Override
    public AdNetwork network() {
        return AdNetwork.Applifier;
    }

    /**
     * Both SDK checks must pass; if either returns false, loads wait and shows fail with
     * NO_AD_AVAILABLE.
     */
    private boolean isVideoAvailable() {
        return UnityAds.canShow() && UnityAds.canShowAds();
    }
}
