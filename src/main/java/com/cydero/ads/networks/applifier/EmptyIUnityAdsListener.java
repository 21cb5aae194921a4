/*
 * Bridges Unity Ads callbacks to the provider listeners. A fetch completion or failure goes to the
 * registered load listener, and show and hide go to the registered show listener. The load
 * listener is cleared after its single result and the show listener after the hide, so each
 * listener gets at most one terminal event. Events that arrive with no listener registered are
 * dropped.
 */
package com.cydero.ads.networks.applifier;

import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.unity3d.ads.android.IUnityAdsListener;

/**
 * The one Unity Ads listener; hands each event to the load or show listener registered last.
 */
public class EmptyIUnityAdsListener implements IUnityAdsListener {
    /**
     * Holds the load listener until a fetch result arrives.
     */
    private InterstitialProviderLoadListener loadListener;
    private InterstitialProviderShowListener showListener;

    public void registerLoadListener(InterstitialProviderLoadListener listener) {
        // Registering again replaces the previous listener without notifying it.
        loadListener = listener;
    }

    public void registerShowListener(InterstitialProviderShowListener listener) {
        showListener = listener;
    }

    @Override
    public void onFetchCompleted() {
        if (loadListener != null) {
            loadListener.onInterstitialReady();
            loadListener = null;
        }
    }

    @Override
    public void onFetchFailed() {
        if (loadListener != null) {
            // Any fetch failure is reported as NO_FILL.
            loadListener.onInterstitialLoadFailure(AdFailureReason.NO_FILL);
            loadListener = null;
        }
    }

    @Override
    public void onShow() {
        if (showListener != null) {
            // The show listener is not cleared here, so the later hide still reaches it.
            showListener.onInterstitialShown();
        }
    }

    @Override
    public void onHide() {
        if (showListener != null) {
            showListener.onInterstitialDismissed();
            showListener = null;
        }
    }
}
