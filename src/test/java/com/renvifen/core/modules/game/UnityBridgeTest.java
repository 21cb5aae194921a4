/*
 * Covers requests the engine sends through JavaBridge while GameActivity is up: content downloads,
 * opening the store, purchases and inventory credits. Messages the program sends back are read as
 * parsed JSON from UnityPlayer.received, and awaitToUnity polls them while moving the main looper
 * forward. Teardown destroys any open screen before nulling the per-process singletons, then
 * restores playTurns before GameTestSupport.stop.
 */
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
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.store.StoreActivity;
import com.renvifen.core.purchasing.StoreFixture;
import com.renvifen.core.purchasing.StoreHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.GameServer;

/** What Unity asks of the program through the bridge while the game screen is up. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private final GameTestSupport support = new GameTestSupport();
    private ActivityController<GameActivity> game;

    @Before
    public void setUp() throws Exception {
        support.start();
    }

    @After
    public void tearDown() throws Exception {
        // game is set only by tests that open a screen, so it is destroyed before the singletons
        // it may use are dropped.
        if (game != null) game.pause().stop().destroy();
        resetProcess();
        UnityPlayer.playTurns = true;
        support.stop();
    }

    /** The game controller, preferences and storage are one per process; the next test's program starts with new ones. */
    public static void resetProcess() {
        // Nulling these static fields makes the next access build a fresh game controller,
        // preferences and storage.
        ReflectionHelpers.setStaticField(BridgeGameController.class, "instance", null);
        ReflectionHelpers.setStaticField(com.renvifen.core.util.Preferences.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(com.renvifen.core.storage.StorageProxy.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(com.cydero.coherentstorage.CoherentStorageManager.class, "instance", null);
    }

    /** Opens the game screen by its route; the engine stand-in then reports CLIENT_READY. */
    public static ActivityController<GameActivity> openGame(Intent intent) {
        // Clearing first means later searches see only messages from this opening. The 200 ms idle
        // gives the screen time to report ready.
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
        // Iterates over a copy of received. Each entry must be one whole JSON object, or parsing
        // throws.
        for (String m : new ArrayList<>(UnityPlayer.received)) {
            messages.add(JsonParser.parseString(m).getAsJsonObject());
        }
        return messages;
    }

    /** Waits (bounded) for a message to Unity with that number. */
    public static JsonObject awaitToUnity(int message) throws InterruptedException {
        // Bounded at 100 rounds, each a 50 ms sleep plus 100 ms of looper time. The first message
        // with that number is returned; otherwise the error lists everything received.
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
        // The server will answer GET /content/course7.bin with this text, which the file check
        // below compares.
        com.renvifen.core.Social.operator(support.server, "content?path=/content/course7.bin", "hole 1 of course 7");
        // This route carries no game id, only the dailyBonus.VIEW extra.
        game = openGame(new Intents.Builder("game.VIEW").add("dailyBonus.VIEW", Boolean.TRUE).toIntent());

        String url = "http://127.0.0.1:" + GameServer.DEFAULT_PORT + "/content/course7.bin";
        // Message 33 asks for the file at ContentUrl. Answer 1028 repeats the url and gives
        // ContentPath, the local file holding the downloaded bytes.
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":33,\"Results\":{\"ContentUrl\":\"" + url + "\"}}");

        JsonObject done = awaitToUnity(1028).getAsJsonObject("Config");
        assertEquals(url, done.get("ContentUrl").getAsString());
        File file = new File(done.get("ContentPath").getAsString());
        assertEquals("hole 1 of course 7", new String(Files.readAllBytes(file.toPath())));
        assertTrue(support.server.requests.contains("GET /content/course7.bin"));
    }

    /** The quantity of a commodity in the inventory last sent to Unity (UPDATE_INVENTORY). */
    private static int inventoryInUnity(String key) {
        // Stays -1 when no message 1002 carries the key. Later messages overwrite earlier ones, so
        // the last inventory sent wins.
        int quantity = -1;
        for (JsonObject m : toUnity()) {
            if (m.get("Message").getAsInt() != 1002) continue;
            for (com.google.gson.JsonElement item : m.getAsJsonObject("Config").getAsJsonObject("Inventory").getAsJsonArray("LineItems")) {
                if (key.equals(item.getAsJsonObject().get("CommodityKey").getAsString())) quantity = item.getAsJsonObject().get("Quantity").getAsInt();
            }
        }
        return quantity;
    }

    @Test
    public void storeAndInventoryMessagesReachTheStoreAndTheInventoryGoesBackToUnity() throws Exception {
        StoreFixture.sell(support.server, StoreFixture.product(31, "balls.3", "BALLS", 3, 1, "COINS", 100));
        StoreFixture.credit(support.server, com.renvifen.core.util.Preferences.getInstance().getSessionToken(), "COINS", 0, 250);
        // Resetting the inventory singleton and the catalog's cache date makes both reload from
        // this server, so the 250 credited coins and the balls.3 product are seen.
        ReflectionHelpers.setStaticField(InventoryManager.class, "instance", null);
        ReflectionHelpers.setStaticField(StoreHelper.class, "cacheDate", null);
        StoreHelper.getItems(null); // the catalog the game list has loaded
        GameTestSupport.waitFor("the catalog", () -> StoreHelper.getCommodity("balls.3") != null);

        // Without a finished turn the game screen stays up for the store and purchase messages
        // below.
        UnityPlayer.playTurns = false; // the turn stays open while the player shops
        String gameId = support.createGame(GameTestSupport.ME, "{\"OpponentUserId\":" + GameTestSupport.BOB + "}");
        game = openGame(new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent());
        awaitToUnity(1000);

        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":2}"); // SHOW_IAP
        idle(100);
        Intent storeScreen = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), storeScreen.getComponent().getClassName());
        // The store screen must be told it was opened from inside a game.
        assertEquals(Enums.IapContext.IN_GAME, storeScreen.getSerializableExtra("store.startContext"));

        // Message 8 buys balls.3. The inventory then sent to the engine shows 3 BALLS and 250 −
        // 100 = 150 COINS.
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":8,\"Results\":{\"PurchaseCommodity\":\"balls.3\"}}");
        GameTestSupport.waitFor("the bought balls in Unity", () -> inventoryInUnity("BALLS") == 3);
        assertEquals(150, inventoryInUnity("COINS"));

        // The game's haul goes to the inventory's credit (batched).
        JavaBridge.getSharedBridge().sendScriptString("{\"Message\":7,\"Results\":{\"InventoryCollected\":[{\"CommodityKey\":\"BALLS\",\"Quantity\":2}]}}");
        // The collected balls count as sent once the inventory credit request reaches the server.
        GameTestSupport.waitFor("the credit", () -> support.server.requests.contains("POST /v3/inventory/MINIGOLF/"));
    }
}
