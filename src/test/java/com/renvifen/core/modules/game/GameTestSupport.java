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
        addUser(ME, "me");
        addUser(BOB, "bob");
        Bundle credentials = new Bundle();
        credentials.putString(Preferences.USER_ID, String.valueOf(ME));
        credentials.putString(Preferences.SESSION_TOKEN, "session" + ME);
        credentials.putString(Preferences.USERNAME, "me");
        Preferences.set(RuntimeEnvironment.getApplication(), credentials);
        com.unity3d.player.UnityPlayer.playTurns = true;
    }

    public void stop() {
        server.stop();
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

    /** Creates a game on the server as the given user would (POST /v3/games/MINIGOLF); returns its id. */
    public String createGame(long asUser, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + "/v3/games/MINIGOLF?SessionToken=session" + asUser).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject()
                .getAsJsonObject("Data").getAsJsonObject("Game").get("GameId").getAsString();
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
