/*
 * Log entry for analytics traffic, placed under the subcategory that
 * RECIPIENT_SUBCATEGORY_FUNCTION builds from the recipient, with the message as its text.
 */
package com.renvifen.core.util.analytics.log;

import com.renvifen.core.modules.harness.LogEvent;
import com.renvifen.core.util.analytics.AnalyticsRecipient;
import com.renvifen.core.util.analytics.Params;

import org.jetbrains.annotations.NotNull;

public class AnalyticsLogEvent extends LogEvent {
    @SuppressWarnings("unused")
    private static final String TAG = AnalyticsLogEvent.class.getCanonicalName();

    public AnalyticsLogEvent(AnalyticsRecipient analyticsRecipient, String message) {
        super(AnalyticsLogEventSubcategory.RECIPIENT_SUBCATEGORY_FUNCTION.evaluate(analyticsRecipient), message);
    }
    public AnalyticsLogEvent(AnalyticsRecipient analyticsRecipient, String message, @NotNull Params params) {
        // The params are added as JSON after one space, so a message "sent" becomes "sent "
        // followed by the JSON text.
        super(AnalyticsLogEventSubcategory.RECIPIENT_SUBCATEGORY_FUNCTION.evaluate(analyticsRecipient), message + " " + params.toJson().toString());
    }
}
