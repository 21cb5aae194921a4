/*
 * Posting contract: the caller passes an Activity and a message, and the result comes back through
 * a no-argument success or failure callback.
 */
package com.renvifen.core.social;

import android.app.Activity;

public interface Posting {
    void post(Activity fromActivity, String message, OnPostSuccessListener success, OnPostFailureListener failure);

    interface OnPostSuccessListener {
        void onPostSuccess();
    }

    interface OnPostFailureListener {
        void onPostFailure();
    }
}
