/*
 * Builds the DELETE request that removes one buddy by id. The path is filled with Config.GAME and
 * the id, and the request is sent with the users server affinity.
 */
package com.renvifen.core.modules.newGameMenu.api.v3;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Removes a past opponent from the rematch list.
 */
public class RemoveBuddyDeleteRequest extends APIRequestWrapper {
    /**
     * %2$d writes the long id in decimal, and Locale.US keeps the digits ASCII whatever the device
     * locale is.
     */
    private static final String ENDPOINT = "/v3/buddies/%1$s/%2$d";

    private long buddyId;

    public RemoveBuddyDeleteRequest(long buddyId) {
        this.buddyId = buddyId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.DELETE, String.format(Locale.US, ENDPOINT, Config.GAME, buddyId));
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
