/*
 * Builds a GET request for one player's data in a tournament: the constructor stores the ids, and
 * toAPIRequest fills the endpoint with Config.GAME and these ids and sets GAMES server affinity.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentsMorningAfterPromoGetRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/tournaments/%s/%s/player/%d";

    private String tournamentId;

    private long userId;

    public TournamentsMorningAfterPromoGetRequest(String tournamentId, long userId) {
        this.tournamentId = tournamentId;
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the %d user id in plain ASCII digits whatever the default locale; game
        // g, tournament t, user 42 give /v3/tournaments/g/t/player/42.
        APIRequest apiRequest = new APIRequest(HttpMethod.GET,
        String.format(Locale.US, ENDPOINT, Config.GAME, tournamentId, userId));
        apiRequest.setServerAffinity(ServerAffinity.GAMES);
        return apiRequest;
    }
}
