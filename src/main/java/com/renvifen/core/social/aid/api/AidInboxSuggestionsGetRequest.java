/*
 * Builds a GET request for aid suggestions of the game named by Config.GAME with users server
 * affinity, matching the inbox request except for its path.
 */
package com.renvifen.core.social.aid.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AidInboxSuggestionsGetRequest extends APIRequestWrapper {

    private static final String TAG = AidInboxSuggestionsGetRequest.class.getCanonicalName();
    /**
     * The %s takes Config.GAME, so game id g gives /v4/aid/g/suggestions.
     */
    private static final String ENDPOINT = "/v4/aid/%s/suggestions";

    @Override
    public APIRequest toAPIRequest() {

        // Locale.US keeps the path the same on every device locale.
        APIRequest apiRequest = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME), null);
        apiRequest.setServerAffinity(ServerAffinity.USERS);

        return apiRequest;
    }

}
