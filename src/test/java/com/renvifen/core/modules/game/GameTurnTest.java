package com.renvifen.core.modules.game;

import static com.renvifen.core.modules.game.GameTestSupport.BOB;
import static com.renvifen.core.modules.game.GameTestSupport.ME;
import static com.renvifen.core.modules.game.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game screen plays turns through the Unity stand-in and posts them to the server. */
@RunWith(RobolectricTestRunner.class)
public class GameTurnTest {
    private final GameTestSupport support = new GameTestSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private GameActivity open(String gameId) {
        return Robolectric.buildActivity(GameActivity.class,
                new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent()).setup().get();
    }

    @Test
    public void takeATurn() throws Exception {
        String gameId = support.createGame(ME, "{\"OpponentUserId\":" + BOB + "}");
        GameActivity activity = open(gameId);
        JsonObject game = support.game(gameId);
        waitFor("turn posted", () -> game.get("Version").getAsLong() == 2);

        assertTrue(support.server.requests.contains("GET /v3/games/MINIGOLF/" + gameId));
        assertEquals(BOB, game.get("CurrentPlayerId").getAsLong());
        assertEquals(1, game.getAsJsonArray("Players").get(0).getAsJsonObject().getAsJsonArray("Scores").size());
        assertTrue(game.get("LastTurnDescription").getAsString().startsWith("Hole 1"));
        assertEquals(1, game.getAsJsonObject("State").get("Hole").getAsInt());
        // The end-of-turn overlay offers a random opponent and a rematch.
        waitFor("overlay shown", () -> activity.findViewById(R.id.endOfTurnOverlay).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.randomBuddy).isShown());
        assertTrue(activity.findViewById(R.id.rematchBuddy).isShown());
    }
}
