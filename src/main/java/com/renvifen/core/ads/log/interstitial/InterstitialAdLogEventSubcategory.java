/*
 * A named, coloured log subcategory whose category is always the interstitial ad category, so
 * events built with it are grouped under interstitial ads rather than banners in the harness.
 */
package com.renvifen.core.ads.log.interstitial;

import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import org.jetbrains.annotations.NotNull;

public class InterstitialAdLogEventSubcategory extends LogEventSubcategory
{
    private static final String TAG = InterstitialAdLogEventSubcategory.class.getCanonicalName();

    public InterstitialAdLogEventSubcategory(@NotNull String name, int color)
    {
        super(name, color);
    }

    @NotNull
    @Override
    public LogEventCategory getLogEventCategory()
    {
        return InterstitialAdLogEventCategory.INTERSTITIAL_AD_LOG_EVENT_CATEGORY;
    }
}
