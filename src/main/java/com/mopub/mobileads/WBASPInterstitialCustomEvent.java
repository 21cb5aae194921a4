/*
 * Subclass of TordeTecLoggingInterstitialCustomEvent whose only addition is a private TAG holding
 * this class's canonical name.
 */
package com.mopub.mobileads;

import com.mopub.mobileads.tordetec.TordeTecLoggingInterstitialCustomEvent;

/**
 * A TordeTec Interstitial MoPub network adapter.
 */
public class WBASPInterstitialCustomEvent extends TordeTecLoggingInterstitialCustomEvent {
    private static final String TAG = WBASPInterstitialCustomEvent.class.getCanonicalName();
}
