/*
 * Receives Firebase Cloud Messaging data messages and feeds them into the same PushController path
 * that the PubNub service uses. The JSON under the "Message" key is parsed into a Message.
 * Messages without a recognizable type are dropped, and the rest are logged to analytics with
 * medium "gcm" before being handed on. In test mode every payload is also logged and broadcast raw
 * on ACTION_RAW. A refreshed token is stored under the preference key that PushController.start
 * also writes, and then OpensManager is called.
 */
package com.renvifen.core.push;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvifen.core.Application;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.opens.OpensManager;

import java.util.Map;

import timber.log.Timber;

public class FCMService extends FirebaseMessagingService {

    private PushController pushController;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final Map<String, String> pushMessages = remoteMessage.getData();

        // Created on the first message and reused by later messages to this service instance.
        if (pushController == null) {
            pushController = new PushController(this);
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        String jsonMessage = pushMessages.get("Message");

        if (Config.isTestMode()) {
            StringBuilder sb = new StringBuilder();
            // Logs every key:value pair, so keys Message and x give "Message:{...}, x:1, ".
            for (Object o : pushMessages.keySet()) {
                sb.append(o.toString()).append(":").append(pushMessages.get(o).toString()).append(", ");
            }
            Timber.d("Intent: %s", sb.toString());

            Intent intent = new Intent(PushController.ACTION_RAW);
            intent.putExtra("json", jsonMessage);
            intent.putExtra("source", "gcm");

            localBroadcastManager.sendBroadcast(intent);
        }

        Message message = Message.fromJson(jsonMessage);
        // The type ends up null when the JSON has no type or one that can't be mapped to PushType;
        // such messages are dropped before analytics and dispatch.
        if (message.getType() == null) {
            Timber.w("Push message has wrong data or format [%s], skipping...", jsonMessage);
            return;
        }
        Application.getAnalytics().log(Analytics.PUSH_received, new Params()
                .put("medium", "gcm")
                .put("type", message.getType().getValue()));
        pushController.onPush(message);
    }

    @Override
    public void onNewToken(String token) {
        // Same key that PushController.start writes, so the newest token wins whichever path
        // stored it.
        Preferences.set("gcm_registration_token", token);
        OpensManager.open(true);
    }
}
