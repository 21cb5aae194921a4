/*
 * Mutable holder for two lists of dice game summaries, one of shown games and one of hidden games,
 * filled through setters.
 */
package com.renvifen.core.modules.home.api.v2;

import java.util.List;

public class GameListResponse {
    private List<DiceGameSummary> showGames;
    private List<DiceGameSummary> hideGames;

    /**
     * Both lists stay null until their setters run; getters hand back the stored reference itself.
     */
    public GameListResponse(){}

    public List<DiceGameSummary> getShowGames() {
        return showGames;
    }

    public void setShowGames(List<DiceGameSummary> showGames) {
        this.showGames = showGames;
    }

    public List<DiceGameSummary> getHideGames() {
        return hideGames;
    }

    public void setHideGames(List<DiceGameSummary> hideGames) {
        this.hideGames = hideGames;
    }
}
