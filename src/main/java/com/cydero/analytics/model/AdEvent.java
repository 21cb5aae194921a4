package com.cydero.analytics.model;

/**
 * What happened to an ad, as analytics reports it. The Unity side passes its ordinal.
 */
public enum AdEvent {
    REQUEST, LOADED, FAILURE, SHOW, CLICK, IMPRESSION, LEAVE_APP, NONE
}
