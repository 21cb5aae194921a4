/*
 * Builds a GET for one user's friend list, putting the user id in the path and the lower-cased
 * configured game in the payload, routed with USERS server affinity.
 */
package com.renvifen.core.modules.invite.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class FriendListRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v2/users/%d/friends/";

    @Expose
    private String game = Config.GAME.toLowerString();

    private long userId;

    public FriendListRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the digits ASCII, so userId 42 gives "/v2/users/42/friends/".
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, userId), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
