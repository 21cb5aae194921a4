/*
 * Payload for the phantom GameStart action. It bundles the game-create request and the first turn
 * given at construction. A last-turn description and a score can be set afterwards. If they are
 * never set, the description stays null and the score stays 0, and all four fields are marked
 * @Expose for serialization.
 */
package com.renvifen.core.modules.phantom.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.game.api.v3.TurnCreateRequest;
import com.renvifen.core.modules.newGameMenu.api.v3.GameCreateRequest;

public class PhantomGameStartData {
    private static final String TAG = PhantomGameStartData.class.getCanonicalName();

    @Expose
    private GameCreateRequest gameCreateRequest;
    @Expose
    private TurnCreateRequest turnCreateRequest;
    @Expose
    private String lastTurnDescription;
    @Expose
    private int score;

    public PhantomGameStartData(GameCreateRequest gameCreateRequest, TurnCreateRequest turnCreateRequest) {
        this.gameCreateRequest = gameCreateRequest;
        this.turnCreateRequest = turnCreateRequest;
    }

    public void setLastTurnDescription(String lastTurnDescription) {
        this.lastTurnDescription = lastTurnDescription;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
