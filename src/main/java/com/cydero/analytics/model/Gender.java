package com.cydero.analytics.model;

import org.jetbrains.annotations.Nullable;

/**
 * The user's gender; the profile stores its abbreviation.
 */
public enum Gender {
    MALE(0, "m"),
    FEMALE(1, "f");

    private final int value;
    private final String abbrv;

    Gender(int value, String abbrv) {
        this.value = value;
        this.abbrv = abbrv;
    }

    public String getAbbrv() {
        return abbrv;
    }

    /**
     * Null for an unknown value.
     */
    @Nullable
    public static Gender forValue(int value) {
        for (Gender gender : values()) {
            if (gender.value == value) {
                return gender;
            }
        }
        return null;
    }
}
