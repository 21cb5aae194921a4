/*
 * An interstitial provider acting as a mediator; it adds no methods.
 */
package com.cydero.ads.interstitial.interfaces;

public interface InterstitialAdMediator extends InterstitialAdProvider {
}
