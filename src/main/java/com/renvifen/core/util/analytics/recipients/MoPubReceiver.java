/*
 * Forwards a single analytics event to MoPub. Showing the menu reports an app open for conversion
 * tracking, and every other event is ignored.
 */
package com.renvifen.core.util.analytics.recipients;

import com.mopub.mobileads.MoPubConversionTracker;
import com.renvifen.core.Application;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

public class MoPubReceiver implements AnalyticsReceiver {
    private static final String TAG = MoPubReceiver.class.getCanonicalName();

    @Override
    public void log(AnalyticsEvent event, String verb, Params params) {
        // The check compares identity against the MENU_show constant, so only that exact event
        // instance triggers a report.
        if (Analytics.MENU_show == event) {
            // Report app open
            MoPubConversionTracker moPubTracker = new MoPubConversionTracker();
            moPubTracker.reportAppOpen(Application.getContext());
        }
    }
}
