/*
 * Main Unity activity plus static hooks that Unity-side callers use for push registration and
 * attribution. onCreate builds the preferences store, forwards any launch URI to Unity, enables
 * Nanigans tracking only when its configuration resources exist in the package, and stores itself
 * in the static activity field. GCM registration reuses a token cached in preferences unless it
 * was saved under another app version, and otherwise registers on a background task; ADM
 * registration runs only when the ADM classes are present at runtime. The static prefsRepo is
 * assigned in onCreate, so registerWithGcm needs the activity to have been created first.
 */
package com.cydero.unity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cydero.platform.ActivityManager;
import com.cydero.platform.SharedPrefsAppDataRepository;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;

/**
 * Root Cydero activity (used by Unity)
 */

public class CyderoUnityActivity extends UnityPlayerActivity {

    private static final String logTag = "CyderoUnityActivity";

    /**
     * Null until the first onCreate finishes; each later creation overwrites it with the newest
     * instance.
     */
    public static CyderoUnityActivity activity;
    private boolean isUsingNanigans;
    private static String userId;
    /**
     * Static, so setUserId tracks the app launch at most once per process, even across activity
     * recreation.
     */
    private static boolean hasTrackedLaunch;

    // Shared preferences used to store remote notification registration data (e.g. GCM registration token)
    private static SharedPrefsAppDataRepository prefsRepo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before registerWithGcm, which reads and writes this store.
        prefsRepo = new SharedPrefsAppDataRepository(this, CyderoUnityActivity.logTag);
        handleIntent(getIntent());

        // Configure Nanigans for this session
        String packageName = getPackageName();
        Context ctx = getApplicationContext();
        Resources resources = ctx.getResources();
        // getIdentifier returns 0 when the package has no string resource of that name.
        int fbIdId = resources.getIdentifier("nanigans_fbid", "string", packageName);

        // if the value was not found, nanigans was not added to this build, so don't configure it. Unity developer
        // may not call any Nanigans related methods in this case.
        if (fbIdId != 0) {
            String fbIdVal = resources.getString(fbIdId);
            if (fbIdVal != null) {
                int idId = resources.getIdentifier("nanigans_id", "integer", packageName);
                int idVal = resources.getInteger(idId);
                int debugId = resources.getIdentifier("nanigans_debug", "bool", packageName);
                boolean debugVal = resources.getBoolean(debugId);

                if (fbIdVal == null || idVal == 0) {
                    Log.e(logTag, "Nanigans configuration values were not found! Nanigans will not work report correctly this build!");
                }

                // setDebug is called before activityCreate so the SDK starts in debug mode;
                // production leaves the SDK's own default.
                if (debugVal) {
                    Log.d(logTag, "Nanigans configured for DEBUG");
                    NanigansManager.setDebug(true);
                } else {
                    Log.d(logTag, "Nanigans configured for PRODUCTION");
                }

                NanigansManager.activityCreate(ctx, fbIdVal, idVal);
                isUsingNanigans = true;
            }
        }

        // Store this instance to simplify calling from static call-ins
        activity = this;
    }

    // Dismiss all notifications whenever the game comes back to the foreground
    @Override
    protected void onResume() {
        super.onResume();
        // cancelAll clears every notification this app has posted, each time the activity resumes.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isUsingNanigans) {
            NanigansManager.destroy();
        }
    }

    public void setUserId(String uid) {
        // Ignored unless Nanigans is configured, the id is non-null and it differs from the stored
        // one. Example: setUserId("a") tracks the launch, a second "a" does nothing, then "b"
        // updates the id without tracking another launch.
        if (isUsingNanigans && uid != null && !uid.equals(userId)) {
            userId = uid;
            NanigansManager.setUserId(uid);
            if (!hasTrackedLaunch) {
                NanigansManager.trackAppLaunch(uid);
                hasTrackedLaunch = true;
            }
        }
    }

    public void trackNanigansEvent(String eventType, String eventName, String value) {
        // Sends the id last accepted by setUserId, or null if none, in which case no user_id
        // parameter is attached.
        NanigansManager.trackNanigansEvent(eventType, eventName, value, userId);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Reached when the running activity receives a new intent; its URI goes to Unity the same
        // way as the launch intent's.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Any failure while forwarding is only logged, so a bad intent cannot break activity
        // creation.
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                UnitySupport.invokeSendMessage("CyderoPlatform", "HandleNativeOpenUrl", uri.toString());
            }
        } catch (Exception e) {
            Log.w(logTag, "Failed to send intent url to Unity", e);
        }
    }


    // region Google Cloud Messaging

    private static GoogleCloudMessaging gcm;
    private static String gcmSenderId;
    /**
     * volatile because the background registration task writes these fields while other threads
     * read them.
     */
    private static volatile String gcmRegId;
    private static volatile boolean gcmRegistering;

    /**
     * Setting the sender id immediately attempts registration.
     */
    public static void setGcmSenderId(String gcmSenderIdStr) {
        gcmSenderId = gcmSenderIdStr;
        registerWithGcm();
    }

    public static String getGcmRegId() {
        return gcmRegId;
    }

    public static void registerWithGcm() {
        final Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();
        // Does nothing if a token is already held, a registration is in progress, no sender id is
        // set, or no activity is current. A later call can retry.
        if (gcmRegId == null && !gcmRegistering && gcmSenderId != null && currentActivity != null) {
            final int appVersion = getAppVersion(ActivityManager.getInstance().getCurrentActivity());

            gcmRegId = prefsRepo.get("GCM_REG_ID");

            if (gcmRegId != null) {
                // Example: stored version 12 and current versionCode 13 clears the cached token
                // and re-registers; with no stored version the cached token is kept.
                Integer registeredVersion = prefsRepo.getInt("GCM_REG_VERSION");

                if (registeredVersion != null && appVersion != registeredVersion) {
                    // stored registration belongs to another app version: register again
                    gcmRegId = null;
                }
            }

            if (gcmRegId == null) {
                // Set before the task starts so calls made during registration return early; the
                // finally block clears it even after an IOException.
                gcmRegistering = true;
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            if (gcm == null) {
                                gcm = GoogleCloudMessaging.getInstance(currentActivity);
                            }
                            // If register throws, gcmRegId stays null and nothing is stored, so a
                            // later registerWithGcm call retries.
                            gcmRegId = gcm.register(gcmSenderId);
                            if (gcmRegId != null) {
                                prefsRepo.set("GCM_REG_ID", gcmRegId);
                                // The version saved with the token lets the first launch after an
                                // app update detect a stale token.
                                prefsRepo.set("GCM_REG_VERSION", appVersion);
                            }
                        } catch (IOException e) {
                            Log.w(logTag,"Error registering with GCM: " + e.getMessage());
                        } finally {
                            gcmRegistering = false;
                        }
                        return "";
                    }
                }.execute(null, null, null);
            }
        }
    }

    // endregion
    // region Amazon Device Messaging

    // The ADM library may not be included in the build, so its availability is checked by reflection.

    private static ADM adm;
    private static boolean checkedAdm;
    private static boolean admLibAvailable;

    public static boolean isAdmAvailable() {
        if (checkedAdm) {
            return admLibAvailable;
        }

        try {
            // Throws ClassNotFoundException when the ADM library is not in the build; the answer
            // is cached so this lookup runs once.
            Class.forName("com.amazon.device.messaging.ADM");
            admLibAvailable = true;
        } catch (ClassNotFoundException e) {
            admLibAvailable = false;
        }
        checkedAdm = true;
        return admLibAvailable;
    }

    public static void registerWithAdm() {
        if (isAdmAvailable()) {
            Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();
            if (adm == null) {
                // Created once, bound to whichever activity is current at the first call.
                adm = new ADM(currentActivity);
            }
            String registrationId = adm.getRegistrationId();
            // Registration is requested only when ADM holds no id yet.
            if (registrationId == null) {
                adm.startRegister();
            }
        }
    }

    @Nullable
    public static String getAdmRegId() {
        // Null when the ADM library is absent or registerWithAdm has not created the client yet.
        if (isAdmAvailable()) {
            if (adm != null) {
                return adm.getRegistrationId();
            }
        }
        return null;
    }

    // endregion
    // region Private helper methods

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionCode is the value compared against the stored GCM_REG_VERSION.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // endregion
}
