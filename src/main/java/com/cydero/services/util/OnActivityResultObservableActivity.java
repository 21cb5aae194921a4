package com.cydero.services.util;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Base class for an activity that allows objects to register to listen to onActivityResult events.
 * Use this instead of {@link com.cydero.services.util.CyderoActivity} if you can't change
 * the activity to which your app activity inherits
 */
public class OnActivityResultObservableActivity extends Activity implements OnActivityResultObservable {

    /**
     * Maps each request code to at most one listener.
     */
    private SparseArray<OnActivityResultListener> registeredListeners = new SparseArray<OnActivityResultListener>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for request codes nobody registered are ignored.
        OnActivityResultListener listener = registeredListeners.get(requestCode);
        if (listener != null) {
            listener.onActivityResult(resultCode, intent);
        }
    }

    @Override
    public void registerOnActivityResultListener(int requestCode, OnActivityResultListener listener) {
        // Registering again with the same request code replaces the earlier listener. Listeners
        // stay registered after their result is delivered.
        registeredListeners.put(requestCode, listener);
    }
}
