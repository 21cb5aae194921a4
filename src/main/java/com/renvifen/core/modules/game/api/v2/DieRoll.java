/*
 * Holds one die's face value and whether that die is kept; both fields carry @Expose for Gson and
 * can be changed after construction through the setters.
 */
package com.renvifen.core.modules.game.api.v2;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DieRoll implements Serializable {
    private static final String TAG = DieRoll.class.getCanonicalName();

    @Expose
    private int die;

    @Expose
    private boolean kept;

    public DieRoll(int die, boolean kept) {
        this.die = die;
        this.kept = kept;
    }

    public boolean isKept() {
        return kept;
    }

    public int getDie() {
        return die;
    }

    public void setKept(boolean value) {
        kept = value;
    }

    public void setDie(int value) {
        die = value;
    }
}
