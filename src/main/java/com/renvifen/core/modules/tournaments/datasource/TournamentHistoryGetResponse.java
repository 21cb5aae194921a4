/*
 * Holds the list of TournamentHistoryDto entries that Gson fills from a tournament history
 * response, with a plain getter and setter.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;

import java.util.List;

public class TournamentHistoryGetResponse {
	@Expose
	private List<TournamentHistoryDto> history;

	public List<TournamentHistoryDto> getHistory() {
		return history;
	}

	public void setHistory(List<TournamentHistoryDto> history) {
		this.history = history;
	}
}
