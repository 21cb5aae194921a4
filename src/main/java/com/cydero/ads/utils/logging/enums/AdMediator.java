/*
 * Mediator names used for logging: none, or MoPub.
 */
package com.cydero.ads.utils.logging.enums;

public enum AdMediator {
    None,
    MoPub
}
