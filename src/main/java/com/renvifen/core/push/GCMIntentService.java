package com.renvifen.core.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.renvifen.core.Application;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.opens.OpensManager;

import timber.log.Timber;

/**
 *
 * GCMIntentService refers to the Google Cloud Messaging service that delivers messages to devices.
 * This subclass of the generic GCMBaseIntentService routes push messages to receivers within the app.
 * register and unregister Intents from GCM are also handled, as are supportive methods to recover from errors.
 */
public class GCMIntentService extends GCMBaseIntentService {
    public GCMIntentService() {
        // The base class registers with GCM under this sender ID.
        super(Config.GCM_SENDER_ID);
    }

    private PushController pushController;

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Created lazily and reused for every message this service instance handles.
        if (pushController == null) {
            pushController = new PushController(this);
        }

        Bundle bundle = intent.getExtras();
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        String jsonData = bundle.getString("Message");
        // In test mode, every extra is logged and the raw JSON is rebroadcast with source "gcm"
        // before normal handling.
        if (Config.isTestMode()) {
            StringBuilder sb = new StringBuilder();
            for (String key : bundle.keySet()) {
                sb.append(key).append(":").append(bundle.getString(key)).append(", ");
            }
            Timber.d("Intent: %s", sb.toString());
            Intent rawIntent = new Intent(PushController.ACTION_RAW);
            rawIntent.putExtra("json", jsonData);
            rawIntent.putExtra("source", "gcm");
            mLocalBroadcastManager.sendBroadcast(rawIntent);
        }

        Message pushMessage = Message.fromJson(jsonData);
        // Received pushes are logged to analytics before routing, so this counts messages later
        // dropped as duplicates or for another user.
        Application.getAnalytics().log(Analytics.PUSH_received,new Params().put("medium", "gcm").put("type", pushMessage.getType().getValue()));
        pushController.onPush(pushMessage);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Timber.d("Error: %s", errorId);
        //Fall back on the PubNub push service if there's an error
        Intent startPush = new Intent(this, PushService.class);
        startService(startPush);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The token is stored before OpensManager.open(true) runs, so that call can read the new
        // token.
        Preferences.set("gcm_registration_token", registrationId);
        OpensManager.open(true);
        Timber.d("Registered: %s", registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Timber.d("Unregistered: %s", registrationId);
    }
}
