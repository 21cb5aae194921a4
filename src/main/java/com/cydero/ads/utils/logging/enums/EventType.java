package com.cydero.ads.utils.logging.enums;

/**
 * Names appear in log strings and dumps, so renaming changes the logged output.
 */
public enum EventType {
    NONE,
    AD_ATTEMPTED,
    AD_LOAD_REQUESTED,
    AD_LOAD_SUCCEEDED,
    AD_LOAD_FAILED,
    AD_DISPLAYED,
    AD_DISPLAY_FAILED,
    AD_CLICKED,
    AD_DISMISSED,
    AD_REWARDED,
    AD_NETWORK_CONFIGURED,
    AD_DISPLAY_REQUESTED
}
