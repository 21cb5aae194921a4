/*
 * Adds only a private TAG holding this class's canonical name to AFLoggingInterstitialCustomEvent.
 */
package com.mopub.mobileads;

import com.mopub.mobileads.af.AFLoggingInterstitialCustomEvent;

public class WBAFInterstitialCustomEvent extends AFLoggingInterstitialCustomEvent {
    private static final String TAG = WBAFInterstitialCustomEvent.class.getCanonicalName();
}
