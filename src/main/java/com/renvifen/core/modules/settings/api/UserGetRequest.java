/*
 * Builds the GET request for one user's account data, with the user id in the path and the users
 * server affinity.
 */
package com.renvifen.core.modules.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

/**
 * GET of a user's account data (name, email, pictures), answered with UserGetResponse.
 */
public class UserGetRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v2/users/%d/";
    private long userId;

    public UserGetRequest(long userId) {
        this.userId = userId;
    }

    /**
     * Lets a response handler tell which user the request was for.
     */
    public long getUserId() {
        return userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the id in ASCII digits whatever the device locale is.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, userId));
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
