// Stand-in for the Flurry analytics SDK: sessions and events that report nowhere (no network).
package com.flurry.android;

import android.content.Context;
import android.location.Criteria;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    /**
     * The key and context are ignored, so no session data is ever kept or sent.
     */
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void setUseHttps(boolean useHttps) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLocationCriteria(Criteria criteria) {
    }

    public static void setReportLocation(boolean report) {
    }
}
