/*
 * Builds the request that posts one chat message to a game. The constructor keeps the game id and
 * text, and toAPIRequest turns them into a POST whose path carries the game id and whose body is
 * this object, routed with GAMES server affinity.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.jarcore.GameContext;

import java.util.Locale;

public class V3MessagesPostRequestDto extends APIRequestWrapper
{
    //================================================================================
    // Properties
    //================================================================================

    private String gameId;
    private long recipientPlayerId;

    @Expose
    private String message;

    private static final String TAG = V3MessagesPostRequestDto.class.getCanonicalName();
    /**
     * The first slot takes the API's game value and the second takes the game id; with "g" and
     * "123" the path is /v3/games/g/123/messages/.
     */
    private static final String ENDPOINT = "/v3/games/%s/%s/messages/";

    //================================================================================
    // Constructors
    //================================================================================

    public V3MessagesPostRequestDto(String gameId, String message)
    {
        this.gameId = gameId;
        this.message = message;
    }

    //================================================================================
    // APIRequestWrapper implementation
    //================================================================================

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest apiRequest = new APIRequest(
                HttpMethod.POST,
                String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game, this.gameId),
                this
        );
        apiRequest.setServerAffinity(ServerAffinity.GAMES);

        return apiRequest;
    }
}
