/*
 * Robolectric tests that play a single-player level through the Unity bridge against a local game
 * server. setUp starts the shared support server, stops UnityPlayer from playing turns itself so
 * the test can answer as the engine, and registers two levels through an operator call. Each test
 * opens GameActivity with the single-player flag and waits for messages to Unity by their Message
 * number. It then replies as the engine by sending JSON script strings through JavaBridge.
 * tearDown closes the activity before resetting bridge state, restoring the static flag and
 * stopping the server.
 */
package com.renvifen.core.modules.singleplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Intents;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.GameTestSupport;
import com.renvifen.core.modules.game.UnityBridgeTest;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.PlayEndpoints;

/** Single player: the world reaches Unity, a level is played and its result saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {
    private final GameTestSupport support = new GameTestSupport();
    /**
     * Null until a test opens the game; tearDown only drives its lifecycle down when it is set.
     */
    private ActivityController<GameActivity> game;

    @Before
    public void setUp() throws Exception {
        support.start();
        // A static flag, so tearDown sets it back to true for the other tests sharing the JVM.
        UnityPlayer.playTurns = false; // the test plays the engine's side of the level
        for (String name : new String[]{"Windmill", "Castle"}) {
            JsonObject level = new JsonObject();
            // Ids follow the server's level count: from an empty list Windmill gets 1 and Castle
            // 2, matching the LevelId 1 the tests send.
            level.addProperty("Id", PlayEndpoints.levels.size() + 1);
            level.addProperty("Name", name);
            com.renvifen.core.Social.operator(support.server, "levels", level.toString());
        }
    }

    @After
    public void tearDown() throws Exception {
        // Runs the lifecycle down in order before the bridge process state is reset.
        if (game != null) game.pause().stop().destroy();
        UnityBridgeTest.resetProcess();
        UnityPlayer.playTurns = true;
        support.stop();
    }

    @Test
    public void worldLoadsAndAWonLevelIsSaved() throws Exception {
        game = UnityBridgeTest.openGame(new Intents.Builder("game.VIEW").add("game.isSinglePlayer", Boolean.TRUE).toIntent());
        // Message 1027 carries the world configuration; its first map lists the levels in the
        // order setUp registered them.
        JsonObject world = UnityBridgeTest.awaitToUnity(1027).getAsJsonObject("Config");
        JsonArray levels = world.getAsJsonObject("World").getAsJsonArray("Maps").get(0).getAsJsonObject().getAsJsonArray("Levels");
        assertEquals("Castle", levels.get(1).getAsJsonObject().get("Name").getAsString());

        // The player picks the first level: it is started on the server and its game kept in a blob.
        UnityPlayer.received.clear();
        // Message 29 from the engine asks to start level 1, "Windmill".
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":29,\"Results\":{\"StartLevelRequest\":{\"LevelId\":1,\"LevelName\":\"Windmill\",\"Status\":2}}}");
        // Message 1000 carries the level's turn Config, which is sent back whole when reporting
        // the result.
        JsonObject turn = UnityBridgeTest.awaitToUnity(1000).getAsJsonObject("Config");
        assertEquals(1, turn.getAsJsonObject("Level").get("Id").getAsInt());
        assertTrue(support.server.requests.contains("PUT /v4/blobs/MINIGOLF/Level-1"));

        // The engine reports the level won: the level is completed and the next one comes up.
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":6,\"Config\":" + turn
                + ",\"Results\":{\"Scores\":[4],\"OpponentScores\":[2],\"DeviceGameStatus\":5,\"UpdateGameState\":{}}}");
        // Castle being next shows that level 1 was completed.
        GameTestSupport.waitFor("the next level", () -> SinglePlayerManager.getNextLevel() != null
                && "Castle".equals(SinglePlayerManager.getNextLevel().getName()));
        // The first status value the server keeps for this user's level 1.
        assertEquals(3, PlayEndpoints.levelStatus.get(GameTestSupport.ME).get(1)[0]);
        // The level's game blob, written when the level started, is removed once it is won.
        assertTrue(support.server.requests.contains("DELETE /v4/blobs/MINIGOLF/Level-1"));
    }

    /** The level's last turn ends its game: Unity is not sent another turn of the finished level. */
    @Test
    public void aWonLevelIsNotPlayedAgain() throws Exception {
        game = UnityBridgeTest.openGame(new Intents.Builder("game.VIEW").add("game.isSinglePlayer", Boolean.TRUE).toIntent());
        UnityBridgeTest.awaitToUnity(1027);
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":29,\"Results\":{\"StartLevelRequest\":{\"LevelId\":1,\"LevelName\":\"Windmill\",\"Status\":2}}}");
        JsonObject turn = UnityBridgeTest.awaitToUnity(1000).getAsJsonObject("Config");
        // Cleared after the turn arrived, so the check below sees only messages sent after the win
        // report.
        UnityPlayer.received.clear();
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":6,\"Config\":" + turn
                + ",\"Results\":{\"Scores\":[4],\"OpponentScores\":[2],\"DeviceGameStatus\":5,\"UpdateGameState\":{}}}");
        GameTestSupport.waitFor("the next level", () -> SinglePlayerManager.getNextLevel() != null
                && "Castle".equals(SinglePlayerManager.getNextLevel().getName()));
        // Any message 1000 would be another turn of the finished level; its text becomes the
        // failure message.
        for (JsonObject message : UnityBridgeTest.toUnity()) {
            assertTrue(message.toString(), message.get("Message").getAsInt() != 1000);
        }
    }
}
