// Stand-in for the Millennial Media SDK: a banner view that loads a blank ad of the set size.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout implements MMAd {
    private RequestListener listener;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
    }

    public void setWidth(int widthDp) {
        setMinimumWidth((int) (widthDp * getResources().getDisplayMetrics().density));
    }

    public void setHeight(int heightDp) {
        setMinimumHeight((int) (heightDp * getResources().getDisplayMetrics().density));
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * This stub always reports success on the main thread with no network request, unlike the SDK,
     * which can also call requestFailed.
     */
    public void getAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.requestCompleted(this);
        });
    }
}
