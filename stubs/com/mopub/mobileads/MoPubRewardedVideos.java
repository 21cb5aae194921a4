// Stand-in for the MoPub SDK's static rewarded video entry point.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubRewardedVideos {
    public static void initializeRewardedVideo(Activity activity) {
        if (MoPubRewardedVideoManager.instance == null) {
            MoPubRewardedVideoManager.instance = new MoPubRewardedVideoManager();
        }
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        manager().listener = listener;
    }

    public static void loadRewardedVideo(String adUnitId, MoPubRewardedVideoManager.RequestParameters requestParameters) {
        // The request parameters are ignored here, whereas the MoPub SDK sends them with the ad
        // request.
        manager().load(adUnitId);
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return MoPubRewardedVideoManager.instance != null && MoPubRewardedVideoManager.instance.has(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        manager().show(adUnitId);
    }

    private static MoPubRewardedVideoManager manager() {
        if (MoPubRewardedVideoManager.instance == null) {
            throw new IllegalStateException("MoPub rewarded video was not initialized");
        }
        return MoPubRewardedVideoManager.instance;
    }
}
