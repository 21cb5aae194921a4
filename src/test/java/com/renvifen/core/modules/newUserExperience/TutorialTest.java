package com.renvifen.core.modules.newUserExperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvifen.core.R;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.home.gamelist.GameListAttachedHeaderView;
import com.renvifen.core.modules.newGameMenu.NewGameMenuActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.GameServer;

/** The first run: the tutorial game through the bridge, the flow's login prompt, its bot games, the + and Random pointers on home and the menu, to its end. */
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

    private static boolean shown(Activity activity, int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        return view != null && view.isShown();
    }

    /** Taps a view with a finger: a touch on its middle sent through its window's decor view, as a device sends it. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a view (of the screen or a flow overlay over it) to show, and taps it. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        waitFor("view " + id, () -> shown(activity, id));
        touch(activity.getWindow().getDecorView().findViewById(id));
    }

    /** The flow's up arrow (the overlay's picture) stands right under the target, centred, inside the window. */
    private static void assertArrowUnder(Activity activity, View target) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        View arrow = null;
        for (int i = 0; i < overlay.getChildCount(); i++) if (overlay.getChildAt(i) instanceof ImageView) arrow = overlay.getChildAt(i);
        int[] at = new int[2], to = new int[2];
        arrow.getLocationInWindow(at);
        target.getLocationInWindow(to);
        assertEquals(to[1] + target.getHeight(), at[1]);
        assertEquals(to[0] + target.getWidth() / 2, at[0] + arrow.getWidth() / 2, 1);
        assertTrue(at[1] + arrow.getHeight() <= activity.getWindow().getDecorView().getHeight());
    }

    /** How bright the screen draws a button's background beside its text (red + green + blue). */
    private static int brightness(Activity activity, int id) {
        View root = activity.getWindow().getDecorView(), button = root.findViewById(id);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        button.getLocationInWindow(at);
        int pixel = screen.getPixel(at[0] + button.getPaddingLeft(), at[1] + button.getHeight() / 2);
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen is drawn for real, so the shades darken
    public void firstRunPlaysTheTutorialAndTheBotGamesThenPointsAtPlusAndRandomToTheFlowsEnd() throws Exception {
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
        touch(facebook.findViewById(R.id.button_facebook_skip));
        AlertDialog email = nextDialog(facebook);
        touch(email.getButton(DialogInterface.BUTTON_NEGATIVE));
        AlertDialog username = nextDialog(email);
        field(username.getWindow().getDecorView()).setText("Rookie");
        touch(username.getButton(DialogInterface.BUTTON_POSITIVE));

        // Logged in as a guest (the invite step, with no contacts, gives up at once), the flow goes on
        // to its first bot game, which the game screen hands to the engine.
        waitFor("the first bot game", () -> server.requests.contains("POST /v3/games/MINIGOLF"));
        assertTrue(Preferences.haveCredentials());
        waitFor("the bot game reaches the engine", () -> UnityPlayer.received.stream().anyMatch(m -> m.contains("\"Message\":1000")));
        // The bot games go on: accept the challenge (second), decline Facebook (third); after it the
        // random-opponent box, and Back from it goes home.
        tap(game.get(), R.id.button);
        tap(game.get(), R.id.noThanks);
        waitFor("the random-opponent box", () -> MiniGolfStyleNewUserFlow.State.get() == MiniGolfStyleNewUserFlow.State.RANDOM_BUDDY);
        game.get().onBackPressed();

        // Home's resume points at + (its box), which opens the menu pointing at Random. While the
        // pointer shows, a tap elsewhere (Tournaments) does nothing.
        Activity home = Robolectric.buildActivity(HomeActivity.class, next(game.get())).setup().get();
        waitFor("the + pointer", () -> shown(home, R.id.nued_explain_text));
        View plus = ((GameListAttachedHeaderView) home.findViewById(R.id.attachedHeaderView)).getPlusButton();
        assertArrowUnder(home, plus);
        touch(home.findViewById(R.id.mainMenuTournamentsButton));
        assertNull(shadowOf(home).peekNextStartedActivity());
        touch(plus);
        assertFalse(shown(home, R.id.nued_explain_text));
        Activity menu = Robolectric.buildActivity(NewGameMenuActivity.class, next(home)).setup().get();
        waitFor("the Random pointer", () -> shown(menu, R.id.nued_explain_text));
        assertArrowUnder(menu, menu.findViewById(R.id.randomButton));
        // The other buttons lie under the shades: Facebook, above Random, is drawn darker.
        assertTrue(brightness(menu, R.id.facebookButton) < brightness(menu, R.id.randomButton));
        assertFalse(server.requests.contains("POST /v3/inventory/MINIGOLF/"));
        tap(menu, R.id.randomButton);
        tap(menu, R.id.button); // the coins box: the tutorial credit and the flow's last game
        waitFor("the tutorial credit", () -> server.requests.contains("POST /v3/inventory/MINIGOLF/"));

        // After that game's round the flow asks the guest to log in for good, and ends.
        game.pause().stop().destroy();
        game = Robolectric.buildActivity(GameActivity.class, next(menu)).setup();
        touch(nextDialog(username).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the flow's end", () -> MiniGolfStyleNewUserFlow.State.get() == MiniGolfStyleNewUserFlow.State.FLOW_FINISHED);
        assertFalse(FlowManager.isFlowRunning());
    }
}
