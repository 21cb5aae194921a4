/*
 * Forwards app analytics calls to the Adjust and MAT helpers through one process-wide instance
 * returned by getSharedInstance. That instance must be initialized once with an Application and a
 * valid Config. Until then, each tracking and user-data method logs an error and returns without
 * forwarding anything. Initialization also opens private SharedPreferences, which persist the
 * app-open count and the last user ID and device token so that repeated values are not resent to
 * Adjust. Purchases are converted from cents and reported to both helpers.
 */
package com.cydero.attribution;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Patterns;

import com.mobileapptracker.MATEventItem;
import com.cydero.attribution.adjust.AdjustHelper;
import com.cydero.attribution.mat.MATHelper;
import com.cydero.platform.model.Gender;

import java.util.ArrayList;
import java.util.List;

public class Attribution {

    /**
     * Created on the first getSharedInstance call and reused by every later call.
     */
    private static Attribution sharedInstance;

    /**
     * Keys inside the PREFS_NAME preferences file: the open count is stored as an int, while the
     * user ID and device token are strings compared against newly supplied values.
     */
    private static final String PREFS_APP_OPEN_TIMES = "CYDERO_APP_OPEN_TIMES";
    private static final String PREFS_USER_ID = "CYDERO_USER_ID";
    private static final String PREFS_DEVICE_TOKEN = "CYDERO_DEVICE_TOKEN";
    protected static final String PREFS_NAME = "CYDERO_ATTRIBUTION_PREF";

    /**
     * Open counts at which trackAppOpen fires its one-off milestone events; each can match only
     * once because the stored counter is only ever incremented.
     */
    private static final int SECOND_TIME = 2;
    private static final int TWENTIETH_TIME = 20;

    private static final String MAT_USER_ID_USER_ID = "user_id";
    private static final String MAT_USER_ID_DEVICE_TOKEN = "user_id";

    private static final String TAG = "Attribution";
    private static final String NOT_INITIALIZED_ERROR =
            "Not initialized. Call Attribution.initialize(Activity) or " +
            "Attribution.initialize(Activity, Config) to initialize.";

    /**
     * Set only at the end of a successful initialize; it gates the tracking methods and turns
     * repeat initialize calls into warnings.
     */
    private boolean isInitialized = false;
    /**
     * Defaults to the discarding logger so that log can be called before setLogger.
     */
    private Logger logger = Logger.NONE;

    // user info
    private SharedPreferences settings;
    /**
     * Latest values passed in, kept even when the setter runs before initialize; the persisted
     * copies in settings, not these fields, decide whether Adjust is updated.
     */
    private String titanUserId;
    private String titanDeviceToken;

    /**
     * We define a single public, static access method (getSharedInstance) which creates and
     * returns a singleton object.
     */
    public static synchronized Attribution getSharedInstance() {
        // Synchronized so that two threads racing on the first call cannot each create an
        // instance.
        if (sharedInstance == null) {
            sharedInstance = new Attribution();
        }
        return sharedInstance;
    }

    /**
     * We define our constructor as protected to prevent others from instantiating this class.
     */
    protected Attribution() {
    }

    /**
     * This class represents the initialization parameters of the {@link Attribution} singleton.
     * {@link Attribution#initialize(Application, Config)} will validate the values and will not
     * initialize {@link Attribution} if the config is not valid.
     */
    public static class Config {
        /**
         * Copied unchanged from the constructor; initialize reads these private fields directly
         * because Config is nested in Attribution.
         */
        private String adjustAppToken;
        private String adjustSetPropertiesToken;
        private String adjustSetUserIdToken;
        private String adjustGeneralRevenueToken;
        private String adjustLoginToken;
        private String adjustLevelUpToken;
        private String matAdvertiserId;
        private String matConversionKey;
        private boolean isProd;

        public Config(final String adjustAppToken,
                      final String adjustSetPropertiesToken,
                      final String adjustSetUserIdToken,
                      final String adjustGeneralRevenueToken,
                      final String adjustLoginToken,
                      final String adjustLevelUpToken,
                      final String matAdvertiserId,
                      final String matConversionKey,
                      final boolean isProd) {
            this.adjustAppToken = adjustAppToken;
            this.adjustSetPropertiesToken = adjustSetPropertiesToken;
            this.adjustSetUserIdToken = adjustSetUserIdToken;
            this.adjustGeneralRevenueToken = adjustGeneralRevenueToken;
            this.adjustLoginToken = adjustLoginToken;
            this.adjustLevelUpToken = adjustLevelUpToken;
            this.matAdvertiserId = matAdvertiserId;
            this.matConversionKey = matConversionKey;
            this.isProd = isProd;
        }

        /**
         * Only these five values are required, so the general revenue, login and level-up tokens
         * may be null and are handed to Adjust as given.
         */
        private boolean isValid() {
            return this.adjustSetPropertiesToken != null &&
                   this.adjustSetUserIdToken != null &&
                   this.adjustAppToken != null &&
                   this.matAdvertiserId != null &&
                   this.matConversionKey != null;
        }
    }

    /**
     * Initialize the {@link Attribution} singleton and the Adjust and MAT helpers.
     *
     * @param config The {@link Config} class instance containing the initialization parameters.
     * @see Config
     */
    public void initialize(final Application application, final Config config) {
        // Each failed check returns before any state changes, leaving the instance uninitialized
        // so initialize can be retried with corrected arguments.
        if (this.isInitialized) {
            Log.w(TAG, "SDK already initialized!");
            return;
        }

        if (application == null) {
            Log.e(TAG, "Application is null. SDK not initialized.");
            return;
        }

        if (config == null) {
            Log.e(TAG, "Config is null. SDK not initialized.");
            return;
        }

        if (!config.isValid()) {
            Log.e(TAG, "Config is invalid. SDK not initialized.");
            return;
        }

        // Both helpers receive the inverse of isProd as their last argument, so a production
        // config passes false.
        AdjustHelper.getSharedInstance().initialize(application,
                                                    config.adjustAppToken,
                                                    config.adjustSetPropertiesToken,
                                                    config.adjustSetUserIdToken,
                                                    config.adjustGeneralRevenueToken,
                                                    config.adjustLoginToken,
                                                    config.adjustLevelUpToken,
                                                    !config.isProd);

        MATHelper.getSharedInstance().initialize(application, config.matAdvertiserId,
                                                config.matConversionKey,!config.isProd);


        // The flag is set last, after both helpers and settings exist, because tracking methods
        // use settings and the helpers as soon as it is true.
        settings = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.isInitialized = true;
    }

    /**
     * Optionally set a logger to get logs
     */
    public void setLogger(final Logger logger) {
        this.logger = logger;
    }

    /**
     * Forwards to the configured logger; if null was passed to setLogger, lines are dropped
     * instead of throwing.
     */
    public void log(String logLine) {
        if (this.logger != null) {
            this.logger.log(logLine);
        }
    }

    /**
     * Counts app opens, tracks the second and twentieth open and reports the open to MAT.
     *
     * @param activity Newly opened activity used by SDK
     */
    public void trackAppOpen(final Activity activity) {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        // The count is read and incremented before the milestone checks. apply writes to disk
        // asynchronously, but the in-memory preferences hold the new value at once, so the next
        // call continues from it. Example: a stored 1 becomes 2, which marks the user as existing
        // and fires the second-open event.
        final int appOpenTimes = settings.getInt(PREFS_APP_OPEN_TIMES, 0) + 1;

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_APP_OPEN_TIMES, appOpenTimes);
        editor.apply();

        // Every open after the first marks the user as existing in MAT, not just the second open.
        if (appOpenTimes > 1) {
            MATHelper.getSharedInstance().setExistingUser(true);
        }

        if (appOpenTimes == SECOND_TIME) {
            trackSecondAppOpen();
        }

        if (appOpenTimes == TWENTIETH_TIME) {
            trackTwentiethAppOpen();
        }

        // The regular open is reported on every call, after any milestone event.
        MATHelper.getSharedInstance().trackAppOpen(activity);
    }

    /**
     * The token is stored even when uninitialized, but it is forwarded only after initialize.
     */
    public void setTitanDeviceToken(final String titanDeviceToken) {
        this.titanDeviceToken = titanDeviceToken;

        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        // On every call, MAT gets the token as its user ID and then a session. Adjust is told only
        // when the token differs from the one persisted by an earlier call, including calls from
        // earlier app launches.
        MATHelper.getSharedInstance().setUserId(this.titanDeviceToken);
        MATHelper.getSharedInstance().measureSession();
        if (!settings.getString(PREFS_DEVICE_TOKEN, "").equals(this.titanDeviceToken)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREFS_DEVICE_TOKEN, this.titanDeviceToken);
            editor.apply();
            AdjustHelper.getSharedInstance().setTitanDeviceToken(this.titanDeviceToken);
        }
    }

    public void setTitanDeviceTokenFailed() {

        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        // Still measures a MAT session, just without setting a user ID first.
        MATHelper.getSharedInstance().measureSession();
    }

    public void setUserId(final String titanUserId) {
        this.titanUserId = titanUserId;

        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        // Adjust is updated only when the ID differs from the persisted one, so calling this on
        // every launch with the same ID sends it once.
        if (!settings.getString(PREFS_USER_ID, "").equals(this.titanUserId)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREFS_USER_ID, this.titanUserId);
            editor.apply();
            AdjustHelper.getSharedInstance().setUserId(titanUserId);
        }
    }

    public void setUserName(final String name) {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().setUserName(name);
    }

    public void setUserEmail(final String email) {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        // Addresses that fail the platform email pattern are logged and not sent to MAT.
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            MATHelper.getSharedInstance().setUserEmail(email);
        } else {
            Log.e(TAG, "Invalid e-mail address: " + email);
        }
    }

    public void setAppVersion(final String appVersion) {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        AdjustHelper.getSharedInstance().setkAppVersion(appVersion);
    }

    public void setUserGender(final Gender gender) {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().setUserGender(gender);
    }

    public void setUserAge(final int age) {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().setUserAge(age);
    }

    public void setUserFacebookId(final String facebookId) {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().setUserFacebookId(facebookId);
    }

    public void setUserLocation(final double latitude,
                                final double longitude) {

        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().setUserLocation(latitude, longitude);
    }

    public void setUserLocation(final double latitude,
                                final double longitude,
                                final double altitude) {

        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().setUserLocation(latitude, longitude, altitude);
    }

    /**
     * Account, tutorial, milestone and invitation events from here on go to MAT only.
     */
    public void trackNewAccountCreated() {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().eventNewAccountCreated();
    }

    public void trackTutorialComplete() {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().eventTutorialComplete();
    }

    /**
     * Called only from trackAppOpen when the counter reaches SECOND_TIME.
     */
    private void trackSecondAppOpen() {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().eventAppOpen_02();
    }

    /**
     * Called only from trackAppOpen when the counter reaches TWENTIETH_TIME.
     */
    private void trackTwentiethAppOpen() {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().eventAppOpen_20();
    }

    public void trackFacebookInvitation() {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().eventInviteFacebook();
    }

    public void trackSmsInvitation() {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        MATHelper.getSharedInstance().eventInviteSms();
    }

    // AdJust Events
    public void trackLevelUp(final String previousLevel, final String newLevel) {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        // Level-up and login events go to Adjust only.
        AdjustHelper.getSharedInstance().trackLevelUp(previousLevel, newLevel);
    }

    public void trackLogin(final String loginType) {
        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        AdjustHelper.getSharedInstance().trackLogin(loginType);
    }

    public void trackIap(final String category,
                         final String productName,
                         final Integer priceInCents,
                         final String currency) {

        if (!isInitialized) {
            Log.e(TAG, NOT_INITIALIZED_ERROR);
            return;
        }

        // Cents become a decimal amount, for example 199 becomes 1.99, and that same value is sent
        // to MAT and Adjust.
        final double price = priceInCents / (double) 100;

        // A single item for the product, with a count argument of 1 and the price in both amount
        // arguments; the remaining fields are null.
        final MATEventItem eventItem = new MATEventItem(
                productName,
                1,
                price,
                price,
                category,
                null,
                null,
                null,
                null
        );

        final List<MATEventItem> eventItems = new ArrayList<>();
        eventItems.add(eventItem);

        // MAT receives the one-item list with the total and product name; Adjust then gets the
        // same price and currency as revenue.
        MATHelper.getSharedInstance().iap(eventItems, price, currency, productName);

        // Adjust
        AdjustHelper.getSharedInstance().trackRevenue(price, currency);
    }
}
