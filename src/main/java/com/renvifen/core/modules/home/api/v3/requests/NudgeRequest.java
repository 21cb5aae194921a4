/*
 * Wraps a game id and turns it into a POST request with no body, aimed at the nudge endpoint.
 */
package com.renvifen.core.modules.home.api.v3.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class NudgeRequest extends APIRequestWrapper {
    /**
     * The first placeholder takes Config.GAME and the second takes the game id.
     */
    private static final String ENDPOINT = "/v3/nudge/%1$s/%2$s";
    private String gameId;

    public NudgeRequest(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME, gameId), null);
    }
}
