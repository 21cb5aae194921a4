/*
 * Bridges an integer-keyed calling side onto the Analytics and Tracker API. A caller first stages
 * extras and game transactions under a trackId with enqueue and enqueueTransaction. It then calls
 * a track method with the same trackId, which removes the staged data and passes it along with the
 * event. Staged data is kept in static maps shared by every caller, so it is consumed by the first
 * track call for that trackId. Profile setters write through a ProfilePropertiesEditor that
 * initializeSDK stores, so initializeSDK must run before any of them.
 */
package com.cydero.analytics.titanwrapper;

import android.content.Context;
import android.text.TextUtils;

import com.cydero.analytics.Analytics;
import com.cydero.analytics.ProfilePropertiesEditor;
import com.cydero.analytics.SimpleSettings;
import com.cydero.analytics.Tracker;
import com.cydero.analytics.model.AdEvent;
import com.cydero.analytics.model.AdType;
import com.cydero.analytics.model.BuildType;
import com.cydero.analytics.model.Gender;
import com.cydero.analytics.model.PaymentInfo;
import com.cydero.analytics.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TitanWrapper {

  /**
   * Set only by initializeSDK; every profile setter and remover uses it.
   */
  private static ProfilePropertiesEditor profileEditor;

  /**
   * Extras staged per trackId until a track call removes them.
   */
  private static ConcurrentHashMap<Integer, Map<String, Object>> extraMap = new ConcurrentHashMap<Integer, Map<String, Object>>();
  /**
   * Game transactions staged per trackId, consumed only by trackGameTransaction.
   */
  private static ConcurrentHashMap<Integer, List<Tracker.Transaction>> transactionListMap = new ConcurrentHashMap<Integer, List<Tracker.Transaction>>();

  /**
   * Removing the entry both hands the extras to the event and resets the trackId. A trackId with
   * nothing staged yields null.
   */
  @Nullable
  private static Map<String, Object> flushExtras(int trackId) {
    return extraMap.remove(trackId);
  }

  @Nullable
  private static List<Tracker.Transaction> flushGameTransactions(int trackId) {
    return transactionListMap.remove(trackId);
  }

  /**
   * Creates the map for a trackId on first use, so repeated enqueue calls with one trackId add to
   * the same map. A repeated key overwrites the earlier value.
   */
  @NotNull
  private static Map<String, Object> getMap(int trackId) {
    if (!extraMap.containsKey(trackId)) {
      extraMap.put(trackId, new HashMap<String, Object>());
    }

    return extraMap.get(trackId);
  }

  @NotNull
  private static List<Tracker.Transaction> getTransactionList(int trackId) {
    if (!transactionListMap.containsKey(trackId)) {
      transactionListMap.put(trackId, new ArrayList<Tracker.Transaction>());
    }

    return transactionListMap.get(trackId);
  }

  /**
   * Each overload boxes its primitive into the shared map, so the value's Java type reaches the
   * event unchanged.
   */
  public static void enqueue(int trackId, String key, String value) {
    getMap(trackId).put(key, value);
  }

  public static void enqueue(int trackId, String key, int value) {
    getMap(trackId).put(key, value);
  }

  public static void enqueue(int trackId, String key, long value) {
    getMap(trackId).put(key, value);
  }

  public static void enqueue(int trackId, String key, double value) {
    getMap(trackId).put(key, value);
  }

  public static void enqueue(int trackId, String key, char value) {
    getMap(trackId).put(key, value);
  }

  public static void enqueue(int trackId, String key, boolean value) {
    getMap(trackId).put(key, value);
  }

  /**
   * Transactions build up in order until the next trackGameTransaction with this trackId.
   */
  public static void enqueueTransaction(int trackId, String gameSku, int quantity, int purchaseAmount) {
    getTransactionList(trackId).add(new Tracker.Transaction(gameSku, quantity, purchaseAmount));
  }

  /**
   * buildType is used as an index into BuildType.values(). A value outside 0 to count minus 1
   * throws ArrayIndexOutOfBoundsException before Analytics is initialized.
   */
  public static void initializeSDK(Context context, String apiKey, int buildType, boolean automaticInstallTracking,
                                   boolean transmitSystemProperties) {
    Analytics.initialize(context,
          new SimpleSettings(context, apiKey)
                .withInstallTracking(automaticInstallTracking)
                .withSysAsCustomEvents(transmitSystemProperties)
                .withBuildType(BuildType.values()[buildType]));

    // Must follow Analytics.initialize, because getInstance is read right after it.
    profileEditor = Analytics.getInstance().getProfilePropertiesEditor();
  }

  public static void initializeSDK(Context context, String apiKey, boolean automaticInstallTracking,
                                   boolean transmitSystemProperties) {
    // Delegates with isTestEnvironment false, which selects BuildType.PRODUCTION.
    initializeSDK(context, apiKey, automaticInstallTracking, transmitSystemProperties, false);
  }

  public static void initializeSDK(Context context, String apiKey, boolean automaticInstallTracking,
                                   boolean transmitSystemProperties, boolean isTestEnvironment) {
    Analytics.initialize(context,
          new SimpleSettings(context, apiKey)
                .withInstallTracking(automaticInstallTracking)
                .withSysAsCustomEvents(transmitSystemProperties)
                .withBuildType(isTestEnvironment ? BuildType.DEBUG : BuildType.PRODUCTION));

    profileEditor = Analytics.getInstance().getProfilePropertiesEditor();
  }

  /**
   * Each track method below passes flushExtras(trackId), so extras staged under another trackId
   * are not sent.
   */
  public static void trackAbTest(int trackId, String abName, String version) {
    Tracker.trackAbTest(abName, version, flushExtras(trackId));
  }

  public static void trackAppOpen(int trackId, String referral) {
    Tracker.trackAppOpen(referral, flushExtras(trackId));
  }

  public static void trackFirstTimeExperienceFlow(int trackId, int flow, boolean completed, boolean skipped, int steps) {
    Tracker.trackFirstTimeExperienceFlow(flow, completed, skipped, steps, flushExtras(trackId));
  }

  public static void trackPayment(int trackId, boolean isSuccess, String errorInfo, int amountInCurrency, int amountInUsd,
                                  String currencyKey, String specialValue, String specialParam,
                                  String storeSku, String gameSku, String transactionId) {
    // The special pair is passed as (specialParam, specialValue), the reverse of the order of this
    // method's parameters.
    Tracker.trackPayment(new PaymentInfo().success(isSuccess).error(errorInfo).amountLocal(amountInCurrency)
          .amountUS(amountInUsd).localCurrencyType(currencyKey)
          .special(specialParam, specialValue).storeSku(storeSku)
          .gameSku(gameSku).paymentId(transactionId), flushExtras(trackId));
  }

  public static void trackGameTransaction(int trackId, String transactionType, @Nullable String currencyType,
                                          @Nullable String sku) {
    // Flushes both the staged transactions and the extras for trackId. Either may be null if
    // nothing was staged.
    Tracker.trackGameTransaction(transactionType, currencyType, sku, flushGameTransactions(trackId), flushExtras(trackId));
  }

  public static void trackLevelUp(int trackId, String level, String stage) {
    Tracker.trackLevelUp(level, stage, flushExtras(trackId));
  }

  public static void trackRegistration(int trackId, @Nullable String gplusId, String source, String error, boolean firstTime) {
    // TextUtils.isEmpty is true for both null and "", so either value routes to the success call,
    // and any other text reports a failure.
    if (TextUtils.isEmpty(error)) {
      Tracker.trackRegistration(gplusId, source, firstTime, flushExtras(trackId));
    } else {
      Tracker.trackRegistrationFailure(gplusId, source, error, flushExtras(trackId));
    }
  }

  public static void trackViral(int trackId, String type) {
    Tracker.trackViral(type, flushExtras(trackId));
  }

  public static void trackPromo(int trackId, String status, String type, String name) {
    Tracker.trackPromo(status, type, name, flushExtras(trackId));
  }

  public static void trackAchievement(int trackId, String type, String status, @Nullable String araId) {
    Tracker.trackAchievement(type, status, araId, flushExtras(trackId));
  }

  public static void trackConnect(int trackId, String network, @Nullable String personId, @Nullable String personName,
                                  int gender, int day, int month, int year, String email, String locale) {
    // Email and locale are passed to Tracker in the order locale, email, the reverse of this
    // method's parameters. The gender int is converted through Gender.forValue.
    Tracker.trackConnect(network, personId, personName, Gender.forValue(gender), day, month, year, locale, email,
          flushExtras(trackId));
  }

  public static void trackAd(int trackId, int event, boolean success, String placement, String id, int type) {
    // event and type are indices into the AdEvent and AdType values. An out-of-range index throws
    // before flushExtras runs, so the exception is only logged, nothing is tracked, and the extras
    // for trackId stay staged.
    try {
      AdEvent myAdEvent = AdEvent.values()[event];
      AdType myAdType = AdType.values()[type];
      Tracker.trackAd(myAdEvent, success, placement, id, myAdType, flushExtras(trackId));
    } catch (Exception ex) {
      LogUtils.log(ex.getMessage());
    }
  }

  public static void trackAdController(int trackId, int event, String placement, String id, int type) {
    // With no try here, event and type must be valid indices into AdEvent and AdType, or the
    // exception reaches the caller.
    AdEvent myAdEvent = AdEvent.values()[event];
    AdType myAdType = AdType.values()[type];
    Tracker.trackAdController(myAdEvent, placement, id, myAdType, flushExtras(trackId));
  }

  public static void trackCustomEvent(int trackId, String eventName) {
    Tracker.track(eventName, flushExtras(trackId));
  }

  public static void setProfileAge(int age) {
    profileEditor.setAge(age);
  }

  /**
   * Age is cleared by setting 0, unlike the other remove methods, which pass null.
   */
  public static void removeProfileAge() {
    profileEditor.setAge(0);
  }

  public static void setProfileGender(int gender) {
    Gender myGender = Gender.forValue(gender);
    profileEditor.setGender(myGender);
  }

  public static void removeProfileGender() {
    profileEditor.setGender(null);
  }

  public static void setProfileUserId(String uid) {
    profileEditor.setUserId(uid);
  }

  public static void removeProfileUserId() {
    profileEditor.setUserId(null);
  }

  public static void setProfileFacebookId(String fbId) {
    profileEditor.setFacebookId(fbId);
  }

  public static void removeProfileFacebookId() {
    profileEditor.setFacebookId(null);
  }

  public static void setProfilePushToken(String pushToken) {
    profileEditor.setPushToken(pushToken);
  }

  public static void removeProfilePushToken() {
    profileEditor.setPushToken(null);
  }

  public static void setProfileLat(double lat) {
    profileEditor.setLat(lat);
  }

  public static void removeProfileLat() {
    profileEditor.setLat(null);
  }

  public static void setProfileLng(double lng) {
    profileEditor.setLng(lng);
  }

  public static void removeProfileLng() {
    profileEditor.setLng(null);
  }

  public static void setProfileStore(String store) {
    profileEditor.setStore(store);
  }

  public static void removeProfileStore() {
    profileEditor.setStore(null);
  }

  public static void setProfileCustomProperty(String key, String value) {
    profileEditor.setCustomProperty(key, value);
  }

  public static void setProfileCustomProperty(String key, Double value) {
    profileEditor.setCustomProperty(key, value);
  }

  public static void setProfileCustomProperty(String key, Boolean value) {
    profileEditor.setCustomProperty(key, value);
  }

  public static void setProfileCustomProperty(String key, Long value) {
    profileEditor.setCustomProperty(key, value);
  }

  public static void removeProfileCustomProperty(String key) {
    // The String cast picks the String overload of setCustomProperty, since a bare null would
    // match several overloads.
    profileEditor.setCustomProperty(key, (String) null);
  }

  @Nullable
  public static String getDeviceToken() {
    // Requires Analytics to have been initialized, because it reads through getInstance.
    return Analytics.getInstance().getDeviceToken();
  }
}
