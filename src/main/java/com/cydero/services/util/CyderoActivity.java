/*
 * Lets objects receive results of activities launched from this Unity native activity: each caller
 * registers a listener under its request code, and onActivityResult forwards the result code and
 * intent to that listener alone.
 */
package com.cydero.services.util;

import android.content.Intent;
import android.util.SparseArray;

import com.unity3d.player.UnityPlayerNativeActivity;

public class CyderoActivity extends UnityPlayerNativeActivity implements OnActivityResultObservable {
    private static final String TAG = com.cydero.services.util.CyderoActivity.class.getCanonicalName();

    /**
     * One listener per request code; registering the same code again replaces the earlier one.
     */
    private SparseArray<OnActivityResultListener> registeredListeners = new SparseArray<OnActivityResultListener>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        OnActivityResultListener listener = registeredListeners.get(requestCode);
        if (listener != null) {
            listener.onActivityResult(resultCode, intent);
        }
    }

    @Override
    public void registerOnActivityResultListener(int requestCode, OnActivityResultListener listener) {
        registeredListeners.put(requestCode, listener);
    }
}
