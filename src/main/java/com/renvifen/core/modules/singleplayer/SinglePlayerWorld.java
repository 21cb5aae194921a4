/*
 * Serializable holder for the single-player map tree and recent unlocks, filled from the exposed
 * fields of the world response and stored whole by SinglePlayerManager.
 */
package com.renvifen.core.modules.singleplayer;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.singleplayer.model.Map;
import com.renvifen.core.modules.singleplayer.model.RecentUnlocks;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SinglePlayerWorld implements Serializable {
    private static final String TAG = SinglePlayerWorld.class.getCanonicalName();

    @Expose private RecentUnlocks   recentlyUnlocked;
    @Expose private List<Map>       maps;

    public RecentUnlocks getRecentlyUnlocked() {
        return recentlyUnlocked;
    }

    public List<Map> getMaps() {
        return maps;
    }

    /**
     * Accepts null, which clears the unlocks held by this object.
     */
    public void setRecentUnlocks(@Nullable RecentUnlocks recentUnlocks) {
        this.recentlyUnlocked = recentUnlocks;
    }
}
