/*
 * Builds the GET request for one game: the path is filled with Config.GAME and the game id, and
 * the request is sent with the games server affinity.
 */
package com.renvifen.core.modules.newGameMenu.api.v3;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * GET of one game with its users and messages.
 */
public class GameGetRequest extends APIRequestWrapper {
    /**
     * The first slot takes Config.GAME and the second takes the game id as given, with no encoding
     * applied here.
     */
    private static final String ENDPOINT = "/v3/games/%1$s/%2$s";

    private String gameId;

    public GameGetRequest(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME, gameId));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
