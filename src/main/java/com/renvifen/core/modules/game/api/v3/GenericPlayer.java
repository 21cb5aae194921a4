/*
 * Describes one player in a game and lets it pass through Java serialization even though it holds
 * Gson JsonElement state. Callers fill it through setters, and setUser also copies the user's name
 * and id. Scores accumulate per turn in a list, and getScore reports the larger of that sum and
 * the stored total. writeObject turns the transient state map into a JSON string before default
 * serialization, and readObject parses it back, so the map survives a round trip only through
 * those two hooks.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.home.api.v3.User;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GenericPlayer implements Serializable {

    private static final long serialVersionUID = 3546471155456776142L;

    @Expose
    private long userId;

    @Expose
    private long playerId;

    @Expose
    private String playerName;

    /**
     * Transient, so default serialization skips it; its JsonElement values travel as the
     * serializablePlayerState string instead.
     */
    @Expose
    private transient HashMap<String, JsonElement> persistedPlayerState = new HashMap<String, JsonElement>();

    @Expose
    private List<Integer> scores = new ArrayList<Integer>();

    /**
     * Transient and never rebuilt on deserialization, so getUser returns null on a deserialized
     * player until setUser is called again.
     */
    private transient User user;

    @Expose
    private boolean isDevice = false;

    private Date lastNudgeDate;

    @Expose
    private boolean isPlayersTurn;

    @Expose
    private String imageUrl;

    @Expose
    private int score;


    @Expose
    private List<CustomStatistic> customStatistics = new ArrayList<CustomStatistic>();

    @Expose
    private List<InventoryLineItem> awards = new ArrayList<InventoryLineItem>();

    /**
     * Holds the JSON text of persistedPlayerState. It is written just before serialization and
     * parsed on deserialization, and is not kept in step with later changes to the map.
     */
    private String serializablePlayerState;

    public boolean isPlayersTurn() {
        return isPlayersTurn;
    }

    public void setPlayersTurn(boolean isPlayersTurn) {
        this.isPlayersTurn = isPlayersTurn;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public HashMap<String, JsonElement> getPersistedPlayerState() {
        return persistedPlayerState;
    }

    public void setPersistedPlayerState(HashMap<String, JsonElement> persistedPlayerState) {
        this.persistedPlayerState = persistedPlayerState;
    }

    public void addScore(int score) {
        scores.add(score);
    }

    public void setScores(int[] scores) {
        this.scores = new ArrayList<Integer>();
        for (int s : scores) {
            this.scores.add(s);
        }
    }

    public User getUser() {
        return user;
    }

    /**
     * The user must be non-null because its name and id are read first; playerId comes from the
     * user's id, not from userId.
     */
    public void setUser(User user) {
        this.playerName = user.getDisplayName();
        this.playerId = user.getUserId();
        this.user = user;
    }

    public Date getLastNudgeDate() {
        return lastNudgeDate;
    }

    public void setLastNudgeDate(Date lastNudgeDate) {
        this.lastNudgeDate = lastNudgeDate;
    }

    public boolean isDevice() {
        return isDevice;
    }

    public void setDevice(boolean isDevice) {
        this.isDevice = isDevice;
    }

    public long getPlayerId() {
        // Zero means no player id was set, so the user id takes its place; for example, playerId 0
        // and userId 42 returns 42.
        if (playerId == 0L) {
            return userId;
        }
        return playerId;
    }

    public void setPlayerId(long playerId) {
        this.playerId = playerId;
    }

    /**
     * @return the higher of the stored score and the sum of the individual scores
     */
    public int getScore() {
        int score = 0;
        for (int s : scores) {
            score += s;
        }
        // Example: a stored score of 10 and scores [3, 4] sum to 7, so 10 is returned; with scores
        // [6, 7] the sum of 13 wins.
        return Math.max(this.score, score);
    }

    public void calculateScore() {
        // Stores the current higher value, so later smaller sums cannot bring getScore below it.
        this.score = getScore();
    }

    public void setImageUrl(String mediumImageUrl) {
        this.imageUrl = mediumImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCustomStatistics(List<CustomStatistic> customStatistics) {
        this.customStatistics = customStatistics;
    }

    public List<CustomStatistic> getCustomStatistics() {
        return customStatistics;
    }

    public List<InventoryLineItem> getAwards() {
        return awards;
    }

    /**
     * Custom serialization: the persisted player state is stored as a JSON string.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {

        // Field initializers do not run during deserialization, so the transient map is null here
        // until it is rebuilt below.
        ois.defaultReadObject();
        // default deserialization
        playerId = getPlayerId();
        Type hashType = new TypeToken<HashMap<String, JsonElement>>
                () {}.getType();
        // Gson returns null for a null string, so a stream without the JSON text leaves the map
        // null.
        persistedPlayerState = new GsonBuilder().create().fromJson(serializablePlayerState, hashType);
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // The JSON string is built before defaultWriteObject so it is part of the written stream.
        // playerId also falls back to userId on this live object when it is unset.
        playerId = getPlayerId();
        // Gson writes a null map as the text null, which readObject parses back to a null map.
        serializablePlayerState = new GsonBuilder().create().toJson(persistedPlayerState);
        oos.defaultWriteObject();
    }
}
