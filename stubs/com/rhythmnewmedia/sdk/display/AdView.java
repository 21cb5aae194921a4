// Stand-in for the Rhythm NewMedia SDK: a view that loads a blank ad, refused without an app id.
package com.rhythmnewmedia.sdk.display;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.rhythmnewmedia.sdk.AdParameters;
import com.rhythmnewmedia.sdk.NoAdReason;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AdView extends FrameLayout {
    protected AdEventListener listener;
    private boolean ready;

    public AdView(Context context) {
        super(context);
    }

    public void setAdEventListener(AdEventListener<?> listener) {
        this.listener = listener;
    }

    public void requestNewAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onWillRequestAd(this);
            if (AdParameters.getAppId() == null || AdParameters.getAppId().isEmpty()) {
                listener.onNoAdReceived(this, NoAdReason.ERROR_INVALID_APPID);
                return;
            }
            listener.onAdReceived(this);
            ready = true;
            onReady();
        });
    }

    protected void onReady() {
        listener.onAdReady(this);
    }

    /** The blank ad takes over the screen and is gone at once; false when no ad is ready. */
    public boolean showAsTakeover() {
        boolean shown = ready;
        ready = false;
        return shown;
    }
}
