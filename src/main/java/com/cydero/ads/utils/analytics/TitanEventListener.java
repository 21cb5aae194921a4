package com.cydero.ads.utils.analytics;

import android.util.Pair;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.cydero.analytics.model.AdType;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

/**
 * Receives ad events and, on the first event, checks once whether the Tracker analytics class can
 * be loaded. If it cannot, it logs an error and returns early for this and every later event.
 * Helper methods translate this library's event types, failure reasons and ad types into the
 * analytics model's values.
 */
public class TitanEventListener implements AdEventListener {

    /**
     * Together these flags make the class lookup happen once; titanExists stays false if that
     * lookup fails.
     */
    AtomicBoolean hasCheckedExistence = new AtomicBoolean(false);
    AtomicBoolean titanExists = new AtomicBoolean(false);

    @Override
    public void onReceiveEvent(AdEvent event) {
        if (!hasCheckedExistence.get()) {
            performExistenceCheck();
        }
        if (!titanExists.get()) { return; }
    }

    private void performExistenceCheck() {
        // The flag is set before the lookup, so a failed lookup is not tried again on later
        // events.
        hasCheckedExistence.set(true);
        try {
            // Passing false loads the class without running its static initialisers; any
            // Throwable, not only ClassNotFoundException, counts as the class being absent.
            Class.forName("com.cydero.analytics.Tracker", false, getClass().getClassLoader());
            titanExists.set(true);
        } catch (Throwable e) {
            logError("Cannot track ad events through Titan because Titan does not exist.");
        }
    }

    @Nullable
    private static com.cydero.analytics.model.AdEvent toTitanAdEvent(EventType eventType) {
        // Both load failures and display failures map to FAILURE. Event types with no case here,
        // such as AD_ATTEMPTED or AD_DISMISSED, fall through to the null return.
        switch (eventType) {
            case AD_LOAD_REQUESTED:
                return com.cydero.analytics.model.AdEvent.REQUEST;
            case AD_LOAD_SUCCEEDED:
                return com.cydero.analytics.model.AdEvent.LOADED;
            case AD_LOAD_FAILED:
                return com.cydero.analytics.model.AdEvent.FAILURE;
            case AD_DISPLAY_FAILED:
                return com.cydero.analytics.model.AdEvent.FAILURE;
            case AD_DISPLAYED:
                return com.cydero.analytics.model.AdEvent.SHOW;
            case AD_CLICKED:
                return com.cydero.analytics.model.AdEvent.CLICK;
            case NONE:
                return com.cydero.analytics.model.AdEvent.NONE;
        }

        return null;
    }

    private static String toTitanReasonString(AdFailureReason failureReason) {
        // INTERSTITIAL_ALREADY_DISPLAYING becomes "ad_already_displaying", and any reason not
        // listed, including NONE and NO_AD_READY, becomes "unknown".
        switch (failureReason) {
            case NO_ACTIVITY:
                return "no_activity";
            case TIMEOUT:
                return "timeout";
            case NETWORK_ERROR:
                return "network_error";
            case NO_FILL:
                return "no_fill";
            case INTERSTITIAL_ALREADY_DISPLAYING:
                return "ad_already_displaying";
            case SYSTEM_UNINITIALIZED:
                return "system_uninitialized";
            case UNCAUGHT_EXCEPTION:
                return "uncaught_exception";
            default:
                return "unknown";
        }
    }

    @Nullable
    private static AdType toTitanAdType(
        com.cydero.ads.utils.logging.enums.AdType adType) {
        // REWARDED maps to INCENTIVIZED; an ad type with no case here gives null.
        switch (adType) {
            case INTERSTITIAL:
                return AdType.INTERSTITIAL;
            case REWARDED:
                return AdType.INCENTIVIZED;
            case BANNER:
                return AdType.BANNER;
            case OFFERWALL:
                return AdType.OFFERWALL;
            case APP_LAUNCH:
                return AdType.APP_LAUNCH;
            case CONTEXTUAL:
                return AdType.CONTEXTUAL;
            case NONE:
                return AdType.NONE;
        }

        return null;
    }

    private static void logError(String errorMessage) {
        // The error is logged at the system layer with no network, ad type or event type, and the
        // message goes in an "Error" extra.
        AdLog.log(
            SystemLayer.SYSTEM,
            AdNetwork.None,
            com.cydero.ads.utils.logging.enums.AdType.NONE,
            EventType.NONE,
            new Pair<String, Object>("Error", errorMessage));
    }
}
