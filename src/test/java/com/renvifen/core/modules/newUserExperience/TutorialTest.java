package com.renvifen.core.modules.newUserExperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renvifen.core.R;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.home.EntryActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.util.Preferences;
import com.unity3d.player.UnityPlayer;

import com.renvifen.core.modules.game.UnityBridgeTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.GameServer;

/** The first run: the tutorial game through the bridge, then the flow's login prompt and its next step. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private final GameServer server = new GameServer();
    private ActivityController<GameActivity> game;

    @Before
    public void setUp() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server); // waits while another test run holds the port
    }

    @After
    public void tearDown() {
        if (game != null) game.pause().stop().destroy();
        UnityBridgeTest.resetProcess();
        server.stop();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Waits for a dialog other than the previous one (and the spinner) to show. */
    private static AlertDialog nextDialog(Dialog previous) throws InterruptedException {
        Dialog[] shown = new Dialog[1];
        waitFor("a dialog", () -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                Dialog d = dialogs.get(i);
                if (d.isShowing() && d != previous && d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog)) {
                    shown[0] = d;
                    return true;
                }
            }
            return false;
        });
        return (AlertDialog) shown[0];
    }

    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Follows an activity's next start (bounded wait). */
    private static Intent next(Activity activity) throws InterruptedException {
        waitFor("a screen opens", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunPlaysTheTutorialThenPromptsLoginAndStartsTheFirstBotGame() throws Exception {
        Activity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, next(entry)).setup().get();
        Intent tutorialIntent = next(splash);
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();

        UnityPlayer.received.clear();
        game = Robolectric.buildActivity(GameActivity.class, next(tutorial)).setup();
        // The engine stand-in answers START_TUTORIAL (1008) with END_TUTORIAL; the flow then asks the user to log in.
        AlertDialog facebook = nextDialog(null);
        assertTrue(UnityPlayer.received.toString(), UnityPlayer.received.stream().anyMatch(m -> m.contains("\"Message\":1008")));
        facebook.findViewById(R.id.button_facebook_skip).performClick();
        AlertDialog email = nextDialog(facebook);
        email.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog username = nextDialog(email);
        field(username.getWindow().getDecorView()).setText("Rookie");
        username.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Logged in as a guest (the invite step, with no contacts, gives up at once), the flow goes on
        // to its first bot game, which the game screen hands to the engine.
        waitFor("the first bot game", () -> server.requests.contains("POST /v3/games/MINIGOLF"));
        assertTrue(Preferences.haveCredentials());
        waitFor("the bot game reaches the engine", () -> UnityPlayer.received.stream().anyMatch(m -> m.contains("\"Message\":1000")));
    }
}
