package com.cydero.platform.model;

/**
 * Why an ad failed; the same reasons as the ad manager's, tracked by their string value.
 */
public enum AdFailureReason {
    NONE("none"),
    UNSPECIFIED("unspecified"),
    NO_ACTIVITY("no_activity"),
    TIMEOUT("timeout"),
    NETWORK_ERROR("network_error"),
    NO_FILL("no_fill"),
    INTERSTITIAL_ALREADY_DISPLAYING("interstitial_already_displaying"),
    SYSTEM_UNINITIALIZED("system_uninitialized"),
    UNCAUGHT_EXCEPTION("uncaught_exception"),
    NO_AD_READY("no_ad_ready"),
    VIDEO_PLAYBACK_ERROR("video_playback_error"),
    ALREADY_LOADING("already_loading");

    private final String stringValue;

    AdFailureReason(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
