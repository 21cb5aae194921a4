// Stand-in for the Mobclix SDK: an ad view that loads a blank ad; a listener added twice is told once.
package com.mobclix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

public class MobclixAdView extends FrameLayout {
    private final Set<MobclixAdViewListener> listeners = new LinkedHashSet<>();

    public MobclixAdView(Context context) {
        super(context);
    }

    public boolean addMobclixAdViewListener(MobclixAdViewListener listener) {
        return listeners.add(listener);
    }

    public void getAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (MobclixAdViewListener l : listeners) l.onSuccessfulLoad(this);
        });
    }
}
