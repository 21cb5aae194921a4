/*
 * Defines the five banner log subcategories. Each constant holds one BannerAdLogEventSubcategory
 * with a display name and colour, created once when the enum initialises. The factory reads a
 * constant's instance, and getSubcategoryList exposes all five as the base type.
 */
package com.renvifen.core.ads.log.banner;

import android.graphics.Color;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import java.util.Arrays;
import java.util.List;

public enum BannerAdLogEventSubcategoryEnum
{
    MO_PUB_LOG(            new BannerAdLogEventSubcategory("MoPub Log",        Color.WHITE)),
    MO_PUB_LIFECYCLE(      new BannerAdLogEventSubcategory("MoPub Lifecycle",  Color.RED)),
    /**
     * Colours are ARGB ints, and the leading 0xFF makes these two custom colours fully opaque,
     * like the Color constants.
     */
    PROXY_LIFECYCLE(       new BannerAdLogEventSubcategory("Proxy Lifecycle",  0xFFBF40BF)),
    NETWORK_LIFECYCLE(     new BannerAdLogEventSubcategory("Network Lifecycle",Color.GREEN)),
    NETWORK_LOG(           new BannerAdLogEventSubcategory("Network Log"      ,0xFF40BFFF));

    private BannerAdLogEventSubcategory bannerAdLogEventSubcategory;

    private BannerAdLogEventSubcategoryEnum(BannerAdLogEventSubcategory bannerAdLogEventSubcategory)
    {
        this.bannerAdLogEventSubcategory = bannerAdLogEventSubcategory;
    }

    public BannerAdLogEventSubcategory getBannerAdLogEventSubcategory()
    {
        return bannerAdLogEventSubcategory;
    }

    /**
     * Declared to return LogEventSubcategory, so mapping over the constants yields a list of the
     * base type.
     */
    public static final Function<BannerAdLogEventSubcategoryEnum, LogEventSubcategory> BANNER_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_EVENT_SUBCATEGORY_FUNCTION =
            new Function<BannerAdLogEventSubcategoryEnum, LogEventSubcategory>()
    {
        @Override
        public LogEventSubcategory evaluate(BannerAdLogEventSubcategoryEnum bannerAdLogEventSubcategoryEnum)
        {
            return bannerAdLogEventSubcategoryEnum.getBannerAdLogEventSubcategory();
        }
    };

    /**
     * Maps the constants in declaration order to their subcategories, giving five entries that
     * start with "MoPub Log" and end with "Network Log".
     */
    public static List<LogEventSubcategory> getSubcategoryList()
    {
        return FP.map(BANNER_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_EVENT_SUBCATEGORY_FUNCTION, Arrays.asList(BannerAdLogEventSubcategoryEnum.values()));
    }
}
