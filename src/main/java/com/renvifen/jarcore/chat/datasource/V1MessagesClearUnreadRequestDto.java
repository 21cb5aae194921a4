/*
 * Builds a POST that resets a player's unread message count for one game, with both the game id
 * and the user id placed in the URL path and the request routed to the games server.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

public class V1MessagesClearUnreadRequestDto extends APIRequestWrapper {
    private static final String TAG = V1MessagesClearUnreadRequestDto.class.getCanonicalName();

    /**
     * Path parameters in order: game id, then user id; game "g1" and user 42 give
     * /GameService/ResetMessageCount/g1/42.
     */
    private static final String ENDPOINT = "/GameService/ResetMessageCount/%s/%s";

    @Expose
    final String gameId;

    @Expose
    final long userId;

    public V1MessagesClearUnreadRequestDto(String gameId, long userId) {
        this.gameId = gameId;
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest req = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, this.gameId, this.userId));
        req.setServerAffinity(ServerAffinity.GAMES);

        return req;
    }
}
