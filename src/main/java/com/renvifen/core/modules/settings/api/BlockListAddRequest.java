/*
 * Builds the POST that adds one user to a user's block list. The owner's id goes in the path, and
 * the blocked user is named in the body either by id or by name. Each constructor sets only one of
 * the two, so the other stays null.
 */
package com.renvifen.core.modules.settings.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

public class BlockListAddRequest extends APIRequestWrapper {
    /**
     * Formatted with the owner's id, so 42 gives "/v2/users/42/blocklist/".
     */
    private static final String ENDPOINT = "/v2/users/%d/blocklist/";
    private long userId;
    @Expose
    private Long buddyId;
    @Expose
    private String buddyName;

    /**
     * Add block list request with buddyName in the request body
     * */
    public BlockListAddRequest(long userId, String buddyName) {
        this.userId = userId;
        this.buddyName = buddyName;
    }

    /**
     * Add block list request with buddyId in the request body
     * */
    public BlockListAddRequest(long userId, long buddyId) {
        this.userId = userId;
        this.buddyId = buddyId;
    }
    @Override
    public APIRequest toAPIRequest() {
        // The request object itself is passed as the body, which carries the exposed buddy field;
        // Locale.US keeps the id in ASCII digits.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, userId), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;

    }

}
