/*
 * Holds what a game reports after a turn: per-player and game state updates, scores, status,
 * winner, analytics, statistics, collected inventory and achievements. The two JsonElement maps
 * cannot go through default Java serialization. writeObject copies them into JSON strings and
 * blanks the map fields while the default writer runs, and readObject parses the strings back into
 * maps. All other fields take the normal default path.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.util.analytics.BatchedAnalyticsDto;
import com.renvifen.core.util.serialization.RestoreJsonElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericTurnResults implements Serializable {

    @Expose
    private Map<String, Map<String, JsonElement>> updatePlayerState = new HashMap<String, Map<String, JsonElement>>();

    @Expose
    private Map<String, Map<String, JsonElement>> updateGameState = new HashMap<String, Map<String, JsonElement>>();

    /**
     * Starts as an empty array rather than null. getScores hands out the array itself, so callers
     * can change its contents.
     */
    @Expose
    private int[] scores = new int[]{};

    @Expose
    private int[] opponentScores = new int[]{};

    @Expose
    private Integer opponentScoreForAward;

    @Expose
    private Integer scoreForAward;

    /**
     * EMPTY until setDeviceGameStatus changes it.
     */
    @Expose
    private Enums.DeviceGameStatus deviceGameStatus = Enums.DeviceGameStatus.EMPTY;

    @Expose
    private long winningPlayerId;

    @Expose
    private BatchedAnalyticsDto analytics;

    @Expose
    private List<CustomStatistic> customStatistics = new ArrayList<CustomStatistic>();

    @Expose
    private String purchaseCommodity;

    @Expose
    private List<InventoryLineItem> inventoryCollected;

    @Expose
    private String lastTurnDescription;

    @Expose
    private ArrayList<AchievementWithProgressDto> coreAchievements;

    // special serialized fields to hold strings for reconstructing reserialized objects
    private String jsonUpdateGameState;

    /**
     * When this is null after reading, updatePlayerState stays null, because field initializers do
     * not run during deserialization and the stream holds null for the map.
     */
    private String jsonUpdatePlayerState;

    @Nullable
    public Integer getScoreForAward() {
        return scoreForAward;
    }

    @Nullable
    public Integer getOpponentScoreForAward() {
        return opponentScoreForAward;
    }

    public int[] getScores() {
        return scores;
    }

    public int[] getOpponentScores() {
        return opponentScores;
    }

    public List<CustomStatistic> getCustomStatistics() {
        return customStatistics;
    }

    public Enums.DeviceGameStatus getDeviceGameStatus() {
        return deviceGameStatus;
    }

    public void setDeviceGameStatus(Enums.DeviceGameStatus deviceGameStatus) {
        this.deviceGameStatus = deviceGameStatus;
    }

    public Map<String, Map<String, JsonElement>> getUpdatePlayerState() {
        return updatePlayerState;
    }

    public Map<String, Map<String, JsonElement>> getUpdateGameState() {
        return this.updateGameState;
    }

    public BatchedAnalyticsDto getAnalytics() {
        return analytics;
    }

    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    public List<InventoryLineItem> getInventoryCollected() {
        return inventoryCollected;
    }

    public String getPurchaseCommodity() {
        return purchaseCommodity;
    }

    public String getLastTurnDescription() {
        return lastTurnDescription;
    }

    public ArrayList<AchievementWithProgressDto> getCoreAchievements() {
        return coreAchievements;
    }

    public void setCoreAchievements(ArrayList<AchievementWithProgressDto> coreAchievements) {
        this.coreAchievements = coreAchievements;
    }

    /**
     * Custom serialization: the state maps are stored as JSON strings.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // Reads both JSON strings and the other fields. The two map fields come back null because
        // writeObject nulled them before writing.
        ois.defaultReadObject();
        // default deserialization

        Type hashType = new TypeToken<Map<String, Map<String, JsonElement>>>
                () {}.getType();
        final Gson gson = new GsonBuilder().create();
        // restore JsonElement replacement fields.
        final RestoreJsonElement restoreJsonElement = new RestoreJsonElement();
        if (jsonUpdateGameState != null) {
            // Replaces the null map with the parsed one. The outer function then hands each inner
            // map, together with restoreJsonElement, to FP.applyCosliceMorphism.
            updateGameState = gson.fromJson(jsonUpdateGameState, hashType);
            FP.applyCosliceMorphism(new Function<Map<String, JsonElement>, Map<String, JsonElement>>() {
                @Override
                @NotNull
                public Map<String, JsonElement> evaluate(@NotNull Map<String, JsonElement> input) {
                    return FP.applyCosliceMorphism(restoreJsonElement, input);
                }
            }, updateGameState);
        }
        if (jsonUpdatePlayerState != null) {
            updatePlayerState = gson.fromJson(jsonUpdatePlayerState, hashType);
            FP.applyCosliceMorphism(new Function<Map<String, JsonElement>, Map<String, JsonElement>>() {
                @Override
                @NotNull
                public Map<String, JsonElement> evaluate(@NotNull Map<String, JsonElement> input) {
                    return FP.applyCosliceMorphism(restoreJsonElement, input);
                }
            }, updatePlayerState);
        }
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        final Gson gson = new GsonBuilder().create();
        // write JsonElement fields to temporary storage so
        // the JsonElement fields will not be serialized directly
        // since they are not defined to be serializable.
        if (updateGameState != null) {
            // When a map is null its JSON string is left untouched.
            jsonUpdateGameState = gson.toJson(updateGameState);
        }
        if (updatePlayerState != null) {
            jsonUpdatePlayerState = gson.toJson(updatePlayerState);
        }
        final Map<String, Map<String, JsonElement>> gameState = updateGameState;
        final Map<String, Map<String, JsonElement>> playerState = updatePlayerState;
        // The originals are held in locals so they can be put back; the stream receives null for
        // both map fields.
        updateGameState = null;
        updatePlayerState = null;
        try {
            oos.defaultWriteObject();
        } finally {
            // Restored in finally, so the live object keeps its maps even when the write throws an
            // IOException.
            updateGameState = gameState;
            updatePlayerState = playerState;
        }
    }
}
