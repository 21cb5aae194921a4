// Stand-in for the MoPub SDK's global settings (com.mopub.common.MoPub).
package com.mopub.common;

public class MoPub {
    public enum LocationAwareness { NORMAL, DISABLED }

    private static volatile LocationAwareness locationAwareness = LocationAwareness.NORMAL;

    public static void setLocationAwareness(LocationAwareness awareness) {
        locationAwareness = awareness;
    }
}
