package com.renvifen.core.modules.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.renvifen.core.util.Preferences;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.GameEndpoints;
import standin.server.GameServer;

/** The game server stand-in with two signed-up users; the device is signed in as the first. */
public final class GameTestSupport {
    /** The players' ids, as the server's sign-up gave them. */
    public static long ME, BOB;
    public final GameServer server = new GameServer();
    /** Each player's session, as the server's sign-up (or the device's login) gave it. */
    private final java.util.Map<Long, String> sessions = new java.util.HashMap<>();
    /** Ids stay unique across tests: the program keeps games by id in its storage and controller. */
    private static long idBase = 1000;

    public void start() throws Exception {
        com.renvifen.core.AdsAnalyticsStart.start(server); // waits while another test run holds the port
        server.ids.set(idBase += 100000);
        ME = addUser("Me");
        BOB = addUser("Bob");
        // A returning player: the device logs in with the account's email and password, as the
        // password prompt does, and the session answer tells that this is no first login.
        Preferences.set("Email", "me@example.com");
        Preferences.set("Password", "secret");
        // Its answers are taken without moving the clock on: the application's start-up work (config,
        // promo inbox) stays due at the test's first screen, after the test's own server data.
        com.renvifen.jarcore.login.UserController.login(com.renvifen.core.modules.login.LoginFlowTest.ignore());
        for (int i = 0; i < 100 && (Preferences.getInstance().getUserId() != ME || com.renvifen.core.modules.promo.PromoController.shouldBlockForSync(() -> { })
                || com.renvifen.core.api.APIAsyncClient.isRunning(com.renvifen.core.util.config.ConfigGetRequest.class)); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("logged in as a returning player", Preferences.getInstance().getUserId() == ME && !Preferences.getBoolean("FirstLoginForGame", true));
        sessions.put(ME, Preferences.getInstance().getSessionToken());
        forgetConfigLoad();
        com.renvifen.core.modules.flow.FlowManager.init(com.renvifen.core.R.string.nuf_flow_class_name);
        com.unity3d.player.UnityPlayer.playTurns = true;
    }

    public void stop() throws Exception {
        // The promo inbox fetched at start must land, or its static "syncing" outlives the test.
        waitFor("promo sync done", () -> !com.renvifen.core.modules.promo.PromoController.shouldBlockForSync(() -> { }));
        server.stop();
        forgetConfigLoad();
        // A request still open at the end stays "running" for good, and the next test's one is suppressed.
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                com.renvifen.core.api.APIAsyncClient.class, "runningRequests")).clear();
    }

    /** The config is fetched once an hour per process: the next application start fetches it again. */
    private static void forgetConfigLoad() throws ReflectiveOperationException {
        java.lang.reflect.Field lastLoad = com.renvifen.core.util.config.ConfigManager.class.getDeclaredField("lastLoad");
        lastLoad.setAccessible(true);
        lastLoad.setLong(com.renvifen.core.util.config.ConfigManager.getInstance(), 0L);
    }

    /** A player who signed up on their own device (the server's sign-up); returns their id. */
    public long addUser(String name) throws Exception {
        JsonObject session = com.renvifen.core.Social.signUp(server, "{\"Name\":\"" + name + "\"}");
        long id = session.get("UserId").getAsLong();
        sessions.put(id, session.get("SessionToken").getAsString());
        return id;
    }

    public GameEndpoints games() {
        return GameEndpoints.of(server);
    }

    public JsonObject game(String id) {
        return games().games.get(id);
    }

    /** Creates a game on the server as the given user's device would (POST /v3/games/MINIGOLF); returns its id. */
    public String createGame(long asUser, String body) throws Exception {
        return post(asUser, "/v3/games/MINIGOLF", body).getAsJsonObject("Game").get("GameId").getAsString();
    }

    /** The players take turns as their devices post them: each plays a hole of their points (by player index) and passes the turn. */
    public void playTurns(String gameId, int turns, int... points) throws Exception {
        for (int t = 0; t < turns; t++) {
            JsonObject game = game(gameId);
            long mover = game.get("CurrentPlayerId").getAsLong();
            int index = game.getAsJsonArray("Players").get(0).getAsJsonObject().get("UserId").getAsLong() == mover ? 0 : 1;
            post(mover, "/v3/games/minigolf/" + gameId + "/turns", "{\"Commands\":[[\"xrpush\",\"Players[" + index + "].Scores\","
                    + points[index] + "],[\"exec\",\"TurnOver\"]],\"Version\":" + game.get("Version") + "}");
        }
    }

    /** A request from the given user's device; returns the answer's Data. */
    public JsonObject post(long asUser, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + path + "?SessionToken=" + sessions.get(asUser)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("Data");
    }

    /** Runs the main looper until the condition holds (the HTTP client answers on its own threads). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
