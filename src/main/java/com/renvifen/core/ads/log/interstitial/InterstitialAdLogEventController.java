/*
 * Static entry points that turn interstitial ad events into log entries and queue them with
 * LogEventManager. The class-based methods join the custom event class's full name, a fixed
 * separator and the text. Every path then goes through the public string overload, which asks
 * InterstitialAdLogEventFactory for the event and adds it to the manager.
 */
package com.renvifen.core.ads.log.interstitial;

import com.mopub.mobileads.CustomEventInterstitial;
import com.renvifen.core.modules.harness.LogEventManager;

public class InterstitialAdLogEventController
{
    private static final String TAG = InterstitialAdLogEventController.class.getCanonicalName();

    public static void logMoPubLogAdLogEvent(String message)
    {
        logInterstitialAdLogEvent(InterstitialAdLogEventSubcategoryEnum.MO_PUB_LOG, message);
    }

    public static void logMoPubLifecycleAdLogEvent(String message)
    {
        logInterstitialAdLogEvent(InterstitialAdLogEventSubcategoryEnum.MO_PUB_LIFECYCLE, message);
    }

    public static void logProxyLifecycleAdLogEvent(Class<? extends CustomEventInterstitial> customEventInterstitialClass, String applicationClassName)
    {
        // Produces messages such as "a.b.MyInterstitial proxy: loaded" under PROXY_LIFECYCLE.
        logInterstitialAdLogEvent(InterstitialAdLogEventSubcategoryEnum.PROXY_LIFECYCLE, customEventInterstitialClass, " proxy: ", applicationClassName);
    }

    public static void logNetworkLogAdLogEvent(Class<? extends CustomEventInterstitial> customEventInterstitialClass, String applicationClassName)
    {
        // Uses the " interstitial error: " separator under NETWORK_LOG, e.g. "a.b.MyInterstitial
        // interstitial error: timeout".
        logInterstitialAdLogEvent(InterstitialAdLogEventSubcategoryEnum.NETWORK_LOG, customEventInterstitialClass, " interstitial error: ", applicationClassName);
    }

    public static void logInternalLoadLogEvent(Class<? extends CustomEventInterstitial> customEventInterstitialClass)
    {
        // Fixed text, also under NETWORK_LOG, so the entry reads "<class name> internal load".
        logInterstitialAdLogEvent(InterstitialAdLogEventSubcategoryEnum.NETWORK_LOG, customEventInterstitialClass, " internal ", "load");
    }

    public static void logNetworkLifecycleAdLogEvent(Class<? extends CustomEventInterstitial> customEventInterstitialClass, String applicationClassName)
    {
        logInterstitialAdLogEvent(InterstitialAdLogEventSubcategoryEnum.NETWORK_LIFECYCLE, customEventInterstitialClass, " interstitial lifecycle: ", applicationClassName);
    }

    /**
     * Joins name, separator and text with no added spaces, so each separator carries its own; a
     * null class throws NullPointerException at getName.
     */
    private static void logInterstitialAdLogEvent(
            InterstitialAdLogEventSubcategoryEnum interstitialAdLogEventSubcategoryEnum,
            Class<? extends CustomEventInterstitial> customEventInterstitialClass,
            String valueToSeparateNetworkNameAndMessage,
            String message)
    {
        String logEventMessage = customEventInterstitialClass.getName() + valueToSeparateNetworkNameAndMessage + message;
        logInterstitialAdLogEvent(interstitialAdLogEventSubcategoryEnum, logEventMessage);
    }

    /**
     * Public, unlike the banner controller's string overload, so callers can log any prepared
     * message under any subcategory without a class name.
     */
    public static void logInterstitialAdLogEvent(InterstitialAdLogEventSubcategoryEnum interstitialAdLogEventSubcategoryEnum, String message)
    {
        InterstitialAdLogEvent interstitialAdLogEvent = InterstitialAdLogEventFactory
                .createInterstitialAdLogEvent(interstitialAdLogEventSubcategoryEnum, message);
        LogEventManager.addLogEvent(interstitialAdLogEvent);
    }
}
