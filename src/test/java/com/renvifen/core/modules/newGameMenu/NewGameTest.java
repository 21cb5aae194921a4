/*
 * Drives the new-game screens under Robolectric against the game server that GameTestSupport
 * starts before each test and stops after each one, then checks the games that server recorded.
 * Each test builds a screen from an Intents.Builder intent and clicks through it. openedGame then
 * waits for the game screen and returns its game id, support.game fetches that game, and opponent
 * reads who was matched. The three paths covered are the Random button, a username search (first
 * an unknown name, then a known one) and the rematch list after one buddy is removed.
 */
package com.renvifen.core.modules.newGameMenu;

import static com.renvifen.core.modules.game.GameTestSupport.BOB;
import static com.renvifen.core.modules.game.GameTestSupport.ME;
import static com.renvifen.core.modules.game.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.GameTestSupport;
import com.renvifen.core.modules.invite.RematchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Starting games: random opponent, by username, rematch. */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
    /**
     * One support object per test instance; setUp and tearDown bracket every test with its start
     * and stop.
     */
    private final GameTestSupport support = new GameTestSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /** The game the activity opened: its id, after checking it goes to the game screen. */
    private String openedGame(Activity activity) throws InterruptedException {
        // The game screen need not be started yet when the click returns, so a bounded wait runs
        // first. getNextStartedActivity then takes that intent off the shadow's queue, so a second
        // call would not see it again.
        waitFor("game opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // The id is read from the "game.id" extra, the same key used to open a GameActivity on a
        // given game.
        return next.getStringExtra("game.id");
    }

    private static long opponent(JsonObject game) {
        // Takes the second entry of the game's Players array as the opponent and returns its
        // UserId; this throws if Players has fewer than two entries.
        return game.getAsJsonArray("Players").get(1).getAsJsonObject().get("UserId").getAsLong();
    }

    @Test
    public void randomOpponentFromTheNewGameMenu() throws Exception {
        // setup() runs create, start and resume, so the menu's views are laid out before the
        // shades are checked.
        Activity menu = Robolectric.buildActivity(NewGameMenuActivity.class, new Intents.Builder("newGameMenu.VIEW").toIntent()).setup().get();
        // The shades are shown only for the new-user flow's pointers: a returning player's menu has none.
        for (int shade : new int[]{R.id.topShade, R.id.bottomShade, R.id.randomButtonShade, R.id.topShadeSinglePlayer, R.id.bottomShadeSinglePlayer, R.id.footerShade}) {
            assertFalse(menu.findViewById(shade).isShown());
        }
        // The click starts a game against a random opponent, and in this setup that opponent is
        // expected to be BOB.
        menu.findViewById(R.id.randomButton).performClick();
        String gameId = openedGame(menu);
        assertEquals(BOB, opponent(support.game(gameId)));
        assertEquals(1, support.game(gameId).get("StartContext").getAsInt()); // Random
    }

    @Test
    public void opponentByUsernameAndAnUnknownName() throws Exception {
        // The search screen is built the same way as the menu, from its own action string.
        Activity search = Robolectric.buildActivity(SearchUserActivity.class, new Intents.Builder("searchUser.VIEW").toIntent()).setup().get();
        EditText name = search.findViewById(R.id.userSearchBox);
        name.setText("nobody");
        search.findViewById(R.id.searchButton).performClick();
        String invalid = RuntimeEnvironment.getApplication().getString(R.string.invalid_username);
        // An unknown name shows a toast with the invalid_username text instead of opening a game.
        // String.valueOf turns a missing toast (null) into "null", so the check never throws while
        // waiting.
        waitFor("not found", () -> invalid.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The server holds no games at all, so the failed lookup created nothing.
        assertTrue(support.games().games.isEmpty());

        // The same box and button are reused; this time the known name must open a game against
        // BOB.
        name.setText("bob");
        search.findViewById(R.id.searchButton).performClick();
        assertEquals(BOB, opponent(support.game(openedGame(search))));
    }

    @Test
    public void rematchAnEarlierOpponentAndRemoveABuddy() throws Exception {
        // Dave's id is used both to create a game and to look him up in the removed-buddies
        // record.
        long dave = support.addUser("Dave");
        for (long other : new long[]{BOB, dave}) {
            // ME creates one game against each opponent and ends it at once with a single turn
            // carrying a GameOver command; after that, the rematch list is expected to hold both
            // opponents.
            String id = support.createGame(ME, "{\"OpponentUserId\":" + other + "}");
            support.post(ME, "/v3/games/minigolf/" + id + "/turns", "{\"Commands\":[[\"exec\",\"GameOver\",4," + ME + "]],\"Version\":1}");
        }
        Activity rematch = Robolectric.buildActivity(RematchActivity.class, new Intents.Builder("rematch.VIEW").toIntent()).setup().get();
        ListView list = rematch.findViewById(R.id.rematchList);
        // Buddies arrive after the screen is set up, so the test waits on the adapter's count.
        waitFor("buddies listed", () -> list.getAdapter().getCount() == 2);
        // The list's empty view (its text and progress bar) shows only while the list is empty.
        assertFalse(rematch.findViewById(R.id.rematchEmptyText).isShown());
        assertFalse(rematch.findViewById(R.id.rematchEmptyProgress).isShown());

        // The row order is not assumed: Dave's row is 0 if the first item is named Dave, otherwise
        // 1.
        int daveRow = "Dave".equals(((com.renvifen.core.modules.invite.contacts.Contact) list.getAdapter().getItem(0)).getName()) ? 0 : 1;
        // The listener is called directly with a null view and id 0; the dialog title checked next
        // confirms that Dave's row was the one picked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, daveRow, 0);
        assertEquals("Remove Dave from your rematch list?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // getOrDefault with an empty set keeps the check false, rather than throwing, until ME has
        // a removed-buddies entry.
        waitFor("buddy removed", () -> support.games().removedBuddies.getOrDefault(ME, Collections.emptySet()).contains(dave));
        // Only BOB's row is left.
        assertEquals(1, list.getAdapter().getCount());

        // Row 0 is now BOB's, and a plain click on it starts the rematch game.
        list.performItemClick(null, 0, 0);
        assertEquals(BOB, opponent(support.game(openedGame(rematch))));
    }
}
