// Stand-in for the Millennial Media SDK: fetches a blank interstitial; display opens and closes its overlay.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RequestListener listener;
    private boolean available;

    public MMInterstitial(Context context) {
    }

    public void setApid(String apid) {
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void fetch() {
        handler.post(() -> {
            available = true;
            if (listener != null) listener.requestCompleted(this);
        });
    }

    public boolean isAdAvailable() {
        return available;
    }

    /**
     * This stub launches and closes the overlay at once with nothing shown, unlike the SDK, which
     * displays a full-screen ad.
     */
    public void display() {
        if (!available) return;
        available = false;
        handler.post(() -> {
            if (listener != null) listener.MMAdOverlayLaunched(this);
            if (listener != null) listener.MMAdOverlayClosed(this);
        });
    }
}
