/*
 * A single log entry that records its creation time, the subcategory it belongs to and its
 * message. getFullMessage joins them for display, and the shared predicate keeps only entries
 * whose subcategory is currently active, which LogEventAdapter uses when building its list.
 */
package com.renvifen.core.modules.harness;

import com.android.internal.util.Predicate;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogEvent {
    private static final String TAG = LogEvent.class.getCanonicalName();
    /**
     * "HH" is a 24-hour clock, so 1:05:09 in the morning prints as 01:05:09 and in the afternoon
     * as 13:05:09.
     */
    private static final Format FORMATTER = new SimpleDateFormat("HH:mm:ss");

    private Date date;
    private LogEventSubcategory logEventSubcategory;
    private String message;

    /**
     * Calls isActive for each event checked, which reads the stored flag and writes true when none
     * is stored yet.
     */
    public static final Predicate<LogEvent> IS_ACTIVE_LOG_EVENT_PREDICATE = new Predicate<LogEvent>(){
        @Override
        public boolean apply(LogEvent logEvent) {
            return logEvent.getLogEventSubcategory().isActive();
        }
    };

    public LogEvent(LogEventSubcategory logEventSubcategory, String message) {
        // Stamped at construction, not when the event is shown.
        date = new Date();
        this.logEventSubcategory = logEventSubcategory;
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    public LogEventSubcategory getLogEventSubcategory() {
        return logEventSubcategory;
    }

    public String getMessage() {
        return message;
    }

    private String getTimestampString() {
        return FORMATTER.format(date);
    }

    public String getFullMessage() {
        // For example message "timeout" in subcategory "Http" created at 13:05:09 gives "13:05:09:
        // Http - timeout".
        return getTimestampString()+ ": " + getLogEventSubcategory().getName() + " - " + getMessage();
    }
}
