/*
 * Builds a high-priority POST to the games server that submits a list of commands and a version
 * number for one game.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.util.Config;

import java.util.List;

public class TurnCreateRequest extends APIRequestWrapper
{
    /**
     * Both placeholders are filled on each build: {game} with the lowercased game name and
     * {gameId} with this request's game id.
     */
    private static final String ENDPOINT = "/v3/games/{game}/{gameId}/turns";

    @Expose
    private List<Command> commands;
    @Expose
    private long version;

    private String gameId;

    public TurnCreateRequest(String gameId, List<Command> commands, long version)
    {
        this.gameId = gameId;
        this.commands = commands;
        this.version = version;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest out = new APIRequest(HttpMethod.POST
                , ENDPOINT
                .replace("{game}", Config.GAME.toLowerString())
                .replace("{gameId}", gameId)
                , this);
        // Sets the batching request mode to HIGH for this call.
        out.setRequestMode(RequestMode.HIGH);
        out.setServerAffinity(ServerAffinity.GAMES);
        return out;
    }
}
