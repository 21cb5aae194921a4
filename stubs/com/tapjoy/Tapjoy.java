// Stand-in for the Tapjoy SDK's static entry point: connecting with an SDK key succeeds.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Tapjoy {
    static final Handler handler = new Handler(Looper.getMainLooper());
    private static volatile boolean connected;
    private static boolean debugEnabled;
    private static String userId;
    private static String gcmSender;
    private static Activity activity;
    static final List<String> trackedPurchases = new ArrayList<>();

    public static void connect(Context context, final String sdkKey, Hashtable<String, Object> connectFlags, final TJConnectListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // No server is contacted and the context and connect flags are ignored here,
                // unlike the Tapjoy SDK, which connects to its servers and can fail for network
                // reasons.
                connected = !TextUtils.isEmpty(sdkKey);
                if (listener == null) {
                    return;
                }
                if (connected) {
                    listener.onConnectSuccess();
                } else {
                    listener.onConnectFailure();
                }
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void onActivityStart(Activity started) {
        activity = started;
    }

    public static void onActivityStop(Activity stopped) {
        if (activity == stopped) {
            activity = null;
        }
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static void setGcmSender(String senderId) {
        gcmSender = senderId;
    }

    public static void trackPurchase(String skuDetails, String purchaseData, String dataSignature, String campaignId) {
        if (connected) {
            trackedPurchases.add(skuDetails);
        }
    }
}
