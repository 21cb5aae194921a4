/*
 * Wraps the Helpshift SDK in a lazily created singleton. initialize installs the SDK once, given
 * an application and three non-empty credentials, and then applies any stored device token as the
 * user identifier. setTitanDeviceToken also applies the token, so the two calls may come in either
 * order. showHelp builds tags and custom metadata from registered tags, registered metadata, the
 * payment total, level, device and package version, then opens the FAQ screen on the current
 * activity. Notification counts are fetched asynchronously and passed through a Handler to every
 * registered listener.
 */
package com.cydero.help;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.helpshift.Helpshift;
import com.cydero.analytics.Analytics;
import com.cydero.platform.ActivityManager;
import com.cydero.platform.CyderoPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HelpshiftHelper {

    /**
     * Created on the first call to getSharedInstance and reused afterwards.
     */
    private static HelpshiftHelper sharedInstance;
    /**
     * Set only after Helpshift.install succeeds; showHelp and setUserId both depend on it.
     */
    private boolean isInitialized = false;
    /**
     * Starts as the no-op logger, and setLogger ignores null, so this is never null.
     */
    private Logger logger = Logger.NONE;
    private List<HelpNotificationCountListener> helpNotifCountListeners = new ArrayList<>();

    /**
     * Kept so setUserId can apply it once initialization completes, whichever of the two happens
     * first.
     */
    private String titanDeviceToken;

    private Set<String> customTags = new HashSet<>();
    private Map<String, String> customMetaData = new HashMap<>();

    /**
     * Tier tag names, chosen in showHelp from the persisted payment total.
     */
    private static final String C0 = "c0";
    private static final String C1 = "c1";
    private static final String C2 = "c2";
    private static final String C3 = "c3";
    private static final String C4 = "c4";
    private static final String C5 = "c5";
    private static final String C6 = "c6";

    /**
     * Inclusive lower bounds of each payment tier, checked from highest to lowest in showHelp.
     */
    private static final Integer TIER_FIVE_THRESHOLD = 2000;
    private static final Integer TIER_FOUR_THRESHOLD = 500;
    private static final Integer TIER_THREE_THRESHOLD = 200;
    private static final Integer TIER_TWO_THRESHOLD = 50;
    private static final Integer TIER_ONE_THRESHOLD = 5;
    private static final Integer TIER_ZERO_THRESHOLD = 0;

    public static HelpshiftHelper getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new HelpshiftHelper();
        }
        return sharedInstance;
    }

    ;

    public void setLogger(Logger logger) {
        if (logger != null) {
            this.logger = logger;
        }
    }

    ;

    /**
     * Only the first successful call has effect. Invalid input or an install exception logs and
     * leaves the helper uninitialized, so a later call can retry.
     */
    public void initialize(Application application, String apiKey, String domainName, String appId) {
        if (!this.isInitialized) {
            if ((application == null) || (TextUtils.isEmpty(apiKey)) || (TextUtils.isEmpty(domainName)) || (TextUtils.isEmpty(appId))) {
                this.logger.log("trying to initialize helpshift with invalid data.");
                return;
            }
            try {
                Helpshift.install(application, apiKey, domainName, appId);
            } catch (Exception e) {
                this.logger.log("Exception while trying to install helpshift: " + e.getLocalizedMessage());
                return;
            }
            this.isInitialized = true;
            // Applies a device token that was set before initialization.
            setUserId();
        }
    }


    /**
     * Tags are stored as given and lowercased with Locale.US in showHelp; the set collapses
     * duplicates.
     */
    public void addCustomHelpTag(String upperCaseTag){
        customTags.add(upperCaseTag);
    }

    public void removeCustomHelpTag(String upperCaseTag){
        customTags.remove(upperCaseTag);
    }

    public void addCustomMetaData(String key, String value){
        customMetaData.put(key,value);
    }

    public void removeCustomMetaData(String key){
        customMetaData.remove(key);
    }

    /**
     * May be called before or after initialize; the identifier is pushed only once both are ready.
     */
    public void setTitanDeviceToken(String titanDeviceToken) {
        Log.d(this.getClass().getName(), "Titan token set: " + titanDeviceToken);
        this.titanDeviceToken = titanDeviceToken;
        setUserId();
    }

    private void setUserId() {
        if (titanDeviceToken != null && isInitialized) {
            Helpshift.setUserIdentifier(titanDeviceToken);
        }
    }

    /**
     * Requires a prior successful initialize and a current activity; otherwise it only logs.
     */
    public void showHelp() {
        if (!this.isInitialized) {
            this.logger.log("trying to show help without first initializing Helpshift.");
            return;
        }

        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity == null) {
            this.logger.log("trying to show help without a current activity.");
            return;
        }

        // Tags
        try {
            List<String> tags = new ArrayList<>();

            for (String customTag : customTags) {
                tags.add(customTag.toLowerCase(Locale.US));
            }

            tags.add("android");

            // Unboxed in the comparisons below; a positive total adds the "payer" tag.
            Integer payments = CyderoPlatform.getInstance().getLocalPersistedPaymentsTotal();
            if (payments > 0) {
                tags.add("payer");
            }

            tags.add(Build.MANUFACTURER);

            // For example, a total of 120 fails the 2000, 500 and 200 checks and passes 50, giving
            // C3; a total of 3 gives C1. A negative total matches no branch, so no tier tag is
            // added.
            if(payments >= TIER_FIVE_THRESHOLD){
                tags.add(C6);
            } else if (payments >= TIER_FOUR_THRESHOLD && payments < TIER_FIVE_THRESHOLD){
                tags.add(C5);
            } else if (payments >= TIER_THREE_THRESHOLD && payments < TIER_FOUR_THRESHOLD){
                tags.add(C4);
            } else if (payments >= TIER_TWO_THRESHOLD && payments < TIER_THREE_THRESHOLD){
                tags.add(C3);
            } else if (payments >= TIER_ONE_THRESHOLD && payments < TIER_TWO_THRESHOLD){
                tags.add(C2);
            } else if (payments > TIER_ZERO_THRESHOLD && payments < TIER_ONE_THRESHOLD){
                tags.add(C1);
            } else if (payments == TIER_ZERO_THRESHOLD){
                tags.add(C0);
            }

            tags.add(activity.getPackageName().toLowerCase(Locale.US));
            // getPackageInfo can throw a checked lookup exception, which is caught below and
            // aborts showing help.
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            String versionCode = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
            tags.add(versionName);
            tags.add(versionCode);

            HashMap metaData = new HashMap<String, Object>();
            metaData.put("manufacturer", Build.MANUFACTURER);
            metaData.put("p", payments);
            metaData.put("level", CyderoPlatform.getInstance().getLocalPersistedLevel());
            metaData.put("device_token", Analytics.getInstance().getDeviceToken());
            metaData.put("app_version", versionName);
            metaData.put("app_build_number", versionCode);

            for (Map.Entry entry : (Set<Map.Entry>)metaData.entrySet()) {
                metaData.put(entry.getKey(), entry.getValue());

            }

            // Custom metadata is added after the built-in keys, so a custom entry with the same
            // key, such as "level", replaces the built-in value.
            for(Map.Entry<String, String> entry : customMetaData.entrySet()) {
                metaData.put(entry.getKey(), entry.getValue());
            }

            // Tags travel inside the metadata map under "hs-tags", and the whole map is passed as
            // "hs-custom-metadata".
            metaData.put("hs-tags", tags.toArray(new String[tags.size()]));
            HashMap config = new HashMap<String, Object>();
            config.put("hs-custom-metadata", metaData);

            Helpshift.showFAQs(activity, config);
            // A new delegate is installed on every call, after the FAQ screen is requested.
            Helpshift.setDelegate(new HelpshiftDeligateImpl());
        } catch (Exception e1) {
            this.logger.log("Exception while trying to show FAQs: " + e1.getLocalizedMessage());
        }

    }

    public void addHelpNotificationCountListener(HelpNotificationCountListener listener) {
        this.helpNotifCountListeners.add(listener);
    }

    public void removeHelpNotificationCountListener(HelpNotificationCountListener listener) {
        this.helpNotifCountListeners.remove(listener);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the helper, so
     * getSharedInstance must first run on a thread that has a Looper.
     */
    private Handler countHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Expects msg.obj to be a Bundle; a missing "value" key yields 0.
            Bundle bundle = (Bundle) msg.obj;
            Integer count = Integer.valueOf(bundle.getInt("value"));
            // The list is iterated directly, so listeners must not add or remove listeners from
            // inside the callback.
            for (HelpNotificationCountListener helpNotifCountListener : HelpshiftHelper.this.helpNotifCountListeners) {
                helpNotifCountListener.onHelpNotificationCountReceived(count.intValue());
            }
        }
    };
    /**
     * Failure messages get only default handling; listeners are not notified.
     */
    private Handler failHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Returns at once; the count reaches listeners later through countHandler.
     */
    public void updateHelpNotificationsCount() {
        Helpshift.getNotificationCount(this.countHandler, this.failHandler);
    }
}
