package com.renvifen.core.modules.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.renvifen.core.Application;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

/**
 * I am the holder of chat rooms. I am the in-memory cache, and I write
 * the rooms kept per opponent to storage whenever a chat change event
 * is broadcast locally.
 */
public class ChatManager {
    private static final String TAG = ChatManager.class.getCanonicalName();
    private static final String STORAGE_KEY = TAG + ".storage.key";
    public static final String CHAT_CHANGE_EVENT = "com.renvifen.core.chat.CHAT_CHANGE_EVENT";
    public static final String CHAT_INTENT_ACTION = "com.renvifen.core.chat.action";

    private static ChatManager ourInstance = new ChatManager();

    private LocalBroadcastManager mLocalBroadcastManager;
    private HashMap<Long, ChatRoom> cachedChatRooms = new HashMap<Long, ChatRoom>();
    private HashMap<Long, ChatRoom> chatRoomsForOpponentId = new HashMap<Long, ChatRoom>();

    public static ChatManager getInstance() {
        return ourInstance;
    }

    private ChatManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(Application.getContext());

        mLocalBroadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ChatManager.this.save();
            }
        }, new IntentFilter(CHAT_CHANGE_EVENT));

        chatRoomsForOpponentId = Application.getStorage().get(STORAGE_KEY, HashMap.class);
        if (chatRoomsForOpponentId == null) {
            chatRoomsForOpponentId = new HashMap<Long, ChatRoom>();
        }
    }

    /**
     * The cached chat room with the given id, created if not yet cached.
     */
    public ChatRoom getRoom(long chatRoomId) {
        ChatRoom chatRoom = cachedChatRooms.get(chatRoomId);
        if (chatRoom == null) {
            chatRoom = new ChatRoom();
            chatRoom.setChatRoomId(chatRoomId);
            cachedChatRooms.put(chatRoomId, chatRoom);
        }

        return chatRoom;
    }

    /**
     * If you just have an opponentId, then you get the 1 to 1 for
     * that person. No matter what you asked for, you can only get
     * one room per opponent. BEWARE OF THIS FACT!
     */
    private ChatRoom getRoomForOpponentId(long opponentId) {
        ChatRoom chatRoom = chatRoomsForOpponentId.get(opponentId);
        if (chatRoom == null) {
            chatRoom = new ChatRoom(opponentId);
            chatRoomsForOpponentId.put(opponentId, chatRoom);
        }

        return chatRoom;
    }

    public ChatRoom getRoomForOpponentAndGameId(long opponentId, @Nullable String gameId) {
        ChatRoom chatRoom = getRoomForOpponentId(opponentId);
        if (gameId != null && gameId.length() != 0) {
            chatRoom.setGameId(gameId);
        }

        return chatRoom;
    }

    public ChatRoom getRoomForGameSummary(GenericGameSummary gameSummary) {
        return getRoomForOpponentAndGameId(gameSummary.getOpponentUserId(), gameSummary.getGameId());
    }

    private void notifyChanged() {
        Intent broadcastIntent = new Intent(CHAT_CHANGE_EVENT);
        broadcastIntent.putExtra(ChatRoom.CHAT_INTENT_ACTION, ChatRoom.CHAT_CHANGE_EVENT);
        save();
        mLocalBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void save() {
        Application.getStorage().put(STORAGE_KEY, chatRoomsForOpponentId);
    }

    private void onRoomFromServer(ChatRoom chatRoom) {
        cachedChatRooms.put(chatRoom.getChatRoomId(), chatRoom);

        if (chatRoom.isOneOnOne()) {
            chatRoomsForOpponentId.put(chatRoom.getOtherParticipant().getUserId(), chatRoom);
        }

        notifyChanged();
    }
}
