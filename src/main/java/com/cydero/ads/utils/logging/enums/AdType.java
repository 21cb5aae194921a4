/*
 * Ad kinds used for logging, separate from the analytics model's AdType.
 */
package com.cydero.ads.utils.logging.enums;

public enum AdType {
    NONE,
    BANNER,
    INTERSTITIAL,
    REWARDED,
    OFFERWALL,
    APP_LAUNCH,
    CONTEXTUAL,
    INCENTIVIZED
}
