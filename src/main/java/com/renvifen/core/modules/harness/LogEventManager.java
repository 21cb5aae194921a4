/*
 * Holds the in-memory event lists for all categories, keyed by category name, and announces
 * changes on the application event bus. addLogEvent appends to the list of the event's
 * subcategory's category and posts the event, but only in test mode or when Config.DEBUG is set;
 * clearing empties a category's list and posts a clear event carrying that category.
 */
package com.renvifen.core.modules.harness;

import com.renvifen.core.Application;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class LogEventManager {
    private static final String TAG = LogEventManager.class.getCanonicalName();

    /**
     * Created on first use; categories with the same name share one list.
     */
    private static Map<String, List<LogEvent>> logEventCategoryNameLogEventListMap;

    private static Map<String, List<LogEvent>> getLogEventCategoryNameLogEventListMap() {
        if (logEventCategoryNameLogEventListMap == null) {
            logEventCategoryNameLogEventListMap = new HashMap<String, List<LogEvent>>();
        }

        return logEventCategoryNameLogEventListMap;
    }

    /**
     * Never returns null: an empty list is stored on first request, and the stored list itself is
     * returned, so adding or clearing through it changes what every reader sees.
     */
    @NotNull
    public static List<LogEvent> getLogEventListForLogEventCategory(LogEventCategory logEventCategory) {
        String logEventCategoryName = logEventCategory.getName();

        Map<String, List<LogEvent>> logEventCategoryNameLogEventListMap = getLogEventCategoryNameLogEventListMap();

        if (!logEventCategoryNameLogEventListMap.containsKey(logEventCategoryName)) {
            logEventCategoryNameLogEventListMap.put(logEventCategoryName, new ArrayList<LogEvent>());
        }

        return logEventCategoryNameLogEventListMap.get(logEventCategoryName);
    }

    public static void addLogEvent(LogEvent logEvent) {
        if (areLogsEnabled()) {
            // When logging is off nothing is stored or posted.
            getLogEventListForLogEventCategory(logEvent.getLogEventSubcategory().getLogEventCategory()).add(logEvent);
            Application.getEventBus().post(logEvent);
        }
    }

    public static boolean areLogsEnabled() {
        return Config.isTestMode() || Config.DEBUG;
    }

    public static void clearLogEventListForLogEventCategory(LogEventCategory logEventCategory) {
        getLogEventListForLogEventCategory(logEventCategory).clear();
        // Posted even when logging is off.
        Application.getEventBus().post(new LogEventManagerClearLogEventListForLogEventCategoryEvent(logEventCategory));
    }

    public static class LogEventManagerClearLogEventListForLogEventCategoryEvent {
        private LogEventCategory logEventCategory;

        public LogEventManagerClearLogEventListForLogEventCategoryEvent(LogEventCategory logEventCategory) {
            this.logEventCategory = logEventCategory;
        }

        public LogEventCategory getLogEventCategory() {
            return logEventCategory;
        }
    }
}
