package com.renvifen.core.modules.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.renvifen.core.util.Preferences;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.GameEndpoints;
import standin.server.GameServer;

/** The game server stand-in with two signed-up users; the device is signed in as the first. */
public final class GameTestSupport {
    public static final long ME = 7, BOB = 8;
    public final GameServer server = new GameServer();
    /** Ids stay unique across tests: the program keeps games by id in its storage and controller. */
    private static long idBase = 1000;

    public void start() throws Exception {
        // Other test runs on this machine may hold the port for a while.
        for (int i = 0; ; i++) {
            try {
                server.start(GameServer.DEFAULT_PORT);
                break;
            } catch (BindException e) {
                if (i > 600) throw e;
                Thread.sleep(500);
            }
        }
        server.ids.set(idBase += 100000);
        addUser(ME, "me");
        addUser(BOB, "bob");
        Bundle credentials = new Bundle();
        credentials.putString(Preferences.USER_ID, String.valueOf(ME));
        credentials.putString(Preferences.SESSION_TOKEN, "session" + ME);
        credentials.putString(Preferences.USERNAME, "me");
        Preferences.set(RuntimeEnvironment.getApplication(), credentials);
        // A returning player: no new-user flow, as the application decides at its start.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("FirstLoginForGame", false).commit();
        com.renvifen.core.modules.flow.FlowManager.init(com.renvifen.core.R.string.nuf_flow_class_name);
        com.unity3d.player.UnityPlayer.playTurns = true;
    }

    public void stop() throws Exception {
        // The promo inbox fetched at start must land, or its static "syncing" outlives the test.
        waitFor("promo sync done", () -> !com.renvifen.core.modules.promo.PromoController.shouldBlockForSync(() -> { }));
        server.stop();
        // The config is fetched once an hour per process: the next test's application start fetches it again.
        java.lang.reflect.Field lastLoad = com.renvifen.core.util.config.ConfigManager.class.getDeclaredField("lastLoad");
        lastLoad.setAccessible(true);
        lastLoad.setLong(com.renvifen.core.util.config.ConfigManager.getInstance(), 0L);
        // A request still open at the end stays "running" for good, and the next test's one is suppressed.
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                com.renvifen.core.api.APIAsyncClient.class, "runningRequests")).clear();
    }

    public void addUser(long id, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("UserId", id);
        user.addProperty("Name", name);
        user.addProperty("DisplayName", name.substring(0, 1).toUpperCase() + name.substring(1));
        server.users.put(id, user);
        server.sessions.put("session" + id, id);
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

    /** A request from the given user's device; returns the answer's Data. */
    public JsonObject post(long asUser, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + path + "?SessionToken=session" + asUser).openConnection();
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
