/*
 * Empty implementation of the provider-level InterstitialProviderLoadListener; both the readiness
 * and the load-failure callbacks return without doing anything, so load outcomes are dropped.
 */
package com.cydero.ads.noop;

import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.manager.enums.AdFailureReason;

public class NoOpInterstitialProviderLoadListener implements InterstitialProviderLoadListener
{
    @Override
    public void onInterstitialReady()
    {

    }

    @Override
    public void onInterstitialLoadFailure(AdFailureReason reason)
    {

    }
}
