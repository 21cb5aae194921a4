/*
 * Describes a GET request for suggested users of the configured game, carrying the suggestion kind
 * as an exposed JSON field named type.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

public class SuggestedUsersRequest extends APIRequestWrapper
{
    @Expose
    @SerializedName("type")
    private UserSuggestionType type;

    /**
     * The {game} placeholder is replaced with the lowercased game name each time the request is
     * built.
     */
    private static final String ENDPOINT = "/v3/suggestedusers/{game}";

    /**
     * With no kind given, the request asks for DEFAULT.
     */
    public SuggestedUsersRequest() {
        this.type = UserSuggestionType.DEFAULT;
    }

    public SuggestedUsersRequest(UserSuggestionType type)
    {
        this.type = type;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Hands the wrapper itself to APIRequest as the payload source and routes the call to the
        // GAMES affinity.
        APIRequest out = new APIRequest(HttpMethod.GET, ENDPOINT.replace("{game}", Config.GAME.toLowerString()), this);
        out.setServerAffinity(ServerAffinity.GAMES);
        return out;
    }
}
