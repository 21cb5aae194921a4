package com.renvifen.core.modules.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Intents;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.GameServer;
import standin.server.PlayEndpoints;

/** What Unity asks of the program through the bridge while the game screen is up. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private final GameServer server = new GameServer();
    private ActivityController<GameActivity> game;

    @Before
    public void setUp() throws Exception {
        server.start(GameServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        if (game != null) game.pause().stop().destroy();
        server.stop();
    }

    /** Opens the game screen by its route; the engine stand-in then reports CLIENT_READY. */
    public static ActivityController<GameActivity> openGame(Intent intent) {
        UnityPlayer.received.clear();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        idle(200);
        return controller;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The whole messages the program sent to Unity. */
    public static List<JsonObject> toUnity() {
        List<JsonObject> messages = new ArrayList<>();
        for (String m : new ArrayList<>(UnityPlayer.received)) {
            messages.add(JsonParser.parseString(m).getAsJsonObject());
        }
        return messages;
    }

    /** Waits (bounded) for a message to Unity with that number. */
    public static JsonObject awaitToUnity(int message) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (JsonObject m : toUnity()) {
                if (m.get("Message").getAsInt() == message) return m;
            }
            Thread.sleep(50);
            idle(100);
        }
        throw new AssertionError("Unity never got " + message + ": " + toUnity());
    }

    @Test
    public void contentAskedByUnityIsDownloadedFromTheServerAndHandedBack() throws Exception {
        PlayEndpoints.content.put("/content/course7.bin", "hole 1 of course 7".getBytes());
        game = openGame(new Intents.Builder("game.VIEW").add("dailyBonus.VIEW", Boolean.TRUE).toIntent());

        String url = "http://127.0.0.1:" + GameServer.DEFAULT_PORT + "/content/course7.bin";
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":33,\"Results\":{\"ContentUrl\":\"" + url + "\"}}");

        JsonObject done = awaitToUnity(1028).getAsJsonObject("Config");
        assertEquals(url, done.get("ContentUrl").getAsString());
        File file = new File(done.get("ContentPath").getAsString());
        assertEquals("hole 1 of course 7", new String(Files.readAllBytes(file.toPath())));
        assertTrue(server.requests.contains("GET /content/course7.bin"));
    }
}
