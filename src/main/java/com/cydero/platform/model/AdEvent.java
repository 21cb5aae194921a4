package com.cydero.platform.model;

/**
 * What happened to an ad, as the game reports it.
 */
public enum AdEvent {
    REQUEST, LOADED, FAILURE, SHOW, CLICK, IMPRESSION, LEAVE_APP
}
