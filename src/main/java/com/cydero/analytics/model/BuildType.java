/*
 * Build type with a fixed integer code, so it can be stored or sent as a number and restored
 * through fromValue.
 */
package com.cydero.analytics.model;

import org.jetbrains.annotations.NotNull;

public enum BuildType {

    DEBUG(0),
    PRODUCTION(1),
    AD_HOC(2);

    private final int value;

    BuildType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @NotNull
    public static BuildType fromValue(int buildTypeValue) {
        for (BuildType buildType : BuildType.values()) {
            if (buildType.value == buildTypeValue) {
                return buildType;
            }
        }
        // Unknown codes, e.g. 3, throw rather than map to a default.
        throw new IllegalArgumentException("Invalid BuildType: " + buildTypeValue);
    }
}
