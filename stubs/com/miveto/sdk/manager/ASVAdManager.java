// Stand-in for the Miveto SDK's ASVAdManager: there is no ad server, so every fetch fails with no fill.
package com.miveto.sdk.manager;

import android.app.Activity;
import android.content.Context;

import com.miveto.sdk.utils.ASVAdListener;

public class ASVAdManager {
    private ASVAdListener listener;

    public ASVAdManager(Context context, Activity activity) {
    }

    public void setAdListener(ASVAdListener listener) {
        this.listener = listener;
    }

    public void init(String config) {
        if (listener != null) {
            listener.attemptingToFetchAd(config);
            listener.failedToReceiveAd("no fill");
        }
    }
}
