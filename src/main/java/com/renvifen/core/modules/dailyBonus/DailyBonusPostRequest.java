/*
 * Builds the POST that claims the game's retention bonus, using the same endpoint template and the
 * games server affinity as the GET request. Here the game field carries the @Expose annotation.
 */
package com.renvifen.core.modules.dailyBonus;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

public class DailyBonusPostRequest extends APIRequestWrapper {

    public static final String ENDPOINT = "/v4/retentionbonus/%s";

    @Expose
    private Enums.Games game = Config.GAME;

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(ENDPOINT, game));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
