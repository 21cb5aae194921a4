/*
 * Unity Ads settings: a game id and an interstitial id.
 */
package com.cydero.ads.networks.applifier;

public class ApplifierConfig {
    public String gameId;
    public String interstitialId;
}
