/*
 * Log entry type for banner ads that pairs a banner subcategory with a message;
 * BannerAdLogEventFactory builds these and the controller queues them.
 */
package com.renvifen.core.ads.log.banner;

import com.renvifen.core.modules.harness.LogEvent;

public class BannerAdLogEvent extends LogEvent
{
    private static final String TAG = BannerAdLogEvent.class.getCanonicalName();

    public BannerAdLogEvent(BannerAdLogEventSubcategory bannerAdLogEventSubcategory, String message)
    {
        super(bannerAdLogEventSubcategory, message);
    }
}
