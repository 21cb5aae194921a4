/*
 * Subclass of WildTangentLoggingInterstitialCustomEvent whose only addition is a static
 * initialize() that calls SimpleWildTangentInterstitialCustomEvent.getBrandBoost() and discards
 * the result.
 */
package com.mopub.mobileads;

import com.mopub.mobileads.wildtangent.SimpleWildTangentInterstitialCustomEvent;
import com.mopub.mobileads.wildtangent.WildTangentLoggingInterstitialCustomEvent;

/**
 * A WildTangent interstitial custom event class.
 */
public class WBWTInterstitialCustomEvent extends WildTangentLoggingInterstitialCustomEvent
{
    public static void initialize()
    {
        SimpleWildTangentInterstitialCustomEvent.getBrandBoost();
    }
}
