/*
 * Log subcategory for one analytics recipient, named after the recipient's enum constant and given
 * a color derived from its ordinal. Every subcategory reports the shared
 * AnalyticsLogEventCategory.INSTANCE as its category.
 */
package com.renvifen.core.util.analytics.log;

import android.graphics.Color;

import com.cydero.functional.Function;
import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.harness.LogEventSubcategory;
import com.renvifen.core.util.analytics.AnalyticsRecipient;

import java.util.Random;

import org.jetbrains.annotations.NotNull;

public class AnalyticsLogEventSubcategory extends LogEventSubcategory {
    @SuppressWarnings("unused")
    private static final String TAG = AnalyticsLogEventSubcategory.class.getCanonicalName();

    public static final Function<AnalyticsRecipient, AnalyticsLogEventSubcategory> RECIPIENT_SUBCATEGORY_FUNCTION = new Function<AnalyticsRecipient, AnalyticsLogEventSubcategory>() {
        @Override
        public AnalyticsLogEventSubcategory evaluate(AnalyticsRecipient recipient) {
            // Seeding with the ordinal makes the color the same for a recipient each time it is
            // built, while different recipients usually get different colors.
            Random random = new Random(recipient.ordinal());
            // Fully opaque, with each channel drawn from 0 to 255.
            int color = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
            return new AnalyticsLogEventSubcategory(recipient.name(), color);
        }
    };

    public AnalyticsLogEventSubcategory(@NotNull String name, int color) {
        super(name, color);
    }

    @NotNull
    @Override
    public LogEventCategory getLogEventCategory() {
        return AnalyticsLogEventCategory.INSTANCE;
    }
}
