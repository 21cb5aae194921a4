// Stand-in for the Applifier Impact SDK: it fetches a blank video campaign, which showImpact
// plays to its end at once.
package com.applifier.impact.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public class ApplifierImpact {
    public static ApplifierImpact instance;
    private static boolean debugMode;
    private static boolean testMode;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IApplifierImpactListener listener;
    private Activity activity;
    private boolean campaignsAvailable;

    public ApplifierImpact(Activity activity, final String gameId, IApplifierImpactListener listener) {
        this.activity = activity;
        this.listener = listener;
        instance = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike the real SDK, nothing is fetched: campaigns count as available whenever
                // the game id is non-empty.
                campaignsAvailable = !TextUtils.isEmpty(gameId);
                if (campaignsAvailable) {
                    ApplifierImpact.this.listener.onCampaignsAvailable();
                } else {
                    ApplifierImpact.this.listener.onCampaignsFetchFailed();
                }
            }
        });
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    public void changeActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean canShowCampaigns() {
        return campaignsAvailable;
    }

    public boolean showImpact(Map<String, Object> options) {
        if (!campaignsAvailable) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onImpactOpen();
                listener.onVideoStarted();
                // A full, unskipped view is reported at once with an empty reward key, and nothing
                // is played.
                listener.onVideoCompleted("", false);
                listener.onImpactClose();
            }
        });
        return true;
    }
}
