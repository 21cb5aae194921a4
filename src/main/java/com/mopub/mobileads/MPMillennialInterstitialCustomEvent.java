package com.mopub.mobileads;

import com.mopub.mobileads.millennial.MillennialLoggingInterstitialCustomEvent;

/**
 * A Millennial interstitial custom event class.
 */
public class MPMillennialInterstitialCustomEvent extends MillennialLoggingInterstitialCustomEvent {
}
