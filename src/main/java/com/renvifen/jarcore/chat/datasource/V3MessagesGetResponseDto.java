/*
 * Holds an API v3 messages response: a list of Message entries, each turned into a ChatMessage by
 * build(). The list starts empty, so getMessages returns an empty list when nothing replaces it. A
 * message is marked as system only when its type code equals the system constant.
 */
package com.renvifen.jarcore.chat.datasource;

import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class V3MessagesGetResponseDto {
    private static final String TAG = V3MessagesGetResponseDto.class.getCanonicalName();

    /**
     * Type codes compared against messageType; build checks only the system code.
     */
    private static final int MESSAGE_TYPE_USER = 1;
    private static final int MESSAGE_TYPE_SYSTEM = 2;

    private List<Message> messages = new ArrayList<>();

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Message DTO
     */
    public class Message implements ChatMessage.Builder {
        /**
         * build maps sentDate to the ChatMessage created date, senderUserId to the sender id and
         * id to the message id.
         */
        private Date sentDate;
        private long senderUserId;
        private long messageType;
        private String id;
        private String conversationId;
        private String text;

        @Override
        public ChatMessage build() {
            ChatMessage message = new ChatMessage();
            message.setCreatedDate(this.sentDate);
            message.setFromPlayerId(this.senderUserId);
            // Any other messageType, including the user code 1 or an unset 0, gives a non-system
            // message.
            message.setSystem(this.messageType == MESSAGE_TYPE_SYSTEM);
            message.setMessageId(this.id);
            message.setText(this.text);

            return message;
        }

        /**
         * Returns sentDate, under the name of the ChatMessage field it fills.
         */
        public Date getCreatedDate() {
            return sentDate;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
