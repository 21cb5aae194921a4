/*
 * Builds the DELETE that removes one user from a user's block list; both ids go in the path and no
 * body is sent.
 */
package com.renvifen.core.modules.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

public class BlockListDeleteRequest extends APIRequestWrapper {
    /**
     * Positional arguments, so a userId of 42 and a blockedUserId of 7 format to
     * "/v2/users/42/blocklist/7".
     */
    private static final String ENDPOINT = "/v2/users/%1$d/blocklist/%2$d";

    private long userId;
    private long blockedUserId;
    public BlockListDeleteRequest(long userId, long blockedUserId) {
        this.userId = userId;
        this.blockedUserId = blockedUserId;
    }
    @Override
    public APIRequest toAPIRequest() {
        // The body is null because the path alone names the entry to delete.
        APIRequest request = new APIRequest(HttpMethod.DELETE, String.format(Locale.US, ENDPOINT, userId, blockedUserId), null);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;

    }

}
