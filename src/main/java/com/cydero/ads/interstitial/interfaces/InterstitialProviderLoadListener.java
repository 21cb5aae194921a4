/*
 * Provider-level interstitial load result: ready, or failed with a reason.
 */
package com.cydero.ads.interstitial.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialProviderLoadListener {
    void onInterstitialReady();

    void onInterstitialLoadFailure(AdFailureReason reason);
}
