package com.renvifen.core.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * GCMReceiver refers to the Google Cloud Messaging Broadcast Receiver. This subclass of Android Broadcast Receiver
 * provides a means for gcm messages to be fielded by this Intent Service Observer.
 */
public class GCMReceiver extends GCMBroadcastReceiver {
    private static final String TAG = GCMReceiver.class.getCanonicalName();

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // The base receiver starts the service by this name. A canonical name matches the class
        // name only for top-level classes, so GCMIntentService must stay top-level.
        return GCMIntentService.class.getCanonicalName();
    }
}
