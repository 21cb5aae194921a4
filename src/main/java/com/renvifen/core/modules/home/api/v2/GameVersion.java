package com.renvifen.core.modules.home.api.v2;

import com.google.gson.annotations.Expose;

/**
 * A game the client already holds, with its version, so the list call can leave it out if unchanged.
 */
public class GameVersion {
    @Expose private String gameId;
    @Expose private long version;

    public GameVersion(String gameId, long version) {
        this.gameId = gameId;
        this.version = version;
    }

    public String getGameId() {
        return gameId;
    }

    public long getVersion() {
        return version;
    }
}
