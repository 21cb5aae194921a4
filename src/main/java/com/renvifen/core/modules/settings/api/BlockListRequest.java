/*
 * Builds the GET request for a user's block list, with the user id in the path and the users
 * server affinity.
 */
package com.renvifen.core.modules.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

/**
 * GET of the users this user has blocked, answered with a list of BlockListItem.
 */
public class BlockListRequest extends APIRequestWrapper {
    /**
     * %d takes the user id, and the trailing slash is part of the path.
     */
    private static final String ENDPOINT = "/v2/users/%d/blocklist/";
    private long userId;

    public BlockListRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the id in ASCII digits whatever the device locale is.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, userId));
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
