/*
 * Robolectric tests of the home screen's game list against a game server that GameTestSupport
 * starts for each test. setUp makes three games with ME: one Bob started and played a turn in, so
 * it is ME's turn; one ME started and played, so it is Bob's; and one with Dave ended by a
 * GameOver command. Tests open HomeActivity, wait until games and suggestions are listed, then
 * read rows through texts and collect, which flatten row texts, and row, which finds an opponent
 * below a group header. Assertions read the server's request log and the nudges, games and hidden
 * sets the support object keeps.
 */
package com.renvifen.core.modules.home;

import static com.renvifen.core.modules.game.GameTestSupport.BOB;
import static com.renvifen.core.modules.game.GameTestSupport.ME;
import static com.renvifen.core.modules.game.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mopub.mobileads.MoPubView;
import com.renvifen.core.AdsAnalyticsStart;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.GameTestSupport;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.newGameMenu.NewGameMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The home screen's game list, from its route. */
@RunWith(RobolectricTestRunner.class)
public class GameListTest {
    private long dave;
    private final GameTestSupport support = new GameTestSupport();
    /**
     * Ids of the three games made in setUp, compared with the ids the list opens or hides.
     */
    private String yourTurn, theirTurn, finished;

    @Before
    public void setUp() throws Exception {
        support.start();
        support.addUser("Carol");
        dave = support.addUser("Dave");
        // A turn that only hands the turn over; posted by a game's creator, it makes it the
        // opponent's turn.
        String turnOver = "{\"Commands\":[[\"exec\",\"TurnOver\"]],\"Version\":1}";
        yourTurn = support.createGame(BOB, "{\"OpponentUserId\":" + ME + "}");
        support.post(BOB, "/v3/games/minigolf/" + yourTurn + "/turns", turnOver);
        theirTurn = support.createGame(ME, "{\"OpponentUserId\":" + BOB + "}");
        support.post(ME, "/v3/games/minigolf/" + theirTurn + "/turns", turnOver);
        // made 3 days ago: the stand-in stamps turns with the real clock, and the list reads new Date(), which the test cannot move
        support.game(theirTurn).addProperty("LastTurnDate", "/Date(" + (System.currentTimeMillis() - 3 * 86400000L) + ")/");
        finished = support.createGame(ME, "{\"OpponentUserId\":" + dave + "}");
        // The GameOver command ends this game, which puts Dave's row under Game Over.
        support.post(ME, "/v3/games/minigolf/" + finished + "/turns", "{\"Commands\":[[\"exec\",\"GameOver\",4," + ME + "]],\"Version\":1}");
        CreateGameDataSource.CanStartGameList = true;
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    private ListView openList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intents.Builder("home.VIEW").toIntent()).setup().get();
        ListView list = home.findViewById(R.id.gameList);
        // Ready once the Game Over header shows and suggestions have come in: Carol is listed, or
        // Dave's name occurs twice, once for his finished game and once as a suggestion, which is
        // when lastIndexOf passes indexOf. With one Dave both give the same index and the wait
        // goes on.
        waitFor("games and suggestions listed", () -> texts(list).contains("Game Over") && (texts(list).contains("Carol") || texts(list).lastIndexOf("Dave") > texts(list).indexOf("Dave")));
        return list;
    }

    /** Every text the list's rows show, in order. */
    private static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // With no adapter yet an empty list is returned, so openList can poll before the list is
        // filled.
        if (adapter == null) return out;
        // No view is passed to recycle, so each position builds a fresh row, headers included.
        for (int i = 0; i < adapter.getCount(); i++) collect(adapter.getView(i, null, list), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden and empty TextViews are skipped, so only text a user would read is kept.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The row showing a game with the given opponent, in the given group. */
    private static View row(ListView list, String group, String opponent) {
        ListAdapter adapter = list.getAdapter();
        // Turns true at the group's header row and stays true; the header row itself is never
        // returned, as it takes the first branch. For row(list, "Their Turn", "Bob") the Bob row
        // under Your Turn is passed over because the flag is still false there.
        boolean inGroup = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> t = new ArrayList<>();
            View v = adapter.getView(i, null, list);
            collect(v, t);
            if (t.contains(group)) inGroup = true;
            else if (inGroup && t.contains(opponent)) return v;
        }
        throw new AssertionError(opponent + " not in " + group + ": " + texts(list));
    }

    @Test
    public void listsGamesInGroupsWithOpponentsAndSuggestionsAndRefreshes() throws Exception {
        ListView list = openList();
        List<String> t = texts(list);
        int your = t.indexOf("Your Turn"), their = t.indexOf("Their Turn"), over = t.indexOf("Game Over");
        // The headers must come in the order Your Turn, Their Turn, Game Over; a missing header
        // gives -1 and breaks the chain of comparisons.
        assertTrue(t.toString(), your >= 0 && your < their && their < over);
        row(list, "Your Turn", "Bob");
        row(list, "Their Turn", "Bob");
        row(list, "Game Over", "Dave");
        assertTrue(support.server.requests.contains("GET /v3/suggestedusers/minigolf"));
        // A suggestion in a row an unfinished game had offers its game; in one a finished game had, a long press removes nothing.
        int s = 0;
        while (!(list.getAdapter().getItem(s) instanceof SuggestedUser)) s++;
        // The Your Turn game row is handed in as the view to recycle, so the adapter reuses it for
        // the suggestion at position s; the result text must end up visible there.
        assertEquals(View.VISIBLE, list.getAdapter().getView(s, row(list, "Your Turn", "Bob"), list).findViewById(R.id.gameResultText).getVisibility());
        list.getAdapter().getView(s, row(list, "Game Over", "Dave"), list).findViewById(R.id.gameClickable).performLongClick();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // Pull to refresh fetches the list again.
        int before = Collections.frequency(support.server.requests, "POST /v3/games/MINIGOLF/list");
        long now = SystemClock.uptimeMillis();
        // The gesture goes to the list's pull watcher: a laid-out list hands touches on its rows to their buttons.
        View.OnTouchListener pull = shadowOf(list).getOnTouchListener();
        // A drag from y=10 to y=600, 590 pixels down over 100 ms, sent straight to the listener.
        pull.onTouch(list, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.onTouch(list, MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 600, 0));
        // Only fetches made after the gesture count, by comparing with the count taken before it.
        waitFor("fetched again", () -> Collections.frequency(support.server.requests, "POST /v3/games/MINIGOLF/list") > before);
    }

    @Test
    public void aPassAndPlayGameIsListedWithTheServersGames() throws Exception {
        // The new game menu's local play button makes a pass-and-play game on the device, which
        // must show under Your Turn as Local game.
        Robolectric.buildActivity(NewGameMenuActivity.class, new Intents.Builder("newGameMenu.VIEW").toIntent()).setup().get()
                .findViewById(R.id.localPlay).performClick();
        row(openList(), "Your Turn", "Local game");
    }

    @Test
    public void nudgeHideAndRematchFromTheList() throws Exception {
        ListView list = openList();
        row(list, "Their Turn", "Bob").findViewById(R.id.gamelistButton).performClick();
        waitFor("nudged", () -> !support.games().nudges.isEmpty());
        // The nudge carries the game id and Bob's id.
        assertEquals(theirTurn, support.games().nudges.get(0).get("GameId"));
        assertEquals(BOB, support.games().nudges.get(0).get("ToUserId"));

        row(list, "Game Over", "Dave").findViewById(R.id.gamelistButton).performClick();
        // Four games: the three from setUp plus the rematch the Game Over row's button made.
        waitFor("rematch made", () -> support.games().games.size() == 4);

        row(list, "Game Over", "Dave").findViewById(R.id.gameClickable).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // getOrDefault covers ME having no hidden set before the request lands.
        waitFor("hidden", () -> support.games().hidden.getOrDefault(ME, Collections.emptySet()).contains(finished));
    }

    @Test
    public void aSignedInUsersHomeScreenShowsItsRowsAboveOnePlaceholderBanner() throws Exception {
        // From the launcher, as the program starts: the splash sets up the ad client the list places its banner with.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AdsAnalyticsStart.launch()).setup().get();
        ListView list = home.findViewById(R.id.gameList);
        waitFor("games listed", () -> texts(list).contains("Game Over"));
        View root = home.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 by 800; only then do the list's
        // height and its laid-out rows exist.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertTrue("list height " + list.getHeight(), list.getHeight() > 200);
        // the rows laid out in the list show the games
        List<String> shown = new ArrayList<>();
        // getChildAt sees only the rows laid out on screen, unlike texts, which asks the adapter
        // for each position.
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), shown);
        assertTrue(shown.toString(), shown.contains("Your Turn") && shown.contains("Bob"));
        assertFalse(home.findViewById(R.id.energy_meter).isShown()); // nothing fills the meter in this game
        assertFalse(home.findViewById(R.id.gameListFragmentShade).isShown()); // only the new-user flow's + pointer shows it
        // Each row's button shows a picture of its own for its state: Play, Nudge, Rematch.
        Set<Integer> faces = new HashSet<>();
        for (View r : new View[]{row(list, "Your Turn", "Bob"), row(list, "Their Turn", "Bob"), row(list, "Game Over", "Dave")}) {
            View button = r.findViewById(R.id.gamelistButton);
            // The index of the state-list entry for the button's current state, or -1 when none
            // matches.
            faces.add(((StateListDrawable) ((ImageButton) button).getDrawable()).findStateDrawableIndex(button.getDrawableState()));
        }
        // Three distinct indexes, none of them -1, mean each row's button shows a separate entry.
        assertTrue(faces.toString(), faces.size() == 3 && !faces.contains(-1));
        // A tap on the opponent's name opens the game: the whole row is its tap target.
        View name = null;
        // Header rows lack gameOpponent, so the loop stops at the first laid-out row that has one,
        // the Your Turn game, as the game id asserted below confirms.
        for (int i = 0; name == null; i++) name = list.getChildAt(i).findViewById(R.id.gameOpponent);
        Rect at = new Rect(0, 0, name.getWidth(), name.getHeight());
        list.offsetDescendantRectToMyCoords(name, at);
        // Empties the queue of started activities so the next one seen comes from the tap.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        waitFor("game opened", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(yourTurn, shadowOf(home).getNextStartedActivity().getStringExtra("game.id"));

        List<View> banners = new ArrayList<>();
        findBanners(root, banners);
        assertEquals(1, banners.size());
        View banner = banners.get(0);
        assertTrue(banner.isShown());
        assertEquals(320, banner.getWidth());
        assertEquals(50, banner.getHeight());
    }

    private static void findBanners(View view, List<View> out) {
        // Only MoPubViews with a height are counted, so zero-height banners are skipped.
        if (view instanceof MoPubView && view.getHeight() > 0) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findBanners(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
