/*
 * Builds the GET request that fetches the retention bonus state for the configured game:
 * toAPIRequest fills the endpoint template and routes the call to the games server affinity.
 */
package com.renvifen.core.modules.dailyBonus;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

public class DailyBonusGetRequest extends APIRequestWrapper {

    public static final String ENDPOINT = "/v4/retentionbonus/%s";
    private Enums.Games game = Config.GAME;

    @Override
    public APIRequest toAPIRequest() {
        // String.format fills the single %s with the enum's toString, so the path segment is
        // whatever Config.GAME prints as.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(ENDPOINT, game));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
