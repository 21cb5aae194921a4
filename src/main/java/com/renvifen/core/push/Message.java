/*
 * Holds a push payload and is filled from JSON by JsonParser's deserializing Gson instance in
 * fromJson. Both the FCM and PubNub receivers produce it, and PushController consumes it. Besides
 * plain getters, it reads extra values from the params map: a sender-name override and a
 * notification GUID, which PushController uses to drop duplicates. The deprecated text field is
 * the only mutable one; PushController rewrites it after unescaping.
 */
package com.renvifen.core.push;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.JsonParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class Message {
    public static final String TAG = Message.class.getCanonicalName();

    @Expose
    private String pushId;

    @Expose
    private PushType type;

    @Expose
    private Date timestamp;

    @Expose
    private long senderId;

    @Expose
    private long recipientId;

    @Expose
    private String gameId;

    @Expose
    private String senderName;

    @Expose
    private String androidTitle;
    @Expose
    private String androidText;

    @Deprecated
    private @Expose String text;

    /**
     * Starts as an empty map, so the params lookups below need no null check when the payload
     * omits params.
     */
    private @Expose Map<String, String> params = new HashMap<>();

    private @Expose int promoId;
    private @Expose int gameType;

    public PushType getType() {
        return type;
    }

    @Deprecated
    public String getText() {
        return text;
    }

    @Nullable
    public String getPushId() {
        return pushId;
    }

    /**
     * PushController uses this to replace the raw text with its unescaped form.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getAndroidTitle() {
        return androidTitle;
    }

    public String getAndroidText() {
        return androidText;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public long getSenderId() {
        return senderId;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * A "senderName" entry in params wins over the top-level field, even when that entry's value
     * is null.
     */
    public String getSenderName() {
        if (params.containsKey("senderName")) {
            return params.get("senderName");
        } else {
            return senderName;
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    public int getPromoId() {
        return promoId;
    }

    @Nullable
    public UUID getGuid() {
        // A value such as "123e4567-e89b-12d3-a456-426614174000" parses to a UUID. A missing or
        // malformed value yields null, and PushController then skips its duplicate check for that
        // message.
        String uuidString = params.get("NotificationGuid");
        if (uuidString == null) {
            return null;
        }
        try {
            return UUID.fromString(uuidString);
        } catch (IllegalArgumentException e) {
            Timber.e(e, "Invalid NotificationGuid: %s", uuidString);
            return null;
        }
    }

    /**
     * Returns whatever Gson builds; JSON keys with no matching field are ignored.
     */
    public static Message fromJson(String jsonString) {
        return JsonParser.getDeserializingInstance().fromJson(jsonString, Message.class);
    }

}
