package com.renvifen.core.modules.chat;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.chat.datasource.MessagesDataSource;
import com.renvifen.jarcore.chat.model.BridgeChatMessage;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChatRoom implements MessagesDataSource.MessagesListener, MessagesDataSource.ClearListener, Serializable {
    private static final String TAG = ChatRoom.class.getCanonicalName();
    public static final String CHAT_CHANGE_EVENT = "com.renvifen.core.chat.CHAT_CHANGE_EVENT";
    public static final String CHAT_INTENT_ACTION = "com.renvifen.core.chat.action";

    public static final String MESSAGES_READ = CHAT_INTENT_ACTION + ".messagesread";
    public static final String SENDER_ID = "com.renvifen.core.chat.extra.senderid";
    public static final String MESSAGE_CALL_FAILED = "com.renvifen.core.chat.extra.messagecallfailed";
    public static final String MESSAGE_LIST_UPDATED = CHAT_INTENT_ACTION + ".messagesupdated";
    public static final String UNREAD_COUNT_INCREMENTED = CHAT_INTENT_ACTION + ".unreadincremented";
    private String chatRoomName;
    private long chatRoomId = 0;
    private int unreadCount;
    private long opponentId = 0;
    private String gameId;
    private final ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();
    long[] opponents;
    private HashMap<Long, User> participants = new HashMap<Long, User>();
    private ArrayList<Long> participantIds = new ArrayList<Long>();

    public ChatRoom() {

    }

    public ChatRoom(long opponentId) {
        participantIds.add(opponentId);
        participantIds.add(Preferences.getInstance().getUserId());

        setParticipantIds(participantIds);
        setOpponentId(opponentId);
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public void setUnreadCount(int unreadCount){
        this.unreadCount = unreadCount;
    }

    public String getGameId() {
        return this.gameId;
    }
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    private void append(ChatMessage message) {
        synchronized (messageList) {
            messageList.add(message);
            Collections.sort(messageList);
        }
    }

    private void prepend(ChatMessage message) {
        synchronized (messageList) {
            messageList.add(0, message);
            Collections.sort(messageList);
        }
    }

    public String getChatRoomName() {
        chatRoomName = "";

        String opponent = "";
        User user = getOtherParticipant();

        if (user == null && !participantIds.isEmpty()){
            setParticipantIds(participantIds);
            user = getOtherParticipant();
        }

        String name = user != null ? user.getDisplayName() : opponent;
        chatRoomName += Application.getContext().getString(R.string.chatting_with, name);
        if (getParticipantCount() > 2){
            chatRoomName += String.format(" and %d more", (getParticipantCount() - 2));
        }
        return chatRoomName;
    }

    public User getOtherParticipant(){
        HashMap<Long, User> others = getOtherParticipants();
        return others.isEmpty() ? null : others.get(others.keySet().iterator().next());
    }

    public HashMap<Long, User> getOtherParticipants() {
        HashMap<Long, User> copy = new HashMap<Long, User>(participants);
        copy.remove(Preferences.getInstance().getUserId());
        return copy;
    }

    public int getParticipantCount() {
        return participants.size();
    }

    public HashMap<Long, User> getParticipants() {
        return participants;
    }

    public Boolean isOneOnOne() {
        return getParticipantCount() <= 2;
    }

    public long getChatRoomId() {
        return this.chatRoomId;
    }

    public void setChatRoomId(long chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public ArrayList<ChatMessage> getMessageList() {
        ArrayList<ChatMessage> retVal = new ArrayList<ChatMessage>();
        synchronized (messageList) {
            retVal.addAll(messageList);
        }
        return retVal;
    }

    public long getOpponentId() {
        return this.opponentId;
    }

    public void setOpponentId(long opponentId) {
        this.opponentId = opponentId;
    }

    @Override
    public void onMessagesLoaded(List<ChatMessage> chatMessages) {
        boolean empty;
        synchronized (messageList) {
            if (messageList.isEmpty()) {
                messageList.addAll(chatMessages);
                Collections.sort(messageList);
                empty = true;
            } else {
                empty = false;
            }
        }

        if(empty){
            notifyChanged(MESSAGE_LIST_UPDATED);
        } else {
            for(ChatMessage message : chatMessages) {
                insertMessage(message);
            }
            notifyChanged(MESSAGE_LIST_UPDATED);
        }
    }

    @Override
    public void onFailure() {
        notifyChanged(MESSAGE_CALL_FAILED);
    }

    private void insertMessage(ChatMessage message){
        synchronized (messageList){
            if(!messageList.contains(message)){
                messageList.add(message);
            }
            Collections.sort(messageList);
        }
    }

    private void notifyChanged() {
        notifyChanged(CHAT_CHANGE_EVENT);
    }

    private void notifyChanged(String action) {
        Intent broadcastIntent = new Intent(CHAT_CHANGE_EVENT);

        broadcastIntent.putExtra(CHAT_INTENT_ACTION, action);
        broadcastIntent.putExtra(SENDER_ID, getOpponentId());

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Application.getContext());
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    public ChatMessage getOldestMessage() {
        synchronized (messageList) {
            if (messageList.size() > 0) {
                return messageList.get(0);
            } else {
                return null;
            }
        }
    }

    public ChatMessage getNewestMessage(){
        synchronized (messageList) {
            if (messageList.size() > 0) {
                return messageList.get(messageList.size() - 1);
            } else {
                return null;
            }
        }
    }

    public void getMessagesAndMarkRead(){
        setUnreadCount(0);
        new MessagesDataSource()
                .withGameId(gameId)
                .withOpponents(opponents)
                .withUserId(Preferences.getInstance().getUserId())
                .after(getNewestMessage())
                .withMessagesListener(this)
                .withClearUnread()
                .getMessages();
    }

    public void clearMessages() {
        new MessagesDataSource()
                .withGameId(gameId)
                .withUserId(Preferences.getInstance().getUserId())
                .withOpponents(opponents)
                .withClearListener(this)
                .clear(getNewestMessage())
                .clearMessages();
    }

    public void getEarlierMessages() {
        ChatMessage oldest = getOldestMessage();
        if (oldest == null) {
            return;
        }
        new MessagesDataSource()
                .before(oldest)
                .withGameId(gameId)
                .withMessagesListener(this)
                .getMessages();
    }

    public void sendMessage(String message) {
        new MessagesDataSource()
                .withGameId(gameId)
                .withOpponents(opponents)
                .withMessage(message)
                .withMessagesListener(this)
                .sendMessage();
    }

    public void getMessages() {
        new MessagesDataSource()
                .withGameId(gameId)
                .withOpponents(opponents)
                .withUserId(Preferences.getInstance().getUserId())
                .after(getNewestMessage())
                .withMessagesListener(this)
                .getMessages();
    }

    public void clearUnreadMessages() {
        unreadCount = 0;
        new MessagesDataSource()
                .withGameId(gameId)
                .withOpponents(opponents)
                .withUserId(Preferences.getInstance().getUserId())
                .after(getNewestMessage())
                .withMessagesListener(this)
                .withClearUnread()
                .getMessages();
    }

    public ArrayList<ChatMessage> getUnreadMessages(){
        ArrayList<ChatMessage> unreadMessages = new ArrayList<ChatMessage>();

        for (int i = 1; i <= unreadCount && i <= messageList.size(); i++) {
            unreadMessages.add(messageList.get(messageList.size() - i));
        }

        return unreadMessages;
    }

    public ArrayList<Long> getParticipantIds() {
        return participantIds;
    }

    public void setParticipantIds(ArrayList<Long> participantIds) {
        this.participantIds = participantIds;
        participants = new HashMap<Long, User>();
        for (long id : participantIds) {
            User u = Application.getStorage().get(id, User.class);
            participants.put(id, u);
        }
        opponents = new long[1];
        opponents[0] = participantIds.get(0);
    }

    @Override
    public void onClear() {
        synchronized (messageList) {
            messageList.clear();
        }
        notifyChanged(MESSAGE_LIST_UPDATED);
    }

    /**
     * If we don't have unread messages, this is a no-op.
     */
    public void markMessagesRead() {
        if (this.unreadCount == 0) {
            return;
        }

        setUnreadCount(0);

        new MessagesDataSource()
                .withGameId(gameId)
                .withUserId(Preferences.getInstance().getUserId())
                .withOpponents(opponents).markMessagesRead();

        notifyChanged(MESSAGES_READ);
    }

    public void incrementUnreadCount(int numberUnread) {

        setUnreadCount(getUnreadCount() + numberUnread);

        notifyChanged(UNREAD_COUNT_INCREMENTED);

    }

    public List<BridgeChatMessage> getUnreadBridgeMessages() {
        return FP.map(ChatMessage.CHAT_MESSAGE_BRIDGE_CHAT_MESSAGE_FUNCTION, getUnreadMessages());
    }
}
