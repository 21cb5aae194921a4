/*
 * Builds a GET of the buddies path for Config.GAME, routed to the users servers.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * GET of past opponents (rematch candidates).
 */
public class GetBuddiesRequest extends APIRequestWrapper {
    /**
     * No trailing slash, unlike the v3 inventory path.
     */
    private static final String ENDPOINT = "/v3/buddies/%s";

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME));
        // USERS affinity, as IncentiveGetRequest uses, while the achievements request uses GAMES.
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
