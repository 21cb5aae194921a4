/*
 * A serializable list of ChatSuggestionDto items, giving the element type a concrete class.
 */
package com.renvifen.core.social.facebook.chat;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatSuggestionGetResponse extends ArrayList<ChatSuggestionDto> implements Serializable {
    private static final String TAG = ChatSuggestionGetResponse.class.getCanonicalName();
}
