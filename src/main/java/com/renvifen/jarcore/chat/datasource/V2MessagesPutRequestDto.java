/*
 * Builds the API v2 PUT that updates a player's unread state for one conversation in a game; this
 * object is the body, carrying game, user, recipient, unread count and a cutoff time string.
 * Setters return this for chaining, and the constructor already sets the cutoff to the current
 * time, so calling setCutoff is optional.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.jarcore.GameContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class V2MessagesPutRequestDto extends APIRequestWrapper {
    private static final String TAG = V2MessagesPutRequestDto.class.getCanonicalName();

    private static final String ENDPOINT = "/v2/%s/games/%s/messages/";

    @Expose
    final String gameId;

    @Expose
    final long userId;

    @Expose
    final long recipientId;

    /**
     * Sent as 0 unless setUnreadCount changes it.
     */
    @Expose
    long unreadCount = 0;

    /**
     * Kept as text already formatted in UTC, not as a Date.
     */
    @Expose
    String cutoff;

    public V2MessagesPutRequestDto(String gameId, long userId, long recipientId) {
        this.gameId = gameId;
        this.userId = userId;
        this.recipientId = recipientId;
        this.setCutoff(new Date()); // defaults to 'now'
    }

    public V2MessagesPutRequestDto setCutoff(Date date) {
        // A new SimpleDateFormat per call, since instances are not thread-safe. UTC formatting
        // shifts local times; 14:30:00 in UTC+2 becomes 12:30:00.
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.cutoff = iso8601Format.format(date);

        return this;
    }

    /**
     * The int argument is widened into the long field.
     */
    public V2MessagesPutRequestDto setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;

        return this;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest req = new APIRequest(HttpMethod.PUT, String.format(Locale.US, ENDPOINT, GameContext.getInstance().getApi().game, this.gameId), this);
        req.setServerAffinity(ServerAffinity.GAMES);

        return req;
    }
}
