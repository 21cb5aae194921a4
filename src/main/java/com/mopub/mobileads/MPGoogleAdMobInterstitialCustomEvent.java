/*
 * Adds nothing to GoogleAdMobCachedAdFailoverInterstitialCustomEvent and only exposes it under
 * this class name.
 */
package com.mopub.mobileads;

import com.mopub.mobileads.googleadmob.GoogleAdMobCachedAdFailoverInterstitialCustomEvent;

public class MPGoogleAdMobInterstitialCustomEvent extends GoogleAdMobCachedAdFailoverInterstitialCustomEvent {
}
