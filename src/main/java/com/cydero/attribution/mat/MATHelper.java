/*
 * Wraps the MobileAppTracker SDK in one lazily created shared instance. initialize stores the
 * advertiser id, conversion key and debug flag. internalInitialize then starts the tracker,
 * applies the debug settings and starts a background thread that gives the tracker a device
 * identifier. All other methods forward user attributes, sessions and named actions to
 * MobileAppTracker.getInstance(), so they rely on the tracker that initialize started.
 */
package com.cydero.attribution.mat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;
import com.cydero.platform.model.Gender;

import java.util.List;

public class MATHelper {
    private static final String NEW_ACCOUNT_CREATED_KEY = "new_account_created";
    private static final String TUTORIAL_COMPLETE_KEY = "tutorial_complete";
    private static final String APP_OPENS_002_KEY = "app_opens_002";
    private static final String APP_OPENS_020_KEY = "app_opens_020";
    private static final String INVITES_FB_KEY = "invites_fb";
    private static final String INVITES_SMS_KEY = "invites_sms";
    private static final String IAP_KEY = "IAP";

    private static final String TAG = MATHelper.class.getCanonicalName();

    private static MATHelper sharedInstance = null;

    private Context context;
    private boolean isInitialized = false;
    private String advertiserId;
    private String conversionKey;
    private boolean debug;

    protected MATHelper() {
    }

    public synchronized static MATHelper getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new MATHelper();
        }
        return sharedInstance;
    }

    /**
     * A repeat call, or a null advertiser id or conversion key, returns without effect. The flag
     * is set only after the tracker is started and the callbacks are registered.
     */
    public void initialize(Application application, String advertiserId, String conversionKey, boolean debug) {
        if (isInitialized || advertiserId == null || conversionKey == null) {
            return;
        }
        this.context = application.getApplicationContext();
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
        this.debug = debug;
        internalInitialize();
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks());
        isInitialized = true;
    }

    /**
     * Reads context, advertiserId, conversionKey and debug, so it must run after initialize has
     * stored them.
     */
    protected void internalInitialize() {
        MobileAppTracker.init(context, advertiserId, conversionKey);
        // The advertising id is fetched on a separate thread because getAdvertisingIdInfo blocks
        // and must not run on the main thread. As a result, the debug settings below may be
        // applied before any identifier is set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean androidIdSet = false;
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    // When ad tracking is limited, the Android ID is set as well. The advertising
                    // id is still passed, together with the limit flag.
                    if (adInfo.isLimitAdTrackingEnabled()) {
                        //use the android Id when ad tracking is limited.
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        MobileAppTracker.getInstance().setAndroidId(androidId);
                        androidIdSet = true;

                    }
                    MobileAppTracker.getInstance().setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                } catch (Exception e) {
                    // Some error occurred, fall back to Secure.ANDROID_ID
                    if (!androidIdSet) {
                        // On any failure, such as Play Services being unavailable, the Android ID
                        // is set instead, unless the limited-tracking branch already set it before
                        // the failure.
                        MobileAppTracker.getInstance().setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                    }
                    Log.d(TAG, String.format("Error getting Google Play Services advertising ID (%s), (%s) - falling back to Secure.ANDROID_ID", e.getClass().getName(), e.getMessage()));
                }
            }
        }).start();
        // Debug mode also allows duplicates, so in debug the same action can be recorded more than
        // once.
        MobileAppTracker.getInstance().setDebugMode(debug);
        MobileAppTracker.getInstance().setAllowDuplicates(debug);
    }

    public void setExistingUser(boolean existingUser) {
        MobileAppTracker.getInstance().setExistingUser(existingUser);
    }

    /**
     * Only passes the activity to setReferralSources; no session or action is measured here.
     */
    public void trackAppOpen(Activity activity) {
        MobileAppTracker.getInstance().setReferralSources(activity);
    }

    public void setUserId(String userId) {
        MobileAppTracker.getInstance().setUserId(userId);
    }

    public void setUserName(String userName) {
        MobileAppTracker.getInstance().setUserName(userName);
    }

    public void setUserEmail(String userEmail) {
        MobileAppTracker.getInstance().setUserEmail(userEmail);
    }

    public void setUserGender(Gender gender) {
        // gender must be non-null, since its getMatGender() value is what the tracker receives.
        MobileAppTracker.getInstance().setGender(gender.getMatGender());
    }

    public void setUserAge(int userAge) {
        MobileAppTracker.getInstance().setAge(userAge);
    }

    public void setUserFacebookId(String userFacebookId) {
        MobileAppTracker.getInstance().setFacebookUserId(userFacebookId);
    }

    public void setUserLocation(double latitude, double longitude) {
        MobileAppTracker.getInstance().setLatitude(latitude);
        MobileAppTracker.getInstance().setLongitude(longitude);
    }

    public void setUserLocation(double latitude, double longitude, double altitude) {
        MobileAppTracker.getInstance().setLatitude(latitude);
        MobileAppTracker.getInstance().setLongitude(longitude);
        MobileAppTracker.getInstance().setAltitude(altitude);
    }

    public void measureSession() {
        MobileAppTracker.getInstance().measureSession();
    }

    /**
     * Each event method records one fixed action name through measureAction; for example,
     * eventInviteSms records "invites_sms".
     */
    public void eventNewAccountCreated() {
        measureAction(NEW_ACCOUNT_CREATED_KEY);
    }

    public void eventTutorialComplete() {
        measureAction(TUTORIAL_COMPLETE_KEY);
    }

    public void eventAppOpen_02() {
        measureAction(APP_OPENS_002_KEY);
    }

    public void eventAppOpen_20() {
        measureAction(APP_OPENS_020_KEY);
    }

    public void eventInviteFacebook() {
        measureAction(INVITES_FB_KEY);
    }

    public void eventInviteSms() {
        measureAction(INVITES_SMS_KEY);
    }

    protected void measureAction(String eventId) {
        MobileAppTracker.getInstance().measureAction(eventId);
    }

    /**
     * Records the purchase under the fixed "IAP" action with its items, revenue, currency and
     * reference id, calling the tracker directly instead of going through measureAction.
     */
    public void iap(List<MATEventItem> eventItems, double revenue, String currencyCode, String refId) {
        MobileAppTracker.getInstance().measureAction(IAP_KEY, eventItems, revenue, currencyCode, refId);
    }

    /**
     * initialize registers this, but every callback is empty, so activity changes have no effect
     * on the tracker.
     */
    private static class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
