// Stand-in for Unity's player view (com.unity3d.player.UnityPlayer): a plain view that records the messages sent to the engine and plays the engine's side of the bridge.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.bridge.JavaBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Every UnitySendMessage call in order, as {gameObject, method, message}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());
    /** Every whole bridge message the engine got (the "PassString" chunks joined up to "DONE"). */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** When false, a new turn stays open (a 1003 then saves it) instead of being played at once. */
    public static boolean playTurns = true;
    /** Holes each player plays; the game ends when every player has played them all. */
    public static final int HOLES = 9;

    private static final StringBuilder chunks = new StringBuilder();
    /** The config of the turn the engine was last given, and its in-progress state (null when played). */
    private static JsonObject turnConfig;
    private static JsonObject turnState;

    private final Bundle settings = new Bundle();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
        if (!"PassString".equals(method)) return;
        if (!"DONE".equals(message)) {
            chunks.append(message);
            return;
        }
        String whole = chunks.toString();
        chunks.setLength(0);
        received.add(whole);
        JsonObject in = JsonParser.parseString(whole).getAsJsonObject();
        int code = in.has("Message") ? in.get("Message").getAsInt() : 0;
        switch (code) {
            case 1000: // NEW_TURN
            case 1001: // RESTORE_TURN
                turnConfig = in.getAsJsonObject("Config");
                turnState = in.has("State") && in.get("State").isJsonObject() ? in.getAsJsonObject("State") : null;
                if (playTurns) {
                    JsonObject results = playHole(turnConfig);
                    if (results != null) {
                        answer(6, turnConfig, null, results);
                        answer(16, null, null, null); // SHOW_OVERLAY once the turn has played out
                        answer(17, null, null, null); // SHOW_AD: the end-of-turn ad (a promo, else an interstitial)
                    }
                } else if (activePlayer(turnConfig) != null && turnState == null) {
                    turnState = new JsonObject();
                    turnState.addProperty("StrokesTaken", 1);
                }
                break;
            case 1003: // REQUEST_INTERRUPT: INTERRUPT_TURN with the turn as it stands
                if (turnConfig != null) answer(5, turnConfig, turnState, new JsonObject());
                break;
            case 1009: // BACK: DISMISS_UNITY
                answer(3, null, null, null);
                break;
            case 1008: // START_TUTORIAL: END_TUTORIAL
                answer(12, null, null, null);
                break;
            default:
                break;
        }
    }

    /** The player whose turn it is, if that player is on this device and the game is still on. */
    private static JsonObject activePlayer(JsonObject config) {
        if (config == null || !config.has("Players")) return null;
        String status = config.has("DeviceGameStatus") ? config.get("DeviceGameStatus").getAsString() : "0";
        if (!status.equals("0") && !status.equals("1") && !status.equals("2")) return null;
        for (JsonElement p : config.getAsJsonArray("Players")) {
            JsonObject player = p.getAsJsonObject();
            if (flag(player, "IsPlayersTurn")) return flag(player, "IsDevice") ? player : null;
        }
        return null;
    }

    /** Plays the active player's next hole: END_TURN results, or null when it is not this device's turn. */
    private static JsonObject playHole(JsonObject config) {
        JsonObject me = activePlayer(config);
        if (me == null) return null;
        JsonArray players = config.getAsJsonArray("Players");
        int hole = scores(me).size();
        if (hole >= HOLES) return null;
        int strokes = 2 + (hole + indexOf(players, me)) % 3;
        int points = 1000 * (10 - strokes); // a hole's Score is points: 1000 for each stroke under 10
        turnState = null;

        JsonObject results = new JsonObject();
        JsonArray scores = new JsonArray();
        scores.add(points);
        results.add("Scores", scores);
        JsonObject holeState = new JsonObject();
        holeState.addProperty("Hole", hole + 1);
        JsonObject gameState = new JsonObject();
        gameState.add("Set", holeState);
        results.add("UpdateGameState", gameState);
        results.addProperty("LastTurnDescription", "Hole " + (hole + 1) + ": " + strokes + " strokes");

        // Over when every player has played all holes; the most points win.
        boolean over = true;
        long winner = 0;
        int best = Integer.MIN_VALUE;
        boolean tied = false;
        for (JsonElement p : players) {
            JsonObject player = p.getAsJsonObject();
            int played = scores(player).size() + (player == me ? 1 : 0);
            int total = (player == me ? points : 0);
            for (JsonElement s : scores(player)) total += s.getAsInt();
            if (played < HOLES) over = false;
            if (total > best) {
                best = total;
                winner = player.get("UserId").getAsLong();
                tied = false;
            } else if (total == best) {
                tied = true;
            }
        }
        int status = 2; // PLAYING
        if (over) {
            status = tied ? 7 : winner == me.get("UserId").getAsLong() ? 5 : 6; // TIED, DEVICE_WON, DEVICE_LOST
            results.addProperty("WinningPlayerId", tied ? 0 : winner);
        }
        results.addProperty("DeviceGameStatus", status);
        return results;
    }

    private static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    private static JsonArray scores(JsonObject player) {
        return player.has("Scores") && player.get("Scores").isJsonArray() ? player.getAsJsonArray("Scores") : new JsonArray();
    }

    private static int indexOf(JsonArray players, JsonObject player) {
        for (int i = 0; i < players.size(); i++) if (players.get(i) == player) return i;
        return 0;
    }

    /** Sends a message to the program as the engine does, on the main thread. */
    private static void answer(int code, JsonObject config, JsonObject state, JsonObject results) {
        final JsonObject out = new JsonObject();
        out.addProperty("Message", code);
        if (config != null) out.add("Config", config);
        if (state != null) out.add("State", state);
        if (results != null) out.add("Results", results);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JavaBridge.getSharedBridge().sendScriptString(out.toString());
            }
        });
    }

    public Bundle getSettings() {
        return settings;
    }

    /** The engine starts and reports CLIENT_READY. */
    public void init(int glesMode, boolean trueColor8888) {
        answer(1, null, null, null);
    }

    public View getView() {
        return this;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration configuration) {
    }
}
