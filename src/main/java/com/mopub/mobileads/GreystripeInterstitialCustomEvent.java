/*
 * Greystripe interstitial proxy that names the cached-ad failover adapter as the class doing the
 * work and reports this class as its apparent identity.
 */
package com.mopub.mobileads;

import com.mopub.mobileads.greystripe.GreystripeCachedAdFailoverInterstitialCustomEvent;

public class GreystripeInterstitialCustomEvent extends AbstractCustomEventInterstitialPrecacheSingletonProxy {

	@Override
	public Class<? extends CustomEventInterstitial> getUnderlyingCustomEventInterstitialSubclass() {
		return GreystripeCachedAdFailoverInterstitialCustomEvent.class;
	}
	
	/**
	 * Returning this class, rather than the underlying one, lets lookups keyed by the apparent
	 * class, such as the alias table, match this entry.
	 */
	@Override
	public Class<? extends CustomEventInterstitial> getApparentClass() {
		return GreystripeInterstitialCustomEvent.class;
	}

}
