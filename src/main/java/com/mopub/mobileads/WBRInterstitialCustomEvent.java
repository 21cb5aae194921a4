package com.mopub.mobileads;

import com.mopub.mobileads.rhythm.RhythmPrecacheInterstitialCustomEvent;

/**
 * A Rhythm interstitial custom event class.
 */
public class WBRInterstitialCustomEvent extends RhythmPrecacheInterstitialCustomEvent {
}
