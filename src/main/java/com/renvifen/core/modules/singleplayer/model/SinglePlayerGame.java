/*
 * Saved state of one local single-player game: its level, id, turn counter, current player,
 * integer status, players, dates, winner and resigner, and a map of per-game JSON state.
 * createGameForLevel builds a new game that has the device user first and the local opponent
 * second. getDeviceGameStatus reads the integer status against the user id stored in Preferences.
 * The state map is transient, so writeObject stores it as the jsonState string and readObject
 * parses it back and passes it through RestoreJsonElement.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.singleplayer.SinglePlayerManager;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.serialization.RestoreJsonElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class SinglePlayerGame implements Serializable {

    private static final String TAG = SinglePlayerGame.class.getCanonicalName();
    @Expose private Level level;
    @Expose private UUID gameId;
    @Expose private int currentTurn;
    @Expose private long currentPlayerId;
    /**
     * Starts at -1; getVersion also reports -1 if this is null, and it truncates values beyond the
     * long range.
     */
    @Expose private BigInteger version = BigInteger.valueOf(-1);
    @Expose private Enums.StartContext startContext;
    @Expose private Enums.TutorialType tutorialType;
    /**
     * Integer code read by getDeviceGameStatus: 1 request, 2 rejected, 3 playing, 4 finished, 5
     * tie and 6 resigned; createGameForLevel sets 3.
     */
    @Expose private int status;
    @Expose private List<SinglePlayer> players;
    @Expose private Date startDate;
    @Expose @Nullable private Date lastTurnDate;
    @Expose @Nullable private String lastTurnDescription;
    /**
     * -1 means no player has been recorded; it never equals a real user id, so getDeviceGameStatus
     * then reports a loss.
     */
    @Expose private long winningPlayerId = -1;
    @Expose private long resigningPlayerId = -1;
    /**
     * Transient; it survives Java serialization only as the jsonState string.
     */
    @Expose private transient java.util.Map<String, JsonElement> state;
    /**
     * Not Gson-exposed, but it is kept by Java serialization; this class only stores it and hands
     * it back.
     */
    private String jsonBridgeData;
    private String jsonState;

    public String getJsonBridgeData() {
        return jsonBridgeData;
    }

    public void setJsonBridgeData(String data) {
        jsonBridgeData = data;
    }

    public Level getLevel() {
        return level;
    }

    public UUID getGameId() {
        return gameId;
    }

    public void setGameId(UUID pGameId) {
        gameId = pGameId;
    }

    public String getBlobKey() {
        // Requires a level to be set, and yields the level's key, such as "Level-12".
        return level.getBlobKey();
    }

    public long getResigningPlayerId() {
        return resigningPlayerId;
    }

    public void setResigningPlayerId(long pResigningPlayerId) {
        resigningPlayerId = pResigningPlayerId;
    }

    public int getCurrentTurn() {
        return currentTurn;
    }

    public void setCurrentTurn(int pCurrentTurn) {
        currentTurn = pCurrentTurn;
    }

    public long getCurrentPlayerId() {
        return currentPlayerId;
    }

    public void setCurrentPlayerId(long pCurrentPlayerId) {
        currentPlayerId = pCurrentPlayerId;
    }

    public long getVersion() {
        return (version == null) ? -1 : version.longValue();
    }

    public void setVersion(long pVersion) {
        version = BigInteger.valueOf(pVersion);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int pStatus) {
        status = pStatus;
    }

    public Enums.StartContext getStartContext() {
        return startContext;
    }

    public void setStartContext(Enums.StartContext pStartContext) {
        startContext = pStartContext;
    }

    public void setLevel(Level pLevel) {
        level = pLevel;
    }

    public Enums.TutorialType getTutorialType() {
        return tutorialType;
    }

    public void setTutorialType(Enums.TutorialType pTutorialType) {
        tutorialType = pTutorialType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date pStartDate) {
        startDate = pStartDate;
    }

    public List<SinglePlayer> getPlayers() {
        return players;
    }

    public void setPlayers(ArrayList<SinglePlayer> pPlayers) {
        players = pPlayers;
    }

    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    public void setWinningPlayerId(long winningPlayerId) {
        this.winningPlayerId = winningPlayerId;
    }

    @Nullable
    public String getLastTurnDescription() {
        return lastTurnDescription;
    }

    public void setLastTurnDescription(@Nullable String pLastTurnDescription) {
        lastTurnDescription = pLastTurnDescription;
    }

    @Nullable
    public Date getLastTurnDate() {
        return lastTurnDate;
    }

    public java.util.Map<String, JsonElement> getState() {
        return state;
    }

    public void setState(java.util.Map<String, JsonElement> state) {
        this.state = state;
    }

    public void setLastTurnDate(@Nullable Date pLastTurnDate) {
        lastTurnDate = pLastTurnDate;
    }

    public GenericPlayer getHumanPlayer() {
        // Returns the first player whose id is not the local opponent's, which is index 0 for
        // games built by createGameForLevel. It throws if the list is empty or holds only the
        // opponent.
        for (GenericPlayer p : players) {
            if (p.getUserId() != SinglePlayerManager.IOS_LOCAL_OPPONENT_ID) {
                return p;
            }
        }
        throw new IllegalStateException("No human in this game.");
    }

    public Enums.DeviceGameStatus getDeviceGameStatus() {
        // The result depends on whichever user id is currently stored in Preferences.
        long userId = Preferences.getInstance().getUserId();
        switch (status) {
            case 1:
                // request
                return Enums.DeviceGameStatus.REQUEST;
            case 2:
                // rejected
                if (getPlayer1Id() == userId) {
                    return Enums.DeviceGameStatus.OPPONENT_REJECTED;
                } else {
                    return Enums.DeviceGameStatus.DEVICE_REJECTED;
                }
            case 3:
                // new
                return Enums.DeviceGameStatus.PLAYING;
            case 4:
                // finished
                if (winningPlayerId == userId) {
                    return Enums.DeviceGameStatus.DEVICE_WON;
                } else {
                    return Enums.DeviceGameStatus.DEVICE_LOST;
                }
            case 5:
                return Enums.DeviceGameStatus.TIED;
            case 6:
                // A resigner other than the stored user, including -1, becomes OPPONENT_RESIGNED.
                if (resigningPlayerId == userId) {
                    return Enums.DeviceGameStatus.DEVICE_RESIGNED;
                } else {
                    return Enums.DeviceGameStatus.OPPONENT_RESIGNED;
                }
            default:
                // Codes outside 1 to 6, including the default 0, map to EMPTY.
                return Enums.DeviceGameStatus.EMPTY;
        }
    }

    private long getPlayer1Id() {
        // Requires at least one player.
        return players.get(0).getUserId();
    }

    @SuppressWarnings("HardCodedStringLiteral")
    public static SinglePlayerGame createGameForLevel(Level pLevel) {
        Preferences preferences = Preferences.getInstance();
        SinglePlayerGame game = new SinglePlayerGame();
        game.setLevel(pLevel);
        game.setStartContext(Enums.StartContext.SinglePlayer);
        game.setStatus(3);
        game.setGameId(UUID.randomUUID());
        game.setCurrentTurn(1);
        game.setCurrentPlayerId(preferences.getUserId());
        game.setStartDate(new Date());
        game.setPlayers(new ArrayList<SinglePlayer>());

        SinglePlayer me = new SinglePlayer();
        me.setUserId(game.getCurrentPlayerId());
        me.setPlayerName(preferences.getName());
        // The avatar path comes from the user id and the stored medium picture URL.
        me.setImageUrl(Avatars.getPathForUserIdAndUrl(preferences.getUserId(),
                preferences.getMediumUrl()));
        me.setName(preferences.getName());
        me.setDisplayName(preferences.getName());
        me.setPictureUrlSmall(preferences.getSmallUrl());
        me.setPictureUrlMedium(preferences.getMediumUrl());
        me.setPictureUrlLarge(preferences.getLargeUrl());
        me.setDevice(true);
        game.getPlayers().add(me);

        SinglePlayer other = new SinglePlayer();
        other.setUserId(SinglePlayerManager.IOS_LOCAL_OPPONENT_ID);
        other.setPlayerName("Player 2");
        other.setDisplayName("Player 2");
        other.setName("Player 2");
        // The opponent gets the default avatar for its fixed id.
        other.setImageUrl(Avatars.getDefaultRawAvatarUriForUserId(other.getUserId()));
        other.setDevice(false);
        game.getPlayers().add(other);

        return game;
    }
    @SuppressWarnings("FeatureEnvy")
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // Default fields must be read first so jsonState is available to parse.
        ois.defaultReadObject();

        // The anonymous TypeToken subclass keeps the generic map type, which Gson needs to build a
        // Map of String to JsonElement.
        TypeToken<java.util.Map<String, JsonElement>> token =
                new TypeToken<java.util.Map<String, JsonElement>>() {
        };

        @SuppressWarnings("HardCodedStringLiteral") final
        Gson gson = new GsonBuilder().create();
        RestoreJsonElement jsonElement = new RestoreJsonElement();

        // When no state was saved, state stays null after deserialization.
        if (jsonState != null) {
            state = gson.fromJson(jsonState, token.getType());
            // The parsed map and a RestoreJsonElement are passed to FP.applyCosliceMorphism, and
            // its result replaces state.
            state = FP.applyCosliceMorphism(jsonElement, state);
        }
    }
    @SuppressWarnings("HardCodedStringLiteral")
    private void writeObject(ObjectOutputStream oos) throws IOException {
        final Gson gson = new GsonBuilder().create();

        // jsonState must be filled before defaultWriteObject so the map is written with the other
        // fields; a null state leaves the string unchanged.
        if (state != null) {
            jsonState = gson.toJson(state);
        }

        oos.defaultWriteObject();
    }

}
