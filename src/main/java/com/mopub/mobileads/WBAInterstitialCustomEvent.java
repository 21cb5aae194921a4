package com.mopub.mobileads;

import com.mopub.mobileads.amazon.AmazonLoggingInterstitialCustomEvent;

/**
 * An Amazon interstitial custom event class.
 */
public class WBAInterstitialCustomEvent extends AmazonLoggingInterstitialCustomEvent {
}
