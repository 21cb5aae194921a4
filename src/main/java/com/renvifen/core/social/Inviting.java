/*
 * Invitation contract: the caller passes an Activity, a message and a title, and the result comes
 * back through the success or failure callback.
 */
package com.renvifen.core.social;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

public interface Inviting {
    void invite(Activity fromActivity, String message, String title, OnInviteSuccessListener success, OnInviteFailureListener failure);

    interface OnInviteSuccessListener {
        void onInviteSuccess(Bundle result);
    }

    /**
     * A success callback that takes a request id and a recipient list instead of a raw Bundle.
     */
    interface ParsedOnInviteSuccessListener {
        void onInviteSuccess(String realRequestId, List<String> to);
    }

    interface OnInviteFailureListener {
        void onInviteFailure();
    }
}
