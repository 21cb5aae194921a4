/*
 * Receives the store URL forwarded unchanged by JSInterface.callMarketStore.
 */
package com.miveto.adtivity.internal;

public interface OnMarketStoreCallListener {
	public void onCallMarketStore(String marketStoreUrl);
}
