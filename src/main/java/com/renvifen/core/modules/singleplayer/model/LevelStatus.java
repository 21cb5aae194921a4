/*
 * Level progress states, each with a wire number and a flag saying whether the level can be
 * played. valueOf(int) maps a number back by position and falls back to Locked, and toString
 * prints the ordinal rather than the name.
 */
package com.renvifen.core.modules.singleplayer.model;

public enum LevelStatus {
    Locked(0, false), Unlocked(1, true), Started(2, false), Complete(3, true), Restarted(4, true);

    private int value;
    private boolean playable;
    LevelStatus(int pValue, boolean pPlayable) {
        value = pValue;
        playable = pPlayable;
    }

    public boolean isPlayable() {
        return playable;
    }

    public boolean isInProgress() {
        return this == Started || this == Restarted;
    }


    public int getValue() {
        return value;
    }
    public static LevelStatus valueOf(int value) {
        LevelStatus[] levelStatuses = LevelStatus.values();
        // Indexing by position works because values run 0 to 4 in declaration order; valueOf(3)
        // gives Complete, while -1 or 5 give Locked.
        if ((value < 0) || (value >= levelStatuses.length)) {
            return Locked;

        } else {
            return levelStatuses[value];
        }
    }



    @Override
    public String toString() {
        // Returns the ordinal as text, so Complete prints "3", not "Complete".
        return "" + ordinal();
    }
}
