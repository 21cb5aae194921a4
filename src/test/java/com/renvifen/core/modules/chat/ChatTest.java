/*
 * Tests a game's chat screen against the play endpoints of the local server provided by
 * GameTestSupport, with ME as the user and BOB as the opponent. Each test gets a new ChatManager
 * singleton, set through reflection. tearDown resets the engine bridge's process state and stops
 * the support. In one test the opponent's message arrives by push, and tapping the notification
 * opens the chat, which clears the notification, lists the message, marks it read and sends only
 * non-empty text. The other test opens the chat from the game screen through an engine message.
 */
package com.renvifen.core.modules.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.GameTestSupport;
import com.renvifen.core.modules.game.UnityBridgeTest;
import com.renvifen.core.modules.notification.NotificationController;
import com.renvifen.core.push.Message;
import com.renvifen.core.push.PushController;
import com.renvifen.jarcore.chat.model.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.PlayEndpoints;

/** The chat screen of a game, opened from a chat notification. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Static copies of GameTestSupport's user ids, set in each setUp.
     */
    private static long ME, OPPONENT;
    private final GameTestSupport support = new GameTestSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
        ME = GameTestSupport.ME;
        OPPONENT = GameTestSupport.BOB;
        // The chat rooms are one per process: each test's program starts with its own.
        org.robolectric.util.ReflectionHelpers.setStaticField(ChatManager.class, "ourInstance",
                org.robolectric.util.ReflectionHelpers.callConstructor(ChatManager.class));
    }

    @After
    public void tearDown() throws Exception {
        UnityBridgeTest.resetProcess();
        support.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 60 rounds of a 50 ms sleep and 100 ms of looper time; it returns quietly on
        // timeout and leaves the failure to the next assertion.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void listsTheGamesMessagesMarksThemReadAndSendsOne() throws Exception {
        // The opponent's message is stored on the server first, so the chat finds it when it
        // loads.
        support.post(OPPONENT, "/v3/games/minigolf/g77/messages/", "{\"Message\":\"Good game!\"}");
        // Its push shows the chat notification; tapping it opens the chat, which clears it.
        new PushController(RuntimeEnvironment.getApplication()).onPush(Message.fromJson("{\"Type\":200,\"RecipientId\":" + ME + ",\"SenderId\":"
                + OPPONENT + ",\"SenderName\":\"Bob\",\"GameId\":\"g77\",\"Text\":\"Good game!\",\"Timestamp\":\"/Date(0)/\"}"));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is posted asynchronously, so the test waits for it by its fixed id.
        GameTestSupport.waitFor("notified", () -> shadowOf(nm).getNotification(NotificationController.MESSAGE_NOTIFICATION) != null);
        // The notification's pending intent gives the intent a tap would start.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(shadowOf(nm).getNotification(NotificationController.MESSAGE_NOTIFICATION).contentIntent).getSavedIntent()).setup().get();
        // Opening the chat has already cancelled the notification.
        assertNull(shadowOf(nm).getNotification(NotificationController.MESSAGE_NOTIFICATION));
        ListView list = activity.findViewById(R.id.chatMessageList);
        // The message rows reuse the id chatMessageText, so the box is looked up beside the list.
        ViewGroup chat = (ViewGroup) list.getParent();
        EditText text = null;
        for (int i = 0; i < chat.getChildCount(); i++) {
            // The last EditText among the list's siblings is taken as the message box.
            if (chat.getChildAt(i) instanceof EditText) text = (EditText) chat.getChildAt(i);
        }
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Good game!", ((ChatMessage) list.getAdapter().getItem(0)).getText());
        // Listing the message marked it read for ME on the server.
        assertEquals(0, PlayEndpoints.unreadCount("g77", ME));

        activity.findViewById(R.id.chatSendButton).performClick();
        // Idling runs the click's handling before the request count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // only the opponent's message was posted: the empty box sends nothing
        assertEquals(support.server.requests.toString(), 1, java.util.Collections.frequency(support.server.requests, "POST /v3/games/minigolf/g77/messages/"));

        text.setText("Nice putt");
        activity.findViewById(R.id.chatSendButton).performClick();
        // The sent message shows as the second row once the server has answered.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Nice putt", ((ChatMessage) list.getAdapter().getItem(1)).getText());
        // The server stored the second message with ME as its sender.
        assertEquals(ME, PlayEndpoints.messages.get("g77").get(1).get("SenderUserId").getAsLong());
        // The opponent now has exactly one unread message: the one just sent.
        assertEquals(1, PlayEndpoints.unreadCount("g77", OPPONENT));
        // One's own message stands to the right of the opponent's.
        com.renvifen.core.modules.tournaments.Signed.layout(activity);
        // Row 0 is the opponent's message and row 1 is one's own, compared by the left edge of
        // their text.
        assertTrue(list.getChildAt(0).findViewById(R.id.chatMessageText).getLeft() < list.getChildAt(1).findViewById(R.id.chatMessageText).getLeft());
    }

    @Test
    public void chatOpenedFromTheGameListsTheOpponentsMessageAndMarksItRead() throws Exception {
        // createGame returns the new game's id, which is used in all later paths.
        String gameId = support.createGame(ME, "{\"OpponentUserId\":" + OPPONENT + "}");
        support.post(OPPONENT, "/v3/games/minigolf/" + gameId + "/messages/", "{\"Message\":\"Your turn, slowpoke\"}");
        // The game list, then the game; the engine's chat button opens the chat.
        Robolectric.buildActivity(com.renvifen.core.modules.home.HomeActivity.class, new Intents.Builder("home.VIEW").toIntent()).setup();
        GameTestSupport.waitFor("list fetched", () -> support.server.requests.contains("POST /v3/games/MINIGOLF/list"));
        com.unity3d.player.UnityPlayer.playTurns = false;
        com.renvifen.core.modules.game.GameActivity game = Robolectric.buildActivity(com.renvifen.core.modules.game.GameActivity.class,
                new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent()).setup().get();
        // The chat message is sent only after the game has been fetched, so the chat knows which
        // game it belongs to.
        GameTestSupport.waitFor("game fetched", () -> support.server.requests.contains("GET /v3/games/MINIGOLF/" + gameId));
        com.renvifen.bridge.JavaBridge.getSharedBridge().sendScriptString("{\"Message\":11}");
        GameTestSupport.waitFor("chat opened", () -> shadowOf(game).peekNextStartedActivity() != null);

        // The chat is built from the intent that the game screen started.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ListView list = chat.findViewById(R.id.chatMessageList);
        // The newest row is checked, so any earlier messages in the game do not matter.
        GameTestSupport.waitFor("message listed", () -> list.getAdapter().getCount() > 0
                && "Your turn, slowpoke".equals(((ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getText()));
        // Marking messages read may follow the listing, so it is awaited on its own.
        GameTestSupport.waitFor("read", () -> PlayEndpoints.unreadCount(gameId, ME) == 0);
    }
}
