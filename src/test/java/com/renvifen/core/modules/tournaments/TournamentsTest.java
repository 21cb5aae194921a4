package com.renvifen.core.modules.tournaments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2TabbedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.StoreEndpoints;
import standin.server.TournamentEndpoints;

/** The tournament screens against the server's tournaments, entries and scores. */
@RunWith(RobolectricTestRunner.class)
public class TournamentsTest {
    static long USER, BOB, CAT;
    private final java.util.Map<Long, String> sessions = new java.util.HashMap<>();
    private final GameServer server = new GameServer();
    private TournamentEndpoints tournaments;

    @Before
    public void setUp() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server); // waits while another test run holds the port
        Signed.forgetRunningRequests();
        BOB = player("Bob");
        CAT = player("Cat");
        USER = Signed.user(server, "Ann");
        sessions.put(USER, com.renvifen.core.util.Preferences.getInstance().getSessionToken());
        tournaments = TournamentEndpoints.of(server);
        Signed.fresh(TournamentController.class);
    }

    @After
    public void tearDown() throws Exception {
        Signed.settle();
        server.stop();
    }

    /** TournamentDto fields: a weekly tournament open now, entered for 10 coins, 500 coins to win. */
    static JsonObject tournament(String id, String name) {
        long now = System.currentTimeMillis();
        JsonObject t = new JsonObject();
        t.addProperty("Id", id);
        t.addProperty("Name", name);
        t.addProperty("Start", "/Date(" + (now - 3_600_000) + ")/");
        t.addProperty("End", "/Date(" + (now + 86_400_000) + ")/");
        t.addProperty("LastEntry", "/Date(" + (now + 80_000_000) + ")/");
        t.addProperty("Type", 2);
        t.addProperty("Status", 2);
        t.addProperty("SubType", 1);
        t.add("EntryCommodities", prizes(10));
        t.add("GrandPrizes", prizes(500));
        t.add("PlacePrizes", prizes(100));
        t.add("HonorableMentionPrizes", prizes(20));
        t.addProperty("PlaceRank", 0.1);
        t.addProperty("HonorableMentionRank", 0.5);
        t.addProperty("LeaderboardId", id + "-board");
        return t;
    }

    private static JsonArray prizes(int coins) {
        JsonObject c = new JsonObject();
        c.addProperty("Key", "Coins");
        c.addProperty("Quantity", coins);
        c.addProperty("ItemType", 0);
        JsonArray list = new JsonArray();
        list.add(c);
        return list;
    }

    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(text(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** The tournaments the game list loads, then a screen opened by its route. */
    private Activity open(Class<? extends Activity> screen, Intent intent) throws Exception {
        // the game list refreshes the tournaments as it loads (GameListFragment); the screen opens once
        // the history has come too (until then the screens get the history held before the refresh)
        TournamentController.getInstance().populateFromServer(true);
        assertTrue(Signed.await(() -> TournamentController.getInstance().getCurrentTournament() != null
                && !com.renvifen.core.api.APIAsyncClient.isRunning(com.renvifen.core.modules.tournaments.datasource.TournamentHistoryGetRequest.class)));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void hubShowsStandingsBoardsStatsAndHistory() throws Exception {
        offer(tournament("t1", "Weekly Putt"));
        play(BOB, "t1", 44);
        play(CAT, "t1", 30);
        play(USER, "t1", 38);
        Activity hub = open(TournamentsV2TabbedActivity.class, new Intents.Builder(Intents.TOURNAMENT_V2_TABBED_VIEW).toIntent());

        // standings: my best 38, the grand prize 500 and the score to beat 44; the global board, the highest score first
        boolean shown = Signed.await(() -> text(Signed.layout(hub)).contains("Weekly Putt|38|500|44|")
                && text(Signed.layout(hub)).contains("1|Bob|44|2|Ann|38|3|Cat|30|Load more|")
                && server.requests.containsAll(java.util.List.of("GET /v3/tournaments/minigolf/history", "GET /v3/leaderboards/minigolf/t1/buddies")));
        assertTrue(text(hub.getWindow().getDecorView()) + server.requests, shown);
    }

    /** The global board's list (its rows: a page of entries, then "load more"). */
    private static android.widget.ListView globalBoard(View view) {
        if (view instanceof android.widget.ListView && ((android.widget.ListView) view).getAdapter() instanceof GlobalLeaderboardAdapter) return (android.widget.ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = globalBoard(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theGlobalBoardPagesInTheNextRanksOnLoadMore() throws Exception {
        offer(tournament("t1", "Weekly Putt"));
        for (int i = 20; i < 32; i++) play(player("P" + i), "t1", 50 + i);
        Activity hub = open(TournamentsV2TabbedActivity.class, new Intents.Builder(Intents.TOURNAMENT_V2_TABBED_VIEW).toIntent());
        // the first page (ranks 1-10), then the "load more" row
        assertTrue(Signed.await(() -> text(Signed.layout(hub)).contains("10|P22|72|Load more|")));
        android.widget.ListView board = globalBoard(hub.getWindow().getDecorView());
        board.getChildAt(10 - board.getFirstVisiblePosition()).performClick();
        assertTrue(Signed.await(() -> board.getCount() == 13));
        assertTrue(text(Signed.layout(hub)).contains("11|P21|71|12|P20|70|Load more|"));
    }

    @Test
    public void friendsBoardInvitesAFriendWhoHasNotEntered() throws Exception {
        offer(tournament("t1", "Weekly Putt"));
        play(BOB, "t1", 44);
        play(USER, "t1", 38);
        // Bob and Cat are Ann's buddies: she has played them
        post(USER, "/v3/games/MINIGOLF", "{\"OpponentUserId\":" + BOB + "}");
        post(USER, "/v3/games/MINIGOLF", "{\"OpponentUserId\":" + CAT + "}");
        // the hub's friends tab (the leaderboards screen's smooth scroll never ends without a real layout pass)
        Activity board = open(TournamentsV2TabbedActivity.class, new Intents.Builder(Intents.TOURNAMENT_V2_TABBED_VIEW).toIntent());
        assertTrue(Signed.await(() -> text(Signed.layout(board)).contains("Cat")));

        Signed.layout(board).findViewById(R.id.inviteButton).performClick();

        assertTrue(Signed.await(() -> tournaments.invites.getOrDefault("t1", java.util.Set.of()).contains(CAT)));
    }

    @Test
    public void enteringWithTooFewCoinsLeadsToTheStore() throws Exception {
        offer(tournament("t1", "Weekly Putt"));
        Activity standings = open(StandingsActivity.class, new Intents.Builder(Intents.STANDINGS_VIEW).toIntent());
        com.renvifen.core.inventory.InventoryManager.getInstance().populate(true);
        assertTrue(Signed.await(() -> server.requests.contains("GET /v3/inventory/MINIGOLF/")));

        Signed.layout(standings).findViewById(R.id.enterImageButton).performClick();
        assertTrue(Signed.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null));
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need 10 more coins.", shadowOf(prompt).getMessage().toString());
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent next = shadowOf(standings).getNextStartedActivity();
        assertEquals(com.renvifen.core.modules.store.StoreActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void enteringWithEnoughCoinsCreatesAndOpensTheTournamentGame() throws Exception {
        offer(tournament("t1", "Weekly Putt"));
        com.renvifen.core.purchasing.StoreFixture.credit(server, sessions.get(USER), "Coins", 2, 25);
        Activity standings = open(StandingsActivity.class, new Intents.Builder(Intents.STANDINGS_VIEW).toIntent());
        com.renvifen.core.inventory.InventoryManager.getInstance().populate(true);
        assertTrue(Signed.await(() -> com.renvifen.core.inventory.InventoryManager.getInstance().getQuantity(com.renvifen.core.inventory.api.CommodityKey.Coins) == 25));

        Signed.layout(standings).findViewById(R.id.enterImageButton).performClick();
        assertTrue(Signed.await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Signed.await(() -> shadowOf(standings).peekNextStartedActivity() != null));
        Intent game = shadowOf(standings).getNextStartedActivity();
        assertTrue(game.getBooleanExtra("game.isTournament", false));
        // the game is the entry, its fee paid from the inventory
        assertEquals(15, StoreEndpoints.of(server).quantity(USER, "Coins"));
        assertTrue(tournaments.entries.get("t1").containsKey(USER));

        // 8 holes of 6000 points played, the opponent done (holes of 5000, the last ahead of mine): my last hole (4 strokes, 6000) ends the game with 54000
        String gameId = game.getStringExtra("game.id");
        long opponent = standin.server.GameEndpoints.of(server).games.get(gameId).getAsJsonArray("Players").get(1).getAsJsonObject().get("UserId").getAsLong();
        for (int turn = 0; turn < 17; turn++) {
            boolean mine = turn % 2 == 0 && turn < 16;
            post(mine ? USER : opponent, "/v3/games/minigolf/" + gameId + "/turns",
                    "{\"Commands\":[[\"xrpush\",\"Players[" + (mine ? 0 : 1) + "].Scores\"," + (mine ? 6000 : 5000) + "],[\"exec\",\"TurnOver\"]]}");
        }
        com.unity3d.player.UnityPlayer.playTurns = true;
        Robolectric.buildActivity(com.renvifen.core.modules.game.GameActivity.class, game).setup();
        assertTrue(Signed.await(() -> tournaments.entries.get("t1").get(USER).contains(54000)));

        // the result screen after the tournament game: my 54000 beats Bob's 44000, first place and the grand prize
        play(BOB, "t1", 44000);
        Intent result = new Intents.Builder(Intents.POST_GAME_VIEW).add("game.id", game.getStringExtra("game.id")).toIntent();
        Activity postGame = Robolectric.buildActivity(PostGameActivity.class, result).setup().get();
        assertTrue(Signed.await(() -> text(Signed.layout(postGame)).contains("You qualified for Grand prize|54000 points|You are in first place!|")));
        // once Cat's 60000 leads, the same game is second of three: not titled first, a mention
        play(CAT, "t1", 60000);
        Activity second = Robolectric.buildActivity(PostGameActivity.class, result).setup().get();
        assertTrue(Signed.await(() -> text(Signed.layout(second)).contains("|54000|You qualified for Honorable mention|60000 points|First place|")));
    }

    /** The operators put the tournament in the server's catalog. */
    private void offer(JsonObject tournament) throws Exception {
        JsonObject catalog = new JsonObject();
        catalog.add(tournament.get("Id").getAsString(), tournament);
        com.renvifen.core.Social.operator(server, "tournaments", catalog);
    }

    /** A tournament game the user plays through the server: one turn of these points, which ends it. */
    private void play(long user, String tournamentId, int points) throws Exception {
        String gameId = post(user, "/v3/games/MINIGOLF", "{\"TournamentId\":\"" + tournamentId + "\",\"FembotLust\":true}")
                .getAsJsonObject("Game").get("GameId").getAsString();
        post(user, "/v3/games/minigolf/" + gameId + "/turns",
                "{\"Commands\":[[\"xrpush\",\"Players[0].Scores\"," + points + "],[\"exec\",\"GameOver\",4," + user + "]]}");
    }

    /** A player who signed up on their own device; their session is kept for their requests. */
    private long player(String name) throws Exception {
        JsonObject session = com.renvifen.core.Social.signUp(server, "{\"Name\":\"" + name + "\"}");
        sessions.put(session.get("UserId").getAsLong(), session.get("SessionToken").getAsString());
        return session.get("UserId").getAsLong();
    }

    /** A request from the user's device; returns the answer's Data. */
    private JsonObject post(long asUser, String path, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.getPort() + path
                + "?SessionToken=" + sessions.get(asUser)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("Data");
    }

    @Test
    public void historyRowShowsTheRankAndPrizeOfTheHighestScore() throws Exception {
        offer(tournament("t0", "Spring Cup"));
        play(BOB, "t0", 30);
        play(CAT, "t0", 38);
        play(USER, "t0", 44);
        Activity mine = open(MyTournamentsActivity.class, new Intents.Builder(Intents.MY_TOURNAMENTS_VIEW).toIntent());
        // my best 44, first of three: the grand prize
        assertTrue(Signed.await(() -> text(Signed.layout(mine)).contains("|44|1|500|")));
    }

    @Test
    public void myPastTournamentsAndTournamentInfo() throws Exception {
        offer(tournament("t1", "Weekly Putt"));
        offer(tournament("t0", "Spring Cup"));
        play(USER, "t0", 35);
        play(USER, "t0", 39);
        Activity mine = open(MyTournamentsActivity.class, new Intents.Builder(Intents.MY_TOURNAMENTS_VIEW).toIntent());
        // only the tournament entered, with its best score
        assertTrue(Signed.await(() -> text(Signed.layout(mine)).contains("Spring Cup|") && text(Signed.layout(mine)).contains("|39|")));
        assertTrue(!text(Signed.layout(mine)).contains("Weekly Putt"));

        Activity info = Robolectric.buildActivity(TournamentInfoActivity.class, new Intents.Builder(Intents.TOURNAMENT_INFO_VIEW).toIntent()).setup().get();
        // the current tournament's rules: its prizes for first place, a place and a mention
        assertTrue(text(Signed.layout(info)).contains("Weekly Putt|Not entered|0|500|0|100|0|20|"));
    }
}
