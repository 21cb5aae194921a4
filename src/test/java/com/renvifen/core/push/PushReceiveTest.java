package com.renvifen.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.pubnub.api.PubNub;
import com.pubnub.api.managers.ListenerManager;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.renvifen.core.Application;
import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.server.GameServer;

/** A push through each transport (FCM, legacy GCM, PubNub) reaches PushController, which broadcasts and posts the notification. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {
    private final GameServer server = new GameServer();
    private final Context app = Application.getContext();
    private final List<Intent> broadcasts = new ArrayList<>();
    private PendingIntent lastTap;

    @Before
    public void setUp() throws Exception {
        server.start(GameServer.DEFAULT_PORT);
        Bundle credentials = new Bundle();
        credentials.putString(Preferences.USER_ID, "7");
        credentials.putString(Preferences.SESSION_TOKEN, "push-session");
        Preferences.set(app, credentials);
        IntentFilter filter = new IntentFilter(PushController.ACTION_NEW_TURN);
        filter.addAction(PushController.ACTION_NEW_MESSAGE);
        filter.addAction(PushController.ACTION_UNKNOWN);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String push(int type, long recipient, String guid, String extra) {
        return "{\"Type\":" + type + ",\"RecipientId\":" + recipient + ",\"SenderId\":9,\"SenderName\":\"Bob\",\"GameId\":\"55\","
                + "\"Text\":\"Bob says hi\",\"Timestamp\":\"/Date(" + System.currentTimeMillis() + ")/\","
                + "\"Params\":{\"NotificationGuid\":\"" + guid + "\"}" + extra + "}";
    }

    /** Waits for the notification (posted on its own thread) and returns the intent its tap opens. */
    private Intent tapOn(int id) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(id) == null; i++) {
            Thread.sleep(20);
        }
        Notification posted = shadowOf(nm).getNotification(id);
        assertNotNull("notification " + id, posted);
        nm.cancelAll();
        lastTap = posted.contentIntent;
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void eachTransportReachesPushController() throws Exception {
        // FCM: a turn in game 55 goes out as NEW_TURN (what an open game reloads on); the tap opens the game.
        FCMService fcm = Robolectric.setupService(FCMService.class);
        String turn = push(100, 7, UUID.randomUUID().toString(), "");
        fcm.onMessageReceived(new RemoteMessage(Map.of("Message", turn)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PushController.ACTION_NEW_TURN, broadcasts.get(0).getAction());
        assertEquals("55", broadcasts.get(0).getStringExtra("game.id"));
        Intent tap = tapOn(NotificationController.GAME_NOTIFICATION);
        assertEquals("game.VIEW", tap.getAction());
        assertEquals("55", tap.getStringExtra("game.id"));

        // The same message id again, and a message for another user, are dropped.
        fcm.onMessageReceived(new RemoteMessage(Map.of("Message", turn)));
        fcm.onMessageReceived(new RemoteMessage(Map.of("Message", push(100, 8, UUID.randomUUID().toString(), ""))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());

        // Legacy GCM: the manifest's receiver starts GCMIntentService; a chat message bumps the room's
        // unread count (what an open chat updates on) and its tap opens the chat.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("Message", push(200, 7, UUID.randomUUID().toString(), ""));
        int unread = ChatManager.getInstance().getRoomForOpponentAndGameId(9, "55").getUnreadCount();
        app.sendOrderedBroadcast(gcm, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(Application.getInstance()).getNextStartedService();
        } while (!GCMIntentService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 100 && broadcasts.size() < 2; i++) {
            Thread.sleep(20); // the intent service runs on its own thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PushController.ACTION_NEW_MESSAGE, broadcasts.get(1).getAction());
        assertEquals(unread + 1, ChatManager.getInstance().getRoomForOpponentAndGameId(9, "55").getUnreadCount());
        tap = tapOn(NotificationController.MESSAGE_NOTIFICATION);
        assertEquals("chat.VIEW", tap.getAction());
        assertEquals(9, tap.getLongExtra("com.renvifen.core.push.senderId", 0));

        // PubNub: the library hands the message to the listener the service added; a promo opens home with it.
        PushService service = Robolectric.buildService(PushService.class).create().get();
        ListenerManager listeners = (ListenerManager) field(field(service, "pubnub"), "subscriptionManager", "listenerManager");
        listeners.announce(PNMessageResult.builder().channel("prod.minigolf.push-session")
                .message(JsonParser.parseString(push(400, 7, UUID.randomUUID().toString(), ",\"PromoId\":12"))).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PushController.ACTION_UNKNOWN, broadcasts.get(2).getAction());
        tap = tapOn(NotificationController.PROMO_NOTIFICATION);
        assertEquals("home.VIEW", tap.getAction());
        assertEquals(12, tap.getIntExtra("promo.id", 0));

        // A later notification that also opens home (a gift) leaves the promo's tap working.
        PendingIntent promoTap = lastTap;
        fcm.onMessageReceived(new RemoteMessage(Map.of("Message", push(301, 7, UUID.randomUUID().toString(), ""))));
        tapOn(com.renvifen.core.modules.notification.NotificationController.SKIN_NOTIFICATION);
        assertFalse(shadowOf(promoTap).isCanceled());
    }

    /** A turn in another game leaves the chat button of the message notification still showing on its own game and sender. */
    @Test
    public void aTurnLeavesTheMessagesChatButtonAlone() throws Exception {
        FCMService fcm = Robolectric.setupService(FCMService.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        fcm.onMessageReceived(new RemoteMessage(Map.of("Message", push(200, 7, UUID.randomUUID().toString(), ""))));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(NotificationController.MESSAGE_NOTIFICATION) == null; i++) {
            Thread.sleep(20);
        }
        PendingIntent chat = shadowOf(nm).getNotification(NotificationController.MESSAGE_NOTIFICATION).actions[0].actionIntent;
        fcm.onMessageReceived(new RemoteMessage(Map.of("Message", push(100, 7, UUID.randomUUID().toString(), "")
                .replace("\"SenderId\":9", "\"SenderId\":10").replace("\"GameId\":\"55\"", "\"GameId\":\"56\""))));
        shadowOf(Looper.getMainLooper()).idle();
        tapOn(NotificationController.GAME_NOTIFICATION);
        assertEquals("55", shadowOf(chat).getSavedIntent().getStringExtra("game.id"));
        assertEquals(9, shadowOf(chat).getSavedIntent().getLongExtra("com.renvifen.core.push.senderId", 0));
    }

    /** A push whose text carries a broken escape of a letter (Caf/u00e9) shows the letter in its notification. */
    @Test
    public void aBrokenEscapeInThePushTextShowsTheLetter() throws Exception {
        FCMService fcm = Robolectric.setupService(FCMService.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = com.renvifen.core.modules.notification.NotificationController.SKIN_NOTIFICATION;
        fcm.onMessageReceived(new RemoteMessage(Map.of("Message", push(301, 7, UUID.randomUUID().toString(), "").replace("Bob says hi", "Caf/u00e9"))));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(id) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("Caf\u00e9", shadowOf(nm).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** PushService runs in the foreground, as it is started, and its half-hourly alarm starts it again, which keeps PubNub subscribed. */
    @Test
    public void thePubNubAlarmStartsPushServiceAgain() throws Exception {
        PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        while (shadowOf(Application.getInstance()).getNextStartedService() != null) { }
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(Application.getInstance()).getNextStartedService();
        assertNotNull(started);
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
    }

    /** Follows private fields (the library keeps its listeners out of reach). */
    private static Object field(Object owner, String... names) throws Exception {
        for (String name : names) {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            owner = f.get(owner);
        }
        return owner;
    }
}
