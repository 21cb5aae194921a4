/*
 * Subclass of MiveToLoggingInterstitialCustomEvent that adds only a private TAG set to this
 * class's canonical name.
 */
package com.mopub.mobileads;

import com.mopub.mobileads.as.MiveToLoggingInterstitialCustomEvent;

/**
 * An MiveTo interstitial custom event class.
 */
public class WBASInterstitialCustomEvent extends MiveToLoggingInterstitialCustomEvent {
    private static final String TAG = WBASInterstitialCustomEvent.class.getCanonicalName();
}
