/*
 * Told which interstitial provider was invalidated.
 */
package com.cydero.ads.interstitial.interfaces;

public interface InterstitialInvalidationListener {
    void onInterstitialInvalidated(InterstitialAdProvider provider);
}
