/*
 * Builds a GET request for the current game's chat suggestions endpoint, routed to the users
 * server group.
 */
package com.renvifen.core.social.facebook.chat;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class ChatSuggestionGetRequest extends APIRequestWrapper {
    private static final String TAG = ChatSuggestionGetRequest.class.getCanonicalName();

    private static final String ENDPOINT = "/v4/fbchat/%s/suggestions/";

    @Override
    public APIRequest toAPIRequest() {
        // Fills %s with the lower-cased game name from Config; Locale.US keeps the formatted path
        // the same on any device locale.
        APIRequest apiRequest = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString()));
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
