/*
 * Interstitial manager for when interstitials are off. Both load and show call the listener's
 * onFailure with SYSTEM_UNINITIALIZED before returning. The empty lifecycle base supplies the
 * activity callbacks.
 */
package com.cydero.ads.interstitial.impls;

import android.app.Activity;

import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

/**
 * Used when the config turns interstitials off: every load and show fails at once.
 */
public class InterstitialAdManagerDisabled extends EmptyActivityLifecycleCallbacks implements InterstitialAdManager {
    @Override
    public void loadInterstitialAd(Activity activity, InterstitialLoadListener callback) {
        // The callback must be non-null because it is invoked synchronously.
        callback.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialShowListener callback) {
        // A show never reaches onInterstitialShown here.
        callback.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
    }
}
