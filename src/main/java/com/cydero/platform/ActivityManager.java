/*
 * Tracks the app's foreground activity through lifecycle callbacks in a process-wide singleton,
 * giving callers such as LocalNotificationManager the current Activity, or null when none is
 * resumed. A resume counter and the time of the last pause decide when returning to the app forces
 * a content update through ExperimentService and when HockeyAppManager is installed on an
 * activity. One of the initialize methods must run to register the callbacks before any of this
 * state changes.
 */
package com.cydero.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cydero.errors.HockeyAppManager;
import com.cydero.experiments.ExperimentService;

public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private Activity currentActivity;
    private String mainPackageName;
    /**
     * Counts resumes minus pauses and is clamped at zero in onActivityPaused. A value of zero at
     * resume marks a return with no other activity counted as active.
     */
    private int numActiveActivities;

    private static ActivityManager instance;

    /**
     * Holds the time of the most recent pause. It stays zero until the first pause, which keeps
     * the first resume from forcing an update.
     */
    private long lastActiveMillis;
    private final long FORCE_SYNC_DELAY_MILLIS = 30 * 1000;

    private ActivityManager() {}

    public static Context getCurrentContext() {
        if (instance != null && instance.currentActivity != null) {
            return instance.currentActivity;
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }

        return instance;
    }

    public void initialize(Application app) {
        app.registerActivityLifecycleCallbacks(this);
        mainPackageName = app.getPackageName();
    }

    /**
     * This method should be called whenever the main Activity is created, so that the current activity can be cached.
     * @param app The parent Application
     * @param launchActivity The main Activity for the app
     */
    public void initialize(Application app, Activity launchActivity) {
        // Callbacks fire only for later lifecycle events, so the launch activity that is already
        // running is recorded directly.
        app.registerActivityLifecycleCallbacks(this);
        mainPackageName = app.getPackageName();
        onActivityStarted(launchActivity);
    }

    public boolean isInForeground() {
        return currentActivity != null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;

        if (CyderoPlatform.getInstance().isLeanplumActive()) {
            ExperimentService.getInstance().setLaunchActivity(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

        // Example: an activity paused at time t and resumed 45 s later gives 45000 >= 30000 and
        // forces an update, while a resume 10 s later does not.
        if (CyderoPlatform.getInstance().isLeanplumActive() &&
                numActiveActivities == 0 && lastActiveMillis > 0 &&
                System.currentTimeMillis() - lastActiveMillis >= FORCE_SYNC_DELAY_MILLIS) {
            Log.d("CyderoActivityManager", "Forcing content update");
            ExperimentService.getInstance().forceContentUpdate();
        }

        if (CyderoPlatform.getInstance().isHockeyAppActive() && numActiveActivities == 0) {
            HockeyAppManager.getInstance().install(activity);
        }

        numActiveActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears the field only when the paused activity is the recorded one, so a late pause of
        // an older activity does not erase a newer current one.
        if (activity == currentActivity) {
            currentActivity = null;
        }

        lastActiveMillis = System.currentTimeMillis();

        numActiveActivities--;
        // Clamped because pauses can outnumber counted resumes, e.g. for an activity that resumed
        // before the callbacks were registered.
        if (numActiveActivities < 0) {
            numActiveActivities = 0;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public String getMainPackageName() {
        return mainPackageName;
    }
}
