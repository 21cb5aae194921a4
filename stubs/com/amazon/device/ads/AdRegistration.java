// Stand-in for Amazon Mobile Ads: the app key ads are requested with.
package com.amazon.device.ads;

public final class AdRegistration {
    static String appKey;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
