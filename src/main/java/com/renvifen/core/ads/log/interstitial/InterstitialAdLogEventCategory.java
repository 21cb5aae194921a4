/*
 * Supplies the harness with a log event category labelled "Interstitial Ad", with one shared
 * instance for callers to reuse. It takes its subcategories from the interstitial subcategory enum
 * and builds its view on demand from a caller-supplied context.
 */
package com.renvifen.core.ads.log.interstitial;

import android.content.Context;

import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventCategoryView;
import com.renvifen.core.modules.harness.LogEventSubcategory;

import java.util.List;

public class InterstitialAdLogEventCategory extends LogEventCategory {
    private static final String TAG = InterstitialAdLogEventCategory.class.getCanonicalName();

    ////////////////////////////////////////////////////////////////////////////////
    // Global Instance
    ////////////////////////////////////////////////////////////////////////////////

    public static final InterstitialAdLogEventCategory INTERSTITIAL_AD_LOG_EVENT_CATEGORY = new InterstitialAdLogEventCategory();

    ////////////////////////////////////////////////////////////////////////////////
    // Initialization
    ////////////////////////////////////////////////////////////////////////////////

    public InterstitialAdLogEventCategory() {
        // The label passed to the base class is the category's name for this group of events.
        super("Interstitial Ad");
    }

    ////////////////////////////////////////////////////////////////////////////////
    // LogEventCategory Interface
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public List<LogEventSubcategory> getSubcategoryList() {
        // This class keeps no subcategory list of its own; the result is whatever the enum's
        // static accessor returns.
        return InterstitialAdLogEventSubcategoryEnum.getSubcategoryList();
    }

    @Override
    public LogEventCategoryView getView(Context context) {
        // Nothing is cached, so each call builds a new view bound to the context the caller
        // passes.
        return new InterstitialAdLogEventCategoryView(context);
    }
}
