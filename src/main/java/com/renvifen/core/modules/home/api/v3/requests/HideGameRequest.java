/*
 * Builds the DELETE request that removes one game, by id, under the configured game's path.
 */
package com.renvifen.core.modules.home.api.v3.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class HideGameRequest extends APIRequestWrapper {
    /**
     * Positional indexes fix the order: the game type from Config.GAME first, then the game id.
     */
    private static final String ENDPOINT = "/v3/games/%1$s/%2$s";

    private String gameId;

    public HideGameRequest(GenericGameSummary game) {
        // Only the id is kept, so later changes to the summary do not affect the request.
        this.gameId = game.getGameId();
    }

    public HideGameRequest(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // A DELETE needs no body, so null is passed in its place.
        return new APIRequest(HttpMethod.DELETE, String.format(Locale.US, ENDPOINT, Config.GAME, gameId), null);
    }
}
