/*
 * Carries the fields of one chat message and, as a ChatMessage.Builder, copies them into a new
 * ChatMessage each time build is called. Only the creation date, sender id, system flag, message
 * id and text are copied; toPlayerId is kept here but not passed on.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Date;

public class Message implements ChatMessage.Builder {

    private static final String TAG = Message.class.getCanonicalName();

    private static final int MESSAGE_TYPE_USER = 1;
    private static final int MESSAGE_TYPE_SYSTEM = 2;

    private long fromPlayerId;
    /**
     * Boxed, so it stays null until setSystem is called, and build hands that value on as it is.
     */
    private Boolean isSystem;
    private long messageId;
    private Date createdDate;
    private String text;
    private String toPlayerId;

    @Override
    public ChatMessage build() {
        // A new object on each call, so later setter calls on this builder don't change messages
        // already built.
        ChatMessage message = new ChatMessage();

        message.setCreatedDate(this.createdDate);
        message.setFromPlayerId(this.fromPlayerId);
        message.setSystem(this.isSystem);
        // The numeric id is passed on as its decimal string, so 42 becomes "42".
        message.setMessageId(Long.valueOf(this.messageId).toString());
        message.setText(this.text);

        return message;
    }

    public long getFromPlayerId() {
        return fromPlayerId;
    }

    public void setFromPlayerId(long fromPlayerId) {
        this.fromPlayerId = fromPlayerId;
    }

    public Boolean getSystem() {
        return isSystem;
    }

    public void setSystem(Boolean system) {
        isSystem = system;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getToPlayerId() {
        return toPlayerId;
    }

    public void setToPlayerId(String toPlayerId) {
        this.toPlayerId = toPlayerId;
    }

}
