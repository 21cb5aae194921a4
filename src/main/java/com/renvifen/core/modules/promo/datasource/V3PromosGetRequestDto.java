/*
 * Builds the bodiless GET request that fetches the promo inbox for the current game and routes it
 * to the games server.
 */
package com.renvifen.core.modules.promo.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.jarcore.GameContext;

import java.util.Locale;

public class V3PromosGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V3PromosGetRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v3/promos/%s/inbox/";

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(
                HttpMethod.GET,
                String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game),
                null);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
