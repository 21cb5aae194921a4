/*
 * Enumerates the prize tiers, each with a numeric key and a string resource for its label.
 * getTournamentPrizeCategoryForTournament derives a tier by comparing the player's high score with
 * the standings thresholds. valueOf(int) maps a key back to its tier through a map that is built
 * lazily.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.renvifen.core.Application;
import com.renvifen.core.R;

import java.util.HashMap;
import java.util.Map;

public enum TournamentPrizeCategory {
	UNKNOWN(0, R.string.tournament_prize_category_unknown),
	DID_NOT_PLACE(1, R.string.tournament_did_not_qualify),
	GRAND_PRIZE(2, R.string.tournament_standings_grand_prize),
	WINNERS_CIRCLE(3, R.string.tournament_winner_s_circle),
	HONORABLE_MENTION(4, R.string.tournament_honorable_mention);

	private int key;
	private int textResId;
	private static Map<Integer, TournamentPrizeCategory> integerTournamentPrizeCategoryMap = null;

	TournamentPrizeCategory(int key, int textResId) {
		this.key =key;
		this.textResId = textResId;
	}

	public int getKey() {
		return key;
	}

	/**
	 * Looks up the label through the application context each time it is called, so the context
	 * must be available.
	 */
	public String getText() {
		return Application.getContext().getString(textResId);
	}

	/**
	 * Thresholds are checked from highest to lowest and the first match wins. Given grand 1000,
	 * place 500 and honorable 200, a score of 600 gives WINNERS_CIRCLE, 150 gives DID_NOT_PLACE,
	 * and 0 gives UNKNOWN.
	 */
	public static TournamentPrizeCategory getTournamentPrizeCategoryForTournament(TournamentDto tournament) {
		StandingsDto standings = tournament.getStandings();
		if (standings==null)
			return UNKNOWN;
		int score = standings.getPlayerHighScore();
		if (score==0)
			return TournamentPrizeCategory.UNKNOWN;
		if (score >= standings.getGrandPrizeScore())
			return TournamentPrizeCategory.GRAND_PRIZE;
		if (score >= standings.getPlaceScore())
			return TournamentPrizeCategory.WINNERS_CIRCLE;
		if (score >= standings.getHonorableMentionScore())
			return TournamentPrizeCategory.HONORABLE_MENTION;
		return TournamentPrizeCategory.DID_NOT_PLACE;
	}

	/**
	 * Overloads the generated valueOf(String). A key outside 0 to 4 returns null.
	 */
	public static TournamentPrizeCategory valueOf (int value) {
		return getIntegerTournamentPrizeCategoryMap().get(value);
	}

	/**
	 * Synchronized so that only one thread builds the map. Every later call returns that same
	 * mutable map.
	 */
	public static synchronized Map<Integer, TournamentPrizeCategory> getIntegerTournamentPrizeCategoryMap() {
		if (integerTournamentPrizeCategoryMap == null) {
			integerTournamentPrizeCategoryMap = new HashMap<Integer, TournamentPrizeCategory>();
			for (TournamentPrizeCategory category : TournamentPrizeCategory.values()) {
				integerTournamentPrizeCategoryMap.put(category.key, category);
			}
		}
		return integerTournamentPrizeCategoryMap;
	}
}
