/*
 * Builds the GET request that fetches one dice game. The game id is inserted into the v2 games
 * path, and the request's server affinity is set to GAMES before it is returned.
 */
package com.renvifen.core.modules.game.api.v2;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

public class V2GameGetRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v2/dice/games/%s";

    private String gameId;

    public V2GameGetRequest(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // A null gameId formats as the text "null" in the path. The null third argument passes no
        // body for the GET.
        APIRequest request = new APIRequest(
                HttpMethod.GET,
                String.format(Locale.ENGLISH, ENDPOINT, gameId),
                null
        );
        request.setServerAffinity(ServerAffinity.GAMES);

        return request;
    }
}
