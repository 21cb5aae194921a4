/*
 * Builds a GET request for one tournament, routed to the games server. The game's lower-case name
 * and the tournament id fill the two path segments in that order.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentGetRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/tournaments/%s/%s";

    private String tournamentId;

    public TournamentGetRequest(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // For a game whose toLowerString is g and the id abc, the path is /v3/tournaments/g/abc;
        // the id goes into the path exactly as passed.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString(), tournamentId));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
