/*
 * Builds a GET request for the aid inbox of the game named by Config.GAME and routes it with users
 * server affinity.
 */
package com.renvifen.core.social.aid.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AidInboxGetRequest extends APIRequestWrapper {

    private static final String TAG = AidInboxGetRequest.class.getCanonicalName();
    /**
     * The single %s takes Config.GAME, so game id g gives /v4/aid/g/inbox.
     */
    private static final String ENDPOINT = "/v4/aid/%s/inbox";

    @Override
    public APIRequest toAPIRequest() {

        // Locale.US keeps the formatted path the same whatever the device locale.
        APIRequest apiRequest = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT,  Config.GAME), null);
        apiRequest.setServerAffinity(ServerAffinity.USERS);

        return apiRequest;
    }

}
