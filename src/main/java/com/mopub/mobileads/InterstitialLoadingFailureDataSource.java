package com.mopub.mobileads;

/**
 * Says whether loads of a network, named by its apparent custom event class, should be made to
 * fail (for testing failover).
 */
public interface InterstitialLoadingFailureDataSource {
    boolean networkWithNetworkClassShouldFail(Class<? extends CustomEventInterstitial> networkClass);
}
