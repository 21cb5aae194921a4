/*
 * Declares the one hook that subclasses implement to show a failover interstitial ad.
 */
package com.mopub.mobileads;

public abstract class AbstractInterstitialFailoverManager {

    public abstract void showFailoverInterstitialAd();

}
