/*
 * Read-only Gson data holder for buddy standings: a top score, an integer buddy prize and the User
 * who holds that top score, all set only by deserialisation.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.home.api.v3.User;

public class BuddiesStandingsDto {

    @Expose private int topScore;
    @Expose private int buddyPrize;
    @Expose private User topPlayer;

    public int getTopScore() {
        return topScore;
    }

    public int getBuddyPrize() {
        return buddyPrize;
    }

    public User getTopPlayer() {
        return topPlayer;
    }

}
