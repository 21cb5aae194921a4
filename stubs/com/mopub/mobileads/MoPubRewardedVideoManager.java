// Stand-in for the MoPub SDK's rewarded video manager: holds the ads loaded per ad unit.
package com.mopub.mobileads;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideoManager {
    public static class RequestParameters {
        public final String keywords;
        public final Location location;
        public final String customerId;

        public RequestParameters(String keywords, Location location, String customerId) {
            this.keywords = keywords;
            this.location = location;
            this.customerId = customerId;
        }
    }

    static MoPubRewardedVideoManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> loadedAdUnits = new HashSet<>();
    MoPubRewardedVideoListener listener;

    void load(final String adUnitId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (listener != null) {
                        listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    }
                    return;
                }
                loadedAdUnits.add(adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    boolean has(String adUnitId) {
        return loadedAdUnits.contains(adUnitId);
    }

    /** Plays the loaded blank video to its end: started, rewarded, closed. */
    void show(final String adUnitId) {
        final boolean loaded = loadedAdUnits.remove(adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!loaded) {
                    listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.NO_FILL);
                    return;
                }
                listener.onRewardedVideoStarted(adUnitId);
                // The reward here has an empty label and an amount of 0, whereas the MoPub SDK
                // reports the reward set up for the ad unit.
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success("", 0));
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
