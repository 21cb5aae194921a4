/*
 * Defines the five interstitial log subcategories, with the same names and colours as the banner
 * set but a separate class, so each entry reports the interstitial category. Each constant holds
 * one subcategory instance, created when the enum initialises. The factory reads a constant's
 * instance, and getSubcategoryList exposes all five as the base type.
 */
package com.renvifen.core.ads.log.interstitial;

import android.graphics.Color;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import java.util.Arrays;
import java.util.List;

public enum InterstitialAdLogEventSubcategoryEnum
{
    MO_PUB_LOG(new InterstitialAdLogEventSubcategory("MoPub Log", Color.WHITE)),
    MO_PUB_LIFECYCLE(new InterstitialAdLogEventSubcategory("MoPub Lifecycle", Color.RED)),
    /**
     * ARGB ints, and the leading 0xFF keeps these custom colours fully opaque, matching the Color
     * constants.
     */
    PROXY_LIFECYCLE(new InterstitialAdLogEventSubcategory("Proxy Lifecycle",  0xFFBF40BF)),
    NETWORK_LIFECYCLE(new InterstitialAdLogEventSubcategory("Network Lifecycle", Color.GREEN)),
    NETWORK_LOG(new InterstitialAdLogEventSubcategory("Network Log",       0xFF40BFFF));

    private InterstitialAdLogEventSubcategory interstitialAdLogEventSubcategory;

    private InterstitialAdLogEventSubcategoryEnum(InterstitialAdLogEventSubcategory interstitialAdLogEventSubcategory)
    {
        this.interstitialAdLogEventSubcategory = interstitialAdLogEventSubcategory;
    }

    public InterstitialAdLogEventSubcategory getInterstitialAdLogEventSubcategory()
    {
        return interstitialAdLogEventSubcategory;
    }

    public static final Function<InterstitialAdLogEventSubcategoryEnum, LogEventSubcategory> INTERSTITIAL_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_EVENT_SUBCATEGORY_FUNCTION =
            new Function<InterstitialAdLogEventSubcategoryEnum, LogEventSubcategory>()
            {
                // Declares the narrower InterstitialAdLogEventSubcategory return type, which Java
                // allows because it is a subtype of LogEventSubcategory.
                @Override
                public InterstitialAdLogEventSubcategory evaluate(InterstitialAdLogEventSubcategoryEnum interstitialAdLogEventSubcateogryEnum)
                {
                    return interstitialAdLogEventSubcateogryEnum.getInterstitialAdLogEventSubcategory();
                }
            };

    /**
     * Returns the five subcategories in declaration order as base-type entries, for callers that
     * only know LogEventSubcategory.
     */
    public static List<LogEventSubcategory> getSubcategoryList()
    {
        return FP.map(INTERSTITIAL_AD_LOG_EVENT_SUBCATEGORY_ENUM_LOG_EVENT_SUBCATEGORY_FUNCTION, Arrays.asList(InterstitialAdLogEventSubcategoryEnum.values()));
    }
}
