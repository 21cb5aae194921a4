/*
 * Log category named "Analytics" that lists one subcategory per AnalyticsRecipient value. A single
 * shared INSTANCE is what each subcategory reports as its category.
 */
package com.renvifen.core.util.analytics.log;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventSubcategory;
import com.renvifen.core.util.analytics.AnalyticsRecipient;

import java.util.List;

public class AnalyticsLogEventCategory extends LogEventCategory {
    private static final String TAG = AnalyticsLogEventCategory.class.getCanonicalName();

    public static final AnalyticsLogEventCategory INSTANCE = new AnalyticsLogEventCategory();
    /**
     * Builds the subcategory for a recipient with RECIPIENT_SUBCATEGORY_FUNCTION, then returns it
     * unchanged but typed as the base LogEventSubcategory, which is the type the list below needs.
     */
    public static final Function<AnalyticsRecipient, LogEventSubcategory> SUBCATEGORY_FUNCTION = FP.composeFunctions(new Function<AnalyticsLogEventSubcategory, LogEventSubcategory>() {
        @Override
        public LogEventSubcategory evaluate(AnalyticsLogEventSubcategory analyticsLogEventSubcategory) {
            return analyticsLogEventSubcategory;
        }
    }, AnalyticsLogEventSubcategory.RECIPIENT_SUBCATEGORY_FUNCTION);

    public AnalyticsLogEventCategory() {
        super("Analytics");
    }

    @Override
    public List<LogEventSubcategory> getSubcategoryList() {
        // Builds new subcategory objects on each call, one for each AnalyticsRecipient value.
        return FP.map(SUBCATEGORY_FUNCTION, AnalyticsRecipient.values());
    }
}
