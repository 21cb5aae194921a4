/*
 * Turns an interstitial subcategory enum constant plus a message into a new
 * InterstitialAdLogEvent; being in the same package, it can call that class's protected
 * constructor.
 */
package com.renvifen.core.ads.log.interstitial;

// Huge class name.
public class InterstitialAdLogEventFactory
{
    private static final String TAG = InterstitialAdLogEventFactory.class.getCanonicalName();

    public static InterstitialAdLogEvent createInterstitialAdLogEvent(InterstitialAdLogEventSubcategoryEnum interstitialAdLogEventSubcategoryEnum, String message)
    {
        InterstitialAdLogEventSubcategory interstitialAdLogEventSubcategory = interstitialAdLogEventSubcategoryEnum.getInterstitialAdLogEventSubcategory();
        return new InterstitialAdLogEvent(interstitialAdLogEventSubcategory, message);
    }
}
