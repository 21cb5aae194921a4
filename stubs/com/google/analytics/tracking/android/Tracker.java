// Stand-in for Google Analytics v2: a tracker whose events go nowhere (no network).
package com.google.analytics.tracking.android;

public class Tracker {
    public void setReferrer(String referrer) {
    }

    public void sendEvent(String category, String action, String label, long value) {
    }
}
