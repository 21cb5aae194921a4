/*
 * A named, coloured log subcategory whose category is always the banner ad category, so events
 * built with any instance of it are grouped under banner ads in the harness.
 */
package com.renvifen.core.ads.log.banner;

import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import org.jetbrains.annotations.NotNull;

public class BannerAdLogEventSubcategory extends LogEventSubcategory
{
    private static final String TAG = BannerAdLogEventSubcategory.class.getCanonicalName();

    public BannerAdLogEventSubcategory(@NotNull String name, int color)
    {
        super(name, color);
    }

    @NotNull
    @Override
    public LogEventCategory getLogEventCategory()
    {
        return BannerAdLogEventCategory.BANNER_AD_LOG_EVENT_CATEGORY;
    }
}
