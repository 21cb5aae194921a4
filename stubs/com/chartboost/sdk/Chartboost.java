// Stand-in for the Chartboost SDK: session and lifecycle calls that report nowhere (no network).
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
    private static Chartboost shared;

    public static synchronized Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
    }

    public void startSession() {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
