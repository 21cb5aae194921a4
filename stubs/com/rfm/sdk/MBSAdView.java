// Stand-in for the RFM (Rubicon) SDK: a view that takes no room until an ad is received, then is a
// plain solid block of the size the request asked for (in dp), as the MoPub banner stand-in is.
package com.rfm.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MBSAdView extends FrameLayout {
    private MBSAdViewListener listener;
    private float width, height;

    public MBSAdView(Context context, MBSAdViewListener listener) {
        super(context);
        this.listener = listener;
    }

    public boolean requestMBSAd(MBSAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            width = request.width;
            height = request.height;
            setBackgroundColor(0xff1565c0);
            requestLayout();
            if (listener != null) listener.onAdReceived(this);
        });
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(width * density), widthMeasureSpec),
                resolveSize(Math.round(height * density), heightMeasureSpec));
    }

    public void mbsAdViewDestroy() {
        listener = null;
    }
}
