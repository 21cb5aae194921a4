/*
 * Layer of the ad stack used for logging: system, mediator or provider.
 */
package com.cydero.ads.utils.logging.enums;

public enum SystemLayer {
    SYSTEM,
    MEDIATOR,
    PROVIDER
}
