/*
 * Drives the game screen against a local game server and checks the server's game JSON, the
 * screens the program starts and the messages it sent to the engine. Turns are either played by
 * the engine through the game screen or posted straight to the server as either player through
 * GameTestSupport. Tests that need a turn held open set UnityPlayer.playTurns to false and send
 * bridge messages by hand. bobEndsTheGame and scoreSubmittedAtGameOver build finished games, and
 * the assertions on totals follow from the points those helpers post.
 */
package com.renvifen.core.modules.game;

import static com.renvifen.core.modules.game.GameTestSupport.BOB;
import static com.renvifen.core.modules.game.GameTestSupport.ME;
import static com.renvifen.core.modules.game.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Application;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.unity3d.player.UnityPlayer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The game screen plays turns through the Unity stand-in and posts them to the server. */
@RunWith(RobolectricTestRunner.class)
public class GameTurnTest {
    private final GameTestSupport support = new GameTestSupport();

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /**
     * Returns only the activity; tests that must pause or destroy the screen use start to keep the
     * controller.
     */
    private GameActivity open(String gameId) {
        return start(gameId).get();
    }

    /**
     * setup drives the activity through create, start and resume, so the screen loads the game
     * named by game.id.
     */
    private ActivityController<GameActivity> start(String gameId) {
        return Robolectric.buildActivity(GameActivity.class,
                new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent()).setup();
    }

    /**
     * The trailing comma keeps numbers apart: a search for 100 does not match a message carrying
     * 1000. The list is locked while it is scanned.
     */
    private static boolean engineGot(int message) {
        synchronized (UnityPlayer.received) {
            for (String m : UnityPlayer.received) if (m.contains("\"Message\":" + message + ",")) return true;
        }
        return false;
    }

    @Test
    public void takeATurn() throws Exception {
        String gameId = support.createGame(ME, "{\"OpponentUserId\":" + BOB + "}");
        GameActivity activity = open(gameId);
        JsonObject game = support.game(gameId);
        // A created game is at version 1, as the interrupt test asserts, so version 2 means the
        // device has posted exactly one turn.
        waitFor("turn posted", () -> game.get("Version").getAsLong() == 2);

        assertTrue(support.server.requests.contains("GET /v3/games/MINIGOLF/" + gameId));
        // After my turn the move passes to BOB, and Players[0], the creator, has one score with
        // the description of hole 1.
        assertEquals(BOB, game.get("CurrentPlayerId").getAsLong());
        assertEquals(1, game.getAsJsonArray("Players").get(0).getAsJsonObject().getAsJsonArray("Scores").size());
        assertTrue(game.get("LastTurnDescription").getAsString().startsWith("Hole 1"));
        assertEquals(1, game.getAsJsonObject("State").get("Hole").getAsInt());
        // The end-of-turn overlay offers a random opponent and a rematch.
        waitFor("overlay shown", () -> activity.findViewById(R.id.endOfTurnOverlay).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.randomBuddy).isShown());
        assertTrue(activity.findViewById(R.id.rematchBuddy).isShown());
        // The game goes on: nothing on the overlay calls it a tie.
        assertNotEquals("You tied", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void interruptSavesTheTurnWhichIsPostedLaterAndBackGoesHome() throws Exception {
        String gameId = support.createGame(ME, "{\"OpponentUserId\":" + BOB + "}");
        // With playTurns off, the engine never finishes the turn, so the screen can be paused
        // mid-turn. Clearing received makes engineGot see only this opening's messages.
        UnityPlayer.playTurns = false;
        UnityPlayer.received.clear();
        ActivityController<GameActivity> first = start(gameId);
        waitFor("new turn sent", () -> engineGot(1000));
        // The end-of-turn overlay stays hidden while the turn is played.
        assertEquals(View.GONE, first.get().findViewById(R.id.endOfTurnOverlay).getVisibility());
        // Pausing stores the unfinished turn locally (its game data holds StrokesTaken) without
        // posting it, so the server stays at version 1.
        first.pause();
        waitFor("turn saved locally", () -> {
            Game saved = Application.getStorage().get(gameId, Game.class);
            return saved != null && saved.getGameData().contains("StrokesTaken");
        });
        assertEquals(1, support.game(gameId).get("Version").getAsLong());
        first.stop().destroy();

        // Reopening with playTurns on lets the saved turn reach the server (version 2). The test
        // expects message 1001 from this opening and the move passed to BOB.
        UnityPlayer.playTurns = true;
        GameActivity activity = open(gameId);
        waitFor("saved turn posted", () -> support.game(gameId).get("Version").getAsLong() == 2);
        assertTrue(engineGot(1001));
        assertEquals(BOB, support.game(gameId).get("CurrentPlayerId").getAsLong());

        // Back from the game screen is expected to start HomeActivity, read from the shadow's
        // started intents.
        activity.onBackPressed();
        waitFor("back home", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resignEndsTheGame() throws Exception {
        String gameId = support.createGame(ME, "{\"OpponentUserId\":" + BOB + "}");
        UnityPlayer.playTurns = false;
        UnityPlayer.received.clear();
        GameActivity activity = open(gameId);
        waitFor("new turn sent", () -> engineGot(1000));
        // Message 18 from the engine side brings up a confirmation. Its positive button resigns,
        // and the test reads status 6 with ME as the resigning player and BOB as the winner.
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":18}");
        waitFor("confirm shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject game = support.game(gameId);
        waitFor("resigned", () -> game.get("Status").getAsInt() == 6);
        assertEquals(ME, game.get("ResigningPlayerId").getAsLong());
        assertEquals(BOB, game.get("WinningPlayerId").getAsLong());
    }

    @Test
    public void opponentEndsTheGameAndTheListOpensTheGameOverScreen() throws Exception {
        String gameId = bobEndsTheGame("");

        // The game list sees the finished game and opens the game-over screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intents.Builder("home.VIEW").toIntent()).setup().get();
        // The home screen's list fetch finds the finished game and starts GameOverActivity by
        // itself; the test waits for that intent.
        waitFor("game over screen opened", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent gameOver = shadowOf(home).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), gameOver.getComponent().getClassName());
        GameOverActivity over = Robolectric.buildActivity(GameOverActivity.class, gameOver).setup().get();
        assertFalse(over.isFinishing());
        assertEquals("Me", ((TextView) over.findViewById(R.id.yourNameText)).getText().toString());
        assertEquals("Bob", ((TextView) over.findViewById(R.id.opponentNameText)).getText().toString());
        // The score texts are the totals traced above, formatted with thousands separators.
        assertEquals("70,000", ((TextView) over.findViewById(R.id.yourScoreText)).getText().toString());
        assertEquals("63,000", ((TextView) over.findViewById(R.id.opponentScoreText)).getText().toString());
        assertEquals(View.VISIBLE, over.findViewById(R.id.fbBragButton).getVisibility());
        over.findViewById(R.id.rematchButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("rematch opened", () -> shadowOf(over).peekNextStartedActivity() != null);
        String rematchId = shadowOf(over).getNextStartedActivity().getStringExtra("game.id");
        assertEquals(BOB, support.game(rematchId).getAsJsonArray("Players").get(1).getAsJsonObject().get("UserId").getAsLong());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A rematch that can't be made (the server is gone) hides the spinner and says so.
        support.server.stop();
        over.findViewById(R.id.rematchButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("error shown", () -> over.getString(R.string.error_loading_game).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myLastHoleEndsTheGameAndTheOverlayShowsTheTotalsOfTheGameOverScreen() throws Exception {
        // Bob started; both have played 8 holes (Bob 7000 points each, me 6000) and Bob his 9th: my last (2 strokes, 8000) ends it.
        String gameId = support.createGame(BOB, "{\"OpponentUserId\":" + ME + "}");
        support.playTurns(gameId, 17, 7000, 6000);
        GameActivity activity = open(gameId);
        waitFor("game over", () -> support.game(gameId).get("Status").getAsInt() == 4);
        waitFor("overlay shown", () -> activity.findViewById(R.id.endOfTurnOverlay).getVisibility() == View.VISIBLE);
        assertEquals("You lost", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Bob beat Me, 63,000 to 56,000", ((TextView) activity.findViewById(R.id.resultText)).getText().toString());

        // Opened directly by game id, the game-over screen shows the same totals as the overlay.
        GameOverActivity over = Robolectric.buildActivity(GameOverActivity.class, new Intents.Builder("gameOver.VIEW").add("game.id", gameId).toIntent()).setup().get();
        assertEquals("56,000", ((TextView) over.findViewById(R.id.yourScoreText)).getText().toString());
        assertEquals("63,000", ((TextView) over.findViewById(R.id.opponentScoreText)).getText().toString());
    }

    @Test
    public void phantomGameIsMadeRealByItsFirstTurnAndListedByTheFriendsName() throws Exception {
        // 4242 is a Facebook friend of the device's Facebook user who does not play yet.
        com.renvifen.core.Social.operator(support.server, "facebookFriends",
                "{\"" + com.facebook.login.LoginManager.TEST_USER_ID + "\": [{\"FacebookUid\": 4242, \"Name\": \"Cara Lind\"}]}");
        // A one-element array holds the id because the anonymous listener can only write through a
        // final reference.
        final String[] created = new String[1];
        CreateGameDataSource.createPhantomGame(com.renvifen.core.api.Enums.StartContext.PhantomFacebookFriend, "4242", PhantomUserType.Facebook,
                new CreateGameDataSource.GameCreateListener() {
                    @Override public void onGameCreated(String gameId) { created[0] = gameId; }
                    @Override public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) { }
                });
        waitFor("phantom created", () -> created[0] != null);
        // game.isNewPhantom marks the game as not yet on the server. It appears there only once
        // the first turn has gone through the phantom GameStart request.
        Robolectric.buildActivity(GameActivity.class, new Intents.Builder("game.VIEW").add("game.id", created[0])
                .add("game.isNewPhantom", true).toIntent()).setup();
        waitFor("first turn posted", () -> support.game(created[0]) != null);
        assertTrue(support.server.requests.contains("POST /v4/phantom/minigolf/GameStart"));
        assertEquals(1, support.game(created[0]).getAsJsonArray("Players").get(0).getAsJsonObject().getAsJsonArray("Scores").size());
        // The game list names the opponent as Facebook does.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intents.Builder("home.VIEW").toIntent()).setup().get();
        android.widget.ListView list = home.findViewById(R.id.gameList);
        ArrayList<View> named = new ArrayList<>();
        // The adapter is null until the list loads, so each poll scans every row's views for the
        // friend's name. Matches accumulate in named.
        waitFor("game listed with the friend's name", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                list.getAdapter().getView(i, null, list).findViewsWithText(named, "Cara Lind", View.FIND_VIEWS_WITH_TEXT);
            }
            return !named.isEmpty();
        });
    }

    @Test
    public void botTakesItsTurnOnTheServer() throws Exception {
        // IsRandom with FembotLust gives a bot opponent. Version 3 counts my turn (2) and the
        // bot's reply (3), after which the move is mine again and the bot, at index 1, has one
        // score.
        String gameId = support.createGame(ME, "{\"IsRandom\":true,\"FembotLust\":true}");
        open(gameId);
        JsonObject game = support.game(gameId);
        waitFor("bot played back", () -> game.get("Version").getAsLong() == 3);
        assertEquals(ME, game.get("CurrentPlayerId").getAsLong());
        assertEquals(3, game.get("Status").getAsInt());
        assertEquals(1, game.getAsJsonArray("Players").get(1).getAsJsonObject().getAsJsonArray("Scores").size());
    }
    @Test
    public void soundSwitchInTheSettingsReachesTheEngine() throws Exception {
        String gameId = support.createGame(ME, "{\"OpponentUserId\":" + BOB + "}");
        UnityPlayer.playTurns = false;
        UnityPlayer.received.clear();
        open(gameId);
        waitFor("new turn sent", () -> engineGot(1000));
        com.renvifen.core.modules.settings.SettingsActivity settings = Robolectric.buildActivity(
                com.renvifen.core.modules.settings.SettingsActivity.class, new Intents.Builder("settings.VIEW").toIntent()).setup().get();
        android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Clicking soundsPref in the settings fragment must reach the running engine as message
        // 1024 with both SoundOn and MusicOn false.
        fragment.findPreference("soundsPref").performClick(fragment.getPreferenceScreen());
        waitFor("settings sent", () -> engineGot(1024));
        String update = null;
        // Only the last 1024 message is kept. It is also the assertion's message, so a failure
        // prints what was sent.
        synchronized (UnityPlayer.received) {
            for (String m : UnityPlayer.received) if (m.contains("\"Message\":1024,")) update = m;
        }
        assertTrue(update, update.contains("\"SoundOn\":false") && update.contains("\"MusicOn\":false"));
    }
    @Test
    public void gameOverSubmitsTheScoreToGooglePlayOnceSignedIn() throws Exception {
        // Enables Google Play games and its client leaderboard on the server. Bob's extra command
        // sets the description that selects the leaderboard, and 70000 is my total from
        // bobEndsTheGame.
        com.renvifen.core.Social.settings(support.server, "google_play_game_services_enabled", "true", "google_play_client_leaderboard_enabled", "true");
        // Bob plays his last on the classic machine (the one with a Google leaderboard).
        bobEndsTheGame("[\"set\",\"LastTurnDescription\",\"Played on Classic Machine\"],");
        assertEquals("[CgkIxZ3eta0OEAIQAQ=70000]", scoreSubmittedAtGameOver());
    }

    @Test
    public void gameOverSubmitsMyOwnScoreWhenBobStarted() throws Exception {
        com.renvifen.core.Social.settings(support.server, "google_play_game_services_enabled", "true", "google_play_client_leaderboard_enabled", "true");
        // Bob started: he has played 8 holes (6000 points each), I 7 (8000); I play my 8th (4 strokes: 6000), he his last.
        String gameId = support.createGame(BOB, "{\"OpponentUserId\":" + ME + "}");
        support.playTurns(gameId, 15, 6000, 8000);
        // The submitted list is static: it is cleared before this game so only its submission
        // counts, and again afterwards so it does not outlive the test.
        com.google.android.gms.games.Games.Leaderboards.submitted.clear();
        bobEndsTheGame(gameId, 0, "[\"set\",\"LastTurnDescription\",\"Played on Classic Machine\"],");
        assertEquals("[CgkIxZ3eta0OEAIQAQ=62000]", scoreSubmittedAtGameOver());
        com.google.android.gms.games.Games.Leaderboards.submitted.clear();
    }

    /** Opens the game over screen from home, signs in to Google (as from the settings screen, which connects the games client) and returns the scores submitted. */
    private String scoreSubmittedAtGameOver() throws Exception {
        // Home starts the game-over screen for the finished game, then settings must load before
        // the Google sign-in activity is created, since the submission depends on the enabled
        // flag.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intents.Builder("home.VIEW").toIntent()).setup().get();
        waitFor("game over screen opened", () -> shadowOf(home).peekNextStartedActivity() != null);
        Robolectric.buildActivity(GameOverActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        waitFor("settings loaded", () -> com.renvifen.core.util.config.Settings.getMutableBoolean(R.bool.google_play_game_services_enabled));
        Robolectric.buildActivity(com.renvifen.core.modules.login.GoogleAuthActivity.class, new Intent().putExtra("email", "me@example.com")).create();
        // Returns the whole submitted list as text, so an extra or missing submission fails the
        // caller's equality check.
        waitFor("score submitted", () -> !com.google.android.gms.games.Games.Leaderboards.submitted.isEmpty());
        return com.google.android.gms.games.Games.Leaderboards.submitted.toString();
    }

    /**
     * Both have played 8 holes (me 8000 points each, Bob 7000); I play my 9th (4 strokes: 6000), then Bob his last
     * (with these commands first) and I win, 70,000 to 63,000. Returns the game's id.
     */
    private String bobEndsTheGame(String bobsCommands) throws Exception {
        String gameId = support.createGame(ME, "{\"OpponentUserId\":" + BOB + "}");
        support.playTurns(gameId, 16, 8000, 7000);
        return bobEndsTheGame(gameId, 1, bobsCommands);
    }

    /** I play my next hole on the device, then Bob (player index bob) his 7000 with these commands first, and I win. */
    private String bobEndsTheGame(String gameId, int bob, String bobsCommands) throws Exception {
        JsonObject game = support.game(gameId);
        open(gameId);
        // The device's turn is posted once the move has passed to BOB.
        waitFor("my last hole posted", () -> game.get("CurrentPlayerId").getAsLong() == BOB);
        // The end-of-turn screen fetches the game list; Bob plays once the device has its answer (else the device already
        // knows the game is over, or the home screen's list below reads the games while that answer is being stored).
        waitFor("end-of-turn list fetched", () -> {
            // The requests are copied before searching. Only requests after my turn's post count,
            // and if that post is absent indexOf gives -1 and the whole list is searched.
            List<String> requests = new ArrayList<>(support.server.requests);
            return requests.subList(requests.indexOf("POST /v3/games/minigolf/" + gameId + "/turns") + 1, requests.size()).contains("POST /v3/games/MINIGOLF/list")
                    && !com.renvifen.core.api.APIAsyncClient.isRunning(com.renvifen.core.modules.home.api.v3.requests.GameListRequest.class);
        });
        // Bob's post adds 7000 to his scores, runs the caller's commands, ends his turn and then
        // ends the game with 4 and ME. It sends the game's version as read at this moment.
        support.post(BOB, "/v3/games/minigolf/" + gameId + "/turns", "{\"Commands\":[[\"xrpush\",\"Players[" + bob + "].Scores\",7000]," + bobsCommands
                + "[\"exec\",\"TurnOver\"],[\"exec\",\"GameOver\",4," + ME + "]],\"Version\":" + game.get("Version") + "}");
        return gameId;
    }
}
