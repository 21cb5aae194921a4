package com.mopub.mobileads;

import com.mopub.mobileads.applovin.AppLovinLoggingInterstitialCustomEvent;

/**
 * An AppLovin interstitial custom event class.
 */
public class WBALInterstitialCustomEvent extends AppLovinLoggingInterstitialCustomEvent {
}
