/*
 * Sends attribution events to the Adjust SDK from one lazily created shared instance. initialize
 * stores the event tokens, starts Adjust in sandbox or production mode and forwards activity
 * resume and pause to Adjust. Each tracking method builds its event through
 * constructBaseAdjustEvent, which attaches URL-encoded callback parameters describing the device,
 * the app and any stored user id and device token. The method then adds its own parameters and
 * passes the event to Adjust.trackEvent. initialize must succeed before any tracking call, because
 * the base builder reads the application context that only initialize stores.
 */
package com.cydero.attribution.adjust;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdjustHelper {

    //  User defined properties
    private static final String APP_VERSION_KEY = "app_version";
    private static final String NEW_LEVEL = "new_level";
    private static final String PREV_LEVEL = "prev_level";
    private static final String LOGIN_TYPE = "login_type";

    //  Global properties
    private static final String DEVICE_TOKEN_KEY = "device_token";
    private static final String DEVICE_MODEL_KEY = "device_model";
    private static final String DEVICE_BRAND_KEY ="device_brand";
    private static final String DEVICE_CARRIER_KEY = "device_carrier";
    private static final String OS_KEY ="os";
    private static final String USER_ID_KEY ="user_id";
    private static final String SERIAL_KEY ="serial"; //serial of the phone
    private static final String PACKAGE_NAME_KEY ="package_name";
    private static final String OS_VALUE = "android";
    private static final String IMEI_KEY = "imei";
    private static final String SANDBOX_KEY = "sandbox";
    private static final String MAC_ADDRESS_KEY = "mac_address";

    private static final String TAG = AdjustHelper.class.getCanonicalName();

    private static AdjustHelper sharedInstance = null;

    private Context context;
    private boolean isInitialized = false;
    private String setPropertiesToken;
    private String setUserIdToken;
    private String generalRevenueToken;
    private String levelUpToken;
    private String loginToken;
    private boolean sandbox;
    private String appVersion;

    //addedProperties that are not Adjust specific
    private String deviceToken;
    private String userId;

    protected AdjustHelper() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling at the same time
     * cannot each create one.
     */
    public synchronized static AdjustHelper getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AdjustHelper();
        }
        return sharedInstance;
    }

    /**
     * Runs at most once: a repeat call, or a call missing the application, app token, properties
     * token or user id token, returns without changing anything. The revenue, login and level-up
     * tokens may be null; their track methods then log and skip the event. sandbox chooses the
     * Adjust environment and the log level (verbose in sandbox, errors only otherwise), and it is
     * also sent on every event.
     */
    public void initialize(Application application, String appToken, String setPropertiesToken, String setUserIdToken, String generalRevenueToken, String loginToken, String levelUpToken, boolean sandbox) {
        if (isInitialized || application == null || appToken == null || setPropertiesToken == null || setUserIdToken == null) {
            return;
        }
        this.context = application.getApplicationContext();
        this.setPropertiesToken = setPropertiesToken;
        this.setUserIdToken = setUserIdToken;
        this.generalRevenueToken = generalRevenueToken;
        this.levelUpToken = levelUpToken;
        this.loginToken = loginToken;
        this.sandbox = sandbox;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks());
        AdjustConfig adjustConfig = new AdjustConfig(context, appToken, sandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        adjustConfig.setLogLevel(sandbox ? LogLevel.VERBOSE : LogLevel.ERROR);
        Adjust.onCreate(adjustConfig);
        isInitialized = true;
    }

    /**
     * Stores the token so that every later event built by constructBaseAdjustEvent carries it. It
     * then fires an event under setPropertiesToken that already includes the new token.
     */
    public void setTitanDeviceToken(String token){
        deviceToken = token;
        AdjustEvent adjustEvent = constructBaseAdjustEvent(setPropertiesToken);

        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Same pattern as setTitanDeviceToken: the id is kept for all later events, and an event under
     * setUserIdToken is sent with it straight away.
     */
    public void setUserId(String userIdVal){
        userId = userIdVal;

        AdjustEvent adjustEvent = constructBaseAdjustEvent(setUserIdToken);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Only stores the value; no event is sent. A non-empty value replaces the package versionName
     * lookup in constructBaseAdjustEvent, and null or empty brings that lookup back.
     */
    public void setkAppVersion(String version){
        appVersion = version;
    }

    /**
     * The revenue token is optional at initialize, so it is checked here. Amount and currency are
     * set as Adjust revenue, not as callback parameters; for example, trackRevenue(0.99, "USD")
     * sends 0.99 USD under generalRevenueToken.
     */
    public void trackRevenue(double revenuePrice, String payoutCurrency){
        if(generalRevenueToken == null) {
            Log.d(TAG, " Adjust General Revenue token is null. Adjust track revenue event not fired.");
            return;
        }
        AdjustEvent adjustEvent = constructBaseAdjustEvent(generalRevenueToken);
        adjustEvent.setRevenue(revenuePrice, payoutCurrency);

        Adjust.trackEvent(adjustEvent);
    }

    public void trackLevelUp(String previousLevelVal, String newLevelVal){
        if(levelUpToken== null) {
            Log.d(TAG, " Adjust LevelUp token is null. Adjust track level up event not fired.");
            return;
        }
        AdjustEvent adjustEvent = constructBaseAdjustEvent(levelUpToken);

        // Level values are added as given, without encodeString, unlike the base parameters.
        adjustEvent.addCallbackParameter(PREV_LEVEL, previousLevelVal);
        adjustEvent.addCallbackParameter(NEW_LEVEL, newLevelVal);

        Adjust.trackEvent(adjustEvent);

    }

    public void trackLogin(String loginType){
        if(loginToken == null) {
            Log.d(TAG, "Adjust Login Type token is null. Adjust track login type event not fired.");
            return;
        }

        // As with the level values, loginType is added unencoded on top of the base parameters.
        AdjustEvent adjustEvent = constructBaseAdjustEvent(loginToken);

        //login specific prop
        adjustEvent.addCallbackParameter(LOGIN_TYPE, loginType);

        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Builds a new event on every call, so device values are read fresh each time and never
     * cached. Every value goes through encodeString, which sends null or empty values as an empty
     * string and URL-encodes the rest; for example, a model name "A B" is sent as "A+B".
     */
    private AdjustEvent constructBaseAdjustEvent(String eventToken){
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);

        // The flag is sent as the text "true" or "false".
        adjustEvent.addCallbackParameter(SANDBOX_KEY, encodeString(Boolean.valueOf(sandbox).toString()));

        adjustEvent.addCallbackParameter(OS_KEY, encodeString(OS_VALUE));
        adjustEvent.addCallbackParameter(DEVICE_BRAND_KEY, encodeString(Build.MANUFACTURER));
        adjustEvent.addCallbackParameter(DEVICE_MODEL_KEY, encodeString(Build.MODEL));

        //TelephonyManager
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            //carrier
            String carrierNetwork = telephonyManager.getNetworkOperatorName();
            if(carrierNetwork != null){
                adjustEvent.addCallbackParameter(DEVICE_CARRIER_KEY, encodeString(carrierNetwork));
            }
            //IMEI
            try {
                // getDeviceId throws SecurityException when the app lacks the phone-state
                // permission. The catch then leaves out the imei parameter, and the event is still
                // built.
                String imeiNumber = telephonyManager.getDeviceId();
                if(imeiNumber != null){
                    adjustEvent.addCallbackParameter(IMEI_KEY, encodeString(imeiNumber));
                }
            } catch (SecurityException se){
                //no imei number because permission denial
            }
        }

        //Package name
        String packageName = context.getPackageName();
        adjustEvent.addCallbackParameter(PACKAGE_NAME_KEY, encodeString(packageName));

        //Serial number
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // getDeviceSerial runs only above Gingerbread; on older API levels the serial
            // parameter is left out.
            adjustEvent.addCallbackParameter(SERIAL_KEY, encodeString(getDeviceSerial()));
        }

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                //Mac Address
                String macAddress = wifiInfo.getMacAddress();
                if(macAddress != null){
                    adjustEvent.addCallbackParameter(MAC_ADDRESS_KEY, encodeString(macAddress));
                }
            }
        }

        //use the app version that was set; if none, fetch it ourselves.
        if(appVersion == null || appVersion.isEmpty()){
            // Falls back to the package's versionName when no version was set. A null versionName
            // is sent as an empty string, and a failed package lookup leaves app_version off
            // entirely.
            PackageManager packageManager = context.getPackageManager();
            try {
                //Version number
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                String version = packageInfo.versionName;

                adjustEvent.addCallbackParameter(APP_VERSION_KEY, encodeString(version));
            } catch (PackageManager.NameNotFoundException nnfe) {
                Log.d(TAG, "App failed to find itself.  Needs therapy to get app_version.");
            }
        } else {
            adjustEvent.addCallbackParameter(APP_VERSION_KEY, encodeString(appVersion));
        }

        //User id
        if(userId != null && !userId.isEmpty()){
            // User id and device token are attached only when non-empty, so events sent before
            // setUserId or setTitanDeviceToken do not carry them.
            adjustEvent.addCallbackParameter(USER_ID_KEY, encodeString(userId));
        }

        //Titan device token
        if(deviceToken != null && !deviceToken.isEmpty()){
            adjustEvent.addCallbackParameter(DEVICE_TOKEN_KEY, encodeString(deviceToken));
        }

        return adjustEvent;
    }

    /**
     * Any exception while reading Build.SERIAL yields the fixed text "none", so building the event
     * does not fail.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getDeviceSerial(){
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            return "none";
        }
    }

    /**
     * Forwards only resume and pause to Adjust; the other lifecycle callbacks do nothing.
     * initialize registers one instance, on its single successful run.
     */
    private static class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Maps null and empty input to an empty string and URL-encodes everything else as UTF-8. If
     * the encoding is unsupported, the raw text is returned.
     */
    private static String encodeString(String source) {
        if (source == null || source.isEmpty()) {
            return "";
        }
        try {
            return URLEncoder.encode(source, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            return source;
        }
    }
}
