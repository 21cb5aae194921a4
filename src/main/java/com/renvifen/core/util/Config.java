/*
 * Holds app-wide settings as static fields that initialize(Context) fills from string and boolean
 * resources, so builds can differ by resource values alone. Until initialize runs, most fields are
 * null, zero or their declared defaults, and isTestMode returns false. Callers such as
 * Connectivity's maintenance check read Config.GAME, so they depend on initialize having run
 * first. The large-tablet, landscape and sliding-drawer flags are captured once during initialize,
 * while useSlidingDrawer and computeIsTablet query resources or the display on every call.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.purchasing.StoreLayout;

import java.util.Locale;

import timber.log.Timber;

public class Config {
    public static final String TAGLINE = "Play With Buddies games today!";

    public static boolean DEBUG;
    public static String CRITTERCISM_APP_ID;
    public static String FLURRY_KEY;
    public static String MIXPANEL_KEY;
    public static String AD_CONFIGURATIONS;
    public static String HASOFFERS_ADVERTISER_ID;
    public static String HASOFFERS_KEY;
    public static String BUNDLE_URL_SCHEME;
    public static String GAME_URL_SCHEME;
    public static String PUBNUB_SUBSCRIBE_KEY;
    public static String WITH_BUDDIES_PROD_GAMES_BASE;
    public static String WITH_BUDDIES_PROD_USERS_BASE;
    public static String WITH_BUDDIES_PROD_BATCH_BASE;
    public static String WITH_BUDDIES_TEST_GAMES_BASE;
    public static String WITH_BUDDIES_TEST_USERS_BASE;
    public static String WITH_BUDDIES_TEST_BATCH_BASE;
    public static String GCM_SENDER_ID;
    /**
     * Private and only read through isTestMode; holds the raw MODE resource string after
     * initialize.
     */
    private static String MODE;
    public static String VERSION;
    public static String VERSION_CODE;
    public static String HELP_URL;
    public static String TERMS_AND_CONDITIONS_URL;
    public static String PRIVACY_URL;
    public static String TWITTER_API_KEY;
    public static String TWITTER_API_SECRET;
    public static String FACEBOOK_SERVICE_ID;
    public static Enums.Store STORE;
    public static Enums.Games GAME;
    public static int API_VERSION;
    public static Enums.Bundle BUNDLE;
    public static Enums.CurrencyType CURRENCY;
    public static StoreLayout STORE_LAYOUT;
    /**
     * Not assigned by initialize, so it keeps this declared value unless set from outside this
     * class.
     */
    public static boolean MEMORY_PROFILE = false;
    /**
     * Overwritten by the real package name at the start of initialize; this literal only applies
     * before that.
     */
    public static String PACKAGE_NAME = "com.renvifen.core";
    public static String GAME_NAME;

    public static boolean isTestMode() {
        // Calling equals on the literal is null-safe, so a null MODE before initialize gives false
        // rather than throwing.
        return "test".equals(MODE);
    }

    public static boolean isKindle() {
        // The null check covers builds that leave Build.MODEL unset; the match is a case-sensitive
        // substring test.
        return Build.MODEL != null && Build.MODEL.contains("Kindle Fire");
    }

    /**
     * Reads each value once, in this order, from the context's resources. A value matching no enum
     * constant makes valueOf throw IllegalArgumentException, and a non-numeric API_VERSION or
     * CURRENCY throws NumberFormatException. Either aborts the method, leaving every later field
     * unset.
     */
    public static void initialize(Context context) {
        PACKAGE_NAME = context.getPackageName();
        BUNDLE_URL_SCHEME = context.getResources().getString(R.string.BUNDLE_URL_SCHEME);
        GAME_URL_SCHEME = context.getResources().getString(R.string.GAME_URL_SCHEME);
        PUBNUB_SUBSCRIBE_KEY = context.getResources().getString(R.string.PUBNUB_SUBSCRIBE_KEY);
        WITH_BUDDIES_PROD_GAMES_BASE = context.getResources().getString(R.string.WITH_BUDDIES_PROD_GAMES_BASE);
        WITH_BUDDIES_PROD_USERS_BASE = context.getResources().getString(R.string.WITH_BUDDIES_PROD_USERS_BASE);
        WITH_BUDDIES_PROD_BATCH_BASE = context.getResources().getString(R.string.WITH_BUDDIES_PROD_BATCH_BASE);
        WITH_BUDDIES_TEST_GAMES_BASE = context.getResources().getString(R.string.WITH_BUDDIES_TEST_GAMES_BASE);
        WITH_BUDDIES_TEST_USERS_BASE = context.getResources().getString(R.string.WITH_BUDDIES_TEST_USERS_BASE);
        WITH_BUDDIES_TEST_BATCH_BASE = context.getResources().getString(R.string.WITH_BUDDIES_TEST_BATCH_BASE);
        GCM_SENDER_ID = context.getResources().getString(R.string.GCM_SENDER_ID);
        MODE = context.getResources().getString(R.string.MODE);
        VERSION = context.getResources().getString(R.string.VERSION);
        VERSION_CODE = context.getResources().getString(R.string.VERSION_CODE);
        HELP_URL = context.getResources().getString(R.string.HELP_URL);
        TERMS_AND_CONDITIONS_URL = context.getResources().getString(R.string.TERMS_AND_CONDITIONS_URL);
        PRIVACY_URL = context.getResources().getString(R.string.PRIVACY_URL);
        FACEBOOK_SERVICE_ID = context.getResources().getString(R.string.FACEBOOK_SERVICE_ID);
        FLURRY_KEY = context.getResources().getString(R.string.FLURRY_KEY);
        MIXPANEL_KEY = context.getResources().getString(R.string.MIXPANEL_KEY);
        AD_CONFIGURATIONS = context.getResources().getString(R.string.AD_CONFIGURATIONS);
        CRITTERCISM_APP_ID = context.getResources().getString(R.string.CRITTERCISM_APP_ID);
        HASOFFERS_ADVERTISER_ID = context.getResources().getString(R.string.HASOFFERS_ADVERTISER_ID);
        HASOFFERS_KEY = context.getResources().getString(R.string.HASOFFERS_KEY);
        STORE = Enums.Store.getEnum(context.getResources().getString(R.string.STORE));
        GAME = Enums.Games.valueOf(context.getResources().getString(R.string.GAME).toUpperCase(Locale.ENGLISH));
        API_VERSION = Integer.parseInt(context.getResources().getString(R.string.API_VERSION), 10);
        BUNDLE = Enums.Bundle.fromString(context.getResources().getString(R.string.BUNDLE));
        STORE_LAYOUT = StoreLayout.valueOf(context.getResources().getString(R.string.STORE_LAYOUT).toUpperCase(Locale.ENGLISH));
        TWITTER_API_KEY = context.getResources().getString(R.string.TWITTER_API_KEY);
        TWITTER_API_SECRET = context.getResources().getString(R.string.TWITTER_API_SECRET);
        GAME_NAME = context.getResources().getString(R.string.GAME_NAME);
        DEBUG = context.getResources().getBoolean(R.bool.DEBUG);
        // The CURRENCY resource is a decimal integer string, converted to int before the enum
        // lookup by number.
        CURRENCY = Enums.CurrencyType.valueOf(Integer.parseInt(context.getResources().getString(R.string.CURRENCY), 10));

        // Comes from the use_tablet_splitmode resource flag, not from measuring the screen.
        IS_LARGE_TABLET = computeIsLargeTablet(context);
        // Landscape is not detected separately; it simply mirrors the large-tablet flag.
        IS_LANDSCAPE = IS_LARGE_TABLET;
        // Captured once here; useSlidingDrawer re-reads the same resource on each call instead.
        USES_SLIDING_DRAWER = context.getResources().getBoolean(R.bool.use_sliding_drawer);
    }

    // BEGIN keys
    public final static byte[] KEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public final static byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // END keys

    private static boolean IS_LARGE_TABLET = false;
    /**
     * Provides an initialization hook for computing settings that can vary by platform,
     * device or configuration parameters.
     * @param context
     */
    public static boolean computeIsLargeTablet(Context context){
        // Returns the resource flag as is; computeIsTablet is the variant that measures the
        // physical screen.
        return context.getResources().getBoolean(R.bool.use_tablet_splitmode);
    }

    /**
     * Returns the value cached by initialize, so it is false until initialize has run.
     */
    public static boolean isLargeTablet(){
        return IS_LARGE_TABLET;
    }

    public static boolean IS_LANDSCAPE = false;
    public static boolean USES_SLIDING_DRAWER = false;

    /**
     * Estimates the physical diagonal in inches from pixel counts and dpi. For example, 1200 px at
     * 200 xdpi and 1920 px at 320 ydpi give 6.0 by 6.0 inches, a diagonal of about 8.49, so the
     * result is true. 720 px and 1280 px at 320 dpi give 2.25 by 4.0, about 4.59, so the result is
     * false.
     */
    public static boolean computeIsTablet(Context context){
        boolean isTablet = false;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2)+ Math.pow(screenHeight, 2));
            // The 6.0-inch threshold is inclusive.
            if(size >= 6.0){
               isTablet = true;
            }
        } catch(Throwable t){
            // Any failure, including a zero dpi that makes the math meaningless or an exception,
            // is logged and leaves the result false.
            Timber.e("Failed to compute screen size");
        }

        return isTablet;
    }

    public static boolean useSlidingDrawer(){
        // Uses the application context on each call, so the value follows whichever resource set
        // is current rather than the one seen at initialize.
        return Application.getContext().getResources().getBoolean(R.bool.use_sliding_drawer);
    }
}
