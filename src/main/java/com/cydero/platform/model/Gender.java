package com.cydero.platform.model;

/**
 * The user's gender. The internal value matches com.cydero.analytics.model.Gender; the MAT value
 * is what the attribution tracker takes.
 */
public enum Gender {
    MALE(0, 0),
    FEMALE(1, 1);

    private final int internalValue;
    private final int matGender;

    Gender(int internalValue, int matGender) {
        this.internalValue = internalValue;
        this.matGender = matGender;
    }

    public int getInternalValue() {
        return internalValue;
    }

    public int getMatGender() {
        return matGender;
    }
}
