package com.cydero.ads.manager.enums;

/**
 * Passed to the listeners' onFailure callbacks. AdManagerImpl reports UNCAUGHT_EXCEPTION whenever
 * a sub ad manager throws, so the exception never reaches the caller.
 */
public enum AdFailureReason {
    /**
     * Ad loading operation or display was successful or no failure has occurred
     */
    NONE,

    /**
     * There was no reason specified about the failure
     */
    UNSPECIFIED,

    /**
     * There was not enough context (no activity) to load or show the ad
     */
    NO_ACTIVITY,

    /**
     * The ad either timed out on a load operation or the video has timed out on a
     * display operation.
     */
    TIMEOUT,

    /**
     * A network error occurred.
     */
    NETWORK_ERROR,

    /**
     * The ad network had no ad to fill the request.
     */
    NO_FILL,

    /**
     * An interstitial is already being displayed
     */
    INTERSTITIAL_ALREADY_DISPLAYING,

    /**
     * The ad manager was not initialized
     */
    SYSTEM_UNINITIALIZED,

    /**
     * An exception was thrown while handling the ad
     */
    UNCAUGHT_EXCEPTION,

    /**
     * No ad is ready to be shown
     */
    NO_AD_READY,

    /**
     * An error occurred while trying to play the video
     * to show in the ad.
     */
    VIDEO_PLAYBACK_ERROR,

    /**
     * The ad network or manager is already in the load cycle for the placement
     */
    ALREADY_LOADING,
    NO_AD_AVAILABLE;
}
