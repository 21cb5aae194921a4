/*
 * Holds one user's game counts, scores, profile name and picture URLs, readable through getters,
 * and turns them into a Stats object with toStats. The conversion copies counts, scores,
 * timestamp, name and the medium picture URL only; the user id, rank, small and large picture URLs
 * and the not-found flag stay behind.
 */
package com.renvifen.core.modules.stats.v2;

import com.renvifen.core.modules.stats.v3.Stats;

import java.util.Date;

public class V2UsersStats {
    /**
     * toStats does not copy this id, so a caller must keep it, or the map key, to tie the Stats
     * back to a user.
     */
    private long   userId;
    private String name;
    private String pictureUrlSmall;
    private String pictureUrlMedium;
    private String pictureUrlLarge;
    private int    highestScore;
    private int    lowestScore;
    private int    numberOfGamesPlayed;
    private int    averageScore;
    private int    rank;
    private Date   lastUpdated;         // The most recent time this user's stats record was updated
    private int    wins;
    private int    losses;
    private int    ties;
    private int    resigns;
    private boolean notFound;           // If user not found, this will be true

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrlSmall() {
        return pictureUrlSmall;
    }

    public String getPictureUrlMedium() {
        return pictureUrlMedium;
    }

    public String getPictureUrlLarge() {
        return pictureUrlLarge;
    }

    public int getHighestScore() {
        return highestScore;
    }

    public int getLowestScore() {
        return lowestScore;
    }

    public int getNumberOfGamesPlayed() {
        return numberOfGamesPlayed;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public int getRank() {
        return rank;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public int getWins() {
        return wins;
    }

    public int getLosses() {
        return losses;
    }

    public int getTies() {
        return ties;
    }

    public int getResigns() {
        return resigns;
    }

    public boolean isNotFound() {
        return notFound;
    }

    /**
     * Builds a new Stats on each call rather than caching one, so repeated calls give separate
     * objects.
     */
    public Stats toStats() {
        Stats stats = new Stats();
        stats.setWins(wins);
        stats.setLosses(losses);
        stats.setResigns(resigns);
        stats.setTies(ties);
        stats.setGamesPlayed(numberOfGamesPlayed);
        // Both counts get the same value, so 12 games played yields 12 played and 12 completed.
        stats.setGamesCompleted(numberOfGamesPlayed);           // Games played stands in for games completed
        stats.setLastUpdated(lastUpdated);
        stats.setHighestScore(highestScore);
        stats.setLowestScore(lowestScore);
        stats.setAverageScore(averageScore);
        stats.setName(name);
        stats.setPictureUrlMedium(pictureUrlMedium);
        return stats;
    }
}
