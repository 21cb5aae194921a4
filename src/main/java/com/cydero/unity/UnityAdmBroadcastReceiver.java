/*
 * Retargets each incoming ADM intent to UnityAdmMessageHandler and starts it holding a wake lock,
 * which that handler releases through completeWakefulIntent; the broadcast result is set to
 * RESULT_OK.
 */
package com.cydero.unity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class UnityAdmBroadcastReceiver extends WakefulBroadcastReceiver {

    public UnityAdmBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, (intent.setComponent(new ComponentName(context.getPackageName(), UnityAdmMessageHandler.class.getName()))));
        setResultCode(Activity.RESULT_OK);
    }
}
