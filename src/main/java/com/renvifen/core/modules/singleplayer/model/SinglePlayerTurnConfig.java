/*
 * Turn configuration for single-player games: the constructor marks the start context as
 * SinglePlayer, and it carries an optional Level. SinglePlayer objects fill the inherited player
 * list, usually set by SinglePlayerTurnConfigBuilder.setGame.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SinglePlayerTurnConfig extends GenericTurnConfig {

    private static final String TAG = SinglePlayerTurnConfig.class.getCanonicalName();
    @SuppressWarnings("InstanceVariableOfConcreteClass")
    @Expose @Nullable private Level level;

    public SinglePlayerTurnConfig() {
        setStartGameContext(Enums.StartContext.SinglePlayer);
    }

    @Nullable
    public Level getLevel() {
        return level;
    }

    public void setLevel(@Nullable Level pLevel) {
        level = pLevel;
    }

    public void setSinglePlayers(List<SinglePlayer> singlePlayers) {
        // Builds a new list, so later changes to the caller's list do not reach the config; the
        // player objects themselves are shared.
        players = new ArrayList<>();
        players.addAll(singlePlayers);
    }

}
