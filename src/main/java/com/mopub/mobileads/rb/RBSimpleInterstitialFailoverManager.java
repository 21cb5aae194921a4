/*
 * Failover manager for interstitials: it hands its base class the RBLoggingInterstitialCustomEvent
 * class, which the base class can then create on failover.
 */
package com.mopub.mobileads.rb;

import com.mopub.mobileads.AbstractSimpleInterstitialFailoverManager;
import com.mopub.mobileads.CustomEventInterstitial;

public class RBSimpleInterstitialFailoverManager extends AbstractSimpleInterstitialFailoverManager {
    @Override
    public Class<? extends CustomEventInterstitial> getFailoverCustomEventInterstitialSubclass() {
        return RBLoggingInterstitialCustomEvent.class;
    }
}
