package com.cydero.analytics.model;

/**
 * The kind of ad an analytics event is about. The Unity side passes its ordinal.
 */
public enum AdType {
    BANNER, INTERSTITIAL, INCENTIVIZED, OFFERWALL, APP_LAUNCH, CONTEXTUAL, NONE
}
