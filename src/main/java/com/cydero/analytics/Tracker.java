/*
 * Turns app calls into analytics events and hands each one to a replaceable sink. Custom events go
 * through the public track method, which rejects names starting with "sys." unless settings allow
 * it, and queues them at MEDIUM priority. Each named helper (install, payment, registration, ad
 * and so on) checks its arguments, copies the caller's extras into a fresh map, adds its fixed
 * keys and reaches trackSystemEvent, which queues a "sys."-prefixed event at HIGH priority. Both
 * paths end in the private track method. It builds an EventDto and passes it to the static
 * ITracker, which by default queues the event on the Analytics singleton.
 */
package com.cydero.analytics;

import android.text.TextUtils;

import com.cydero.analytics.model.AdEvent;
import com.cydero.analytics.model.AdType;
import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.model.EventPriority;
import com.cydero.analytics.model.Gender;
import com.cydero.analytics.model.PartialDateInfo;
import com.cydero.analytics.model.PaymentInfo;
import com.cydero.analytics.model.Transactions;
import com.cydero.analytics.util.LogUtils;
import com.cydero.analytics.util.PrimitiveDictionary;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class Tracker {

    private static final SimpleDateFormat ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * One sink shared by every call in the process. The private track method reads it on each
     * event and setTracker replaces it, so a test swap affects all later events from any thread.
     */
    private static ITracker defaultTracker = new DefaultTracker();

    /**
     * Reserved prefix for built-in events. The public track method compares it against the
     * lower-cased name, so "SYS.x" is also refused, while the helpers below add it themselves and
     * skip that check.
     */
    private static final String SYSTEM_EVENTS_PREFIX = "sys.";
    private static final String INSTALL = SYSTEM_EVENTS_PREFIX + "install";
    private static final String AB_TEST = SYSTEM_EVENTS_PREFIX + "ab_test";
    private static final String APP_OPEN = SYSTEM_EVENTS_PREFIX + "app_open";
    private static final String FTE_FLOW = SYSTEM_EVENTS_PREFIX + "fte_flow";
    private static final String GAME_TRANSACTION = SYSTEM_EVENTS_PREFIX + "game_transaction";
    private static final String PAYMENT = SYSTEM_EVENTS_PREFIX + "payment";
    private static final String REGISTRATION = SYSTEM_EVENTS_PREFIX + "registration";
    private static final String VIRAL = SYSTEM_EVENTS_PREFIX + "viral";
    private static final String PROMO = SYSTEM_EVENTS_PREFIX + "promo";
    private static final String AD = SYSTEM_EVENTS_PREFIX + "ad";
    private static final String AD_CONTROLLER = SYSTEM_EVENTS_PREFIX + "ad_controller";
    private static final String ACHIEVEMENT = SYSTEM_EVENTS_PREFIX + "achievement";
    private static final String CONNECT = SYSTEM_EVENTS_PREFIX + "connect";
    private static final String LEVEL_UP = SYSTEM_EVENTS_PREFIX + "level_up";

    /**
     * Property keys written into extras. Several text values repeat across events ("id", "error",
     * "email", "level"), but each event only ever uses its own subset, so they never clash inside
     * one map.
     */
    private static final String PARAM_REG_TYPE = "registration_type";
    private static final String PARAM_REG_EMAIL = "email";
    private static final String PARAM_REG_IS_NEW = "is_new";
    private static final String PARAM_REG_ERROR = "error";
    private static final String PARAM_APP_OPEN_LEVEL = "level";
    private static final String PARAM_TXN_ID = "id";
    private static final String PARAM_TXN_CONTEXT = "context";
    private static final String PARAM_TXN_TYPE = "transaction_type";
    /**
     * Format for the per-item balance key in game transactions: an item named "gold" gets the key
     * "gold_balance".
     */
    private static final String PARAM_TXN_BALANCE_FORMAT = "%s_balance";
    private static final String PARAM_PAYMENT_ID = "payment_id";
    private static final String PARAM_PAYMENT_GAME_SKU = "game_sku";
    private static final String PARAM_PAYMENT_SPECIAL_ID = "special_id";
    private static final String PARAM_PAYMENT_STORE_SKU = "store_sku";
    private static final String PARAM_PAYMENT_SPECIAL = "special";
    private static final String PARAM_PAYMENT_AMOUNT_US = "amount_us";
    private static final String PARAM_PAYMENT_AMOUNT_LOCAL = "amount_local";
    private static final String PARAM_PAYMENT_LOCAL_CURRENCY_TYPE = "local_currency_type";
    private static final String PARAM_PAYMENT_SUCCESS = "success";
    private static final String PARAM_PAYMENT_ERROR = "error";
    private static final String PARAM_PROMO_ID = "promo_id";
    private static final String PARAM_PROMO_ACTION = "action";
    private static final String PARAM_PROMO_TYPE = "type";
    private static final String PARAM_VIRAL_TYPE = "viral_type";
    private static final String PARAM_FTE_STEP = "step";
    private static final String PARAM_FTE_COMPLETE = "fte_complete";
    private static final String PARAM_FTE_DURATION = "duration";
    private static final String PARAM_FTE_SKIP = "skip";
    private static final String PARAM_AB_TEST_NAME = "test_name";
    private static final String PARAM_AB_VARIANT = "variant";
    private static final String PARAM_CONNECTION = "connection";
    private static final String PARAM_CONNECT_FIRST_NAME = "first_name";
    private static final String PARAM_CONNECT_LAST_NAME = "last_name";
    private static final String PARAM_CONNECT_BIRTHDAY = "birthday";
    private static final String PARAM_CONNECT_GENDER = "gender";
    private static final String PARAM_CONNECT_ID = "id";
    private static final String PARAM_CONNECT_EMAIL = "email";
    private static final String PARAM_AD_NETWORK = "ad_network";
    private static final String PARAM_AD_EVENT = "ad_event";
    private static final String PARAM_AD_IS_BACKFILL = "is_backfill";
    private static final String PARAM_AD_FAILURE_REASON = "ad_failure_reason";
    private static final String PARAM_AD_TYPE = "ad_type";
    private static final String PARAM_ACHIEVEMENT_NAME = "name";
    private static final String PARAM_ACHIEVEMENT_ID = "achievement_id";
    private static final String PARAM_ACHIEVEMENT_SYSTEM = "achievement_system";
    private static final String PARAM_LEVEL_UP_PREVIOUS_LEVEL = "previous_level";
    private static final String PARAM_LEVEL_UP_LEVEL = "level";
    /**
     * Currency reported when a payment gives no local currency; the US cents amount is then reused
     * as the local amount.
     */
    private static final String USD_CURRENCY = "USD";

    //==============================================================================================
    // GENERAL EVENTS
    //==============================================================================================

    /**
     * Logs custom event with specified {@code name}.
     */
    public static void track(@Nullable String eventName) {
        // With a null second argument this resolves to the public (String, Map) overload, so the
        // null-name and prefix checks still apply.
        Tracker.track(eventName, null);
    }

    /**
     * Logs custom event with specified {@code name} and  {@code extras}.
     */
    public static void track(@Nullable String eventName, @Nullable Map<String, Object> extras) {
        // A null name is reported through LogUtils and the event is dropped, rather than letting
        // the private track reject it later.
        if (eventName == null) {
            LogUtils.logException(new NullPointerException("Event name cannot be null"));
            return;
        }

        // The settings are read on every call, so changing allowSysEventsAsCustomEvents takes
        // effect right away. Locale.US keeps the lower-casing independent of the device language.
        if (!Analytics.getInstance().getSettings().allowSysEventsAsCustomEvents() &&
                eventName.toLowerCase(Locale.US).startsWith(SYSTEM_EVENTS_PREFIX)) {
            LogUtils.logException(new IllegalArgumentException("Event name should not start with " +
                    SYSTEM_EVENTS_PREFIX + ". Dropping " + eventName));
            return;
        }

        // Custom events get MEDIUM priority. System events are queued at HIGH from
        // trackSystemEvent.
        track(EventPriority.MEDIUM, EventType.EVENT, eventName, extras);
    }


    //==============================================================================================
    // ANALYTICS SPECIAL EVENTS
    //==============================================================================================

    public static void trackInstall() {
        trackInstall(null);
    }

    public static void trackInstall(@Nullable Map<String, Object> extras) {
        trackSystemEvent(INSTALL, extras);
    }

    @Deprecated
    public static void trackAbTest(String testName, String variant) {
        trackAbTest(testName, variant, null);
    }

    @Deprecated
    public static void trackAbTest(String testName, String variant, @Nullable Map<String, Object> extras) {
        // Both values must be non-null and non-empty. The message shows which one was missing, and
        // nothing is queued.
        if (TextUtils.isEmpty(testName) || TextUtils.isEmpty(variant)) {
            String message = String.format("Test name (%s) or variant (%s) were null; ignoring event.",
                    testName, variant);
            LogUtils.logException(new Throwable(message));
            return;
        }
        // The caller's map is copied before keys are added, so it is never modified. The same
        // holds for every helper below that calls ensureExtrasMap.
        extras = ensureExtrasMap(extras);
        extras.put(PARAM_AB_TEST_NAME, testName);
        extras.put(PARAM_AB_VARIANT, variant);

        trackSystemEvent(AB_TEST, extras);
    }

    public static void trackAppOpen(String level) {
        trackAppOpen(level, null);
    }

    public static void trackAppOpen(@Nullable Map<String, Object> extras) {
        trackAppOpen(null, extras);
    }

    public static void trackAppOpen() {
        trackAppOpen(null, null);
    }

    public static void trackAppOpen(String level, @Nullable Map<String, Object> extras) {
        // Each app open stores a new random session id as a profile property. This happens before
        // the event is queued and whatever the level is, so every open starts a new session value.
        Analytics.getInstance()
                .setCustomProfileProperty("sys.session", UUID.randomUUID().toString());

        extras = ensureExtrasMap(extras);

        // The level key is written only when a level is given, so level-less opens carry just the
        // caller's extras.
        if (level != null) {
            extras.put(PARAM_APP_OPEN_LEVEL, level);
        }

        trackSystemEvent(APP_OPEN, extras);
    }

    public static void trackFirstTimeExperienceFlow(int step, boolean fteComplete,
                                                    boolean skip, int duration) {
        trackFirstTimeExperienceFlow(step, fteComplete, skip, duration, null);
    }

    public static void trackFirstTimeExperienceFlow(int step, boolean fteComplete, boolean skip,
                                                    int duration, @Nullable Map<String, Object> extras) {
        // No checks are made here. Step, duration and both flags are stored as boxed values, so
        // step 3, complete false, skip false, duration 42 give {step=3, fte_complete=false,
        // skip=false, duration=42}.
        extras = ensureExtrasMap(extras);
        extras.put(PARAM_FTE_STEP, step);
        extras.put(PARAM_FTE_COMPLETE, fteComplete);
        extras.put(PARAM_FTE_SKIP, skip);
        extras.put(PARAM_FTE_DURATION, duration);

        trackSystemEvent(FTE_FLOW, extras);
    }

    public static void trackGameTransaction(String transactionType,
                                            @Nullable String transactionContext,
                                            @Nullable String transactionId,
                                            List<Transaction> transactionItems) {
        trackGameTransaction(transactionType, transactionContext, transactionId,
                transactionItems, null);
    }

    public static void trackGameTransaction(String transactionType, String transactionContext,
                                            @Nullable String transactionId,
                                            List<Transaction> transactionItems,
                                            @Nullable Map<String, Object> extras) {
        // An empty type, or an empty or null item list, is only logged (not reported as an
        // exception) and no event is sent.
        if (TextUtils.isEmpty(transactionType)) {
            LogUtils.log("Failed tracking game transaction. Transaction type can't be null.");
            return;
        }
        if (transactionItems == null || transactionItems.isEmpty()) {
            LogUtils.log("Failed tracking game transaction. Items cannot be empty.");
            return;
        }

        extras = ensureExtrasMap(extras);
        // Each item name becomes a key holding its quantity, plus "<name>_balance" when the item
        // was built with a balance. For example, gold(5, balance 100) and gems(2) give gold=5,
        // gold_balance=100, gems=2. With duplicate names the later item wins.
        for (Transaction item : transactionItems) {
            extras.put(item.name, item.quantity);
            if (item.withBalance) {
                extras.put(String.format(PARAM_TXN_BALANCE_FORMAT, item.name), item.balance);
            }
        }

        if (transactionId != null) {
            extras.put(PARAM_TXN_ID, transactionId);
        }

        // These puts come after the item loop, so an item named "transaction_type", "context" or
        // "id" is overwritten by these fixed values. The context is written even when it is null.
        extras.put(PARAM_TXN_TYPE, transactionType);
        extras.put(PARAM_TXN_CONTEXT, transactionContext);

        trackSystemEvent(GAME_TRANSACTION, extras);
    }

    public static void trackPayment(PaymentInfo paymentInfo) {
        trackPayment(paymentInfo, null);
    }

    public static void trackPayment(PaymentInfo paymentInfo, @Nullable Map<String, Object> extras) {
        if (paymentInfo == null) {
            LogUtils.log("Error tracking payment. Payment info cannot be null");
            return;
        }

        // Amount in US cents is mandatory, and at least one of store sku and game sku must be
        // present. Otherwise the payment is logged and dropped.
        if (paymentInfo.getAmountUSCents() == null) {
            LogUtils.log("Error tracking payment. Missing mandatory amountUS: %s", paymentInfo);
            return;
        }

        final boolean skuSpecified = paymentInfo.getSku() != null;
        final boolean gameSkuSpecified = paymentInfo.getGameSku() != null;

        if (!skuSpecified && !gameSkuSpecified) {
            LogUtils.log("Error tracking payment. No sku specified: %s", paymentInfo);
            return;
        }

        extras = ensureExtrasMap(extras);

        Boolean success = paymentInfo.getSuccess();
        if (success != null) {
            extras.put(PARAM_PAYMENT_SUCCESS, success);
        }

        // A missing or false success flag marks the payment as failed, and an error value is then
        // expected. If the error is absent, this is only logged and the event is still sent
        // without an error key.
        if (success == null || !success) {
            if (paymentInfo.getError() == null) {
                LogUtils.log("Error tracking payment. Error must be specified for failed payment");
            } else {
                extras.put(PARAM_PAYMENT_ERROR, paymentInfo.getError());
            }
        }

        String paymentId = paymentInfo.getPaymentId();
        if (paymentId != null) {
            extras.put(PARAM_PAYMENT_ID, paymentId);
        }

        extras.put(PARAM_PAYMENT_AMOUNT_US, paymentInfo.getAmountUSCents());

        String localCurrency = paymentInfo.getLocalCurrencyType();
        // With no local currency, USD is reported and amount_local copies the cents: amountUS 499
        // gives amount_us=499, local_currency_type=USD, amount_local=499. If a currency is named
        // but its amount is missing, both local keys are left out and only a warning is logged.
        if (TextUtils.isEmpty(localCurrency)) {
            extras.put(PARAM_PAYMENT_LOCAL_CURRENCY_TYPE, USD_CURRENCY);
            extras.put(PARAM_PAYMENT_AMOUNT_LOCAL, paymentInfo.getAmountUSCents());
        } else if (paymentInfo.getAmountLocal() == null) {
            LogUtils.log("Warning tracking payment. Local currency specified (%s) but not amount: ", localCurrency, paymentInfo);
        } else {
            extras.put(PARAM_PAYMENT_LOCAL_CURRENCY_TYPE, localCurrency);
            // The local amount is converted with intValue before it is stored.
            extras.put(PARAM_PAYMENT_AMOUNT_LOCAL, paymentInfo.getAmountLocal().intValue());
        }

        // The special flag is written only together with a non-null special id, even if getSpecial
        // itself is null.
        if (paymentInfo.getSpecialId() != null) {
            extras.put(PARAM_PAYMENT_SPECIAL_ID, paymentInfo.getSpecialId());
            extras.put(PARAM_PAYMENT_SPECIAL, paymentInfo.getSpecial());
        }

        // Store sku and game sku are independent. Either or both can appear, and a missing store
        // sku only produces a log line.
        if (skuSpecified) {
            extras.put(PARAM_PAYMENT_STORE_SKU, paymentInfo.getSku());
        } else {
            LogUtils.log("Warning tracking payment. No game sku specified: %s", paymentInfo);
        }

        if (gameSkuSpecified) {
            extras.put(PARAM_PAYMENT_GAME_SKU, paymentInfo.getGameSku());
        }

        trackSystemEvent(PAYMENT, extras);
    }

    public static void trackRegistration(@Nullable String email, String regType, boolean isNew) {
        trackRegistration(email, regType, isNew, null);
    }

    public static void trackRegistration(@Nullable String email, String regType, boolean isNew,
                                         @Nullable Map<String, Object> extras) {
        // Successful registrations always carry error "0" and is_new. An empty email is left out
        // rather than written as a blank value.
        if (TextUtils.isEmpty(regType)) {
            LogUtils.log("Error tracking registration. No type specified: %s", email);
            return;
        }

        extras = ensureExtrasMap(extras);
        if (!TextUtils.isEmpty(email)) {
            extras.put(PARAM_REG_EMAIL, email);
        }
        extras.put(PARAM_REG_TYPE, regType);
        extras.put(PARAM_REG_ERROR, "0");
        extras.put(PARAM_REG_IS_NEW, isNew);

        trackSystemEvent(REGISTRATION, extras);
    }

    public static void trackRegistrationFailure(@Nullable String email, String regType, String errorType) {
        trackRegistrationFailure(email, regType, errorType, null);
    }

    /**
     * Failures go to the same registration event as successes. They carry the supplied error text
     * instead of "0" and have no is_new key, which is how the two cases differ in the data.
     */
    public static void trackRegistrationFailure(@Nullable String email, String type, String typeDescription,
                                                @Nullable Map<String, Object> extras) {
        if (TextUtils.isEmpty(type)) {
            LogUtils.log("Error tracking registration. No type specified: %s", email);
            return;
        }

        extras = ensureExtrasMap(extras);
        if (!TextUtils.isEmpty(email)) {
            extras.put(PARAM_REG_EMAIL, email);
        }
        extras.put(PARAM_REG_TYPE, type);
        extras.put(PARAM_REG_ERROR, typeDescription);

        trackSystemEvent(REGISTRATION, extras);
    }

    public static void trackViral(String viralType) {
        trackViral(viralType, null);
    }

    public static void trackViral(String type, @Nullable Map<String, Object> extras) {
        // An empty viral type drops the event. Otherwise the extras hold only the caller's keys
        // plus viral_type.
        if (TextUtils.isEmpty(type)) {
            LogUtils.log("Error tracking viral. No type specified.");
            return;
        }

        extras = ensureExtrasMap(extras);
        extras.put(PARAM_VIRAL_TYPE, type);
        trackSystemEvent(VIRAL, extras);
    }

    public static void trackPromo(String action, String type, String promoId) {
        trackPromo(action, type, promoId, null);
    }

    public static void trackPromo(String action, String type, String promoId,
                                  @Nullable Map<String, Object> extras) {
        // Promos get no validation. All three keys are written even when their values are null or
        // empty.
        extras = ensureExtrasMap(extras);
        extras.put(PARAM_PROMO_ID, promoId);
        extras.put(PARAM_PROMO_ACTION, action);
        extras.put(PARAM_PROMO_TYPE, type);
        trackSystemEvent(PROMO, extras);
    }

    public static void trackAchievement(String achievementId, String name) {
        trackAchievement(achievementId, name, null, null);
    }

    public static void trackAchievement(String achievementId, String name,
                                        @Nullable String achievementSystem) {
        trackAchievement(achievementId, name, achievementSystem, null);
    }

    public static void trackAchievement(String achievementId, String name,
                                        String achievementSystem,
                                        @Nullable Map<String, Object> extras) {
        // Id and name are both required, and the achievement system is optional. An empty system
        // string is treated the same as null and omitted.
        if (TextUtils.isEmpty(achievementId)) {
            LogUtils.log("Error tracking achievement. No achievementId specified.");
            return;
        }

        if (TextUtils.isEmpty(name)) {
            LogUtils.log("Error tracking achievement.  No name specified.");
            return;
        }

        extras = ensureExtrasMap(extras);
        extras.put(PARAM_ACHIEVEMENT_ID, achievementId);
        extras.put(PARAM_ACHIEVEMENT_NAME, name);

        if (!TextUtils.isEmpty(achievementSystem)) {
            extras.put(PARAM_ACHIEVEMENT_SYSTEM, achievementSystem);
        }

        trackSystemEvent(ACHIEVEMENT, extras);
    }

    public static void trackConnect(String connection,
                                    @Nullable String firstName, @Nullable String lastName,
                                    @Nullable Gender gender, @Nullable Integer birthYear,
                                    @Nullable Integer birthMonth, @Nullable Integer birthDay,
                                    @Nullable String email, @Nullable String id) {
        trackConnect(connection, firstName, lastName, gender, birthYear, birthMonth,
                birthDay, email, id, null);
    }

    public static void trackConnect(String connection,
                                    @Nullable String firstName, @Nullable String lastName,
                                    @Nullable Gender gender, @Nullable Integer birthYear,
                                    @Nullable Integer birthMonth, @Nullable Integer birthDay,
                                    @Nullable String email, @Nullable String id,
                                    @Nullable Map<String, Object> extras) {
        // -1 marks a missing date part
        int yyyy = birthYear != null ? birthYear.intValue() : -1;
        int mm = birthMonth != null ? birthMonth.intValue() : -1;
        // Each absent part becomes -1 before it is passed to PartialDateInfo.yearMonthDay. For
        // example, a year of 1990 with no month or day gives (1990, -1, -1).
        int dd = birthDay != null ? birthDay.intValue() : -1;

        trackConnect(connection, firstName, lastName, gender,
                PartialDateInfo.yearMonthDay(yyyy, mm, dd), email, id, extras);
    }

    /** @see Gender */
    public static void trackConnect(String connection,
                                    @Nullable String firstName, @Nullable String lastName,
                                    @Nullable Gender gender, @Nullable PartialDateInfo birthday,
                                    @Nullable String email, @Nullable String id) {
        trackConnect(connection, firstName, lastName, gender, birthday, email, id, null);
    }

    public static void trackConnect(String connection,
                                    @Nullable String firstName, @Nullable String lastName,
                                    @Nullable Gender gender,
                                    @Nullable PartialDateInfo birthday,
                                    @Nullable String email, @Nullable String id,
                                    @Nullable Map<String, Object> extras) {
        // Only the connection is required. Every other value is added only when it is non-null, so
        // an empty name string is still sent.
        if (TextUtils.isEmpty(connection)) {
            LogUtils.log("Error tracking connect. No connection specified.");
            return;
        }

        extras = ensureExtrasMap(extras);
        extras.put(PARAM_CONNECTION, connection);
        if (firstName != null) {
            extras.put(PARAM_CONNECT_FIRST_NAME, firstName);
        }
        if (lastName != null) {
            extras.put(PARAM_CONNECT_LAST_NAME, lastName);
        }
        if (birthday != null) {
            // The birthday is sent in its toString form. When age() does not return -1, the age is
            // also written to the profile before the event is queued.
            extras.put(PARAM_CONNECT_BIRTHDAY, birthday.toString());

            // age() is cast to int before being compared with the -1 sentinel.
            int age = (int) birthday.age();
            if (age != -1) {
                Analytics.getInstance().getProfilePropertiesEditor().setAge(age);
            }
        }
        if (gender != null) {
            // Gender is stored in two ways: as the enum on the profile editor, and as its
            // abbreviation in the event.
            Analytics.getInstance().getProfilePropertiesEditor().setGender(gender);
            extras.put(PARAM_CONNECT_GENDER, gender.getAbbrv());
        }
        if (id != null) {
            extras.put(PARAM_CONNECT_ID, id);
        }
        if (email != null) {
            extras.put(PARAM_CONNECT_EMAIL, email);
        }

        trackSystemEvent(CONNECT, extras);
    }

    public static void trackAd(AdEvent event, boolean isBackfill,
                               @Nullable String adFailureReason, String adNetwork, AdType adType) {
        trackAd(event, isBackfill, adFailureReason, adNetwork, adType, null);
    }

    public static void trackAd(AdEvent event, boolean isBackfill,
                               @Nullable String adFailureReason, String adNetwork, AdType adType,
                               @Nullable Map<String, Object> extras) {
        // Event, network and type are all required, and they are checked in that order. The
        // failure reason is optional.
        if (event == null) {
            LogUtils.log("Error tracking ad. Ad event cannot be null.");
            return;
        }

        if (adNetwork == null) {
            LogUtils.log("Error tracking ad. Ad network cannot be null.");
            return;
        }

        if (adType == null) {
            LogUtils.log("Error tracking ad. Ad type cannot be null.");
            return;
        }

        extras = ensureExtrasMap(extras);
        // Enums are stored as their String.valueOf text. The map therefore holds plain strings
        // instead of enum instances.
        extras.put(PARAM_AD_EVENT, String.valueOf(event));
        extras.put(PARAM_AD_IS_BACKFILL, isBackfill);
        if (adFailureReason != null) {
            extras.put(PARAM_AD_FAILURE_REASON, adFailureReason);
        }
        extras.put(PARAM_AD_NETWORK, adNetwork);
        extras.put(PARAM_AD_TYPE, String.valueOf(adType));

        trackSystemEvent(AD, extras);
    }

    public static void trackAdController(AdEvent event, @Nullable String adFailureReason,
                                         String adNetwork, AdType adType) {
        trackAdController(event, adFailureReason, adNetwork, adType, null);
    }

    public static void trackAdController(AdEvent event, @Nullable String adFailureReason,
                                         String adNetwork, AdType adType,
                                         @Nullable Map<String, Object> extras) {
        if (event == null) {
            LogUtils.log("Error tracking ad controller. Ad event cannot be null.");
            return;
        }

        if (adNetwork == null) {
            LogUtils.log("Error tracking ad controller. Ad network cannot be null.");
            return;
        }

        if (adType == null) {
            LogUtils.log("Error tracking ad controller. Ad type cannot be null.");
            return;
        }

        // Unlike trackAd, a missing failure reason here becomes the literal "none", so
        // ad_failure_reason is always present. This event also has no is_backfill key.
        if (adFailureReason == null) {
            adFailureReason = "none";
        }

        extras = ensureExtrasMap(extras);
        extras.put(PARAM_AD_EVENT, String.valueOf(event));
        extras.put(PARAM_AD_FAILURE_REASON, adFailureReason);
        extras.put(PARAM_AD_NETWORK, adNetwork);
        extras.put(PARAM_AD_TYPE, String.valueOf(adType));

        trackSystemEvent(AD_CONTROLLER, extras);
    }

    public static void trackLevelUp(String previousLevel, String level) {
        trackLevelUp(previousLevel, level, null);
    }

    public static void trackLevelUp(String previousLevel, String level,
                                    @Nullable Map<String, Object> extras) {
        // Only null is refused. Empty strings pass, and both levels are stored as the given text.
        if (previousLevel == null) {
            LogUtils.log("Error tracking level up.  Previous level must not be null.");
            return;
        }

        if (level == null) {
            LogUtils.log("Error tracking level up.  Level must not be null.");
            return;
        }

        extras = ensureExtrasMap(extras);
        extras.put(PARAM_LEVEL_UP_PREVIOUS_LEVEL, previousLevel);
        extras.put(PARAM_LEVEL_UP_LEVEL, level);
        trackSystemEvent(LEVEL_UP, extras);
    }


    //==============================================================================================
    // HELPER METHODS
    //==============================================================================================

    public static PrimitiveDictionary withExtras(String key, Object extra) {
        // Builder entry points: each returns a new object so further entries can be chained with
        // and() before it is passed as extras, transaction items or payment info.
        return new PrimitiveDictionary().and(key, extra);
    }

    public static Transactions withTransactions(String key, int quantity) {
        return new Transactions().and(key, quantity);
    }

    public static Transactions withTransactions(String key, int quantity, int balance) {
        return new Transactions().and(key, quantity, balance);
    }

    public static PaymentInfo withAmountUS(int amountCents) {
        return new PaymentInfo().amountUS(amountCents);
    }

    public static void flushEvents() {
        // Delegates directly to the Analytics singleton, and ignores any ITracker set through
        // setTracker.
        Analytics.getInstance().flushEvents();
    }

    //==============================================================================================
    // INTERNALS
    //==============================================================================================

    public static class Transaction {
        private final String name;
        private final int quantity;
        private final int balance;
        private final boolean withBalance;

        public Transaction(String key, int quantity, int balance) {
            this.name = key;
            this.quantity = quantity;
            this.balance = balance;
            this.withBalance = true;
        }

        public Transaction(String key, int quantity) {
            this.name = key;
            this.quantity = quantity;
            // MIN_VALUE only fills the field. withBalance is the flag that is actually checked, so
            // a real balance of MIN_VALUE is still reported.
            this.balance = Integer.MIN_VALUE;
            this.withBalance = false;
        }
    }

    /**
     * Will ensure an extras map, that is either:
     *   1. A new PrimitiveDictionary if {@code paramExtras == null}, or
     *   2. A new HashMap initialized with the contents of the {@code paramExtras} if not {@code null}.
     *
     * The returned value is never null.
     */
    private static Map<String, Object> ensureExtrasMap(@Nullable Map<String, Object> paramExtras) {
        // The copy keeps the helpers from writing into a map the caller still holds, and it also
        // accepts immutable maps as input.
        Map<String, Object> extras = null;
        if (paramExtras == null) {
            extras = new PrimitiveDictionary();
        } else {
            extras = new HashMap<>(paramExtras);
        }
        return extras;
    }

    /**
     * Every named helper ends here. The extras are copied once more into a PrimitiveDictionary,
     * and the event is queued at HIGH priority without the "sys." prefix check that custom names
     * go through.
     */
    private static void trackSystemEvent(String eventName, @Nullable Map<String, Object> extras) {
        PrimitiveDictionary properties = null;
        // A null map stays null here, so the event is built without adding any properties.
        if (extras != null) {
            properties = new PrimitiveDictionary();
            properties.putAll(extras);
        }

        track(EventPriority.HIGH, EventType.EVENT, eventName, properties);
    }

    private static void track(@Nullable EventPriority priority,
                              @Nullable EventType eventType,
                              @Nullable String eventName,
                              @Nullable Map<String, Object> extras) {
        // Invalid requests return silently after LogUtils reports them. Nothing is thrown to the
        // caller.
        if (isRequestInvalid(priority, eventType, eventName)) {
            return;
        }
        LogUtils.log("tracking event %s %s", eventName, (extras != null ? extras : " with no extras"));
        EventDto event = new EventDto();

        event.setEventType(eventType);
        event.setPriority(priority);
        // The timestamp is taken here, at the moment of tracking, in epoch milliseconds. It is not
        // taken when the event is later flushed.
        event.setTime(System.currentTimeMillis());
        event.setName(eventName);
        if (extras != null) {
            event.getProperties().putAll(extras);
        }

        // The static sink is read at call time, so a tracker swapped in by setTracker receives
        // every event that passed validation from then on.
        defaultTracker.trackEvent(event);
    }

    @VisibleForTesting static void setTracker(ITracker tracker) {
        // Passing null restores the default behaviour with a new DefaultTracker instance, so tests
        // can undo an injected tracker.
        if (tracker == null) {
            // go back to default behavior
            defaultTracker = new DefaultTracker();
        } else {
            defaultTracker = tracker;
        }
    }

    private static boolean isRequestInvalid(EventPriority priority,
                                            EventType eventType, String eventName) {

        // Checks run in a fixed order (type, device-property types, name, priority). Each failure
        // logs once and stops at the first problem found.
        if (eventType == null) {
            LogUtils.logException(new Throwable("Event type cannot be null"));
            return true;
        }

        // The comparison uses getValue() codes, so any EventType that shares a code with one of
        // these three device-property types is also refused. Those updates must go through the
        // profile properties editor instead.
        boolean isDeviceProperty = eventType.getValue() == EventType.DEVICE_PROPERTY.getValue()
                || eventType.getValue() == EventType.CLEAR_DEVICE_PROPERTIES.getValue()
                || eventType.getValue() == EventType.UNREGISTER_DEVICE_PROPERTY.getValue();

        if (isDeviceProperty) {
            String message = "Can't send " + eventType
                    + ". Use Analytics.getInstance().getProfilePropertiesEditor()";
            LogUtils.logException(new IllegalArgumentException(message));
            return true;
        }

        if (eventName == null) {
            LogUtils.logException(new Throwable(), "Event name cannot be null");
            return true;
        }

        if (priority == null) {
            LogUtils.logException(new Throwable("Event priority can't be null"));
            return true;
        }

        return false;
    }

    @VisibleForTesting
    interface ITracker {
        void trackEvent(EventDto event);
    }

    private static class DefaultTracker implements ITracker {

        /**
         * Hands the fully built event to the Analytics singleton's queue. This is the last step
         * inside this class.
         */
        @Override public void trackEvent(EventDto event) {
            Analytics.getInstance().queueEvent(event);
        }

    }
}
