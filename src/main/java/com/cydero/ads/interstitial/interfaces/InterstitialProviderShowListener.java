/*
 * Provider-level display events for an interstitial: shown, dismissed, failed with a reason,
 * clicked, and a remove-ads request that carries a context.
 */
package com.cydero.ads.interstitial.interfaces;

import android.content.Context;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialProviderShowListener {
    void onInterstitialShown();

    void onInterstitialDismissed();

    void onRemoveAds(Context context);

    void onInterstitialShowFailure(AdFailureReason reason);

    void onInterstitialClicked();
}
