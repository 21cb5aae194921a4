/*
 * Gson-mapped result of one player in one tournament. It carries rank, a raw integer prize
 * category, prizes, buddy statistics, scores, spend and the last invite time, all exposed through
 * read-only getters. Primitive fields read 0 when the JSON omits them, and boxed ones read null.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

public class TournamentsMorningAfterPromoGetResponse {

	@Expose
	private long userId;
	@Expose
	private String tournamentId;
	@Expose
	private String subTournamentId;
	@Expose
	private int level;
	@Expose
	private int rank;
	@Expose
	private int finalRank;
	/**
	 * The category is kept as its integer key, which TournamentPrizeCategory.valueOf(int) turns
	 * into a tier. An unknown key yields null there.
	 */
	@Expose
	private int prizeCategory;
	/**
	 * prizeWon and buddiesListPrizeWon are boxed, so absence (null) differs from 0. This is unlike
	 * minScore, maxScore and averageScore, which read 0 either way.
	 */
	@Expose
	private Integer prizeWon;
	@Expose
	private List<TournamentCommodity> prizesWon;
	@Expose
	private Integer buddiesListPrizeWon;
	@Expose
	private List<TournamentCommodity> buddiesListPrizesWon;
	@Expose
	private int numberOfBuddiesBeaten;
	@Expose
	private int minScore;
	@Expose
	private int maxScore;
	@Expose
	private int averageScore;
	@Expose
	private int entries;
	@Expose
	private int completedEntries;
	/**
	 * totalPricePaid is an Integer here, while TournamentPlayerDto holds a float. Unboxing a null
	 * value into an int throws a NullPointerException.
	 */
	@Expose
	private Integer totalPricePaid;
	@Expose
	private int totalPrimaryCommodityUsed;
	/**
	 * How this Date is parsed depends on the date format the Gson instance is configured with.
	 */
	@Expose
	private Date lastInvitedTime;

	public long getUserId() {
		return userId;
	}

	public String getTournamentId() {
		return tournamentId;
	}

	public String getSubTournamentId() {
		return subTournamentId;
	}

	public int getLevel() {
		return level;
	}

	public int getRank() {
		return rank;
	}

	public int getFinalRank() {
		return finalRank;
	}

	public int getPrizeCategory() {
		return prizeCategory;
	}

	public Integer getPrizeWon() {
		return prizeWon;
	}

	public List<TournamentCommodity> getPrizesWon() {
		return prizesWon;
	}

	public Integer getBuddiesListPrizeWon() {
		return buddiesListPrizeWon;
	}

	public List<TournamentCommodity> getBuddiesListPrizesWon() {
		return buddiesListPrizesWon;
	}

	public int getNumberOfBuddiesBeaten() {
		return numberOfBuddiesBeaten;
	}

	public int getMinScore() {
		return minScore;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public int getAverageScore() {
		return averageScore;
	}

	public int getEntries() {
		return entries;
	}

	public int getCompletedEntries() {
		return completedEntries;
	}

	public Integer getTotalPricePaid() {
		return totalPricePaid;
	}

	public int getTotalPrimaryCommodityUsed() {
		return totalPrimaryCommodityUsed;
	}

	public Date getLastInvitedTime() {
		return lastInvitedTime;
	}
}
