package com.renvifen.core.modules.stats;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.tournaments.Signed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.TournamentEndpoints;

/** The stats screen (stats.VIEW) for the user and for an opponent, from the games the server counted. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    private final GameServer server = new GameServer();

    @Before
    public void setUp() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server); // waits while another run on this machine holds the port
        Signed.forgetRunningRequests();
    }

    @After
    public void tearDown() throws Exception {
        Signed.settle();
        server.stop();
    }

    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(text(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void ownAndOpponentStats() throws Exception {
        long bob = Signed.user(server, "Bob");
        long me = Signed.user(server, "Ann");
        TournamentEndpoints.of(server).recordGame(me, 41, 1);
        TournamentEndpoints.of(server).recordGame(me, 47, -1);
        TournamentEndpoints.of(server).recordGame(bob, 52, 1);

        Activity mine = Robolectric.buildActivity(StatsActivity.class, new Intents.Builder(Intents.STATS_VIEW).toIntent()).setup().get();
        assertTrue(Signed.await(() -> text(Signed.layout(mine)).contains("Highest score|47|Lowest score|41|Average score|44|")));

        Intent opponent = new Intents.Builder(Intents.STATS_VIEW).toIntent().putExtra("user.id", bob);
        Activity theirs = Robolectric.buildActivity(StatsActivity.class, opponent).setup().get();
        assertTrue(Signed.await(() -> text(Signed.layout(theirs)).contains("Highest score|52|")));
        assertTrue(server.requests.toString(), server.requests.contains("GET /v3/stats/minigolf/" + bob));
    }
}
