/*
 * Gson record of a past tournament for one player: the tournament, the player's tournament data
 * and whether a leaderboard is available. Its identification is taken from the wrapped
 * tournament's id.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.cydero.functional.Identifiable;

public class TournamentHistoryDto implements Identifiable<String> {
    @Expose private TournamentDto tournament;
    @Expose private TournamentPlayerDto player;
    @Expose private boolean leaderboardAvailable;

    public TournamentDto getTournament() {
        return tournament;
    }

    public void setTournament(TournamentDto tournament) {
        this.tournament = tournament;
    }

    public TournamentPlayerDto getPlayer() {
        return player;
    }

    public void setPlayer(TournamentPlayerDto player) {
        this.player = player;
    }

    public boolean isLeaderboardAvailable() {
        return leaderboardAvailable;
    }

    public void setLeaderboardAvailable(boolean leaderboardAvailable) {
        this.leaderboardAvailable = leaderboardAvailable;
    }

    @Override
    public String getIdentification() {
        // Requires tournament to be set, since the history entry carries no id of its own.
        return tournament.getId();
    }
}
