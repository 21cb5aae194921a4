/*
 * Builds a GET request for the buddies leaderboard of one tournament by putting the tournament id
 * into the endpoint path, with no body or parameters.
 */
package com.renvifen.core.modules.tournaments.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;

public class LeaderboardsBuddiesGetRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/leaderboards/{tournamentId}/buddies";

    private String tournamentId;

    public LeaderboardsBuddiesGetRequest(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // A null tournamentId makes String.replace throw NullPointerException.
        return new APIRequest(HttpMethod.GET, ENDPOINT.replace("{tournamentId}", tournamentId), null);
    }
}
