/*
 * Chat message data that builds a ChatMessage through ChatMessage.Builder, copying the date,
 * sender, id, text and system flag; the system flag is stored as a numeric message type.
 */
package com.renvifen.core.modules.game.api.v3;

import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Date;

public class Message implements ChatMessage.Builder {
    private static final String TAG = Message.class.getCanonicalName();

    private static final int MESSAGE_TYPE_SYSTEM = 2;
    private static final int MESSAGE_TYPE_USER = 1;

    /**
     * Holds 1 for a user message or 2 for a system message, as set by setSystem. Any other value,
     * such as 0 before setSystem is called, reads as not system.
     */
    private long messageType;
    private Date sentDate;
    private String id;
    private String text;
    private String conversationId;
    private long senderUserId;

    @Override
    public ChatMessage build() {
        // A new ChatMessage is made on each call, so repeated builds give separate objects with
        // the same field values.
        ChatMessage message = new ChatMessage();
        message.setCreatedDate(sentDate);
        message.setFromPlayerId(senderUserId);
        message.setSystem(messageType == MESSAGE_TYPE_SYSTEM);
        message.setMessageId(id);
        message.setText(text);

        return message;
    }

    public Date getCreatedDate() {
        return sentDate;
    }

    public long getFromPlayerId() {
        return senderUserId;
    }

    public boolean isSystem() {
        return messageType == MESSAGE_TYPE_SYSTEM;
    }

    public String getMessageId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setCreatedDate(Date date) {
        this.sentDate = date;
    }

    public void setFromPlayerId(long fromPlayerId) {
        this.senderUserId = fromPlayerId;
    }

    public void setSystem(boolean isSystem) {
        this.messageType = isSystem ? MESSAGE_TYPE_SYSTEM : MESSAGE_TYPE_USER;
    }

    public void setMessageId(String messageId) {
        this.id = messageId;
    }

    public void setText(String text) {
        this.text = text;
    }
}
