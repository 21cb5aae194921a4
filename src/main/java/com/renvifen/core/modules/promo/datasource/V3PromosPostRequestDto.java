/*
 * Describes the POST that PromoDataSource.forcePromo sends: requestType, fixed at 1, and promoId
 * are its @Expose fields, and toAPIRequest builds the request for the games server.
 */
package com.renvifen.core.modules.promo.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.jarcore.GameContext;

import java.util.Locale;

public class V3PromosPostRequestDto extends APIRequestWrapper {

    private static final String TAG = V3PromosPostRequestDto.class.getCanonicalName();

    private static final String ENDPOINT = "/v3/promos/%s/";

    @Expose
    private int requestType = 1;

    @Expose
    private int promoId;

    public V3PromosPostRequestDto(int promoId) {
        this.promoId = promoId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The path is filled with the game value from GameContext's API, with Locale.US keeping
        // the formatting independent of the device locale. This object is passed as the request's
        // third argument, so promoId reaches the server only through it and not through the path.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
