package com.mopub.mobileads;

import com.mopub.mobileads.mopubmedrect.MoPubMedRectPrecacheInterstitialCustomEvent;

/**
 * A MoPub MedRect interstitial custom event class.
 */
public class WBMPMInterstitialCustomEvent extends MoPubMedRectPrecacheInterstitialCustomEvent {
}
