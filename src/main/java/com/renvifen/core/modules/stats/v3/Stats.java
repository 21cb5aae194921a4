/*
 * Holds one user's stats as mapped from JSON, with getters and setters, and builds a display list
 * of label/value Pairs. getStatsArray builds that list on its first call: populateStatsArray adds
 * the standard stats in display order through addToArray, which checks the optional
 * GameSpecificStats filter, then appends the game's own pairs. Because the list is cached after
 * that first call, setGameSpecificStats must be called beforehand for it to take effect.
 */
package com.renvifen.core.modules.stats.v3;

import android.util.Pair;

import com.android.internal.util.Predicate;
import com.google.gson.annotations.Expose;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.Date;

import timber.log.Timber;

public class Stats {

	@Expose private int wins;
	@Expose private int losses;
	@Expose private int ties;
	@Expose private int gamesPlayed;
	@Expose private Date lastUpdated;
	@Expose private int highScore;
	@Expose private int lowScore;
	@Expose private int averageScore;
	@Expose private int totalScore;
	@Expose private int roundTotalScore;
	@Expose private int roundAverageScore;
	@Expose private int roundLowScore;
	@Expose private int roundHighScore;
	@Expose private int roundsPlayed;
	@Expose private String name;
	@Expose private String pictureUrlMedium;
	@Expose private String pictureUrlLarge;
	@Expose private int resigns;
	@Expose private int gamesCompleted;

	private Date lastFetched = new Date();

	public int getWins() {
		return wins;
	}

	public void setWins(int wins) {
		this.wins = wins;
	}

	public int getLosses() {
		return losses;
	}

	public void setLosses(int losses) {
		this.losses = losses;
	}

	public int getResigns() {
		return resigns;
	}

	public void setResigns(int resigns) {
		this.resigns = resigns;
	}

	public int getTies() {
		return ties;
	}

	public void setTies(int ties) {
		this.ties = ties;
	}

	public int getGamesPlayed() {
		return gamesPlayed;
	}

	public int getGamesCompleted() {
		return gamesCompleted;
	}

	public void setGamesPlayed(int gamesPlayed) {
		this.gamesPlayed = gamesPlayed;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public int getHighestScore() {
		return highScore;
	}

	public void setHighestScore(int highestScore) {
		this.highScore = highestScore;
	}

	public int getLowestScore() {
		return lowScore;
	}

	public void setLowestScore(int lowestScore) {
		this.lowScore = lowestScore;
	}

	public int getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(int averageScore) {
		this.averageScore = averageScore;
	}

	public int getRoundTotalScore() {
		return roundTotalScore;
	}

	public void setRoundTotalScore(int roundTotalScore) {
		this.roundTotalScore = roundTotalScore;
	}

	public int getRoundAverageScore() {
		return roundAverageScore;
	}

	public void setRoundAverageScore(int roundAverageScore) {
		this.roundAverageScore = roundAverageScore;
	}

	public int getRoundLowScore() {
		return roundLowScore;
	}

	public void setRoundLowScore(int roundLowScore) {
		this.roundLowScore = roundLowScore;
	}

	public int getRoundHighScore() {
		return roundHighScore;
	}

	public void setRoundHighScore(int roundHighScore) {
		this.roundHighScore = roundHighScore;
	}

	public int getRoundsPlayed() {
		return roundsPlayed;
	}

	public void setRoundsPlayed(int roundsPlayed) {
		this.roundsPlayed = roundsPlayed;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPictureUrlMedium() {
		return pictureUrlMedium;
	}

	public void setPictureUrlMedium(String pictureUrlMedium) {
		this.pictureUrlMedium = pictureUrlMedium;
	}

	public String getPictureUrlLarge() {
		// Returns the medium URL when no large URL is set, so the result is null only when both
		// are null.
		if (pictureUrlLarge != null) return pictureUrlLarge;
		return pictureUrlMedium;
	}

	public void setPictureUrlLarge(String pictureUrlLarge) {
		this.pictureUrlLarge = pictureUrlLarge;
	}

	public int getTotalScore() { return totalScore;	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}


	/**
	 * Null until the first getStatsArray call, then reused on every later call.
	 */
	private ArrayList<Pair> statsArray;

	/**
	 * Lets a game replace which standard stats are shown, add its own lines and give a subtitle.
	 */
	public static interface GameSpecificStats {
		/**
		 * @return Game Specific stats.  statsArray should not contain Standard Stats
		 */
		public ArrayList<Pair> getStatsArray();
		/**
		 * @return Predicate to filter Standard Stats used by a particular game.  true if a stat should be shown, false if it should not.
		 */
		public Predicate<Integer> getFilter();
		/**
		 *
		 * @return Additional subtitle shown below the user name specific to the game, null if not needed
		 */
		public String getSubtitle();
	}

	/**
	 * Lazily builds the stats list; only the standard stats are used if gameSpecificStats is null
	 * @return ArrayList of Pairs to use for stats rendering
	 */
	public ArrayList<Pair> getStatsArray() {
		// Built only once: later setter calls or a new gameSpecificStats do not change the
		// returned list.
		if (statsArray == null) {
			statsArray = new ArrayList<Pair>();
			populateStatsArray();
		}
		return statsArray;
	}

    private void populateStatsArray() {
		//Order is the display order
		addToArray(R.string.stats_highest_score, getHighestScore());
		addToArray(R.string.stats_lowest_score, getLowestScore());
		addToArray(R.string.stats_average_score, getAverageScore());

		// Round stats are added for every API version other than 2; with version 2 only the three
		// score lines come before any game-specific pairs.
		if (Config.API_VERSION != 2) {
			addToArray(R.string.stats_round_high_score, getRoundHighScore());
			addToArray(R.string.stats_round_low_score, getRoundLowScore());
			addToArray(R.string.stats_round_average_score, getRoundAverageScore());
			addToArray(R.string.stats_rounds_played, getRoundsPlayed());
		}

		if (gameSpecificStats != null) {
			// Game-specific pairs are appended after the standard ones and bypass the filter.
			statsArray.addAll(gameSpecificStats.getStatsArray());
		}
    }

	private void addToArray(int sanitizedStringId, int value) {
		// The filter is given the string resource id. If it returns false for
		// R.string.stats_lowest_score, that line is left out and only a debug log records it.
		if(gameSpecificStats == null || gameSpecificStats.getFilter().apply(sanitizedStringId)) {

			//Build Pair to add to statsArray
			String displayString = Application.getContext().getString(sanitizedStringId);
			// Each pair holds the localized label first and the value, boxed as an Integer,
			// second.
			Pair statLine = new Pair(displayString, value);
			statsArray.add(statLine);

		}
		else //Filtered out by the game
			Timber.d("Excluding stat for id %d", sanitizedStringId);
	}

	public GameSpecificStats getGameSpecificStats() {
		return gameSpecificStats;
	}

	public void setGameSpecificStats(GameSpecificStats gameSpecificStats) {
		this.gameSpecificStats = gameSpecificStats;
	}

	private GameSpecificStats gameSpecificStats;

	public void setGamesCompleted(int gamesCompleted) {
		this.gamesCompleted = gamesCompleted;
	}

	public Date getLastFetched() {
		return lastFetched;
	}

	public void setLastFetched(Date lastFetched) {
		this.lastFetched = lastFetched;
	}

}
