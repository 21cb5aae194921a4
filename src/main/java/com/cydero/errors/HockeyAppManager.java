package com.cydero.errors;

import android.app.Activity;
import android.util.Log;

/**
 * Crash reporting (HockeyApp). install() hooks the uncaught exception handler so a crash is
 * logged with the app id and the user (the Titan device token) before the default handling.
 */
public class HockeyAppManager {
    private static final String TAG = "HockeyAppManager";
    private static HockeyAppManager instance;

    private String hockeyAppId;
    private String titanDeviceToken;
    private boolean installed;

    public static synchronized HockeyAppManager getInstance() {
        if (instance == null) {
            instance = new HockeyAppManager();
        }
        return instance;
    }

    public void setHockeyAppId(String hockeyAppId) {
        this.hockeyAppId = hockeyAppId;
    }

    public void setTitanDeviceToken(String titanDeviceToken) {
        this.titanDeviceToken = titanDeviceToken;
    }

    /**
     * Hooks the handler once, and only after an app id was set.
     */
    public synchronized void install(Activity activity) {
        if (installed || hockeyAppId == null) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "Crash in app " + hockeyAppId + " for user " + titanDeviceToken, throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
