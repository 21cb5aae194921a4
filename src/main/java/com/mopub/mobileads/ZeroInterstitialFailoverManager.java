/*
 * Failover manager whose showFailoverInterstitialAd() is empty, so a failover request shows no
 * interstitial.
 */
package com.mopub.mobileads;

public class ZeroInterstitialFailoverManager extends AbstractInterstitialFailoverManager {

    private static final String TAG = ZeroInterstitialFailoverManager.class.getCanonicalName();

    @Override
    public void showFailoverInterstitialAd() {
    }
}
