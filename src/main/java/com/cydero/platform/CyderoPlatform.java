/*
 * Provides one singleton entry point that sends app events and user-profile data to several
 * services: the analytics Tracker and profile editor, the Attribution wrapper, Leanplum
 * experiments and events, Helpshift help, Airship push tags, local notifications and HockeyApp.
 * initialize must run first. It decodes a JSON base config into ApiConfig, opens a
 * shared-preferences store, and starts each service whose keys are present, recording whether
 * Leanplum and HockeyApp are active. Most later track and profile calls go to the Tracker or
 * profile editor first, then to Attribution, and reach Leanplum only while isLeanplumActive is
 * set. The level, the payment total and an install flag persist in shared preferences across
 * launches, and the analytics, attribution and help loggers all feed one java.util.logging Logger
 * to which callers can attach handlers.
 */
package com.cydero.platform;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.helpshift.Helpshift;
import com.leanplum.Leanplum;
import com.cydero.airship.AirshipHelper;
import com.cydero.analytics.Analytics;
import com.cydero.analytics.ProfilePropertiesEditor;
import com.cydero.analytics.SimpleSettings;
import com.cydero.analytics.Tracker;
import com.cydero.analytics.model.BuildType;
import com.cydero.analytics.model.PartialDateInfo;
import com.cydero.analytics.model.PaymentInfo;
import com.cydero.analytics.model.Transactions;
import com.cydero.analytics.util.PrimitiveDictionary;
import com.cydero.attribution.Attribution;
import com.cydero.errors.HockeyAppManager;
import com.cydero.experiments.ExperimentService;
import com.cydero.help.HelpNotificationCountListener;
import com.cydero.help.HelpshiftHelper;
import com.cydero.notifications.LocalNotificationManager;
import com.cydero.platform.model.AdEvent;
import com.cydero.platform.model.AdFailureReason;
import com.cydero.platform.model.AdType;
import com.cydero.platform.model.GameTransaction;
import com.cydero.platform.model.Gender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

/**
 * CyderoPlatform
 *
 * Platform wrapper which encapsulates all our analytics needs;
 * used to operate with
 * 1) Core tracking, Titan
 * 2) Attribution, Adjust, MAT
 * 3) Experiments and content updates, Leanplum
 * 4) Push notifications, Urban Airship
 * 5) Help Center, Helpshift
 * 6) Crash reporting, HockeyApp
 *
 * This class contains references and passes calls to respective managers/trackers.
 */
public class CyderoPlatform {

    /**
     * Log tag for the base-config decoding error and the missing-key notice written during
     * initialize.
     */
    private static final String TAG = CyderoPlatform.class.getSimpleName();

    /**
     * Lazily created singleton. getInstance builds it on first use and returns the same object
     * afterwards, so isInitialized, the active flags and the logger are shared by every caller.
     */
    private static CyderoPlatform instance;

    /**
     * Taken from Analytics inside initializeTitan. It stays null until a successful initialize, so
     * every setProfile and removeProfile method needs one first.
     */
    private ProfilePropertiesEditor profileEditor;

    /**
     * Name of the shared-preferences store that holds the keys below and any values written
     * through setPersistedValue.
     */
    private static final String sharedPrefsName = "APP_PREF";

    /**
     * Running sum of successful payments in US cents, stored as an int and increased by
     * trackPayment.
     */
    private static final String PERSIST_KEY_PAY_TOTAL = "P_TOTAL";

    /**
     * Last level passed to trackLevelUp; trackLevelUp and trackAppOpen read it back as the current
     * or previous level.
     */
    private static final String PERSIST_KEY_LEVEL = "PERSISTED_LEVEL";

    /**
     * Boolean flag stored after the first install event is sent, so later launches skip that
     * event.
     */
    private static final String PERSIST_KEY_INSTALL_TRACKED = "IS_INSTALL_TRACKED";

    /**
     * Created in initialize before the config is decoded; the persisted-value methods need
     * initialize to have been called at least once.
     */
    private SharedPrefsAppDataRepository sharedPrefsAppDataRepository;

    /**
     * Guards initialize against running twice. It ends true only after the config decodes and
     * holds a non-empty key, so a failed attempt can be retried by calling initialize again.
     */
    private boolean isInitialized = false;

    /**
     * True only when the config carries a non-empty Leanplum app id, dev key and prod key; the
     * tracking and profile methods skip their Leanplum calls while it is false.
     */
    private boolean isLeanplumActive;

    /**
     * Set once a non-empty HockeyApp id has been handed to HockeyAppManager.
     */
    private boolean isHockeyAppActive;

    /**
     * Shared logger that receives the adapted log output of analytics, attribution and help. It is
     * created on the first initialize and reused on retries.
     */
    private Logger logger;

    /**
     * Static access to class.
     *
     * @return Instance of class, initializing a new instance if a current one is null
     */
    public static CyderoPlatform getInstance() {
        if (instance == null) {
            instance = new CyderoPlatform();
        }
        return instance;
    }

    // region Initialization

    /**
     * Flattens the variable definitions into name/value pairs and initializes the platform.
     */
    public void initialize(Application application, String baseConfig, boolean isProd, Map<String, String> varDefs) {
        // Each entry takes two slots, key then value, in the map's iteration order; for the
        // entries coins=10 and lives=3 the array has length 4, for example [coins, 10, lives, 3].
        // A null map throws here; an empty map gives an empty array that passes the checks below.
        String[] varDefsArray = new String[varDefs.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> entry : varDefs.entrySet()) {
            varDefsArray[i++] = entry.getKey();
            varDefsArray[i++] = entry.getValue();
        }
        initialize(application, baseConfig, isProd, varDefsArray);
    }

    public void initialize(Application application, String baseConfig, boolean isProd, String... varDefs) {
        // After one successful initialization this returns at once, so later calls, even with a
        // different config, change nothing.
        if (isInitialized) {
            return;
        }

        // The ActivityManager supplies the current activity that scheduleLocalPushNotification
        // later reads. This step and the Leanplum probe below run again on every call until
        // initialization succeeds.
        ActivityManager am = ActivityManager.getInstance();
        am.initialize(application);

        try {
            // Reflection probe. If the Leanplum class cannot be loaded, the experiment service is
            // not told about application creation and the exception is swallowed.
            Class.forName("com.leanplum.Leanplum"); //check to see if leanplum exists
            ExperimentService.getInstance().onApplicationCreate(application);
        } catch (ClassNotFoundException e) {
            // probably no leanplum
        }

        // Validation comes after the steps above, so an invalid array throws after the activity
        // manager has already been initialized. A null array skips these checks.
        if (varDefs != null) {
            if (varDefs.length % 2 != 0)
                throw new IllegalArgumentException("The variableDefinitions argument must either be null if you have no variables, or a set of pairs of strings, where each pair is a variable name followed by its default value.");
            // The loop covers every element, names and values alike, so a single null anywhere
            // throws.
            for (String varName : varDefs) {
                if (varName == null)
                    throw new IllegalArgumentException("None of the variable names or values specified in the variableDefinitions argument may be null");
            }
        }

        // Built before decoding, so persisted values work even if the config then fails. It must
        // exist before initializeTitan, which reads the install flag from it.
        sharedPrefsAppDataRepository = new SharedPrefsAppDataRepository(application, sharedPrefsName);
        // The logger and its file handler are set up only once, so a retried initialize does not
        // attach a second file handler. If the file cannot be opened, the logger carries on with
        // the handlers it already has.
        if (logger == null) {
            logger = Logger.getLogger(CyderoPlatform.class.getName());
            try {
                FileHandler fileHandler = new FileHandler("./scopelyplatform.log");
                fileHandler.setLevel(Level.ALL);
                logger.addHandler(fileHandler);
            } catch (IOException e) {
            }
        }
        // Level.ALL lets every record past the logger's own filter; each handler still applies its
        // own level.
        logger.setLevel(Level.ALL);


        ApiConfig apiConfig = null;

        // A malformed config is logged here and leaves apiConfig null. Initialization then ends
        // with isInitialized still false and no tracker set up.
        try {
            apiConfig = ApiConfig.decodeApiConfig(baseConfig);
        } catch (JSONException e) {
            Log.e(TAG, "Base config is not valid JSON. SDK not initialized", e);
        }
        // isInitialized is raised here and dropped again if the key check fails, so it stays true
        // only when the key is present.
        if (apiConfig != null) {
            isInitialized = true;
            if (apiConfig.getTitanKey() == null || apiConfig.getTitanKey().isEmpty()) {
                isInitialized = false;
                Log.d(TAG, "Titan Key not present. SDK not initialized");
                return;
            }
            // The tracker starts before attribution and the optional services, and it uses the
            // preferences store created above.
            initializeTitan(application, apiConfig.getTitanKey(), isProd);
            initializeAttribution(
                    application,
                    apiConfig.getAdjustAndroidAppToken(),
                    apiConfig.getAdjustAndroidSetPropsToken(),
                    apiConfig.getAdjustAndroidSetUserIdToken(),
                    apiConfig.getAdjustGeneralRevenueToken(),
                    apiConfig.getAdjustLoginToken(),
                    apiConfig.getAdjustLevelUpToken(),
                    apiConfig.getMatAdvertiserId(),
                    apiConfig.getMatConversionKey(),
                    isProd
            );

            // All three Leanplum values must be non-empty. The sender id is passed on unchecked
            // and may be null or empty.
            if (apiConfig.getLeanplumAppId() != null && !apiConfig.getLeanplumAppId().isEmpty() &&
                    apiConfig.getLeanplumProdKey() != null && !apiConfig.getLeanplumProdKey().isEmpty() &&
                    apiConfig.getLeanplumDevKey() != null && !apiConfig.getLeanplumDevKey().isEmpty()) {
                isLeanplumActive = true;
                initializeExperimentService(apiConfig.getLeanplumAppId(), apiConfig.getLeanplumDevKey(), apiConfig.getLeanplumProdKey(), apiConfig.getLeanplumGcmSenderId(), isProd, varDefs);
            }

            // Helpshift is started whenever the config decodes with a key, whatever its Helpshift
            // fields hold. HockeyApp, by contrast, needs a non-empty id.
            initializeHelpshift(application, apiConfig.getHelpshiftApiKey(), apiConfig.getHelpshiftDomain(), apiConfig.getHelpshiftAppId());
            if (apiConfig.getHockeyAppId() != null && !apiConfig.getHockeyAppId().isEmpty()) {
                initializeHockeyApp(application, apiConfig.getHockeyAppId());
                isHockeyAppActive = true;
            }
        }


    }
    //endregion

    //region Currency, Balance

    public void setPersistedValue(String key, String value) {
        // Writes go straight to the preferences store. A key written as a string is read with
        // getPersistedValue, and one written as an int with getPersistedIntValue.
        sharedPrefsAppDataRepository.set(key, value);
    }

    public void setPersistedValue(String key, int value) {
        sharedPrefsAppDataRepository.set(key, value);
    }

    public String getPersistedValue(String key) {
        return sharedPrefsAppDataRepository.get(key);
    }

    /**
     * A missing key reads as 0, so a counter such as the payment total starts from zero without a
     * prior write.
     */
    public int getPersistedIntValue(String key) {
        Integer val;
        if ((val = sharedPrefsAppDataRepository.getInt(key)) == null)
            return 0;
        return val;
    }

    public int getLocalPersistedPaymentsTotal() {
        return getPersistedIntValue(PERSIST_KEY_PAY_TOTAL);
    }

    /**
     * Returns null until trackLevelUp has run at least once, whereas trackAppOpen and trackLevelUp
     * substitute an empty string.
     */
    public String getLocalPersistedLevel() {
        return sharedPrefsAppDataRepository.get(PERSIST_KEY_LEVEL);
    }

    public boolean isLeanplumActive() {
        return isLeanplumActive;
    }

    public boolean isHockeyAppActive() {
        return isHockeyAppActive;
    }

    //endregion

    //region Customer Properties and Custom Dimension Tracking

    private void initializeTitan(Application application, String apiKey, boolean isProd) {
        // Adapter that forwards the analytics library's log output into the shared logger at
        // Level.ALL. Exceptions are reduced to their message text, and visible logs are treated
        // like ordinary ones.
        com.cydero.analytics.Logger l = new com.cydero.analytics.Logger() {
            @Override
            public void log(String s) {
                logger.log(Level.ALL, s);
            }

            @Override
            public void logException(Throwable throwable) {
                log(throwable.getMessage());
            }

            @Override
            public void visibleLog(String s) {
                log(s);
            }
        };
        // Settings turn on install tracking and system events as custom events, and pick the
        // production or debug build type from isProd.
        Analytics.initialize(application, new SimpleSettings(application, apiKey).withLogger(l)
                .withInstallTracking(true)
                .withSysAsCustomEvents(true)
                .withBuildType(isProd ? BuildType.PRODUCTION : BuildType.DEBUG));
        profileEditor = Analytics.getInstance().getProfilePropertiesEditor();
        Boolean isInstallTracked = sharedPrefsAppDataRepository.getBoolean(PERSIST_KEY_INSTALL_TRACKED);
        // The install event is sent only when the flag is missing or false, and the flag is stored
        // straight after, so it fires once for as long as the stored flag survives.
        if (isInstallTracked == null || !isInstallTracked) {
            Tracker.trackInstall(null);
            sharedPrefsAppDataRepository.set(PERSIST_KEY_INSTALL_TRACKED, true);
        }
    }


    /**
     * Sends to the Tracker only and never to Leanplum, whether or not Leanplum is active.
     */
    public void trackCustomEvent(String event, @Nullable Map<String, Object> params) {
        Tracker.track(event, params);
    }

    /**
     * The Tracker always receives the event. Leanplum gets it with the same params only when it is
     * active and isEventToShowInFirehose is true.
     */
    public void trackCustomEvent(String event, @Nullable Map<String, Object> params, boolean isEventToShowInFirehose) {
        Tracker.track(event, params);
        if (isLeanplumActive) {
            if (isEventToShowInFirehose) {
                Leanplum.track(event, params);
            }
        }
    }

    public void trackError(final String errorMessage) {
        trackError(errorMessage, true);
    }

    /**
     * Builds an app_error event with source client and type error. The optional stacktrace is the
     * current thread's frames, rendered by Arrays.toString as one bracketed, comma-separated
     * string that includes trackError's own frames. It goes through the two-argument
     * trackCustomEvent, so it never reaches Leanplum.
     */
    public void trackError(final String errorMessage, boolean withStackTrace) {
        Map<String, Object> params = new HashMap<>();
        params.put("source", "client");
        params.put("type", "error");
        params.put("message", errorMessage);
        if (withStackTrace) {
            params.put("stacktrace", Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        trackCustomEvent("app_error", params);
    }

    public void trackAppOpen(Activity activity, @Nullable Map<String, Object> params) {
        // Reports the level last stored by trackLevelUp as the current level, or an empty string
        // before any level-up.
        String currentLevel = getPersistedValue(PERSIST_KEY_LEVEL);
        Tracker.trackAppOpen(currentLevel == null ? "" : currentLevel, params);
        Attribution.getSharedInstance().trackAppOpen(activity);
    }

    public void trackFirstTimeExperienceFlow(int progress, boolean finished, boolean skipped, int timeSpent, @Nullable Map<String, Object> params) {
        // The Tracker gets every progress update, but Attribution records a tutorial completion
        // only when finished is true.
        Tracker.trackFirstTimeExperienceFlow(progress, finished, skipped, timeSpent, params);
        if (finished) {
            Attribution.getSharedInstance().trackTutorialComplete();
        }

        // While Leanplum is active it receives fte_flow on every call, with step, complete,
        // skipped and duration keys but without the caller's params.
        if (isLeanplumActive) {
            Map<String, Object> leanplumParams = new HashMap<>();
            leanplumParams.put("step", progress);
            leanplumParams.put("complete", finished);
            leanplumParams.put("skipped", skipped);
            leanplumParams.put("duration", timeSpent);
            Leanplum.track("fte_flow", leanplumParams);
        }
    }


    public void trackGameTransaction(GameTransaction transaction, String direction, String category, @Nullable String event, @Nullable Map<String, Object> params) {
        // A single transaction is wrapped in a one-element list so that both overloads use the
        // same Tracker call.
        List<Tracker.Transaction> transactionsList = new ArrayList<Tracker.Transaction>(1);
        transactionsList.add(Conversion.transactionForGameTransaction(transaction));
        Tracker.trackGameTransaction(direction, category, event, transactionsList, params);
    }

    public void trackGameTransactions(List<GameTransaction> transactions, String direction, String category, @Nullable String event, @Nullable Map<String, Object> params) {
        // Each game transaction is converted in order. An empty list sends an empty transaction
        // list, and a null list throws at size().
        List<Tracker.Transaction> transactionsList = new ArrayList<Tracker.Transaction>(transactions.size());
        for (GameTransaction t : transactions) {
            transactionsList.add(Conversion.transactionForGameTransaction(t));
        }
        Tracker.trackGameTransaction(direction, category, event, transactionsList, params);
    }

    public void trackPayment(boolean success, @Nullable String error, @Nullable Integer priceLocalInCents, Integer priceUsaInCents, String currencyType, @Nullable String extSkuName, @Nullable String extSkuValue, @Nullable String iddSku, @Nullable String invId, @Nullable String ticket, @Nullable Map<String, Object> params) {
        // special takes the SKU value before the SKU name, the reverse of this method's parameter
        // order; iddSku becomes the store SKU and invId the game SKU.
        Tracker.trackPayment(new PaymentInfo().success(success).error(error).amountLocal(priceLocalInCents)
                .amountUS(priceUsaInCents).localCurrencyType(currencyType).special(extSkuValue, extSkuName).storeSku(iddSku).gameSku(invId).paymentId(ticket), params);
        // Only successful payments reach Attribution and grow the stored total. priceUsaInCents is
        // unboxed in the sum, so it must be non-null on success. A stored total of 499 plus a 299
        // purchase stores 798.
        if (success) {
            Attribution.getSharedInstance().trackIap(extSkuName, iddSku, priceLocalInCents, currencyType);
            setPersistedValue(PERSIST_KEY_PAY_TOTAL, getPersistedIntValue(PERSIST_KEY_PAY_TOTAL) + priceUsaInCents);
        }

        // Leanplum gets Purchase with the US-cent value only on success, but it gets IAP with
        // success, error and amount for every attempt.
        if (isLeanplumActive) {
            if (success) {
                Leanplum.track("Purchase", priceUsaInCents);
            }

            Map<String, Object> leanplumParams = new HashMap<>();
            leanplumParams.put("success", success);
            leanplumParams.put("error", error);
            leanplumParams.put("amountUsCents", priceUsaInCents);
            Leanplum.track("IAP", leanplumParams);
        }
    }

    public void trackRegistration(@Nullable String ticket, String regType, boolean isNew, @Nullable Map<String, Object> params) {
        Tracker.trackRegistration(ticket, regType, isNew, params);
        // The ticket serves as the user's email for Attribution and Helpshift, with the Helpshift
        // name left null; a null ticket skips both calls.
        if (ticket != null) {
            Attribution.getSharedInstance().setUserEmail(ticket);
            Helpshift.setNameAndEmail(null, ticket);
        }
        // The new-account attribution event fires only when isNew is true.
        if (isNew) {
            Attribution.getSharedInstance().trackNewAccountCreated();
        }

        if (isLeanplumActive) {
            Map<String, Object> leanplumParams = new HashMap<>();
            leanplumParams.put("email", ticket);
            leanplumParams.put("type", regType);
            leanplumParams.put("is_new", isNew);
            Leanplum.track("registration", leanplumParams);
        }
    }

    /**
     * Failures go to the Tracker only; Attribution and Leanplum are not called.
     */
    public void trackRegistrationFailure(@Nullable String ticket, String regType, String reason, @Nullable Map<String, Object> params) {
        Tracker.trackRegistrationFailure(ticket, regType, reason, params);
    }

    public void trackViral(String invName, @Nullable Map<String, Object> params) {
        Tracker.trackViral(invName, params);
        // Invite names are matched ignoring case, so FACEBOOK or sms also trigger the Attribution
        // invitation calls. Any other name, including null, reaches only the Tracker and Leanplum.
        if ("Facebook".equalsIgnoreCase(invName)) {
            Attribution.getSharedInstance().trackFacebookInvitation();
        } else if ("SMS".equalsIgnoreCase(invName)) {
            Attribution.getSharedInstance().trackSmsInvitation();
        }

        if (isLeanplumActive) {
            Map<String, Object> leanplumParams = new HashMap<>();
            leanplumParams.put("type", invName);
            Leanplum.track("viral", leanplumParams);
        }
    }

    public void trackPromo(String action, String type, String promoId, @Nullable Map<String, Object> params) {
        Tracker.trackPromo(action, type, promoId, params);
        if (isLeanplumActive) {
            Map<String, Object> leanplumParams = new HashMap<>();
            leanplumParams.put("action", action);
            leanplumParams.put("type", type);
            leanplumParams.put("promo_id", promoId);
            Leanplum.track("promo", leanplumParams);
        }
    }

    public void trackAchievement(String achievementId, String name, @Nullable String type, @Nullable Map<String, Object> params) {
        Tracker.trackAchievement(achievementId, name, type, params);
        // The Leanplum keys rename the fields: name becomes title and type becomes system.
        if (isLeanplumActive) {
            Map<String, Object> leanplumParams = new HashMap<>();
            leanplumParams.put("achievement_id", achievementId);
            leanplumParams.put("title", name);
            leanplumParams.put("system", type);
            Leanplum.track("achievement", leanplumParams);
        }
    }

    public void trackConnect(String connectType, @Nullable String name, @Nullable String surname, @Nullable Gender gender, @Nullable PartialDateInfo partialDateInfoOfBirth, @Nullable String email, @Nullable String ticket, @Nullable Map<String, Object> params) {
        // Gender is converted through Conversion for the Tracker, while Attribution receives the
        // platform Gender unchanged.
        Tracker.trackConnect(connectType, name, surname, Conversion.genderForGender(gender), partialDateInfoOfBirth, email, ticket, params);
        if (email != null) {
            Attribution.getSharedInstance().setUserEmail(email);
        }
        if (gender != null) {
            Attribution.getSharedInstance().setUserGender(gender);
        }
        // Helpshift is updated only when both name and email are present; an email alone updates
        // Attribution only.
        if (name != null && email != null) {
            Helpshift.setNameAndEmail(name, email);
        }

        // The ticket is sent to Leanplum under the key id, next to the connection type and email.
        if (isLeanplumActive) {
            Map<String, Object> leanplumParams = new HashMap<>();
            leanplumParams.put("connection", connectType);
            leanplumParams.put("email", email);
            leanplumParams.put("id", ticket);
            Leanplum.track("social_connect", leanplumParams);
        }
    }

    public void trackAd(AdEvent adEvent, boolean isTrial, AdFailureReason adFailureReason, String adNetwork, AdType adType, @Nullable Map<String, Object> params) {
        // adFailureReason is dereferenced for its string value, so it must be non-null. The event
        // and ad type are mapped to the Tracker's types through Conversion.
        Tracker.trackAd(Conversion.adEventForAdEvent(adEvent), isTrial, adFailureReason.getStringValue(), adNetwork, Conversion.adTypeForAdType(adType), params);
    }

    public void trackAdController(AdEvent adEvent, AdFailureReason adFailureReason, String adNetwork, AdType adType, @Nullable Map<String, Object> params) {
        // Same mapping as trackAd, without the trial flag.
        Tracker.trackAdController(Conversion.adEventForAdEvent(adEvent), adFailureReason.getStringValue(), adNetwork, Conversion.adTypeForAdType(adType), params);
    }

    public void trackLevelUp(String levelIdOrTitle, @Nullable Map<String, Object> params) {
        // The previous level is read before the new one is stored, so Tracker and Attribution both
        // get a from/to pair. With 3 stored, trackLevelUp of 4 reports 3 to 4 and stores 4; the
        // very first call reports an empty string to 4.
        String currentLvl = getPersistedValue(PERSIST_KEY_LEVEL);
        if (currentLvl == null) {
            currentLvl = "";
        }
        Tracker.trackLevelUp(currentLvl, levelIdOrTitle, params);
        Attribution.getSharedInstance().trackLevelUp(currentLvl, levelIdOrTitle);
        setPersistedValue(PERSIST_KEY_LEVEL, levelIdOrTitle);
        if (isLeanplumActive) {
            Map<String, Object> leanplumParams = new HashMap<>();
            leanplumParams.put("level", levelIdOrTitle);
            Leanplum.track("level_up", leanplumParams);
        }

    }

    /**
     * A login goes to Attribution and, when active, to Leanplum; no Tracker event is sent.
     */
    public void trackLogin(String loginType) {
        Attribution.getSharedInstance().trackLogin(loginType);
        if (isLeanplumActive) {
            Map<String, Object> params = new HashMap<>();
            params.put("login_type", loginType);
            Leanplum.track("login", params);
        }
    }

    public PrimitiveDictionary withExtras(String key, Object data) {
        // Pass-throughs to Tracker's builder helpers, so callers can build extras, transactions
        // and payment info through this class alone.
        return Tracker.withExtras(key, data);
    }

    public Transactions withTransactions(String key, int quantity) {
        return Tracker.withTransactions(key, quantity);
    }

    public Transactions withTransactions(String key, int quantity, int balance) {
        return Tracker.withTransactions(key, quantity, balance);
    }

    public PaymentInfo withAmountUS(int amountOfDollarCents) {
        return Tracker.withAmountUS(amountOfDollarCents);
    }

    public void flushEvents() {
        Tracker.flushEvents();
    }

    /**
     * Age goes to the profile editor, to Attribution and, while active, to Leanplum as a user
     * attribute. The map is built every time but sent only when Leanplum is active.
     */
    public void setProfileAge(int age) {
        profileEditor.setAge(age);
        Attribution.getSharedInstance().setUserAge(age);

        Map<String, Object> leanplumParams = new HashMap<>();
        leanplumParams.put("age", age);
        if (isLeanplumActive) {
            Leanplum.setUserAttributes(leanplumParams);
        }
    }

    public void removeProfileAge() {
        // Removal writes 0 as the age in the profile editor only; neither Attribution nor Leanplum
        // is called.
        profileEditor.setAge(0);
    }

    public void setProfileGender(Gender gender) {
        profileEditor.setGender(Conversion.genderForGender(gender));
        Attribution.getSharedInstance().setUserGender(gender);

        Map<String, Object> leanplumParams = new HashMap<>();
        // Leanplum receives the platform Gender object itself, not the converted value given to
        // the profile editor.
        leanplumParams.put("gender", gender);
        if (isLeanplumActive) {
            Leanplum.setUserAttributes(leanplumParams);
        }
    }

    public void removeProfileGender() {
        // Like the other remove methods except removeProfileCustomProperty, this clears the value
        // in the profile editor only.
        profileEditor.setGender(null);
    }

    public void setProfileUserName(String userName) {
        profileEditor.setUserName(userName);
        Attribution.getSharedInstance().setUserName(userName);

        Map<String, Object> leanplumParams = new HashMap<>();
        leanplumParams.put("username", userName);
        if (isLeanplumActive) {
            Leanplum.setUserAttributes(leanplumParams);
        }
    }

    public void removeProfileUserName() {
        profileEditor.setUserName(null);
    }

    public void setProfileUserId(String userId) {
        // The user id is also stored as Helpshift metadata under user_id, and is given to Leanplum
        // as its user id rather than as a user attribute.
        profileEditor.setUserId(userId);
        Attribution.getSharedInstance().setUserId(userId);
        HelpshiftHelper.getSharedInstance().addCustomMetaData("user_id", userId);
        if (isLeanplumActive) {
            Leanplum.setUserId(userId);
        }
    }

    public void removeProfileUserId() {
        profileEditor.setUserId(null);
    }

    public void setProfileUserEmail(String email) {
        profileEditor.setUserEmail(email);
        Attribution.getSharedInstance().setUserEmail(email);

        Map<String, Object> leanplumParams = new HashMap<>();
        leanplumParams.put("email", email);
        if (isLeanplumActive) {
            Leanplum.setUserAttributes(leanplumParams);
        }
    }

    public void removeProfileUserEmail() {
        profileEditor.setUserEmail(null);
    }

    public void setProfileFacebookId(String facebookUserId) {
        profileEditor.setFacebookId(facebookUserId);
        Attribution.getSharedInstance().setUserFacebookId(facebookUserId);
        Map<String, Object> leanplumParams = new HashMap<>();
        leanplumParams.put("FacebookId", facebookUserId);
        if (isLeanplumActive) {
            Leanplum.setUserAttributes(leanplumParams);
        }
    }

    public void removeProfileFacebookId() {
        profileEditor.setFacebookId(null);
    }

    public void setProfilePushToken(String pushToken) {
        // The push token goes to the profile editor and Leanplum but not to Attribution.
        profileEditor.setPushToken(pushToken);
        Map<String, Object> leanplumParams = new HashMap<>();
        leanplumParams.put("pushToken", pushToken);
        if (isLeanplumActive) {
            Leanplum.setUserAttributes(leanplumParams);
        }
    }

    public void removeProfilePushToken() {
        profileEditor.setPushToken(null);
    }

    public void setProfileLocation(double latitude, double longitude) {
        profileEditor.setLat(latitude);
        profileEditor.setLng(longitude);
        Attribution.getSharedInstance().setUserLocation(latitude, longitude);
    }

    /**
     * Altitude reaches only Attribution; the profile editor keeps latitude and longitude.
     */
    public void setProfileLocation(double latitude, double longitude, double altitude) {
        profileEditor.setLat(latitude);
        profileEditor.setLng(longitude);
        Attribution.getSharedInstance().setUserLocation(latitude, longitude, altitude);
    }

    public void removeProfileLocation() {
        // Clears both coordinates in the profile editor only.
        profileEditor.setLat(null);
        profileEditor.setLng(null);
    }

    public void setProfileStore(String store) {
        profileEditor.setStore(store);

        Map<String, Object> leanplumParams = new HashMap<>();
        leanplumParams.put("store", store);
        if (isLeanplumActive) {
            Leanplum.setUserAttributes(leanplumParams);
        }
    }

    public void removeProfileStore() {
        profileEditor.setStore(null);
    }

    public void setProfileCustomProperty(String aKey, String aValue) {
        // Defaults to profile-only; Leanplum is updated only when the three-argument form asks for
        // it and Leanplum is active.
        setProfileCustomProperty(aKey, aValue, false);
    }

    public void setProfileCustomProperty(String aKey, String aValue, boolean useLeanplum) {
        profileEditor.setCustomProperty(aKey, aValue);
        if (isLeanplumActive && useLeanplum) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put(aKey, aValue);
            Leanplum.setUserAttributes(m);
        }
    }

    public void removeProfileCustomProperty(String aKey) {
        // The cast selects the String overload of setCustomProperty for the null value. Leanplum
        // is cleared whenever it is active, even if the property was set without useLeanplum.
        profileEditor.setCustomProperty(aKey, (String) null);
        if (isLeanplumActive) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put(aKey, null);
            Leanplum.setUserAttributes(m);
        }
    }

    public void setCustomAppVersion(String version) {
        Attribution.getSharedInstance().setAppVersion(version);
    }

    //region Push Notifications
    public void setMessageCenterActive(boolean aEnabled) {
    }

    public void tryToApproveNotifications() {
    }

    public void scheduleLocalPushNotification(String message, int timeInSeconds) {
        // The title comes from the current activity's app label resource. With no current
        // activity, nothing is scheduled and no error is reported.
        Activity activeContext = ActivityManager.getInstance().getCurrentActivity();
        if (activeContext != null) {
            String title = activeContext.getString(activeContext.getApplicationInfo().labelRes);
            LocalNotificationManager.scheduleNotification(title, message, timeInSeconds);
        }
    }

    public void clearLocalPushNotifications() {
        LocalNotificationManager.clearNotifications();
    }

    public void setPushTag(String tag) {
        // Tags are added and removed through the shared Airship helper.
        AirshipHelper.getSharedInstance().addAirshipTag(tag);
    }

    public void removePushTag(String tag) {
        AirshipHelper.getSharedInstance().removeAirshipTag(tag);
    }

    /**
     * Callback type shared by experiment value updates and content downloads; both listener
     * registrations below accept it.
     */
    public interface ExperimentValuesListener {
        public void onExperimentValuesUpdated();
    }
    //endregion

    //region Experiments
    public interface OnPromoShownListener {
        public void onPromoShown();
    }

    public void addExperimentValuesListener(final CyderoPlatform.ExperimentValuesListener lsnr) {
        // Listeners are kept by ExperimentService, so one added here is removed through the
        // matching remove method.
        ExperimentService.getInstance().addExperimentValuesListener(lsnr);
    }

    public void removeExperimentValuesListener(final CyderoPlatform.ExperimentValuesListener lsnr) {
        ExperimentService.getInstance().removeExperimentValuesListener(lsnr);
    }

    public void addContentDownloadedListener(final CyderoPlatform.ExperimentValuesListener lsnr) {
        ExperimentService.getInstance().addContentDownloadedListener(lsnr);
    }

    public void removeContentDownloadedListener(final CyderoPlatform.ExperimentValuesListener lsnr) {
        ExperimentService.getInstance().removeContentDownloadedListener(lsnr);
    }

    public String getValueForExperimentVariable(String var) {
        // Forwarded to ExperimentService even when Leanplum was never activated by the config.
        return ExperimentService.getInstance().getValueForExperimentVariable(var);
    }
    //endregion

    private void initializeExperimentService(String appId, String devKey, String prodKey, String senderId, boolean prod, String... varDefs) {
        // varDefs is the name/value array that initialize has already checked for even length and
        // non-null entries.
        ExperimentService.getInstance().init(appId, devKey, prodKey, senderId, prod, varDefs);
    }

    private void initializeAttribution(
            Application app,
            String AdjustAndroidAppToken,
            String AdjustAndroidSetPropsToken,
            String AdjustAndroidSetUserIdToken,
            String AdjustGeneralRevenueToken,
            String AdjustLoginToken,
            String AdjustLevelUpToken,
            String MatAdvertiserId,
            String MatConversionKey,
            boolean isProd
    ) {
        // The tokens are packed into one Config in the same order as the parameters, with isProd
        // last.
        Attribution.Config config = new Attribution.Config(
                AdjustAndroidAppToken,
                AdjustAndroidSetPropsToken,
                AdjustAndroidSetUserIdToken,
                AdjustGeneralRevenueToken,
                AdjustLoginToken,
                AdjustLevelUpToken,
                MatAdvertiserId,
                MatConversionKey,
                isProd
        );
        Attribution.getSharedInstance().initialize(app, config);
        // Attached after initialize; it routes attribution messages into the shared logger at
        // Level.ALL.
        Attribution.getSharedInstance().setLogger(new com.cydero.attribution.Logger() {
            @Override
            public void log(String str) {
                logger.log(Level.ALL, str);
            }
        });
    }

    //region HockeyApp
    private void initializeHockeyApp(Application app, String hockeyAppId) {
        HockeyAppManager.getInstance().setHockeyAppId(hockeyAppId);
    }

    public void setHockeyAppUserId(String userId) {
        // The given user id is handed to HockeyAppManager as its device token.
        HockeyAppManager.getInstance().setTitanDeviceToken(userId);
    }
    //endregion

    //region Help Center
    private void initializeHelpshift(Application app, String key, String domain, String appId) {
        // The logger is set before Helpshift starts, so messages the helper logs during initialize
        // can reach the shared logger.
        HelpshiftHelper.getSharedInstance().setLogger(new com.cydero.help.Logger() {
            @Override
            public void log(String str) {
                logger.log(Level.ALL, str);
            }
        });

        HelpshiftHelper.getSharedInstance().initialize(app, key, domain, appId);
    }

    public void addCustomHelpTag(String name) {
        HelpshiftHelper.getSharedInstance().addCustomHelpTag(name);
    }

    public void removeCustomHelpTag(String name) {
        HelpshiftHelper.getSharedInstance().removeCustomHelpTag(name);
    }

    public void addCustomHelpMetaData(String name, String value) {
        HelpshiftHelper.getSharedInstance().addCustomMetaData(name, value);
    }

    public void removeCustomHelpMetaData(String name) {
        HelpshiftHelper.getSharedInstance().removeCustomMetaData(name);
    }

    public void showHelp() {
        HelpshiftHelper.getSharedInstance().showHelp();
    }

    public void addHelpNotificationCountListener(final HelpNotificationCountListener lsnr) {
        HelpshiftHelper.getSharedInstance().addHelpNotificationCountListener(lsnr);
    }

    public void removeHelpNotificationCountListener(final HelpNotificationCountListener lsnr) {
        HelpshiftHelper.getSharedInstance().removeHelpNotificationCountListener(lsnr);
    }

    public void updateHelpNotificationsCount() {
        HelpshiftHelper.getSharedInstance().updateHelpNotificationsCount();
    }
    //endregion

    public void addHandler(Handler aH) {
        // Each handler is forced to Level.ALL before it is attached, overriding any level the
        // caller set. The logger exists only after initialize has run.
        aH.setLevel(Level.ALL);
        logger.addHandler(aH);
    }

    public void addHandlers(List<Handler> aHl) {
        // Handlers are attached one by one through addHandler; an empty list does nothing.
        for (Handler h : aHl) {
            addHandler(h);
        }
    }

    public void removeHandler(Handler aH) {
        logger.removeHandler(aH);
    }

    public void removeHandlers(List<Handler> aHl) {
        // Removes each handler in turn; a handler that was never added leaves the logger
        // unchanged.
        for (Handler h : aHl) {
            removeHandler(h);
        }
    }
}
