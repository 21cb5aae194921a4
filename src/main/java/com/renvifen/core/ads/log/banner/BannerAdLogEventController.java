/*
 * Static entry points that log banner ad events under one of five subcategories and queue them
 * with LogEventManager. The class-based methods put the custom event banner class's full name in
 * front of the text. Both kinds of method end in the private string overload, which builds the
 * event through BannerAdLogEventFactory.
 */
package com.renvifen.core.ads.log.banner;

import com.mopub.mobileads.CustomEventBanner;
import com.renvifen.core.modules.harness.LogEventManager;

public class BannerAdLogEventController
{
    private static final String TAG = BannerAdLogEventController.class.getCanonicalName();

    public static void logMoPubLogAdLogEvent(String message)
    {
        logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum.MO_PUB_LOG, message);
    }

    public static void logMoPubLifecycleAdLogEvent(String message)
    {
        logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum.MO_PUB_LIFECYCLE, message);
    }

    public static void logProxyLifecycleAdLogEvent(Class<? extends CustomEventBanner> customEventBannerClass, String applicationClassName)
    {
        logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum.PROXY_LIFECYCLE, customEventBannerClass, applicationClassName);
    }

    public static void logNetworkLifecycleAdLogEvent(Class<? extends CustomEventBanner> customEventBannerClass, String applicationClassName)
    {
        logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum.NETWORK_LIFECYCLE, customEventBannerClass, applicationClassName);
    }

    public static void logNetworkLogAdLogEvent(Class<? extends CustomEventBanner> customEventBannerClass, String applicationClassName)
    {
        logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum.NETWORK_LOG, customEventBannerClass, applicationClassName);
    }

    /**
     * Joins the class name and the text with one space, e.g. "a.b.MyBanner loaded"; a null class
     * throws NullPointerException at getName.
     */
    private static void logBannerAdLogEvent(
            BannerAdLogEventSubcategoryEnum bannerAdLogEventSubcategoryEnum,
            Class<? extends CustomEventBanner> customEventBannerClass,
            String applicationClassName)
    {
        String message = customEventBannerClass.getName() + " " + applicationClassName;
        logBannerAdLogEvent(bannerAdLogEventSubcategoryEnum, message);
    }

    /**
     * Every public method ends here, and each call creates one new event and hands it to
     * LogEventManager.addLogEvent.
     */
    private static void logBannerAdLogEvent(BannerAdLogEventSubcategoryEnum bannerAdLogEventSubcategoryEnum, String message)
    {
        BannerAdLogEvent bannerAdLogEvent = BannerAdLogEventFactory
                .createBannerAdLogEvent(bannerAdLogEventSubcategoryEnum, message);
        LogEventManager.addLogEvent(bannerAdLogEvent);
    }
}
