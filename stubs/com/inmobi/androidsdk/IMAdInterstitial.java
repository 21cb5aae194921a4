// Stand-in for the InMobi SDK: loads a blank interstitial; showing it shows and dismisses it.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMAdInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMAdInterstitialListener listener;
    private boolean ready;

    public IMAdInterstitial(Activity activity, String appId) {
    }

    public void setIMAdInterstitialListener(IMAdInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and the load always succeeds, with nothing displayed on show.
     */
    public void loadNewAd(IMAdRequest request) {
        handler.post(() -> {
            ready = true;
            if (listener != null) listener.onAdRequestLoaded(this);
        });
    }

    public void show() {
        if (!ready) return;
        ready = false;
        handler.post(() -> {
            if (listener != null) listener.onShowAdScreen(this);
            if (listener != null) listener.onDismissAdScreen(this);
        });
    }
}
