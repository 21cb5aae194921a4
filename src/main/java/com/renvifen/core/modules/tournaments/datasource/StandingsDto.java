/*
 * Gson holder for four integer scores: the player's high score and the scores tied to the grand
 * prize, place and honourable mention tiers. A score absent from the JSON stays at the int default
 * 0, and each of the four has a public setter.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;

public class StandingsDto {

    @Expose private int playerHighScore;
    @Expose private int grandPrizeScore;
    @Expose private int placeScore;
    @Expose private int honorableMentionScore;

    public int getPlayerHighScore() {
        return playerHighScore;
    }

    public int getGrandPrizeScore() {
        return grandPrizeScore;
    }

    public int getPlaceScore() {
        return placeScore;
    }

    public int getHonorableMentionScore() {
        return honorableMentionScore;
    }

    public void setPlayerHighScore(int playerHighScore) {
        this.playerHighScore = playerHighScore;
    }

    public void setGrandPrizeScore(int grandPrizeScore) {
        this.grandPrizeScore = grandPrizeScore;
    }

    public void setPlaceScore(int placeScore) {
        this.placeScore = placeScore;
    }

    public void setHonorableMentionScore(int honorableMentionScore) {
        this.honorableMentionScore = honorableMentionScore;
    }
}
