/*
 * Builds the GET request for a single promo, addressed by the current game and a numeric promo id,
 * and routes it to the games server.
 */
package com.renvifen.core.modules.promo.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V3PromoGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V3PromoGetRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v3/promos/%s/%d/";

    private int promoId;

    public V3PromoGetRequestDto(int promoId) {
        this.promoId = promoId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(
                HttpMethod.GET,
                String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString(), promoId),
                null);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }

}
