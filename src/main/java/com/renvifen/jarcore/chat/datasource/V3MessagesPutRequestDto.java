/*
 * Builds the PUT request that updates a game's message state. It sends clearMessageId and a
 * clearUnreadCount flag as the body to the same path pattern the post request uses, with GAMES
 * server affinity.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.jarcore.GameContext;

import java.util.Locale;

public class V3MessagesPutRequestDto extends APIRequestWrapper
{
    //================================================================================
    // Properties
    //================================================================================

    final String gameId;

    /**
     * SerializedName pins the JSON keys to these exact names, so renaming a Java field does not
     * change the wire format.
     */
    @Expose
    @SerializedName("clearMessageId")
    final String clearMessageId;

    /**
     * Final and set to true for every instance, so each body built here carries clearUnreadCount
     * true.
     */
    @Expose
    @SerializedName("clearUnreadCount")
    final Boolean clearUnreadCount = true;

    private static final String TAG = V3MessagesPutRequestDto.class.getCanonicalName();
    private static final String ENDPOINT = "/v3/games/%s/%s/messages/";

    //================================================================================
    // Constructors
    //================================================================================

    public V3MessagesPutRequestDto(String gameId, String clearMessageId)
    {
        this.gameId = gameId;
        this.clearMessageId = clearMessageId;
    }

    //================================================================================
    // APIRequestWrapper implementation
    //================================================================================

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest apiRequest;
        // A request without a body is built only when both body fields are null; otherwise this
        // object is attached as the body. gameId has no @Expose and only fills the path.
        if (this.clearMessageId == null && this.clearUnreadCount == null)
        {
            apiRequest = new APIRequest(
                    HttpMethod.PUT,
                    String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game, this.gameId)
            );
        }
        else
        {
            apiRequest = new APIRequest(
                    HttpMethod.PUT,
                    String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game, this.gameId),
                    this
            );
        }

        apiRequest.setServerAffinity(ServerAffinity.GAMES);

        return apiRequest;
    }

}
