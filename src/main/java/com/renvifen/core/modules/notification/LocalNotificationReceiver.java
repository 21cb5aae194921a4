/*
 * Broadcast receiver that passes each received intent, together with its context, to a
 * LocalNotificationController.
 */
package com.renvifen.core.modules.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = LocalNotificationReceiver.class.getCanonicalName();

    public static final String LOCAL_RECEIVER_ACTION = "com.renvifen.core.modules.notification.ALARM_RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new controller is built for every broadcast, so no controller instance is reused
        // between deliveries.
        LocalNotificationController controller = new LocalNotificationController();
        controller.onReceive(context, intent);
    }
}
