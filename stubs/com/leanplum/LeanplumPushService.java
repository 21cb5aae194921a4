// Stand-in for the Leanplum SDK's LeanplumPushService.
package com.leanplum;

public class LeanplumPushService {
    private static LeanplumPushNotificationCustomizer customizer;

    public static void setCustomizer(LeanplumPushNotificationCustomizer c) {
        customizer = c;
    }
}
