/*
 * Gson-mapped record of one player's part in a tournament: ranks, scores, entry counts, spend,
 * prize category and prizes won. Gson leaves a field untouched when the JSON omits it, so the
 * boxed Integer fields are then null while the primitives stay 0 or 0.0. The prize lists,
 * subTournamentId, level and prizeCategory have only getters, so only deserialization or
 * same-package code sets them.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;

import java.util.List;

public class TournamentPlayerDto {
	@Expose
	private long userId;
	@Expose
	private String tournamentId;
	/**
	 * rank and finalRank are boxed so that a missing value (null) differs from an actual 0.
	 */
	@Expose
	private Integer rank;
	@Expose
	private Integer finalRank;
	@Expose
	private Integer prizeWon;
	@Expose
	private Integer minScore;
	@Expose
	private Integer maxScore;
	@Expose
	private Integer averageScore;
	/**
	 * entries and completedEntries are primitives, so an absent value reads as 0.
	 */
	@Expose
	private int entries;
	@Expose
	private int completedEntries;
	@Expose
	private int level;
	/**
	 * prizeCategory and the two float totals have package access and no private modifier, so
	 * same-package code can write them directly.
	 */
	@Expose
	TournamentPrizeCategory prizeCategory;

	/**
	 * Both totals are floats, so an absent value reads as 0.0.
	 */
	@Expose
	float totalPricePaid;
	@Expose
	float totalPrimaryCommodityUsed;
	@Expose
	private List<TournamentCommodity> buddiesListPrizesWon;
	@Expose
	private List<TournamentCommodity> prizesWon;
	@Expose
	private String subTournamentId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getTournamentId() {
		return tournamentId;
	}

	public void setTournamentId(String tournamentId) {
		this.tournamentId = tournamentId;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public Integer getFinalRank() {
		return finalRank;
	}

	public void setFinalRank(Integer finalRank) {
		this.finalRank = finalRank;
	}

	public Integer getPrizeWon() {
		return prizeWon;
	}

	public void setPrizeWon(Integer prizeWon) {
		this.prizeWon = prizeWon;
	}

	public Integer getMinScore() {
		return minScore;
	}

	public void setMinScore(Integer minScore) {
		this.minScore = minScore;
	}

	public Integer getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(Integer maxScore) {
		this.maxScore = maxScore;
	}

	public Integer getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(Integer averageScore) {
		this.averageScore = averageScore;
	}

	public int getEntries() {
		return entries;
	}

	public void setEntries(int entries) {
		this.entries = entries;
	}

	public int getCompletedEntries() {
		return completedEntries;
	}

	public void setCompletedEntries(int completedEntries) {
		this.completedEntries = completedEntries;
	}

	public float getTotalPricePaid() {
		return totalPricePaid;
	}

	public void setTotalPricePaid(float totalPricePaid) {
		this.totalPricePaid = totalPricePaid;
	}

	public float getTotalPrimaryCommodityUsed() {
		return totalPrimaryCommodityUsed;
	}

	public void setTotalPrimaryCommodityUsed(float totalPrimaryCommodityUsed) {
		this.totalPrimaryCommodityUsed = totalPrimaryCommodityUsed;
	}

	/**
	 * Returns the stored list itself and not a copy, or null when the response had none.
	 */
	public List<TournamentCommodity> getPrizesWon() {
		return prizesWon;
	}

	/**
	 * Holds the same kind of TournamentCommodity list as prizesWon, kept separately for the
	 * buddies-list prizes.
	 */
	public List<TournamentCommodity> getBuddiesListPrizesWon() {
		return buddiesListPrizesWon;
	}

	public String getSubTournamentId() {
		return subTournamentId;
	}

	public int getLevel() {
		return level;
	}

	public TournamentPrizeCategory getPrizeCategory() {
		return prizeCategory;
	}

}
