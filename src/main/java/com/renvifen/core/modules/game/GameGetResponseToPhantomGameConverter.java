/*
 * Converts a game response exactly as the base converter does, then marks the resulting game as a
 * phantom.
 */
package com.renvifen.core.modules.game;

import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;

public class GameGetResponseToPhantomGameConverter extends GameGetResponseToGameConverter {
    private static final String TAG = GameGetResponseToPhantomGameConverter.class.getCanonicalName();

    @Override
    protected void performAdditionalSideEffectsWithGameGetResponseAndGame(GameGetResponse gameGetResponse, Game game) {
        super.performAdditionalSideEffectsWithGameGetResponseAndGame(gameGetResponse, game);
        // Runs after the base hook, so the phantom flag is the last change made to the game.
        game.setPhantom(true);
    }
}
