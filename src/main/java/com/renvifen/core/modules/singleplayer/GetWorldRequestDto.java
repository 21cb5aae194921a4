/*
 * Builds a GET request for the whole single-player world of the configured game, with no id in the
 * path. Bundle, store and a depth value (0 unless given) are the exposed fields carried in the
 * request object. SinglePlayerManager issues it through getWorldFromServer.
 */
package com.renvifen.core.modules.singleplayer;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GetWorldRequestDto extends APIRequestWrapper {
    private static final String TAG = GetWorldRequestDto.class.getCanonicalName();

    @Expose private Enums.Bundle bundle = Config.BUNDLE;
    @Expose private Enums.Store store = Config.STORE;
    @Expose private int depth;

    private static final String ENDPOINT = "/v4/singleplayer/%s";

    public GetWorldRequestDto() {
        this.depth = 0;
    }

    public GetWorldRequestDto(int depth) {
        this.depth = depth;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        apiRequest.setServerAffinity(ServerAffinity.GAMES);
        return apiRequest;
    }
}
