/*
 * Sends the cached game versions to the v3 list endpoint for the configured game, reusing the v2
 * request's list handling.
 */
package com.renvifen.core.modules.home.api.v3.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.modules.home.api.v2.GameVersion;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.Locale;

public class GameListRequest extends com.renvifen.core.modules.home.api.v2.requests.GameListRequest {
    private static final String ENDPOINT = "/v3/games/%s/list";

    public GameListRequest(ArrayList<GameVersion> existingGames) {
        // The inherited userId is set to 0, and this class's toAPIRequest never reads it.
        super(0, existingGames);
    }

    @Override
    public APIRequest toAPIRequest() {
        // The path comes from Config.GAME alone; the body is this object, as in the parent class.
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
    }
}
