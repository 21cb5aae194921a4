/*
 * Turns each analytics event into a Facebook app event. Every param is copied into a Bundle as a
 * string and logged under the event name through a logger built from the application context. The
 * AnalyticsEvent argument is not read.
 */
package com.renvifen.core.util.analytics.recipients;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.renvifen.core.Application;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Logs events to Facebook app events, with the params as string values.
 */
public class FacebookReceiver implements AnalyticsReceiver {

    @Override
    public void log(AnalyticsEvent event, String name, @Nullable Params params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.toMap().entrySet()) {
                // String.valueOf writes numbers as decimal text, so 3 becomes "3", and turns a
                // null value into the string "null".
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // A new logger is created for every event rather than kept between calls.
        AppEventsLogger.newLogger(Application.getContext()).logEvent(name, bundle);
    }
}
