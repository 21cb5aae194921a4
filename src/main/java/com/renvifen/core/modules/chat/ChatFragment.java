/*
 * Shows one chat conversation, tied to an opponent and optionally a game, and lets the user send,
 * load earlier and clear messages. onViewCreated wires the adapter and buttons, then runs
 * onNewIntent. onNewIntent reads the game and player ids from intent extras, swaps in the matching
 * ChatRoom from ChatManager, and either fetches or marks messages read. Buttons show a spinner and
 * call the room. Chat events arrive through onAction and refresh the list or hide the spinner. The
 * adapter reads the room's list directly, so every room change needs notifyDataSetChanged.
 */
package com.renvifen.core.modules.chat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.notification.NotificationController;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.FontTextView;
import com.renvifen.core.widgets.ScalingTextView;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.text.SimpleDateFormat;

public class ChatFragment extends BaseFragment {
    private static final String TAG = ChatFragment.class.getCanonicalName();
    private static final int AVATAR_IMAGE_VIEW_ID = 1;

    private static final long DELIMITER_TIME_DIFFERENCE = 300; // Seconds between messages until show timestamp


    /**
     * Boolean intent extra. When it is true, opening the chat fetches new messages instead of only
     * marking them read.
     */
    public static final String IS_LOADED_FROM_PUSH = "com.renvifen.core.chat.isloadedfrompush";


    /**
     * The key is the class's canonical name followed by .OPPONENT_DISPLAY_NAME.
     */
    public final static String EXTRA_OPPONENT_DISPLAY_NAME = TAG + ".OPPONENT_DISPLAY_NAME";

    private ListView chatMessageListView;
    private ChatMessageListAdapter chatMessageListAdapter;
    private EditText chatMessageText;
    private View chatSendButton, chatLoadEarlier, chatClear;
    private Preferences prefs;
    LayoutInflater inflater;
    private ScalingTextView chatWithText;
    private Button testCheckForNewMessages;

    private long userId;
    private long opponentId;

    private String gameId;
    /**
     * True between onResume and onPause. onAction clears all notifications only while it is set.
     */
    private boolean isVisible = false;

    /**
     * The last intent that carried a game id. onNewIntent falls back to it when a new intent has
     * none.
     */
    private Intent savedIntent;

    /**
     * Starts as an empty room so the adapter and updateUI have something to read before
     * onNewIntent replaces it.
     */
    private ChatRoom room = new ChatRoom();

    private View.OnClickListener chatClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSpinner();
            room.clearMessages();
        }
    };

    private View.OnClickListener chatLoadEarlierListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Earlier messages are requested only when some are already loaded. updateUI also
            // disables this button while the list is empty.
            if (room.getMessageList().size() > 0) {
                showSpinner();
                room.getEarlierMessages();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Kept for the adapter, which onViewCreated builds with this inflater.
        this.inflater = inflater;

        View rootView;
        // The layout is inflated without attaching it to parent; the framework adds the returned
        // view itself.
        if (Config.isLargeTablet()) {
            rootView = inflater.inflate(R.layout.chat, parent, false);
        } else {
            rootView = inflater.inflate(R.layout.chat, parent, false);
        }

        chatMessageListView = (ListView) rootView.findViewById(R.id.chatMessageList);
        chatWithText = (ScalingTextView) rootView.findViewById(R.id.chatWithText);
        chatMessageText = (EditText) rootView.findViewById(R.id.chatMessageText);
        chatSendButton = rootView.findViewById(R.id.chatSendButton);
        chatLoadEarlier = rootView.findViewById(R.id.chatLoadEarlier);
        chatClear = rootView.findViewById(R.id.chatClear);

        testCheckForNewMessages = (Button) rootView.findViewById(R.id.testCheckForNewMessages);
        return rootView;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prefs = Preferences.getInstance();
        chatMessageListAdapter = new ChatMessageListAdapter(inflater);
        chatMessageListView.setAdapter(chatMessageListAdapter);

        chatSendButton.setOnClickListener(sendListener);
        chatLoadEarlier.setOnClickListener(chatLoadEarlierListener);
        chatClear.setOnClickListener(chatClearListener);

        // Runs the launch intent through the same path as later intents, which replaces the
        // placeholder room. The views are already bound, so the title text can be set.
        if (getActivity() != null && getActivity().getIntent() != null) {
            onNewIntent(getActivity().getIntent());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        if (activity != null) {
            // Keeps the soft keyboard hidden on arrival instead of opening it for the input field.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        hideKeyboard();

        isVisible = true;
        // Only message-state notifications are cleared here. onAction clears all of them while the
        // fragment is visible.
        NotificationController.clearNotifications(NotificationController.MESSAGE_STATE);
    }

    private void updateUI() {
        // Both buttons act on existing messages, so both are disabled while the room's list is
        // empty.
        boolean hasMessages = (room.getMessageList().size() > 0);
        chatClear.setEnabled(hasMessages);
        chatLoadEarlier.setEnabled(hasMessages);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    private class ChatMessageListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public ChatMessageListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return room.getMessageList().size();
        }

        @Override
        public Object getItem(int position) {
            return room.getMessageList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatMessage message = (ChatMessage)getItem(position);
            // Each later check overrides the earlier one. The layouts run from lowest to highest
            // priority: their message, own message (sender -1 or the stored user id), system
            // message, then day delimiter.
            int layout = R.layout.chat_their_message;
            long fromPlayerId = message.getFromPlayerId();

            if (fromPlayerId == -1L || fromPlayerId == prefs.getUserId() ) {
                layout = R.layout.chat_your_message;
            }
            if (message.isSystem()) {
                layout = R.layout.chat_system_message;
            }

            if (message.isDelimiter()) {
                layout = R.layout.chat_day_delimiter;
                // A fresh row is inflated on every call, so convertView is never reused. Delimiter
                // rows show only month abbreviation, day and year in the default locale.
                convertView = inflater.inflate(layout, null);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
                String dateString = simpleDateFormat.format(message.getCreatedDate());
                ((FontTextView) convertView.findViewById(R.id.day)).setText(dateString);
            } else {
                convertView = inflater.inflate(layout, null);

                TextView timestamp = (TextView) convertView.findViewById(R.id.timestampText);
                TextView text = (TextView) convertView.findViewById(R.id.chatMessageText);
                if (timestamp != null) {
                    // Seconds since the previous row. The first row keeps 0 but always shows its
                    // stamp. For example, 10:00:00 then 10:04:00 gives 240, which is within 300,
                    // so the stamp is hidden. Following that with 10:10:00 gives 360, so the stamp
                    // is shown.
                    long timeDifference = 0;
                    if (position != 0) {
                        ChatMessage previous = (ChatMessage) getItem(position - 1);
                        // The previous row may be a day delimiter, and its created date is used
                        // like any other message's.
                        timeDifference = (message.getCreatedDate().getTime() - previous.getCreatedDate().getTime()) / 1000;
                    }
                    if ((timeDifference <= DELIMITER_TIME_DIFFERENCE) && (position != 0)) {
                        timestamp.setVisibility(View.GONE);
                    } else {
                        // Twelve-hour clock with an AM/PM marker, in the default locale.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, hh:mm aaa");
                        String timestampString = simpleDateFormat.format(message.getCreatedDate());
                        timestamp.setText(timestampString);
                        timestamp.setVisibility(View.VISIBLE);
                    }
                }
                if (text != null) {
                    String whole = message.getText();
                    text.setText(whole);
                }
            }

            return convertView;
        }
    }

    /**
     * Called at start-up and on messages-updated events. It ends the spinner that send and
     * load-earlier show.
     */
    public void onChatRoomMessages() {
        hideSpinner();
        chatMessageListAdapter.notifyDataSetChanged();
        updateUI();
    }

    public void onChatRoomClearMessages() {
        // Announces how many messages the room now holds, then redraws. Unlike onChatRoomMessages,
        // it leaves the spinner as it is.
        Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.int_messages_loaded, Integer.valueOf(room.getMessageList().size())), Toast.LENGTH_SHORT).show();
        chatMessageListAdapter.notifyDataSetChanged();
        updateUI();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) Application.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the input field's window token, so the view must already exist. onResume runs after
        // onViewCreated.
        imm.hideSoftInputFromWindow(chatMessageText.getWindowToken(), 0);
    }

    private View.OnClickListener sendListener = new View.OnClickListener() {
        public void onClick(View v) {
            String message = null;
            Editable text = chatMessageText.getText();
            // Null or empty text sends nothing and shows no spinner.
            if (text != null) {
                message = text.toString();
                if (message.length() == 0) return;
            } else {
                return;
            }

            room.sendMessage(message);
            chatMessageText.setText("");
            // Scrolls to the last row present now, then shows a spinner that onChatRoomMessages or
            // onFailure hides.
            chatMessageListView.setSelection(chatMessageListView.getCount() - 1);
            showSpinner();
        }
    };

    private void getNewMessages() {
        room.getMessagesAndMarkRead();
    }

    private View.OnClickListener testCheckForNewMessagesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getNewMessages();
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        // Prefers the new intent's game id and saves that intent. Otherwise the saved intent, if
        // any, becomes the source for all the extras below.
        gameId = intent.getStringExtra("game.id");
        if (gameId != null) {
            setIntent(intent);
        } else {
            intent = getIntent();
            if (intent != null) {
                gameId = intent.getStringExtra("game.id");
            }
        }
        if (intent != null) {
            // Missing ids default to -1. With no intent at all, the previous ids are kept, and
            // they start at 0.
            userId = intent.getLongExtra("com.renvifen.core.push.recipientId", -1);
            opponentId = intent.getLongExtra("com.renvifen.core.push.senderId", -1);
        }

        // The room is replaced, so the adapter shows the new room's messages after the refresh
        // below.
        room = ChatManager.getInstance().getRoomForOpponentAndGameId(opponentId, gameId);
        if (chatWithText != null) {
            chatWithText.setText(room.getChatRoomName());
        }

        // New messages are fetched when the chat is opened from a push, or under API version 2
        // when the room has unread messages. Otherwise existing messages are only marked read.
        if ((intent != null && intent.getBooleanExtra(IS_LOADED_FROM_PUSH, false)) ||
                (Config.API_VERSION == 2 && room.getUnreadCount()>0)) {
            getNewMessages();
        } else {
            room.markMessagesRead();
        }

        onChatRoomMessages();

        BaseActivity activity;
        try {
            // Without a usable activity the action bar cannot be set, so the method stops once the
            // room is loaded.
            activity = getCheckedActivity();
        } catch (FragmentException ex) {
            return;
        }
        ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(room.getChatRoomName());
    }


    public Intent getIntent() {
        return savedIntent;
    }

    public void setIntent(Intent intent) {
        savedIntent = intent;
    }

    @Override
    public void onAction(String action, Bundle extras) {
        if (isVisible) {
            NotificationController.clearNotifications();
        }
        // Chat change events are handled only when they concern this room, and the three chat
        // actions are checked independently. All other actions go to the base class.
        if (action.equals("com.renvifen.core.chat.CHAT_CHANGE_EVENT")) {
            if (isActionForThisRoom(extras)) {
                String chatAction = extras.getString("com.renvifen.core.chat.action");
                if ("com.renvifen.core.chat.action.messagesupdated".equals(chatAction)) {
                    onChatRoomMessages();
                }
                if ("com.renvifen.core.chat.action.unreadincremented".equals(chatAction)) {
                    getNewMessages();
                }
                if ("com.renvifen.core.chat.extra.messagecallfailed".equals(chatAction)) {
                    onFailure();
                }
            }
        } else {
            super.onAction(action, extras);
        }
    }

    private void onFailure() {
        hideSpinner();
    }

    private Boolean isActionForThisRoom(Bundle extras) {
        if (extras != null) {
            // Bundle.getLong yields 0 when the key is missing, so a missing sender id matches only
            // a room whose opponent id is 0.
            Long extrasSenderId = extras.getLong("com.renvifen.core.chat.extra.senderid");
            if (extrasSenderId != null && extrasSenderId.equals(room.getOpponentId())){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        if (gameId != null) { // yank user back to the game view, if we can
            Intents.Builder builder = new Intents.Builder("game.VIEW");
            builder.add("game.id", gameId);
            startActivity(builder.toIntent(), false);
        }
        return false; // do not consume the event
    }

    @Override
    public void onDestroyView() {
        BaseActivity activity;
        try {
            activity = getCheckedActivity();
        } catch (FragmentException ex) {
            return;
        }
        // Turns off the title that onNewIntent turned on, before the base class tears the view
        // down.
        ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        super.onDestroyView();
    }
}
