// Stand-in for the Rhythm NewMedia SDK: the app id ads are requested with.
package com.rhythmnewmedia.sdk;

public final class AdParameters {
    private static String appId;

    private AdParameters() {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }
}
