/*
 * Read-only Gson data holder pairing a list of prize commodities with the tournament sub-type they
 * belong to, since only getters are declared.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;

import java.util.List;

public class BuddiesLeaderboardPrize {

    @Expose private List<TournamentCommodity> prizes;
    @Expose private Enums.TournamentSubType tournamentSubType;

    public List<TournamentCommodity> getPrizes() {
        return prizes;
    }

    public Enums.TournamentSubType getTournamentSubType() {
        return tournamentSubType;
    }

}
