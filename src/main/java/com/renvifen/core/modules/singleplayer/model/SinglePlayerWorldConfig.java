/*
 * Turn configuration for the single-player world screen, with SinglePlayer as its start context.
 * It holds an optional current level, current game, next level and world. Setters are defined
 * here; the fields are Gson-exposed for serialization.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.singleplayer.SinglePlayerWorld;

import org.jetbrains.annotations.Nullable;

public class SinglePlayerWorldConfig extends GenericTurnConfig {

    private static final String TAG = SinglePlayerWorldConfig.class.getCanonicalName();
    @SuppressWarnings("InstanceVariableOfConcreteClass")
    @Expose @Nullable private Level level;
    @SuppressWarnings("InstanceVariableOfConcreteClass")
    @Expose @Nullable private SinglePlayerGame currentGame;
    @SuppressWarnings("InstanceVariableOfConcreteClass")
    @Expose @Nullable private Level nextLevel;
    @SuppressWarnings("InstanceVariableOfConcreteClass")
    @Expose @Nullable private SinglePlayerWorld world;

    public SinglePlayerWorldConfig() {
        // The start context is set on construction so every instance is tagged as single-player.
        setStartGameContext(Enums.StartContext.SinglePlayer);
    }

    public void setWorld(@Nullable SinglePlayerWorld world) {
        this.world = world;
    }

    public void setLevel(@Nullable Level level) {
        this.level = level;
    }

    public void setCurrentGame(@Nullable SinglePlayerGame currentGame) {
        this.currentGame = currentGame;
    }

    public void setNextLevel(@Nullable Level nextLevel) {
        this.nextLevel = nextLevel;
    }
}
