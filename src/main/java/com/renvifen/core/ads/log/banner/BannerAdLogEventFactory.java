/*
 * Turns a subcategory enum constant plus a message into a new BannerAdLogEvent, reusing the single
 * subcategory instance that the constant holds.
 */
package com.renvifen.core.ads.log.banner;

public class BannerAdLogEventFactory
{
    private static final String TAG = BannerAdLogEventFactory.class.getCanonicalName();

    public static BannerAdLogEvent createBannerAdLogEvent(BannerAdLogEventSubcategoryEnum bannerAdLogEventSubcategoryEnum, String message)
    {
        BannerAdLogEventSubcategory bannerAdLogEventSubcategory = bannerAdLogEventSubcategoryEnum.getBannerAdLogEventSubcategory();
        return new BannerAdLogEvent(bannerAdLogEventSubcategory, message);
    }
}
