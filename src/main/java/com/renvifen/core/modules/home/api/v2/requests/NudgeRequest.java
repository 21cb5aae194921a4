/*
 * Builds a POST that sends a nudge for one game, with no body, and routes it with the GAMES server
 * affinity.
 */
package com.renvifen.core.modules.home.api.v2.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

public class NudgeRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v2/dice/games/%s/nudges";
    private String gameId;

    public NudgeRequest(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Game "g1" gives /v2/dice/games/g1/nudges, and Locale.US keeps the formatting independent
        // of the default locale.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, gameId), null);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
