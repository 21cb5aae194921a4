/*
 * Routes each parsed push and chooses how pushes arrive. onPush drops messages whose GUID was seen
 * recently or whose recipient isn't the current user, repairs escaped text, and maps the PushType
 * to a local broadcast action. After sending the broadcast it raises a notification on a
 * background thread. The recent-GUID queue is static and guarded by the class lock, so the
 * controllers built by FCMService and PushService share it. start picks PubNub for the Amazon
 * store and otherwise FCM, with PubNub as a fallback, an optional backup, and something a remote
 * config key can switch on or off later.
 */
package com.renvifen.core.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.modules.notification.NotificationController;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.ConfigKeyListener;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.core.util.config.Settings;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringEscapeUtils;

import timber.log.Timber;

public class PushController {

    private static final String TAG = PushController.class.getCanonicalName();

    /**
     * Broadcast only in test mode, by FCMService and PushService, with the raw JSON and its
     * source.
     */
    public static final String ACTION_RAW = "com.renvifen.core.push.RAW";
    public static final String ACTION_NEW_TURN = "com.renvifen.core.push.NEW_TURN";
    public static final String ACTION_NEW_MESSAGE = "com.renvifen.core.push.NEW_MESSAGE";
    public static final String ACTION_ADMIN_MESSAGE = "com.renvifen.core.push.ADMIN_MESSAGE";
    public static final String ACTION_SKIN_GIFTED = "com.renvifen.core.push.SKIN_GIFTED";
    public static final String ACTION_UNKNOWN = "com.renvifen.core.push.ACTION_UNKNOWN";

    public static final String EXTRA_RECIPIENT_ID = "com.renvifen.core.push.recipientId";
    public static final String EXTRA_SENDER_ID = "com.renvifen.core.push.senderId";

    /**
     * Cap on remembered GUIDs: once a 51st is added, the oldest is evicted.
     */
    private static final int RECENT_MESSAGE_QUEUE_LENGTH = 50;

    /**
     * Static, so a push carrying the same GUID over both FCM and PubNub is handled only once.
     */
    private static ConcurrentLinkedQueue<UUID> recentMessageQueue = new ConcurrentLinkedQueue<>();

    LocalBroadcastManager mLocalBroadcastManager;

    public PushController(Context context) {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void onPush(final Message message) {
        if (message == null) {
            return;
        }

        // Check for repeat GUID
        UUID messageGuid = message.getGuid();
        if (messageGuid != null) {
            // The contains, add and evict steps must run as one unit; the concurrent queue makes
            // each call thread-safe but not the sequence, so two threads could otherwise both
            // accept the same GUID.
            synchronized (PushController.class) {
                if (recentMessageQueue.contains(messageGuid)) {
                    Timber.w("Discarding message with duplicate Guid: %s", messageGuid.toString());
                    return;
                }
                recentMessageQueue.add(messageGuid);
                if (recentMessageQueue.size() > RECENT_MESSAGE_QUEUE_LENGTH) {
                    recentMessageQueue.remove();
                }
            }
        }

        // Discard messages not for me.
        if (message.getRecipientId() != Preferences.getInstance().getUserId()) {
            Timber.w("Discarding message not for me %s", message.getRecipientId());
            return;
        }

        // Fix broken unicode escape sequences.
        if (message.getText() != null) {
            String s = message.getText().replaceAll("[\\\\/]+u([0-9a-fA-F]{4})", "\\\\u$1");
            message.setText(StringEscapeUtils.unescapeJava(s));
            // Logs the intermediate string, before unescaping.
            Timber.d("Converted to: %s", s);
        }

        String action;

        // SOCIAL_PUSH, PROMO and UNKNOWN have no case of their own and go out as ACTION_UNKNOWN.
        switch (message.getType()) {
            case MESSAGE_NEW: // Chat messages
                // The unread count for the room of this sender and game is raised before the
                // broadcast is sent.
                ChatManager.getInstance()
                        .getRoomForOpponentAndGameId(message.getSenderId(), message.getGameId())
                        .incrementUnreadCount(1);
                action = ACTION_NEW_MESSAGE;
                break;

            case TURN:
            case NUDGE:
            case INVITE:
            case FORFEIT:
            case TOURNAMENT_INVITE:
                action = ACTION_NEW_TURN;
                break;

            case SKIN_GIFTED:
                action = ACTION_SKIN_GIFTED;
                break;

            case ADMIN_TEST:
            case ADMIN_BROADCAST:
            case ADMIN_MAINTENANCE:
                action = ACTION_ADMIN_MESSAGE;
                break;

            default:
                action = ACTION_UNKNOWN;
                break;
        }

        Intent intent = new Intent(action);
        intent.setAction(action);
        // The PushType enum travels as a Serializable extra.
        intent.putExtra("com.renvifen.core.push.type", message.getType());
        intent.putExtra("com.renvifen.core.push.action", action);
        intent.putExtra("game.id", message.getGameId());
        intent.putExtra(EXTRA_RECIPIENT_ID, message.getRecipientId());
        intent.putExtra(EXTRA_SENDER_ID, message.getSenderId());

        // Broadcast to all listeners that want the message.
        mLocalBroadcastManager.sendBroadcast(intent);

        // Hand the push to the notification controller on a separate thread to avoid blocking the caller.
        new Thread() {
            @Override
            public void run() {
                // Runs on its own new thread after the broadcast, one thread per push.
                new NotificationController().notifyForPush(message);
            }
        }.start();
    }

    public enum PushProvider {
        PUBNUB, GCM;
    }

    /**
     * Amazon builds always use PubNub; other builds use FCM on API level 8 (FROYO) and up.
     */
    public static PushProvider getProvider() {
        if (Config.STORE == Enums.Store.AmazonMarketplace) {
            return PushProvider.PUBNUB;
        } else {
            return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? PushProvider.GCM : PushProvider.PUBNUB;
        }
    }

    /**
     * Uses the application context, so the service start and the alarm cancel below are not tied
     * to any activity.
     */
    public static void start() {
        final Context applicationContext = Application.getContext();
        final Intent startPush = new Intent(applicationContext, PushService.class);

        // Start PubNub right away if the api level is too low for GCM or the application is amazon
        if (getProvider() == PushProvider.PUBNUB) {
            startService(applicationContext, startPush);
        } else {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            // If the FCM instance id can't be fetched, PubNub is started as the
                            // push channel instead.
                            if (!task.isSuccessful()) {
                                Timber.w("Error getting FCM instance, falling back on PubNub");
                                startService(applicationContext, startPush);
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            Preferences.set("gcm_registration_token", token);

                            // Acts only on real transitions: "false" to "true" starts PubNub, and
                            // "true" to "false" stops the service and cancels its repeating alarm.
                            // Any other pair of values, including the first value arriving with no
                            // old one, does nothing here.
                            ConfigManager.getInstance().registerKeyListener("android_pubnub_enabled",
                                    new ConfigKeyListener() {
                                @Override
                                public void onKeyChanged(String oldValue, String newValue) {
                                    if ("false".equals(oldValue) && "true".equals(newValue)) {
                                        startService(applicationContext, startPush);
                                    }
                                    if ("true".equals(oldValue) && "false".equals(newValue)) {
                                        applicationContext.stopService(startPush);
                                        AlarmManager alarm = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
                                        // Request code 0 and an intent for the same service
                                        // component match the PendingIntent that PushService
                                        // schedules, so this cancel removes that alarm.
                                        PendingIntent pendingIntent = PendingIntent.getService(applicationContext, 0, startPush, PendingIntent.FLAG_CANCEL_CURRENT);
                                        alarm.cancel(pendingIntent);
                                    }
                                }
                            });

                            // Backup and always start PubNub if the config is set
                            if (Settings.getBoolean("android_push_pubnub_enabled", false)) {
                                startService(applicationContext, startPush);
                            }
                        }
                    });
        }
    }

    /**
     * From Android O, a service started from the background must be started as a foreground
     * service; PushService then calls startForeground.
     */
    private static void startService(Context context, Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
