package com.cydero.platform;

import com.cydero.analytics.Tracker;
import com.cydero.analytics.model.AdEvent;
import com.cydero.analytics.model.AdType;
import com.cydero.analytics.model.Gender;
import com.cydero.platform.model.GameTransaction;

/**
 * This class is an implementation detail used to convert internal platform
 * classes into ones that can be consumed by the Tracker.
 */
class Conversion {
    /**
     * Converts a GameTransaction to a Tracker.Transaction object
     *
     * @param transaction The GameTransaction object that we want to be converted
     * @return Tracker.Transaction object that can be consumed by the tracker
     */
    static Tracker.Transaction transactionForGameTransaction(GameTransaction transaction) {
        // Item, quantity and balance are passed to the Tracker constructor in that order.
        return new Tracker.Transaction(transaction.getItem(),
                transaction.getQuantity(), transaction.getBalance());
    }

    /**
     * Converts a cydero.platform.model.Gender to a cydero.analytics.model.Gender
     *
     * @param gender A member of the enum cydero.platform.model.Gender
     * @return The cydero.analytics.model.Gender equivalent of {@param gender}
     */
    static Gender genderForGender(com.cydero.platform.model.Gender gender) {
        // Maps the value by its internal value rather than by constant name, so both enums must
        // agree on those values.
        return Gender.forValue(gender.getInternalValue());
    }

    /**
     * Maps each constant one-to-one. A null event throws NullPointerException at the switch. A
     * constant without a case returns null.
     */
    static AdEvent adEventForAdEvent(com.cydero.platform.model.AdEvent event) {
        switch (event) {
            case REQUEST:
                return AdEvent.REQUEST;
            case LOADED:
                return AdEvent.LOADED;
            case SHOW:
                return AdEvent.SHOW;
            case CLICK:
                return AdEvent.CLICK;
            case IMPRESSION:
                return AdEvent.IMPRESSION;
            case FAILURE:
                return AdEvent.FAILURE;
            case LEAVE_APP:
                return AdEvent.LEAVE_APP;
            default:
                return null;
        }
    }

    /**
     * Same rules as adEventForAdEvent: a null type throws at the switch, and an unmapped constant
     * returns null.
     */
    static AdType adTypeForAdType(com.cydero.platform.model.AdType type) {
        switch (type) {
            case BANNER:
                return AdType.BANNER;
            case INTERSTITIAL:
                return AdType.INTERSTITIAL;
            case INCENTIVIZED:
                return AdType.INCENTIVIZED;
            default:
                return null;
        }
    }
}
