// Stand-in for the MobileAppTracker (MAT) SDK: keeps the user data it is given and records the measured actions.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    /**
     * One measured action (or session, named "session").
     */
    public static class Action {
        public final String name;
        public final List<MATEventItem> items;
        public final double revenue;
        public final String currency;
        public final String refId;

        Action(String name, List<MATEventItem> items, double revenue, String currency, String refId) {
            this.name = name;
            this.items = items;
            this.revenue = revenue;
            this.currency = currency;
            this.refId = refId;
        }
    }

    public final String advertiserId;
    public final String conversionKey;
    /**
     * This stub only keeps actions in this list, unlike the MAT SDK, which sends each measured
     * action, install and session to its server.
     */
    public final List<Action> actions = Collections.synchronizedList(new ArrayList<Action>());
    public String packageName;
    public String androidId, googleAdvertisingId, userId, userName, userEmail, facebookUserId;
    public boolean limitAdTracking, debugMode, allowDuplicates, existingUser;
    public int gender = -1, age;
    public double latitude, longitude, altitude;
    public Activity referralSource;

    private MobileAppTracker(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    /** The MAT 2.x form, made directly by the caller. */
    public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        this(advertiserId, conversionKey);
    }

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(advertiserId, conversionKey);
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setAndroidId(String id) { androidId = id; }

    public void setGoogleAdvertisingId(String id, boolean isLimitAdTrackingEnabled) {
        googleAdvertisingId = id;
        limitAdTracking = isLimitAdTrackingEnabled;
    }

    public void setDebugMode(boolean debug) { debugMode = debug; }

    public void setAllowDuplicates(boolean allow) { allowDuplicates = allow; }

    public void setExistingUser(boolean existing) { existingUser = existing; }

    public void setReferralSources(Activity activity) { referralSource = activity; }

    public void setUserId(String id) { userId = id; }

    public void setUserName(String name) { userName = name; }

    public void setUserEmail(String email) { userEmail = email; }

    public void setGender(int g) { gender = g; }

    public void setAge(int a) { age = a; }

    public void setFacebookUserId(String id) { facebookUserId = id; }

    public void setLatitude(double lat) { latitude = lat; }

    public void setLongitude(double lng) { longitude = lng; }

    public void setAltitude(double alt) { altitude = alt; }

    public void setPackageName(String name) { packageName = name; }

    /**
     * No install is reported to a server here, unlike the MAT SDK.
     */
    public void trackInstall() {
        actions.add(new Action("install", null, 0, null, null));
    }

    public void trackAction(String name) {
        measureAction(name);
    }

    public void measureSession() {
        actions.add(new Action("session", null, 0, null, null));
    }

    public void measureAction(String name) {
        actions.add(new Action(name, null, 0, null, null));
    }

    public void measureAction(String name, List<MATEventItem> items, double revenue, String currency, String refId) {
        actions.add(new Action(name, items, revenue, currency, refId));
    }
}
