package com.cydero.services.util;

/**
 * Something (an activity or fragment) that hands activity results to registered listeners.
 */
public interface OnActivityResultObservable {
    void registerOnActivityResultListener(int requestCode, OnActivityResultListener listener);
}
