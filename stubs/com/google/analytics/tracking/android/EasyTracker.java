// Stand-in for Google Analytics v2: the shared tracker.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    /**
     * The context is ignored; no settings are read.
     */
    public void setContext(Context context) {
    }
}
