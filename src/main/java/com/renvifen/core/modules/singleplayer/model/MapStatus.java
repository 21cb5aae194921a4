/*
 * Map lock state, with a wire number equal to each constant's position. valueOf(int) falls back to
 * Locked outside the range, and toString prints the number.
 */
package com.renvifen.core.modules.singleplayer.model;

public enum MapStatus {
    Locked(0), Unlocked(1), Complete(2);


    private int value;
    MapStatus(int pValue) {
        value = pValue;
    }

    public int getValue() {
        return value;
    }

    public static MapStatus valueOf(int value) {
        MapStatus[] mapStatuses = MapStatus.values();
        // For example, valueOf(2) gives Complete, and 3 or -1 give Locked.
        if ((value < 0) || (value >= mapStatuses.length)) {
            return Locked;

        } else {
            return mapStatuses[value];
        }

    }


    @Override
    public String toString() {
        return "" + ordinal();
    }
}
