// Stand-in for Amazon Mobile Ads: a view that loads a blank ad of its size, refused without an app key.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
    private AdListener listener;

    public AdLayout(Activity activity, AdSize size) {
        super(activity);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, no ad is requested over the network: the listener hears back on the
     * main thread, with a load whenever an app key is set.
     */
    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(AdRegistration.appKey)) {
                listener.onAdFailedToLoad(this, new AdError(AdError.ErrorCode.REQUEST_ERROR, "No application key"));
            } else {
                listener.onAdLoaded(this, new AdProperties());
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
