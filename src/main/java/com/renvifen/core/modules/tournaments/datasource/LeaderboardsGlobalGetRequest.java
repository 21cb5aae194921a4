/*
 * Builds the GET request for a tournament's global leaderboard. The path takes the configured
 * game's lower-case name and then the tournament id, the wrapper itself is handed to APIRequest
 * with its exposed start, end and initialLoad fields, and the request is routed with GAMES server
 * affinity.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class LeaderboardsGlobalGetRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/leaderboards/%s/%s";

    @Expose private Long start;
    @Expose private Long end;
    @Expose private int initialLoad;
    private String tournamentId;

    public LeaderboardsGlobalGetRequest(String tournamentId, Long start, Long end) {
        this.tournamentId = tournamentId;
        this.start = start;
        this.end = end;
        // initialLoad becomes 2 only when both bounds are null; if either bound is given it keeps
        // the int default 0.
        if(start == null && end == null) initialLoad = 2;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString(), tournamentId), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
