/*
 * Reports that an interstitial became ready to show, or why loading failed.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialLoadListener {
    void onInterstitialReady();

    void onFailure(AdFailureReason reason);
}
