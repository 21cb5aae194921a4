/*
 * Keeps a PubNub subscription for push messages and passes each one to PushController. onCreate
 * builds the client and attaches PushReceiver. Each onStartCommand recomputes the per-session
 * channel, starts a daemon subscribe thread only if a session token exists and no live thread is
 * running, and re-arms a half-hour repeating alarm that restarts the service. onDestroy detaches
 * the listener, unsubscribes and destroys the client. The channel field is shared between the
 * start code, the subscribe thread and the status logging.
 */
package com.renvifen.core.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import java.util.Arrays;

import timber.log.Timber;

public class PushService extends Service {

    /**
     * Notification id passed to startForeground on Android O and later.
     */
    private static final int FOREGROUND_NOTIFICATION = 40;

    AlarmManager alarmManager;
    private PushController pushController;
    private PushReceiver mPushReceiver = new PushReceiver();
    private String channel;
    private PubNub pubnub;
    /**
     * Cleared by the subscribe thread itself, or by onStartCommand once the thread is dead, so
     * that a later start can create a new one.
     */
    private Thread mPushListener;

    public PushService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");

        pushController = new PushController(this);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        PNConfiguration pnConfiguration = new PNConfiguration();

        pnConfiguration.setSubscribeKey(Config.PUBNUB_SUBSCRIBE_KEY);
        pnConfiguration.setSecure(true);

        pubnub = new PubNub(pnConfiguration);

        pubnub.addListener(mPushReceiver);
    }

    @Override
    public void onDestroy() {
        if (pubnub != null) {
            pubnub.removeListener(mPushReceiver);
            pubnub.unsubscribeAll();
            pubnub.destroy();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // From Android O, PushController starts this service as a foreground service, which must
        // show its notification at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(FOREGROUND_NOTIFICATION, new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notification_icon).build());
        }

        Preferences prefs = Preferences.getInstance();
        String prefix = prefs.isTestMode() ? "test" : "prod";
        // In test mode with DICE the channel is "test.<token>"; in production with another game it
        // is "prod.<game value>.<token>". With no token it ends in ".null" or ".", but no
        // subscription starts.
        channel = Config.GAME == Enums.Games.DICE ? prefix : prefix + "." + Config.GAME.getValue();
        channel += "." + prefs.getSessionToken();

        Timber.d("onStartCommand: %s", channel);
        boolean hasSessionToken = prefs.getSessionToken() != null && prefs.getSessionToken().length() != 0;

        // A finished thread is dropped here so that the check below can start a fresh one.
        if (mPushListener != null && !mPushListener.isAlive()) {
            mPushListener = null;
        }

        if (hasSessionToken && mPushListener == null) {
            mPushListener = new Thread(new Runnable() {
                public void run() {
                    try {

                        Timber.d("started on : %s", channel);
                        // Once the subscribe call returns, the field is cleared. An exception ends
                        // the thread without clearing it, so the isAlive check above handles that
                        // case.
                        pubnub.subscribe().channels(Arrays.asList(channel)).execute();

                        Timber.e("pubnub.subscribe exited!");
                        mPushListener = null;
                    } catch (Exception e) {
                        Timber.e(e, "Pubnub exception");
                    }
                }
            });
            mPushListener.setName("pubnub.subscribe");
            // A daemon thread doesn't keep the process alive on its own.
            mPushListener.setDaemon(true);
            mPushListener.start();

        } else {
            if (!hasSessionToken) {
                Timber.d("Not starting, no channel");
            } else {
                Timber.d("Not starting, pubnub already running");
            }
        }

        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this service, and request
        // code 0 is what PushController cancels on.
        PendingIntent pendingIntent = PendingIntent.getService(
                this, 0, new Intent(this, PushService.class), PendingIntent.FLAG_CANCEL_CURRENT
        );
        // The start time is now, so the first alarm fires right away; the system may batch later
        // ones around each half hour.
        alarmManager.setInexactRepeating(
                AlarmManager.RTC,
                System.currentTimeMillis(), // Not in the future, so the first alarm fires right away
                AlarmManager.INTERVAL_HALF_HOUR,
                pendingIntent
        );

        // START_STICKY lets the system recreate the service after it is killed. The intent may be
        // null then, which this method never reads.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    class PushReceiver extends SubscribeCallback {
        @Override
        public void status(PubNub pubnub, PNStatus status) {

            // Only subscribe-operation statuses are logged; other operations and categories are
            // ignored.
            switch (status.getOperation()) {

                case PNSubscribeOperation:
                    switch (status.getCategory()) {
                        case PNConnectedCategory:
                            Log.e("ConnectCallback", "Connected to channel :" + channel);
                            break;

                        case PNReconnectedCategory:
                            Log.e("ReconnectCallback", "Reconnected to channel :" + channel);
                            break;

                        case PNDisconnectedCategory:
                            Log.e("DisconnectCallback", "Disconnected to channel :" + channel);
                            break;
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void message(PubNub pubnub, PNMessageResult message) {
            try {
                if (message instanceof PNMessageResult) {
                    PNMessageResult pnMessageResult = message;

                    // Throws when the payload isn't a JSON object; the catch below logs it.
                    JsonObject jsonObject = pnMessageResult.getMessage().getAsJsonObject();

                    Timber.d(jsonObject.toString());

                    if (Config.isTestMode()) {
                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(PushService.this);
                        Intent intent = new Intent(PushController.ACTION_RAW);
                        intent.putExtra("json", jsonObject.toString());
                        intent.putExtra("source", "pubnub");
                        lbm.sendBroadcast(intent);
                    }

                    // A message whose type is null throws when its value is read for analytics;
                    // the catch below logs it, and the message is not dispatched.
                    Message msg = Message.fromJson(jsonObject.toString());
                    Application.getAnalytics().log(Analytics.PUSH_received, new Params()
                            .put("medium", "pubnub")
                            .put("type", msg.getType().getValue()));
                    pushController.onPush(msg);

                }
            } catch (Exception e) {
                Timber.e(e, "Pubnub exception");
            }
        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult presence) {
            Log.e("PresenceCallback", "Channel:" + presence.getChannel() + "-" + presence.getSubscription());

        }
    }

}
