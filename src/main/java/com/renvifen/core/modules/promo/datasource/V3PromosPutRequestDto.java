/*
 * Builds the PUT request that sends a caller-supplied JSON string to the current game's promo
 * endpoint, routed to the games server.
 */
package com.renvifen.core.modules.promo.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.jarcore.GameContext;

import java.util.Locale;

public class V3PromosPutRequestDto extends APIRequestWrapper {
    private static final String TAG = V3PromosPutRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v3/promos/%s/";

    private String json;

    /**
     * The string is stored as given and becomes the request body unchanged; nothing here parses or
     * checks it.
     */
    public V3PromosPutRequestDto(String json) {
        this.json = json;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(
                HttpMethod.PUT,
                String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game),
                json);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
