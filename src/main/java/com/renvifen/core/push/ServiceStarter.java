/*
 * Answers every broadcast it receives, whatever its contents, by sending a new broadcast addressed
 * explicitly to the AnalyticsDispatcher class.
 */
package com.renvifen.core.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydero.analytics.AnalyticsDispatcher;

// Forwards any received broadcast to the analytics dispatcher.
public class ServiceStarter extends BroadcastReceiver {

    public ServiceStarter() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent's action and extras are not copied into the new intent.
        Intent serviceIntent = new Intent(context, AnalyticsDispatcher.class);
        context.sendBroadcast(serviceIntent);
    }
}
