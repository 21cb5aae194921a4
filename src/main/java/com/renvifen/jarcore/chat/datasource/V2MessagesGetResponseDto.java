/*
 * Holds one chat message as returned by API v2 and converts it into a ChatMessage by copying its
 * five fields in build(). MessagesDataSource uses it both for each item of a load response and for
 * the reply to a send.
 */
package com.renvifen.jarcore.chat.datasource;

import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Date;

public class V2MessagesGetResponseDto implements ChatMessage.Builder {
    private static final String TAG = V2MessagesGetResponseDto.class.getCanonicalName();

    private Date createdDate;
    /**
     * Starts at -1, and build copies that value unchanged if nothing sets it.
     */
    private long fromPlayerId = -1;
    /**
     * Copied into the system flag of the ChatMessage.
     */
    private boolean isSystem;
    private String messageId;
    private String text;

    @Override
    public ChatMessage build() {
        ChatMessage message = new ChatMessage();
        message.setCreatedDate(this.createdDate);
        message.setFromPlayerId(this.fromPlayerId);
        message.setSystem(this.isSystem);
        message.setMessageId(this.messageId);
        message.setText(this.text);

        return message;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public long getFromPlayerId() {
        return fromPlayerId;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getText() {
        return text;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setFromPlayerId(long fromPlayerId) {
        this.fromPlayerId = fromPlayerId;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setText(String text) {
        this.text = text;
    }
}
