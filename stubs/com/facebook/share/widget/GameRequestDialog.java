// Stand-in for the Facebook SDK: the local test user's request goes out at once (no UI, no network).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    /**
     * The CallbackManager is ignored, unlike the SDK, where results reach the callback through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        final FacebookCallback<Result> target = callback;
        // With no callback registered nothing happens, not even the recipient check.
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (content.getRecipients() == null || content.getRecipients().isEmpty()) {
                target.onError(new FacebookException("A game request needs recipients"));
            } else {
                target.onSuccess(new Result(java.util.UUID.randomUUID().toString(), content.getRecipients()));
            }
        });
    }

    public static final class Result {
        private final String requestId;
        private final java.util.List<String> recipients;

        Result(String requestId, java.util.List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public java.util.List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
