/*
 * Log entry type for interstitial ads that pairs a subcategory with a message; its protected
 * constructor leaves creation to package code such as InterstitialAdLogEventFactory.
 */
package com.renvifen.core.ads.log.interstitial;

import com.renvifen.core.modules.harness.LogEvent;

public class InterstitialAdLogEvent extends LogEvent
{
    private static final String TAG = InterstitialAdLogEvent.class.getCanonicalName();

    protected InterstitialAdLogEvent(InterstitialAdLogEventSubcategory interstitialAdLogEventSubcategory, String message)
    {
        super(interstitialAdLogEventSubcategory, message);
    }
}
