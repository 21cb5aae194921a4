/*
 * Gson response body for a leaderboard fetch: the player's standings, the ranked leaderboard
 * entries, an invite list using the same entry type, server messages and a total entry count,
 * exposed through getters only.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LeaderboardsGetResponse {
    @Expose private StandingsDto standings;
    @Expose private List<LeaderboardEntry> leaderboard;
    @Expose private List<LeaderboardEntry> inviteList;
    @Expose private List<String> messages;
    @Expose private int totalEntries;
    @Expose private List<TournamentCommodity> buddyPrizes;

    public StandingsDto getStandings() {
        return standings;
    }

    public List<LeaderboardEntry> getLeaderboard() {
        return leaderboard;
    }

    public List<LeaderboardEntry> getInviteList() {
        return inviteList;
    }

    public List<String> getMessages() {
        return messages;
    }

    public int getTotalEntries() {
        return totalEntries;
    }
}
