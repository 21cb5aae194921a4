// Stand-in for the AppLovin SDK's entry point.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    boolean initialized;
    private final AppLovinAdService adService = new AppLovinAdService(this);
    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context) {
        // Only sets the flag that lets ad loads succeed; no server is contacted, unlike the real
        // SDK.
        getInstance(context).initialized = true;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinTargetingData getTargetingData() {
        return targetingData;
    }
}
