/*
 * Holds the server's reply to a posted chat message and turns it into a ChatMessage. Every getter
 * and setter reads or writes the nested Message, and build copies its id, text, sender, sent date
 * and type into a new ChatMessage, leaving conversationId on the DTO.
 */
package com.renvifen.jarcore.chat.datasource;

import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Date;

public class V3MessagesPostResponseDto implements ChatMessage.Builder
{
    //================================================================================
    // Properties
    //================================================================================

    private Message message;

    private static final String TAG = V3MessagesPostResponseDto.class.getCanonicalName();
    /**
     * These are the wire values of messageType. Only 2 counts as system, so any other value,
     * including the default 0, reads as a user message.
     */
    private static final int MESSAGE_TYPE_USER = 1;
    private static final int MESSAGE_TYPE_SYSTEM = 2;

    //================================================================================
    // Constructors
    //================================================================================

    public V3MessagesPostResponseDto()
    {
        // Creates the nested Message at once so the setters and build never meet a null holder on
        // a freshly constructed object.
        this.message = new Message();
    }


    //================================================================================
    // Public methods
    //================================================================================

    @Override
    public ChatMessage build()
    {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setCreatedDate(message.sentDate);
        chatMessage.setFromPlayerId(message.senderUserId);
        chatMessage.setSystem(message.messageType == MESSAGE_TYPE_SYSTEM);
        chatMessage.setMessageId(message.id);
        chatMessage.setText(message.text);

        return chatMessage;
    }

    public Date getCreatedDate()
    {
        return message.sentDate;
    }

    public long getFromPlayerId()
    {
        return message.senderUserId;
    }

    public boolean isSystem()
    {
        return message.messageType == MESSAGE_TYPE_SYSTEM;
    }

    public String getMessageId()
    {
        return message.id;
    }

    public String getText()
    {
        return message.text;
    }

    public void setCreatedDate(Date createdDate)
    {
        message.sentDate = createdDate;
    }

    public void setFromPlayerId(long fromPlayerId)
    {
        message.senderUserId = fromPlayerId;
    }

    public void setSystem(boolean system)
    {
        // Maps the flag back to a wire value: true stores 2 and false stores 1, so a message read
        // with type 3 reports isSystem false and holds 1 after setSystem(false).
        message.messageType = system ? MESSAGE_TYPE_SYSTEM : MESSAGE_TYPE_USER;
    }

    public void setMessageId(String messageId)
    {
        message.id = messageId;
    }

    public void setText(String text)
    {
        message.text = text;
    }


    /**
     * A non-static inner class, so each Message belongs to an enclosing DTO instance; in this code
     * its fields are read and written only by the outer class's methods.
     */
    public class Message
    {
        private String id;
        private long messageType;
        private String text;
        private long senderUserId;
        private Date sentDate;
        private String conversationId;
    }

}
