package com.cydero.analytics.model;

/**
 * What happened to an ad. The Unity side passes its ordinal.
 */
public enum AdEvent {
    REQUEST, LOADED, FAILURE, SHOW, CLICK, IMPRESSION, LEAVE_APP, NONE
}
