/*
 * Builds a GET request for a tournament's buddies leaderboard. It fills the game name and
 * tournament id into the endpoint path and routes the request to the games server affinity.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class LeaderboardsBuddiesGetRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/leaderboards/%s/%s/buddies";
    private String tournamentId;

    public LeaderboardsBuddiesGetRequest(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the path formatting the same whatever the device locale is. The game
        // segment is filled first, then the tournament id.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString(), tournamentId));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
