package com.renvifen.core.modules.promo;

import static com.renvifen.core.modules.game.GameTestSupport.BOB;
import static com.renvifen.core.modules.game.GameTestSupport.ME;
import static com.renvifen.core.modules.game.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.GameTestSupport;
import com.renvifen.core.util.LimitedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Winning a game after earlier wins brings up the rating prompt; "later" keeps it coming, "rate" opens the store for good. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    private final GameTestSupport support = new GameTestSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    @Test
    public void fourthWinAsksForARatingAndRateOpensTheStore() throws Exception {
        for (int i = 0; i < 3; i++) LimitedEvent.occur("winCount"); // three earlier wins
        // Bob started; both have played 8 holes (me 8000 points each, Bob 7000); Bob has played his 9th, I play mine and win.
        String gameId = support.createGame(BOB, "{\"OpponentUserId\":" + ME + "}");
        support.playTurns(gameId, 17, 7000, 8000);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class,
                new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent()).setup().get();
        waitFor("rating asked", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog first = ShadowDialog.getLatestDialog();

        // "Later": back closes it and nothing is remembered, so the overlay shown again asks again.
        first.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        assertFalse(prefs.getBoolean("dontshowagain", false));
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":16}");
        waitFor("asked again", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());

        // "Rate": the store page opens and the prompt never comes back.
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.rating_bar).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cydero.minigolf.free", store.getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":16}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
