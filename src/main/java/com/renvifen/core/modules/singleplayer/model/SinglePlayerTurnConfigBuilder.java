/*
 * Fills a SinglePlayerTurnConfig from a SinglePlayerGame. setGame copies the game's level, id,
 * turn, players, state and winner into the config. It then walks the players to set names,
 * avatars, whose turn it is and which one is on this device. setBundleUrl adds the content bundle
 * location. build returns the config typed as SinglePlayerTurnConfig.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.TurnConfigBuilder;
import com.renvifen.core.modules.singleplayer.SinglePlayerManager;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;

import org.jetbrains.annotations.NotNull;

public class SinglePlayerTurnConfigBuilder extends TurnConfigBuilder {

    private static final String TAG = SinglePlayerTurnConfigBuilder.class.getCanonicalName();

    public SinglePlayerTurnConfigBuilder(@NotNull SinglePlayerTurnConfig config) {
        super(config);
    }

    public SinglePlayerTurnConfigBuilder(@NotNull SinglePlayerGame game) {
        // Starts from a fresh config, so setGame fills every game-derived field.
        this(new SinglePlayerTurnConfig());
        setGame(game);
    }

    public SinglePlayerTurnConfigBuilder setLevel(Level level) {
        ((SinglePlayerTurnConfig) config).setLevel(level);
        return this;
    }

    public SinglePlayerTurnConfigBuilder setGame(SinglePlayerGame pGame) {
        SinglePlayerTurnConfig config = (SinglePlayerTurnConfig)this.config;

        this.setLevel(pGame.getLevel());
        config.setLocalGame(false);
        // Requires the game to have an id.
        config.setGameId(pGame.getGameId().toString());
        // Finished statuses pass through unchanged; any status that is not game-over, such as
        // REQUEST or EMPTY, becomes PLAYING.
        Enums.DeviceGameStatus status =
                pGame.getDeviceGameStatus().isGameOver() ? pGame.getDeviceGameStatus()
                        : Enums.DeviceGameStatus.PLAYING;
        config.setDeviceGameStatus(status);
        config.setCurrentTurnIndex(pGame.getCurrentTurn());
        // Only the list is copied, so the loop below changes the same player objects the game
        // holds.
        config.setSinglePlayers(pGame.getPlayers());
        config.setPersistedGameState(pGame.getState());
        config.setWinningPlayerId(pGame.getWinningPlayerId());

        for (GenericPlayer gp : config.getPlayers()) {
            boolean isOpponent = (gp.getUserId() == SinglePlayerManager.IOS_LOCAL_OPPONENT_ID);
            if (!isOpponent) {
                // The human's name and avatar are refreshed from Preferences, so they follow the
                // current stored profile.
                gp.setPlayerName(Preferences.getInstance().getName());
                gp.setImageUrl(Avatars.getPathForUserIdAndUrl(gp.getUserId(),
                        Preferences.getInstance().getMediumUrl()));
            }
            // Odd turns belong to the human and even turns to the opponent: at turn 1 the human
            // plays, and at turn 2 the opponent plays.
            if (pGame.getCurrentTurn() % 2 == 1) {
                gp.setPlayersTurn(!isOpponent);
            } else {
                gp.setPlayersTurn(isOpponent);
            }

            // Only non-opponent players are marked as being on this device.
            gp.setDevice(!isOpponent);
        }
        return this;
    }

    public SinglePlayerTurnConfigBuilder setBundleUrl() {
        config.setBundleUrl(Application.getInstance().getStringProcessor().process("unity-content://"));
        return this;
    }
    @Override
    public SinglePlayerTurnConfig build() {
        // The cast holds because this builder's config is always a SinglePlayerTurnConfig.
        return (SinglePlayerTurnConfig) super.build();
    }

}
