/*
 * One leaderboard row as Gson delivers it: user id, rank, an optional display rank, score, the
 * player's User record and an invited flag, each with a getter and setter. Identity and ordering
 * both rest on rank alone, so sorting a list of entries puts the lowest rank first. The static
 * avatar function turns an entry into its player's medium picture URL so lists of entries can be
 * mapped.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.cydero.functional.Function;
import com.renvifen.core.modules.home.api.v3.User;

import org.jetbrains.annotations.NotNull;

public class LeaderboardEntry implements Comparable<LeaderboardEntry> {
    @Expose private long userId;
    @Expose private long rank;
    /**
     * Boxed, unlike rank, so a value absent from the JSON stays null rather than becoming 0.
     */
    @Expose private Long displayRank;
    @Expose private long score;
    @Expose private User player;
    @Expose private boolean invited;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public Long getDisplayRank() {
        return displayRank;
    }

    public void setDisplayRank(Long displayRank) {
        this.displayRank = displayRank;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public User getPlayer() {
        return player;
    }

    public void setPlayer(User player) {
        this.player = player;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries with the same rank are equal whatever their user, score or player, which
        // keeps equals in step with compareTo and hashCode; instanceof also makes a null argument
        // return false.
        if(!(o instanceof LeaderboardEntry)) return false;
        LeaderboardEntry entry = (LeaderboardEntry)o;
        return rank == entry.rank;
    }

    @Override
    public int compareTo(LeaderboardEntry leaderboardEntry) {
        // Ascending by rank, using comparisons rather than subtraction so two longs never overflow
        // the int result, e.g. rank 1 against rank 3 gives -1.
        return rank > leaderboardEntry.rank ? 1 : rank < leaderboardEntry.rank ? -1 : 0;
    }

    @Override
    public int hashCode() {
        // Only the rank, which equals compares. The long is folded into an int by XORing its high
        // and low 32 bits.
        return (int) (rank ^ (rank >>> 32));
    }

    public static final Function<LeaderboardEntry, String> GET_AVATAR_URL_FUNCTION = new Function<LeaderboardEntry, String>() {
        @Override
        public String evaluate(@NotNull LeaderboardEntry leaderboardEntry) {
            // Requires the entry's player to be non-null, since the call goes straight to
            // getPictureUrlMedium.
            return leaderboardEntry.getPlayer().getPictureUrlMedium();
        }
    };
}
