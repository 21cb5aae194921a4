// Stand-in for the old Google AdMob SDK: loads a blank interstitial; showing it presents and dismisses it.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and the load never fails, so onFailedToReceiveAd is never called.
     */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            ready = true;
            if (listener != null) listener.onReceiveAd(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        handler.post(() -> {
            if (listener != null) listener.onPresentScreen(this);
            if (listener != null) listener.onDismissScreen(this);
        });
    }
}
