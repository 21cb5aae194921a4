/*
 * Builds the API v2 POST that sends a chat message to one recipient in a game, passing this object
 * as the request body with its @Expose-marked fields: game id, recipient player id and text.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.jarcore.GameContext;

import java.util.Locale;

public class V2MessagesPostRequestDto extends APIRequestWrapper {
    private static final String TAG = V2MessagesPostRequestDto.class.getCanonicalName();

    private static final String ENDPOINT = "/v2/%s/games/%s/messages/";

    @Expose
    private String gameId;
    @Expose
    private long recipientPlayerId;
    @Expose
    private String message;

    public V2MessagesPostRequestDto(String gameId, long recipientPlayerId, String message) {
        this.gameId = gameId;
        this.recipientPlayerId = recipientPlayerId;
        this.message = message;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Uses the same path as the v2 GET, with the game name taken from GameContext and this
        // game id.
        APIRequest req = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game, this.gameId), this);
        req.setServerAffinity(ServerAffinity.GAMES);

        return req;
    }
}
