/*
 * Filters GCM broadcasts before handing them to UnityGcmMessageHandler under a wake lock. Intents
 * with no "Message" extra always go to the handler; those whose Message JSON has a "Text" field
 * also go there and stop the broadcast; any other Message, including unparsable JSON, is left for
 * other receivers.
 */
package com.cydero.unity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import org.json.JSONObject;

public class UnityGcmBroadcastReceiver extends WakefulBroadcastReceiver {

    public UnityGcmBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        String msgText = extras.getString("Message");
        if (msgText != null) {
            try {
                JSONObject message = new JSONObject(msgText);

                // if the push data has a Text field, intercept it and call the game-specific handler
                if (message.has("Text")) {
                    Log.d(this.getClass().getName(), context.getPackageName());
                    startWakefulService(context, (intent.setComponent(new ComponentName(context.getPackageName(), UnityGcmMessageHandler.class.getName()))));
                    // CANCELED plus abortBroadcast keeps later receivers from also handling this
                    // push.
                    setResultCode(Activity.RESULT_CANCELED);

                    // prevent the broadcast from continuing on to other receivers
                    abortBroadcast();
                }
            } catch (Exception e) {
                Log.d(this.getClass().getName(), "Unable to parse Message element of received GCM message - ignoring");
            }
        } else {
            // No Message extra: forwarded with RESULT_OK and the broadcast continues to other
            // receivers.
            startWakefulService(context, (intent.setComponent(new ComponentName(context.getPackageName(), UnityGcmMessageHandler.class.getName()))));
            setResultCode(Activity.RESULT_OK);
        }
    }
}
