/*
 * Kinds of map unlock requirement, numbered from 1. valueOf(int) converts a number back to its
 * constant, and toString prints the zero-based ordinal rather than that number.
 */
package com.renvifen.core.modules.singleplayer.model;

public enum MapUnlockRequirementType {
    Pay(1), CompleteMap(2), CompleteLevel(3), HaveStat(4);


    private int value;
    MapUnlockRequirementType(int pValue) {
        value = pValue;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks up by getValue(). Input below 1 or past the last value yields Pay.
     */
    public static MapUnlockRequirementType valueOf(int value) {
        MapUnlockRequirementType[] mapUnlockRequirementTypes = MapUnlockRequirementType.values();
        if ((value < 1) || (value > mapUnlockRequirementTypes.length)) {
            return Pay;

        } else {
            // Values start at 1 while the array starts at 0, so 3 maps to index 2, CompleteLevel.
            return mapUnlockRequirementTypes[value - 1];
        }

    }


    @Override
    public String toString() {
        // This prints the ordinal, which is one less than getValue(): HaveStat prints "3", not
        // "4".
        return "" + ordinal();
    }
}
