/*
 * Assembles the API v2 GET for a game's chat messages. Optional sender, recipient, after-id and
 * before-time filters are stored by chained setters and turned into a query string only in
 * toAPIRequest. The URL path takes the game name from GameContext and this instance's game id.
 */
package com.renvifen.jarcore.chat.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Locale;

public class V2MessagesGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V2MessagesGetRequestDto.class.getCanonicalName();

    private static final String ENDPOINT = "/v2/%s/games/%s/messages/";

    private final String gameId;

    private long senderUserId;
    private long recipientUserId;
    private String afterId;
    private long beforeTime;

    public V2MessagesGetRequestDto(String gameId) {
        this.gameId = gameId;
        // -1 and null mean the filter is unset, and toAPIRequest skips those.
        this.senderUserId = -1;
        this.recipientUserId = -1;
        this.afterId = null;
        this.beforeTime = -1;
    }

    public V2MessagesGetRequestDto withSenderUserId(long senderUserId) {
        this.senderUserId = senderUserId;

        return this;
    }

    public V2MessagesGetRequestDto withRecipientUserId(long recipientUserId) {
        this.recipientUserId = recipientUserId;

        return this;
    }

    /**
     * Filters by message id, while before filters by creation time.
     */
    public V2MessagesGetRequestDto after(ChatMessage message) {
        this.afterId = message.getMessageId();

        return this;
    }

    public V2MessagesGetRequestDto before(ChatMessage message) {
        // The given message must have a created date; getTime gives epoch milliseconds, so the
        // query carries a number and not a formatted date.
        this.beforeTime = message.getCreatedDate().getTime();

        return this;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Each set filter is appended as &Name=value in a fixed order; sender 5 and after id "m9"
        // give "&SenderUserId=5&AfterId=m9". With no filters set the query is empty.
        StringBuilder queryBuilder = new StringBuilder();

        if (this.senderUserId != -1) {
            queryBuilder.append("&SenderUserId=");
            queryBuilder.append(this.senderUserId);
        }
        if (this.recipientUserId != -1) {
            queryBuilder.append("&RecipientUserId=");
            queryBuilder.append(this.recipientUserId);
        }
        if (this.afterId != null) {
            queryBuilder.append("&AfterId=");
            queryBuilder.append(this.afterId);
        }
        if (this.beforeTime != -1) {
            queryBuilder.append("&BeforeDate=");
            queryBuilder.append(this.beforeTime);
        }

        String query = queryBuilder.toString();


        // The first %s is the game name from the API config and the second is the game id; the
        // query is passed as a separate argument.
        APIRequest req = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game, this.gameId), query);
        req.setServerAffinity(ServerAffinity.GAMES);

        return req;
    }
}
