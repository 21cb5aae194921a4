/*
 * Builds the API v3 GET for a game's messages. The path is formed from the configured game name
 * and the game id, and this object is passed along with the request. Of its fields, only
 * clearUnreadCount is marked @Expose, and withClearUnread turns it on. after() stores the numeric
 * id of the given message.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Locale;

public class V3MessagesGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V3MessagesGetRequestDto.class.getCanonicalName();

    private static final String ENDPOINT = "/v3/games/%s/%s/messages/";

    private final String gameId;

    private long afterMessageId = -1;
    private long beforeMessageId = -1;
    private long count = 0;

    /**
     * Serialized under the name clearUnreadCount; false unless withClearUnread was called.
     */
    @SerializedName("clearUnreadCount")
    @Expose
    private boolean clearUnreadCount = false;

    public V3MessagesGetRequestDto(String gameId) {
        this.gameId = gameId;
    }

    public V3MessagesGetRequestDto after(ChatMessage message) {
        // Parses the message id as a long, so a non-numeric id throws NumberFormatException.
        this.afterMessageId = Long.parseLong(message.getMessageId());
        return this;
    }

    public V3MessagesGetRequestDto before(ChatMessage message) {
        return this;
    }

    public V3MessagesGetRequestDto withClearUnread() {
        this.clearUnreadCount = true;

        return this;
    }

    public V3MessagesGetRequestDto withSenderUserId(long senderUserId) {
        return this;
    }

    public V3MessagesGetRequestDto withRecipientUserId(long recipientUserId) {
        return this;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Unlike v2, the game name comes from Config.GAME and not from GameContext.
        APIRequest req = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME, this.gameId), this);
        req.setServerAffinity(ServerAffinity.GAMES);

        return req;
    }
}
