// Stand-in for the Greystripe SDK: fetches a blank fullscreen ad; displaying it dismisses it at once.
package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GSFullscreenAd implements GSAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GSAdListener> listeners = new ArrayList<>();
    private boolean ready;

    public GSFullscreenAd(Context context, String appId) {
    }

    public void addListener(GSAdListener listener) {
        listeners.add(listener);
    }

    /**
     * The app id is never used and the fetch never fails, so onFailedToFetchAd never fires.
     */
    public void fetch() {
        handler.post(() -> {
            ready = true;
            for (GSAdListener l : listeners) l.onFetchedAd(this);
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void display() {
        if (!ready) return;
        ready = false;
        handler.post(() -> {
            for (GSAdListener l : listeners) l.onAdDismissal(this);
        });
    }
}
