/*
 * Builds the GET request for the offerwall inbox, with the configured game in the path and games
 * server affinity for routing.
 */
package com.renvifen.core.ads.offerwall;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V3OfferwallGetInboxRequestDto extends APIRequestWrapper {

    @SuppressWarnings("unused")
    private static final String TAG = V3OfferwallGetInboxRequestDto.class.getCanonicalName();
    /**
     * The single %s is filled with Config.GAME, so each game's request reaches its own inbox path.
     */
    private static final String ENDPOINT = "/v3/offerwall/%s/inbox";

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, ENDPOINT, Config.GAME));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }

}
