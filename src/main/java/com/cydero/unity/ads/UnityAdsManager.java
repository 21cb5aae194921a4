/*
 * Bridges Unity-side calls to the Ads SDK and reports each ad lifecycle event back to the Unity
 * "AdsManager" game object through UnitySupport.invokeSendMessage. init captures the current
 * activity and posts the SDK setup to its UI thread. That setup initializes Ads, registers a
 * single analytics listener, applies buffered keywords and sets isInitialized last. Until then,
 * every load or show call answers at once with a SYSTEM_UNINITIALIZED failure message. After that,
 * it posts the SDK call to the UI thread and turns each listener callback into a message. Keywords
 * set before setup finishes wait in a map guarded by its own lock.
 */
package com.cydero.unity.ads;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cydero.ads.Ads;
import com.cydero.ads.IncentivizedLoadListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.OfferWallLoadListener;
import com.cydero.ads.OfferWallShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.platform.ActivityManager;
import com.cydero.unity.UnitySupport;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsManager {
    /**
     * Each of these names a method that invokeSendMessage calls on the AdsManager game object, so
     * renaming one here needs the same rename on the Unity side.
     */
    private static final String managingMethodNameInterstitialLoadFailed = "HandleInterstitialLoadFailed";
    private static final String managingMethodNameInterstitialReady = "HandleInterstitialReady";
    private static final String managingMethodNameInterstitialShowFailed = "HandleInterstitialShowFailed";
    private static final String managingMethodNameInterstitialShown = "HandleInterstitialShown";
    private static final String managingMethodNameInterstitialFinished = "HandleInterstitialFinished";
    private static final String managingMethodNameIncentivizedLoadFailed = "HandleIncentivizedLoadFailed";
    private static final String managingMethodNameIncentivizedReady = "HandleIncentivizedReady";
    private static final String managingMethodNameIncentivizedShowFailed = "HandleIncentivizedShowFailed";
    private static final String managingMethodNameIncentivizedShown = "HandleIncentivizedShown";
    private static final String managingMethodNameIncentivizedFinished = "HandleIncentivizedFinished";
    private static final String managingMethodNameIncentivizedReward = "HandleIncentivizedReward";
    private static final String managingMethodNameOfferWallLoadFailed = "HandleOfferWallLoadFailed";
    private static final String managingMethodNameOfferWallReady = "HandleOfferWallReady";
    private static final String managingMethodNameOfferWallShowFailed = "HandleOfferWallShowFailed";
    private static final String managingMethodNameOfferWallShown = "HandleOfferWallShown";
    private static final String managingMethodNameOfferWallFinished = "HandleOfferWallFinished";
    private static final String unityManagingGameObjectName = "AdsManager";

    /**
     * Stays null until the first setup run, and serves as a once-only guard: later init calls
     * neither disable analytics again nor register a second listener.
     */
    @Nullable
    private static UnityAdEventListener eventListener;
    /**
     * Set by init and used by the load and show methods only after isInitialized has turned true.
     */
    private static Activity unityActivity;

    // Keywords put before initialization finishes; init applies them to the Ads SDK.
    private static final Map<String, String> keywordsPendingInit = new HashMap<>();

    private static final String TAG = UnityAdsManager.class.getSimpleName();

    /**
     * Volatile, so the write made on the UI thread is seen by putAdsKeyword and the load and show
     * methods on other threads without taking a lock.
     */
    private static volatile boolean isInitialized;

    /**
     * With no current activity, init logs a warning and returns, leaving isInitialized false so
     * every later load or show reports SYSTEM_UNINITIALIZED.
     */
    public static void init(final boolean isDebug) {
        unityActivity = ActivityManager.getInstance().getCurrentActivity();
        if (unityActivity == null) {
            Log.w(TAG, "Attempt to initialize Ads SDK for Unity when the main activity isn't active - Ads are disabled.");
            return;
        }

        // init returns before this runs, so the flag turns true some time later on the UI thread;
        // load or show calls made in between still fail with SYSTEM_UNINITIALIZED.
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Initialize the Ads SDK now that the activity has been referenced.
                Ads.init(unityActivity, isDebug);
                // Register the Unity event listener only once.
                if (eventListener == null) {
                    Ads.enableAnalytics(false);
                    eventListener = new UnityAdEventListener();
                    Ads.registerEventListener(eventListener);
                }

                // The flush and the flag change share the lock that putAdsKeyword takes, so a
                // keyword put at the same moment either lands in the map before the flush or goes
                // straight to Ads. Either way it is not lost. The map is never cleared, so a
                // second init applies the same entries again.
                synchronized (keywordsPendingInit) {
                    for (Map.Entry<String, String> keywordPendingEntry : keywordsPendingInit.entrySet()) {
                        Ads.putKeyword(keywordPendingEntry.getKey(), keywordPendingEntry.getValue());
                    }

                    isInitialized = true;
                }
            }
        });

    }

    private static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Double-checked: once initialized, the fast path skips the lock. Otherwise the flag is read
     * again under the lock, because setup may have finished while this thread was waiting. Before
     * setup, a repeated key keeps only its last value; putting "userId" as "a" and then as "b"
     * applies only "b".
     */
    public static void putAdsKeyword(final String key, final String value) {
        if (!isInitialized) {
            synchronized (keywordsPendingInit) {
                if (!isInitialized) {
                    keywordsPendingInit.put(key, value);
                } else {
                    Ads.putKeyword(key, value);
                }
            }
        } else {
            Ads.putKeyword(key, value);
        }
    }

    /**
     * Stored under the keyword "userId", so it is buffered and applied like any other keyword.
     */
    public static void putAdsUserId(String userId) {
        putAdsKeyword("userId", userId);
    }

    /**
     * Goes straight to the SDK on the calling thread, with no initialization check and no posting
     * to the UI thread.
     */
    public static boolean isIncentivizedAvailable(String placementId) {
        return Ads.isIncentivizedAvailable(placementId);
    }

    /**
     * Every load and show method follows this pattern: check the flag, report SYSTEM_UNINITIALIZED
     * by message if it is false, and otherwise post the SDK call to the activity's UI thread.
     */
    public static void loadInterstitial() {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialLoadFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        }

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Ads.loadInterstitialAd(new InterstitialLoadListener() {
                    @Override
                    public void onInterstitialReady() {
                        // Readiness is sent with an empty payload; only failure messages carry the
                        // AdFailureReason text.
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialReady, "");
                    }

                    @Override
                    public void onFailure(AdFailureReason failureReason) {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialLoadFailed, failureReason.toString());
                    }
                });
            }
        });
    }

    public static void showInterstitial() {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialShowFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        }

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Ads.showInterstitialAd(new InterstitialShowListener() {
                    @Override
                    public void onInterstitialShown() {
                        // Shown and finished arrive as separate messages, so Unity can react to
                        // display and to close on their own.
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialShown, "");
                    }

                    @Override
                    public void onInterstitialFinished() {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialFinished, "");
                    }

                    @Override
                    public void onFailure(AdFailureReason failureReason) {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameInterstitialShowFailed, "");
                    }
                });
            }
        });

    }

    /**
     * The placement ID is captured for the posted runnable; the callbacks below receive it again
     * but do not forward it, so Unity's messages do not say which placement was meant.
     */
    public static void loadIncentivized(final String placementId) {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedLoadFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        }

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Neither callback carries @Override, so a signature that stops matching the
                // listener interface would not be flagged by the compiler.
                Ads.loadIncentivizedAd(placementId, new IncentivizedLoadListener() {
                    public void onIncentivizedReady(String placementId) {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedReady, "");
                    }

                    public void onFailure(String placementId, AdFailureReason failureReason) {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedLoadFailed, failureReason.toString());
                    }
                });
            }
        });
    }

    public static void showIncentivized(final String placementId) {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedShowFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        }

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown, finished, reward and failure each map to their own Unity method; a reward
                // is a separate message from finished.
                Ads.showIncentivizedAd(placementId, new IncentivizedShowListener() {
                    public void onIncentivizedShown(String placementId) {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedShown, "");
                    }

                    // Returns false on every call, without taking any other action.
                    public boolean onNoIncentivizedReady() {
                        return false;
                    }

                    // Load completion during a show request sends nothing to Unity; readiness is
                    // reported only through loadIncentivized.
                    public void onIncentivizedLoaded() {
                        // No-op.
                    }

                    public void onIncentivizedFinished(String placementId) {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedFinished, "");
                    }

                    public void onIncentivizedRewarded() {
                        // Unity receives "1" when the reward was given.
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedReward, "1");
                    }

                    // Failure sends the AdFailureReason as text, matching the load-failure
                    // messages.
                    public void onFailure(String placementId, AdFailureReason failureReason) {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameIncentivizedShowFailed, failureReason.toString());
                    }
                });
            }
        });
    }

    public static void loadOfferWall() {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallLoadFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        }

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Offer wall load reports readiness or failure in the same shape as the
                // interstitial load.
                Ads.loadOfferWall(new OfferWallLoadListener() {
                    @Override
                    public void onOfferWallReady() {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallReady, "");
                    }

                    @Override
                    public void onFailure(AdFailureReason failureReason) {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallLoadFailed, failureReason.toString());
                    }
                });
            }
        });
    }

    public static void showOfferWall() {
        if (!isInitialized()) {
            UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallShowFailed, AdFailureReason.SYSTEM_UNINITIALIZED.toString());
            return;
        }

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Offer wall show sends shown, finished and failure messages, the last carrying
                // the AdFailureReason text.
                Ads.showOfferWall(new OfferWallShowListener() {
                    @Override
                    public void onOfferWallShown() {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallShown, "");
                    }

                    @Override
                    public void onFailure(AdFailureReason failureReason) {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallShowFailed, failureReason.toString());
                    }

                    @Override
                    public void onOfferWallFinished() {
                        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameOfferWallFinished, "");
                    }
                });
            }
        });
    }
}
