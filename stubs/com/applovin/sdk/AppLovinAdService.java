// Stand-in for the AppLovin SDK's ad service: once the SDK is initialized, every load gets a
// blank ad.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    /** AppLovin's "no fill" code. */
    static final int NO_FILL = 204;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (sdk.initialized) {
                    listener.adReceived(new AppLovinAd(size));
                } else {
                    listener.failedToReceiveAd(NO_FILL);
                }
            }
        });
    }

    public boolean hasPreloadedAd(AppLovinAdSize size) {
        return sdk.initialized;
    }
}
