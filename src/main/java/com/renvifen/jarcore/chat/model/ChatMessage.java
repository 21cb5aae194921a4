/*
 * Models a chat message for display and sorting, and converts it to a BridgeChatMessage whose text
 * has surrogate characters removed. Messages count as equal by messageId, hash by messageId and
 * sort by creation date. Builder lets response objects produce instances.
 */
package com.renvifen.jarcore.chat.model;

import com.cydero.functional.Endomorphism;
import com.cydero.functional.Function;

import java.io.Serializable;
import java.util.Date;

public class ChatMessage implements Comparable<ChatMessage>, Serializable
{
    private Date createdDate;
    private boolean isSystem;
    /**
     * Stays -1 until a sender is set, so a message built without one reports player -1.
     */
    private long fromPlayerId = -1L;
    private String messageId;
    private String text;
    private boolean isDelimiter;

    private static final String TAG = ChatMessage.class.getCanonicalName();

    public static final Function<ChatMessage, BridgeChatMessage> CHAT_MESSAGE_BRIDGE_CHAT_MESSAGE_FUNCTION = new Function<ChatMessage, BridgeChatMessage>()
    {
        @Override
        public BridgeChatMessage evaluate(ChatMessage message)
        {
            // The stripping function is declared below, but it is read only when evaluate runs,
            // after class initialization has set it, so the field order is harmless. A null text
            // throws at the stripper's value.length().
            return new BridgeChatMessage(
                    message.getFromPlayerId(),
                    MULTIBYTE_STRIPPING_FUNCTION.evaluate(message.getText()),
                    message.isSystem()
            );
        }
    };

    // Strips surrogate characters (code points outside the BMP) from the text before sending
    private static final Endomorphism<String> MULTIBYTE_STRIPPING_FUNCTION = new Endomorphism<String>()
    {
        @Override
        public String evaluate(String value)
        {
            StringBuilder sb = new StringBuilder(value.length());
            char[] chars = value.toCharArray();
            for (char c : chars)
            {
                // Letters, digits and whitespace are never surrogates, so this test keeps every
                // non-surrogate char and drops both halves of each pair: "ok" followed by one
                // emoji comes out as "ok".
                if (Character.isLetterOrDigit(c) || Character.isWhitespace(c) || (!Character.isHighSurrogate(c) && !Character.isLowSurrogate(c)))
                {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
    };

    /**
     * Implemented by response objects such as V3MessagesPostResponseDto, whose build copies their
     * fields into a new ChatMessage.
     */
    public interface Builder
    {
        public ChatMessage build();
    }


    public Date getCreatedDate()
    {
        return createdDate;
    }

    public long getFromPlayerId()
    {
        return fromPlayerId;
    }

    public boolean isSystem()
    {
        return isSystem;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public String getText()
    {
        return text;
    }

    public boolean isDelimiter()
    {
        return isDelimiter;
    }

    public void setCreatedDate(Date createdDate)
    {
        this.createdDate = createdDate;
    }

    public void setFromPlayerId(long fromPlayerId)
    {
        this.fromPlayerId = fromPlayerId;
    }

    public void setSystem(boolean system)
    {
        isSystem = system;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setDelimiter(boolean delimiter)
    {
        isDelimiter = delimiter;
    }

    @Override
    public boolean equals(Object o)
    {
        // Object.equals here is identity, so the same instance always matches; two distinct
        // messages with null ids never do.
        if (super.equals(o))
        {
            return true;
        }

        if (o == null)
        {
            return false;
        }

        if (!(o instanceof ChatMessage))
        {
            return false;
        }

        ChatMessage other = (ChatMessage) o;

        // Beyond identity, two messages are equal when they carry the same messageId.
        if (this.messageId != null && this.messageId.equals(other.messageId))
        {
            return true;
        }

        return false;
    }

    @Override
    public int compareTo(ChatMessage chatMessage)
    {
        // A null argument sorts after this message, and a null createdDate on either side throws.
        // Messages with the same date compare as 0 even when their ids differ.
        if (chatMessage == null)
        {
            return -1;
        }

        return createdDate.compareTo(chatMessage.createdDate);
    }

    @Override
    public int hashCode()
    {
        // Covers only the messageId, which equals compares.
        return messageId != null ? messageId.hashCode() : 0;
    }
}
