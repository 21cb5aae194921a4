/*
 * Builds a GET request for one tournament, whose path depends on both the configured game and the
 * tournament id.
 */
package com.renvifen.core.modules.tournaments.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Config;

public class TournamentGetRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/tournaments/{game}/{tournamentId}";

    private String tournamentId;

    public TournamentGetRequest(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // {game} is filled with Config.GAME lowercased, so the same tournament id gives a
        // different path for each configured game.
        return new APIRequest(HttpMethod.GET, ENDPOINT.replace("{game}", Config.GAME.toLowerString()).replace("{tournamentId}", tournamentId), null);
    }
}
