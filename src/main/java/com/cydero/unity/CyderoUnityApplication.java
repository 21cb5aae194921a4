/*
 * Process-wide startup: initializes the shared ActivityManager, then turns on Airship and Leanplum
 * only when their bool resources exist and are true, logging an error when either resource is
 * missing. For Leanplum it installs a push customizer that sets the app's notification icon and,
 * for long messages, a truncated line with expandable full text. activateHockeyApp is a static
 * entry point that stores the id and installs HockeyAppManager on the current activity.
 */
package com.cydero.unity;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushNotificationCustomizer;
import com.leanplum.LeanplumPushService;
import com.leanplum.customtemplates.MessageTemplates;
import com.cydero.airship.AirshipHelper;
import com.cydero.errors.HockeyAppManager;
import com.cydero.notifications.LocalNotificationManager;
import com.cydero.platform.ActivityManager;

public class CyderoUnityApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // load the AsyncTask class early, on the main thread
        try {
            // Loading it here runs its static initialization on the main thread instead of on
            // whichever thread first uses it; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {
        }

        //Called to initialize any components that the game apk uses.
        ActivityManager.getInstance().initialize(this);

        // push notifications / AirShip (bool val = true)
        int airshipEnabledId = getResources().getIdentifier("airshipEnabled", "bool", getPackageName());
        if (airshipEnabledId == 0) {
            // fetching values failed because values.xml is not complete in the project
            Log.e("CyderoUnityApplication", "Resources from values.xml are missing - the SDK isn't configured properly - failed to find airshipEnabled");
        }

        // The id check comes first because getBoolean throws for a missing resource id of 0.
        if (airshipEnabledId != 0 && getResources().getBoolean(airshipEnabledId)) {
            AirshipHelper.getSharedInstance().initialize(this);
        }


        // Push Notifications / Leanplum (bool val = true)
        int leanplumEnabledId = getResources().getIdentifier("leanplumEnabled", "bool", getPackageName());
        if (leanplumEnabledId == 0) {
            // fetching values failed because values.xml is not complete in the project
            Log.e("CyderoUnityApplication", "Resources from values.xml are missing - the SDK isn't configured properly - failed to find leanplumEnabled");
        }

        if (leanplumEnabledId != 0 && getResources().getBoolean(leanplumEnabledId)) {
            LeanplumActivityHelper.enableLifecycleCallbacks(this);
            MessageTemplates.register(this);

            LeanplumPushService.setCustomizer(new LeanplumPushNotificationCustomizer() {
                @Override
                public void customize(NotificationCompat.Builder builder, Bundle notificationPayload) {
                    // force the app's own notification icon on Leanplum pushes
                    int notificationIconId = LocalNotificationManager.getNotificationIconResId(getApplicationContext());
                    // With no icon id (0) the notification is left entirely as Leanplum built it,
                    // long text included.
                    if (notificationIconId != 0) {
                        builder.setSmallIcon(notificationIconId);

                        // show long messages as expandable big text
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            String message = notificationPayload.getString("lp_message", null);
                            // Example: a 45-character lp_message shows its first 30 characters
                            // plus "..." collapsed and all 45 when expanded; 30 characters or
                            // fewer are left alone.
                            if (message != null && message.length() > 30) {
                                builder.setContentText(message.substring(0, 30) + "...");
                                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                                        .bigText(message);
                                builder.setStyle(style);
                            }
                        }

                    }
                }
            });
        }
    }

    public static void activateHockeyApp(String appIdentifier) {
        HockeyAppManager.getInstance().setHockeyAppId(appIdentifier);
        Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();
        // The id is stored either way; with no current activity install is simply not called here.
        if (currentActivity != null) {
            HockeyAppManager.getInstance().install(currentActivity);
        }
    }
}
