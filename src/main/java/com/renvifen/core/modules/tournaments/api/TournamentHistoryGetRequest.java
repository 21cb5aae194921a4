/*
 * Builds a GET request with no parameters for the tournament history of the configured game,
 * putting Config.GAME lowercased into the path.
 */
package com.renvifen.core.modules.tournaments.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Config;

public class TournamentHistoryGetRequest extends APIRequestWrapper {

    /**
     * Public, unlike the endpoint constants of the other request classes.
     */
    public static final String ENDPOINT = "/v3/tournaments/{game}/history";

    public TournamentHistoryGetRequest() { }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, ENDPOINT.replace("{game}", Config.GAME.toLowerString()), null);
    }
}
