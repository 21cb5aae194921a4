// Stand-in for the old Unity Ads SDK: init fetches a blank video campaign, which show() plays to
// its end at once.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.android.properties.UnityAdsProperties;

public class UnityAds {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener listener;
    private static boolean campaignsAvailable;
    private static boolean showing;
    private static String zone;

    public static void init(Activity activity, final String gameId, IUnityAdsListener adsListener) {
        UnityAdsProperties.CURRENT_ACTIVITY = activity;
        listener = adsListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Campaigns count as fetched whenever gameId is non-empty, while the real SDK
                // fetches them over the network.
                campaignsAvailable = !TextUtils.isEmpty(gameId);
                if (listener == null) {
                    return;
                }
                if (campaignsAvailable) {
                    listener.onFetchCompleted();
                } else {
                    listener.onFetchFailed();
                }
            }
        });
    }

    public static boolean setZone(String zoneId) {
        zone = zoneId;
        return true;
    }

    public static void changeActivity(Activity activity) {
        UnityAdsProperties.CURRENT_ACTIVITY = activity;
    }

    public static boolean canShow() {
        return listener != null && !showing;
    }

    public static boolean canShowAds() {
        return campaignsAvailable;
    }

    public static boolean show() {
        if (!canShow() || !canShowAds()) {
            return false;
        }
        showing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // No video is shown: onHide follows onShow in the same task, unlike the real SDK,
                // which plays a full-screen ad between them.
                listener.onShow();
                showing = false;
                listener.onHide();
            }
        });
        return true;
    }
}
