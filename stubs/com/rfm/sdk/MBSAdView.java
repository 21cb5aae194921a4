// Stand-in for the RFM (Rubicon) SDK: a view that receives a blank ad.
package com.rfm.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MBSAdView extends FrameLayout {
    private MBSAdViewListener listener;

    public MBSAdView(Context context, MBSAdViewListener listener) {
        super(context);
        this.listener = listener;
    }

    public boolean requestMBSAd(MBSAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdReceived(this);
        });
        return true;
    }

    public void mbsAdViewDestroy() {
        listener = null;
    }
}
