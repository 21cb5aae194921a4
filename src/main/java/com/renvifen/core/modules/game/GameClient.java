package com.renvifen.core.modules.game;

import com.renvifen.core.modules.game.api.v3.Game;

/**
 * What screens ask of the controller that runs a game in the engine.
 */
public interface GameClient {
    void load(Game game);

    void pause();

    void startTutorialGame();

    void showConfirmGameDialog(Game game);
}
