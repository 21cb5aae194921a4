// Stand-in for the Greystripe SDK: a banner view that fetches a blank ad.
package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GSMobileBannerAdView extends FrameLayout implements GSAd {
    private final List<GSAdListener> listeners = new ArrayList<>();

    public GSMobileBannerAdView(Context context, String appId) {
        super(context);
    }

    public void addListener(GSAdListener listener) {
        listeners.add(listener);
    }

    /**
     * Reports a fetched ad on each refresh while the view stays empty.
     */
    public void refresh() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GSAdListener l : listeners) l.onFetchedAd(this);
        });
    }
}
