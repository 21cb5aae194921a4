package com.cydero.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cydero.platform.ActivityManager;
import com.renvifen.core.modules.home.EntryActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Unity plug-in's GCM and ADM receivers, as the manifest declares them, with the engine not yet ready. */
@RunWith(RobolectricTestRunner.class)
public class UnityPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Broadcasts the push as Android would (ordered), then runs the handler service its receiver started. */
    private Notification deliver(String action, Class<? extends android.app.Service> handler, String message) throws Exception {
        Intent push = new Intent(action).addCategory(app.getPackageName()).putExtra("Message", message);
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Every receiver the manifest names for the action gets it; find the handler its receiver started.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!handler.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(handler, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(1) == null; i++) {
            Thread.sleep(20); // the intent service runs on its own thread
        }
        Notification posted = shadowOf(nm).getNotification(1);
        nm.cancelAll();
        return posted;
    }

    @Test
    public void gcmAndAdmPushesPostANotificationAndReachCyderoPlatform() throws Exception {
        // The app is in the background: a screen an earlier test left current is paused.
        ActivityManager screens = ActivityManager.getInstance();
        if (screens.getCurrentActivity() != null) screens.onActivityPaused(screens.getCurrentActivity());
        Notification gcm = deliver("com.google.android.c2dm.intent.RECEIVE", UnityGcmMessageHandler.class,
                "{\"Text\":\"Your move\",\"AndroidTitle\":\"Golf\"}");
        assertEquals("Golf", gcm.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your move", gcm.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(gcm.contentIntent).getSavedIntent();
        assertEquals(EntryActivity.class.getName(), tap.getComponent().getClassName());

        Notification adm = deliver("com.amazon.device.messaging.intent.RECEIVE", UnityAdmMessageHandler.class,
                "{\"AndroidText\":\"Bonus ready\"}");
        assertEquals("Bonus ready", adm.extras.getString(Notification.EXTRA_TEXT));

        // The engine says it is ready (as its CyderoPlatform script does): the queued data goes to it.
        UnityGcmMessageHandler.setUnityReady();
        UnityAdmMessageHandler.setUnityReady();
        StringBuilder sent = new StringBuilder();
        for (String[] m : UnityPlayer.sentMessages) {
            if (m[0].equals("CyderoPlatform") && m[1].equals("HandleNativeRemoteNotificationData")) sent.append(m[2]);
        }
        assertTrue(sent.toString(), sent.toString().contains("Your move") && sent.toString().contains("Bonus ready"));
    }
}
