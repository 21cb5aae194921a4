/*
 * Holds the list of tournament history entries read from a response; the list is marked for Gson
 * with @Expose and has a plain getter and setter.
 */
package com.renvifen.core.modules.tournaments.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryDto;

import java.util.List;

public class TournamentHistoryGetResponse {

    @Expose private List<TournamentHistoryDto> history;

    public List<TournamentHistoryDto> getHistory() {
        return history;
    }

    public void setHistory(List<TournamentHistoryDto> history) {
        this.history = history;
    }
}
