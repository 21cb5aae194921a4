package com.renvifen.core.util.analytics.datasource;

import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Send Analytics data periodically, or when enough events have been logged.
 */
public class RenviFenAnalyticsController {
    private static RenviFenAnalyticsController ourInstance = new RenviFenAnalyticsController();

    private final List<ClientEvent> events = new ArrayList<>();
    private Date lastDispatch = new Date();
    /**
     * Defaults are 2 * 60 * 1000 = 120000 ms (two minutes) and 100 events when the settings are
     * absent.
     */
    private long maxAge = Settings.getInt("android_analytics_max_age_ms", 2 * 60 * 1000);
    private int maxEvents = Settings.getInt("android_analytics_max_count", 100);

    private RenviFenAnalyticsController() {
    }

    public static RenviFenAnalyticsController getInstance() {
        if (ourInstance == null)
            ourInstance = new RenviFenAnalyticsController();
        return ourInstance;
    }

    /**
     * Log an event.  Events are sent once the oldest is old enough or the max count is reached.
     * @param event - The ClientEvent.
     */
    public void log(final ClientEvent event) {
        synchronized (events) {
            events.add(event);
        }
        // With the default count, dispatch happens on the 101st event. Age is measured from the
        // last dispatch rather than from the oldest event.
        if (events.size() > maxEvents || (new Date().getTime() - lastDispatch.getTime() > maxAge)) {
            dispatch();
        }
    }

    /**
     * Send events if available, then clear events and set the last dispatch time.  This does nothing
     * if there are no events to dispatch.
     */
    public void dispatch() {
        // An empty list returns before lastDispatch is reset, so the age check stays true and the
        // next log call dispatches at once.
        if (events.size() == 0) {
            return;
        }

        List<ClientEvent> postEventsDataStorage;

        synchronized (events) {
            // Sending a copy means the events.clear() below does not empty the list that
            // reportEvents was given.
            postEventsDataStorage = new ArrayList<>();
            postEventsDataStorage.addAll(events);
        }

        RenviFenAnalyticsDataSource.reportEvents(postEventsDataStorage, new RenviFenAnalyticsDataSource.ReportListener() {
            @Override
            public void onReportSuccess() {
            }

            @Override
            public void onReportFailure() {
                // Ignoring erroneous event delivery.
            }
        });
        // Cleared as soon as the copy is handed off, whatever the report outcome.
        synchronized (events) {
            events.clear();
        }
        lastDispatch = new Date();
    }
}
