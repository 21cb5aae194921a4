/*
 * Gives the rest of the app a way to call methods on Unity game objects by name, and reports the
 * Google Play advertising ID to Unity. invokeSendMessage binds by reflection to
 * UnityPlayer.UnitySendMessage on first use and caches the Method in a static field.
 * sendGooglePlayAdIdToUnity runs its lookup on a private single-thread executor, then passes the
 * ID, or "none", to invokeSendMessage. Both paths log failures instead of throwing them.
 */
package com.cydero.unity;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.cydero.analytics.util.LogUtils;
import com.cydero.platform.ActivityManager;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jetbrains.annotations.NotNull;

public class UnitySupport {
    private static final String TAG = UnitySupport.class.getCanonicalName();
    private static boolean isUnity = false;
    private static Method unitySendMessageMethod;
    /**
     * One background thread runs every ad ID lookup in order, which keeps the blocking Play
     * Services call off the caller's thread; its handler logs anything a task throws.
     */
    private static Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(@NotNull Runnable runnable) {
            Thread t = new Thread(runnable);
            t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    LogUtils.logException(ex);
                }
            });
            return t;
        }
    });

    public static void sendGooglePlayAdIdToUnity() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String adId = "none";
                try {
                    // Loading with initialize set to false only checks that the class can be
                    // found, without running its static setup; null then marks that the real
                    // lookup should run.
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient", false, getClass().getClassLoader());
                    adId = null;
                } catch (ClassNotFoundException e) {
                    // Google Play Services is not available.
                    LogUtils.log("Google Play Services not available");
                    adId = "none";
                }

                if (adId == null) {
                    try {
                        // Any failure here, such as no current activity or Play Services being
                        // unavailable, falls back to "none", so a message is still sent to Unity.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ActivityManager.getInstance().getCurrentActivity());
                        adId = adInfo.getId();
                        // Don't care about limit ad tracking.
                        boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                    } catch (Throwable e) {
                        LogUtils.logException(e);
                        adId = "none";
                    }
                }

                invokeSendMessage("AnalyticsService", "HandleGooglePlayAdIdReceived", adId);
            }
        });
    }

    /**
     * Send a message to the current Unity engine instance that's been instantiated in the current application.
     *
     * @param gameObject The game object name to send the message to.
     * @param methodName The method to call.
     * @param msg        The message to pass.
     */
    public static void invokeSendMessage(String gameObject, String methodName, String msg) {
        try {
            // The Method is looked up once and reused; if UnityPlayer is absent the field stays
            // null, so every later call repeats the lookup and logs again.
            if (unitySendMessageMethod == null) {
                // Reflectively bind to the UnitySendMessage function.
                Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                unitySendMessageMethod = unityPlayerClass.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            }

            // The receiver is null because UnitySendMessage is called as a static method; an
            // exception thrown from the call is caught below.
            unitySendMessageMethod.invoke(null, gameObject, methodName, msg);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Failed to find UnityPlayer class - can't support Unity in this environment");
        } catch (Exception e) {
            Log.e(TAG, "Failed to send message to UnityPlayer", e);
        }
    }

    /**
     * Whether this app is running inside a UnityPlayer.
     */
    public static boolean isUnity() {
        return isUnity;
    }
}
