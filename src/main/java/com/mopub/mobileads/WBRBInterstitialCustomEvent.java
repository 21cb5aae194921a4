/*
 * Adds nothing to RBLoggingInterstitialCustomEvent and only exposes it under this name.
 */
package com.mopub.mobileads;

import com.mopub.mobileads.rb.RBLoggingInterstitialCustomEvent;

public class WBRBInterstitialCustomEvent extends RBLoggingInterstitialCustomEvent {
}
