// Stand-in for the Facebook SDK: shares of link and photo content are kept in `shared` and succeed at once (no UI, no network).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    /** The content of every share shown, oldest first. */
    public static final java.util.List<Object> shared = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        shared(content);
    }

    public void show(SharePhotoContent content) {
        shared(content);
    }

    private void shared(Object content) {
        shared.add(content);
        final FacebookCallback<Sharer.Result> target = callback;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onSuccess(new Sharer.Result()));
        }
    }
}
