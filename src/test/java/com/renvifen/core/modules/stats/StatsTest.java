/*
 * Tests the stats screen for the user and for an opponent against a local server. Two games
 * between ME and BOB are finished by posting turn commands as each player. StatsActivity is then
 * opened once for the user and once with a user.id extra for BOB. text() flattens the visible text
 * views into a "|"-separated string, and Signed.await runs the main looper until the laid-out
 * screen holds the expected rows. setUp forgets requests left running by earlier tests, and
 * tearDown lets pending answers arrive before stopping the server.
 */
package com.renvifen.core.modules.stats;

import static com.renvifen.core.modules.game.GameTestSupport.BOB;
import static com.renvifen.core.modules.game.GameTestSupport.ME;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.game.GameTestSupport;
import com.renvifen.core.modules.tournaments.Signed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stats screen (stats.VIEW) for the user and for an opponent, from the games the server counted. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    private final GameTestSupport support = new GameTestSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
        Signed.forgetRunningRequests();
    }

    @After
    public void tearDown() throws Exception {
        Signed.settle();
        support.stop();
    }

    /**
     * Depth-first over the view tree; only shown TextViews count, each followed by "|", so
     * expected rows read as label|value|.
     */
    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(text(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** A game I start against Bob: I play my holes, he plays his and ends the game with its winner. */
    private void finishedGame(String mine, String bobs, long winner) throws Exception {
        String gameId = support.createGame(ME, "{\"OpponentUserId\":" + BOB + "}");
        String turns = "/v3/games/minigolf/" + gameId + "/turns";
        // ME pushes my hole scores onto Players[0] and ends the turn.
        support.post(ME, turns, "{\"Commands\":[[\"xrpush\",\"Players[0].Scores\"," + mine + "],[\"exec\",\"TurnOver\"]]}");
        // BOB pushes his scores onto Players[1] and ends the game, naming the winner.
        support.post(BOB, turns, "{\"Commands\":[[\"xrpush\",\"Players[1].Scores\"," + bobs + "],[\"exec\",\"GameOver\",4," + winner + "]]}");
    }

    @Test
    public void ownAndOpponentStatsFollowTheFinishedGames() throws Exception {
        // My totals are 2+3=5 and 5+2=7, giving highest 7, lowest 5 and average 6. My four holes
        // 2,3,5,2 give highest 5, lowest 2 and average 12/4=3. Bob's totals are 8 and 6.
        finishedGame("2,3", "4,4", BOB);
        finishedGame("5,2", "3,3", ME);

        Activity mine = Robolectric.buildActivity(StatsActivity.class, new Intents.Builder(Intents.STATS_VIEW).toIntent()).setup().get();
        assertTrue(Signed.await(() -> text(Signed.layout(mine)).contains("Highest score|7|Lowest score|5|Average score|6|"
                + "Highest hole score|5|Lowest hole score|2|Average hole score|3|Holes played|4|")));

        Intent opponent = new Intents.Builder(Intents.STATS_VIEW).toIntent().putExtra("user.id", BOB);
        Activity theirs = Robolectric.buildActivity(StatsActivity.class, opponent).setup().get();
        assertTrue(Signed.await(() -> text(Signed.layout(theirs)).contains("Highest score|8|Lowest score|6|")));
        // The opponent's numbers come from the stats request made for BOB's id.
        assertTrue(support.server.requests.toString(), support.server.requests.contains("GET /v3/stats/minigolf/" + BOB));
    }
}
