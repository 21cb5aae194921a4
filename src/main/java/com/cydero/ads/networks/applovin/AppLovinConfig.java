package com.cydero.ads.networks.applovin;

public class AppLovinConfig {
    /** Interstitial load timeout, in seconds. */
    public int delay;
}
