/*
 * Defines the "Banner Ad" log-event category, with one shared instance. It takes its subcategory
 * list from the banner subcategory enum and supplies a banner-specific view.
 */
package com.renvifen.core.ads.log.banner;

import android.content.Context;

import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventCategoryView;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import java.util.List;

public class BannerAdLogEventCategory extends LogEventCategory
{
    private static final String TAG = BannerAdLogEventCategory.class.getCanonicalName();

    public static final BannerAdLogEventCategory BANNER_AD_LOG_EVENT_CATEGORY = new BannerAdLogEventCategory();

    public BannerAdLogEventCategory()
    {
        super("Banner Ad");
    }

    @Override
    public List<LogEventSubcategory> getSubcategoryList()
    {
        return BannerAdLogEventSubcategoryEnum.getSubcategoryList();
    }

    @Override
    public LogEventCategoryView getView(Context context)
    {
        // A new view is built on each call, bound to the given context.
        return new BannerAdLogEventCategoryView(context);
    }
}
