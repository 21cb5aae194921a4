/*
 * Builds a GET request for a tournament's global leaderboard, optionally bounded by start and end.
 * Unlike the buddies request, the request object itself is passed to APIRequest, so its @Expose
 * fields can go with it.
 */
package com.renvifen.core.modules.tournaments.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;

public class LeaderboardsGlobalGetRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/leaderboards/{tournamentId}";

    private String tournamentId;
    @Expose private Long start;
    @Expose private Long end;
    /**
     * Stays 0 unless both bounds are null, in which case the constructor sets it to 2.
     */
    @Expose private int initialLoad;

    public LeaderboardsGlobalGetRequest(String tournamentId, Long start, Long end) {
        this.tournamentId = tournamentId;
        this.start = start;
        this.end = end;

        // If both start and end are null, this is an initial load
        if ((start == null) && (end == null)) {
            this.initialLoad = 2;
        }
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, ENDPOINT.replace("{tournamentId}", tournamentId), this);
    }
}
