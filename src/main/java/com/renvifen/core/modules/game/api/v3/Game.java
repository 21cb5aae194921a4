/*
 * Holds one game as the client keeps it (players, turn, int status code, dates, resign and win
 * ids, user profiles, raw game data, queued commands and add-on JSON) and serves both as a
 * game-list summary and as a full game. The status code drives isGameOver and getDeviceGameStatus
 * and is changed by resignGame, confirmGame and declineGame; the turn checks combine it with
 * currentPlayerId, resigningPlayerId and winningPlayerId. The device user's id is read from
 * Preferences wherever a method takes no user id. addUser and setUsers keep the users map and the
 * players list linked by pushing each User onto matching players. Java serialization carries the
 * transient addOns map as a JSON string through writeObject and readObject.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.game.GenericGame;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.home.gamelist.GameListEntry;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.util.Preferences;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Game implements GenericGameSummary, GenericGame, Serializable {
    private static final String TAG = Game.class.getCanonicalName();

    public static final String GAME_ID = "gameId";
    public static final String VERSION = "Version";

    private static final long serialVersionUID = 3216980504073259595L;
    private String id;
    /**
     * Defaults to "-1" until set; equals and hashCode both depend on it for games that are not
     * both local.
     */
    private String gameId = "-1";
    private List<GenericPlayer> players;
    private int game;
    private int currentTurn = 1;
    /**
     * Codes as read by getDeviceGameStatus: 1 request, 2 rejected, 3 playing, 4 won or lost, 5
     * tied, 6 resigned; isGameOver treats only -1, 1 and 3 as still running.
     */
    private int status;
    private Date startDate;
    private Date lastTurnDate;
    private String lastTurnDescription;
    /**
     * Zero means nobody resigned; the turn checks require zero.
     */
    private long resigningPlayerId;
    /**
     * The turn checks treat both 0 and -1 as no winner yet.
     */
    private long winningPlayerId;
    private Date endDate;
    private Enums.StartContext startContext;
    private Enums.TutorialType tutorialType;
    private long currentPlayerId;
    private int unreadMessageCount;
    private long version;
    private boolean isLocalGame;
    private List<AchievementWithProgressDto> coreAchievements;
    private int tournamentPricePaid;
    private String tournamentId;
    private boolean isPhantom;
    private PhantomUserType phantomUserType;
    private String phantomUserId;
    private boolean shouldShowEndOfGameOverlay;
    /**
     * Skipped by default serialization; rebuilt from serializableAddOns in readObject, so it must
     * be converted before writing.
     */
    private transient Map<String, JsonElement> addOns;
    private String serializableAddOns; // JSON form of addOns, written by writeObject.
    private Map<Long, User> users = new HashMap<>();
    private String gameData;
    private boolean isOnlySummary = false;
    private boolean isWaitingToBeSent = false;
    private ArrayList<Command> commands;
    /**
     * The anonymous subclass keeps the generic HashMap<String, JsonElement> type so Gson can build
     * the right map type in readObject.
     */
    private static final TypeToken<HashMap<String, JsonElement>> TOKEN = new TypeToken<HashMap<String, JsonElement>>() {
    };
    private CommodityKey tournamentEntryCommodityKey;

    public Game() {
    }

    public Game(String gameId) {
        this.gameId = gameId;
    }

    @Nullable
    public static Game fromGameId(@NotNull String gameId) {
        // Looks the game up in storage under its gameId key; the result may be null.
        return Application.getStorage().get(gameId, Game.class);
    }

    public boolean isPhantom() {
        return isPhantom;
    }

    public void setPhantom(boolean phantom) {
        isPhantom = phantom;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Returns the player whose id matches the device user, else falls back to player 1 at index 0;
     * an empty list makes that fallback throw IndexOutOfBoundsException.
     */
    public GenericPlayer getDevicePlayer() {
        long myId = Preferences.getInstance().getUserId();
        for (GenericPlayer p : players) {
            if (p.getUserId() == myId) {
                return p;
            }
        }
        return players.get(0);
    }

    @Override
    public Date getLastNudge() {
        // Keeps the earliest non-null nudge date: a null start is replaced by any date, and a
        // later non-null date only replaces a greater one; nudges of 10 and 7 ms give 7, and
        // all-null or no players give null.
        Date date = null;
        for (GenericPlayer player : players) {
            if (date == null || (player.getLastNudgeDate() != null && (date.getTime() > player.getLastNudgeDate().getTime()))) {
                date = player.getLastNudgeDate();
            }
        }
        return date;
    }

    @Override
    public long getPlayer1Id() {
        // Player 1 is index 0 and player 2 index 1; with fewer players these getters throw.
        return players.get(0).getUserId();
    }

    public long getPlayer2Id() {
        return players.get(1).getUserId();
    }

    @Override
    public String getPlayer2Name() {
        // Yields "" when users or players is null, there are fewer than two players, or no User is
        // stored for player 2.
        String name = "";
        if (users != null && players != null && players.size() >= 2) {
            User p2 = users.get(players.get(1).getUserId());
            if (p2 == null) {
                return "";
            }
            name = p2.getDisplayName();
        }
        return name;
    }

    public void setLastNudge(Date date) {
        // Writes the same date onto every player; with no players set it does nothing.
        if (players == null) {
            return;
        }
        for (GenericPlayer player : players) {
            player.setLastNudgeDate(date);
        }
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameData() {
        return gameData;
    }

    public void setGameData(String gameData) {
        this.gameData = gameData;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    @Override
    public boolean shouldShowEndOfGameOverlay() {
        return shouldShowEndOfGameOverlay;
    }

    @Override
    public void setShowEndOfGameOverlay(boolean should) {
        shouldShowEndOfGameOverlay = should;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<GenericPlayer> getPlayers() {
        return players;
    }

    public void setPlayers(List<GenericPlayer> players) {
        this.players = players;
    }

    public int getGame() {
        return game;
    }

    public void setGame(int game) {
        this.game = game;
    }

    public int getCurrentTurn() {
        return currentTurn;
    }

    public void setCurrentTurn(int currentTurn) {
        this.currentTurn = currentTurn;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public Date getLastMoveDate() {
        return lastTurnDate;
    }

    public boolean isLocal() {
        return isLocalGame;
    }

    /**
     * A game counts as a tournament game exactly when a tournament id is present.
     */
    public boolean isTournament() {
        return tournamentId != null;
    }

    public List<AchievementWithProgressDto> getCoreAchievements() {
        return coreAchievements;
    }

    /**
     * Only the first player whose id differs from myId is used: that player's own name wins, then
     * the display name of the matching User, else "".
     */
    public String getOpponentName(long myId) {
        String opponentName = "";
        for (GenericPlayer player : players) {
            if (player.getUserId() == myId) {
                continue;
            } else {
                if (player.getPlayerName() != null) {
                    opponentName = player.getPlayerName();
                    break;
                }
                User theirUser = users.get(player.getUserId());
                if (theirUser != null) {
                    opponentName = theirUser.getDisplayName();
                }
                break;
            }
        }

        return opponentName;
    }

    public @NotNull Date getCreatedDate() {
        return startDate;
    }

    public GameListEntry.EntryType getEntryType() {
        return GameListEntry.EntryType.GameSummary;
    }

    public String getLastMove() {
        return lastTurnDescription;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getLastTurnDate() {
        return lastTurnDate;
    }

    public void setLastTurnDate(Date lastTurnDate) {
        this.lastTurnDate = lastTurnDate;
    }

    public String getLastTurnDescription() {
        return lastTurnDescription;
    }

    public void setLastTurnDescription(String lastTurnDescription) {
        this.lastTurnDescription = lastTurnDescription;
    }

    public long getResigningPlayerId() {
        return resigningPlayerId;
    }

    public boolean isReallyYourTurn(long userId) {
        // True only while the game is running, the user holds the turn, nobody resigned and no
        // winner is set; for example status 3, current player 42, user 42, resigning 0, winning -1
        // gives true.
        boolean isYourTurn = !isGameOver() && currentPlayerId == userId;
        isYourTurn &= resigningPlayerId == 0 && (winningPlayerId == -1 || winningPlayerId == 0);

        return isYourTurn;
    }

    public boolean isTheirTurn(long userId) {
        // Same guards as isReallyYourTurn, but the turn must belong to someone other than userId.
        boolean isTheirTurn = !isGameOver() && currentPlayerId != userId;
        isTheirTurn &= resigningPlayerId == 0 && (winningPlayerId == -1 || winningPlayerId == 0);

        return isTheirTurn;
    }

    public boolean isTheirTurn() {
        long currentUserId = Preferences.getInstance().getUserId();
        return isTheirTurn(currentUserId);
    }

    public long getOpponentUserId(long currentUserId) {

        // Returns the first player id that differs from currentUserId, or -1 when every player has
        // that id or there are no players.
        for (GenericPlayer gp : players) {
            long id = gp.getUserId();
            if (id != currentUserId) {
                return id;
            }
        }
        return -1;
    }

    public long getOpponentUserId() {
        long currentUserId = Preferences.getInstance().getUserId();
        return getOpponentUserId(currentUserId);
    }

    public String getOpponentPictureUrlMedium(long currentUserId) {
        // Gives "" when the opponent has no stored User, and null when no opponent is found at
        // all.
        for (GenericPlayer gp : players) {
            long id = gp.getUserId();
            if (id != currentUserId) {
                User opponentUser = users.get(id);
                return opponentUser == null ? "" : opponentUser.getPictureUrlMedium();
            }
        }
        return null;
    }

    public void setResigningPlayerId(long resigningPlayerId) {
        this.resigningPlayerId = resigningPlayerId;
    }

    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    public void setWinningPlayerId(long winningPlayerId) {
        this.winningPlayerId = winningPlayerId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Enums.StartContext getStartContext() {
        return startContext;
    }

    public void setStartContext(Enums.StartContext startContext) {
        this.startContext = startContext;
    }

    public Enums.TutorialType getTutorialType() {
        return tutorialType;
    }

    public void setTutorialType(Enums.TutorialType tutorialType) {
        this.tutorialType = tutorialType;
    }

    public long getCurrentPlayerId() {
        return currentPlayerId;
    }

    public void setCurrentPlayerId(long currentPlayerId) {
        this.currentPlayerId = currentPlayerId;
    }

    public String getPhantomUserId() {
        return phantomUserId;
    }

    public void setPhantomUserId(String phantomUserId) {
        this.phantomUserId = phantomUserId;
    }

    public PhantomUserType getPhantomUserType() {
        return phantomUserType;
    }

    public void setPhantomUserType(PhantomUserType phantomUserType) {
        this.phantomUserType = phantomUserType;
    }

    @Override
    public int compareTo(GenericGameSummary gameSummary) {
        // Newer last moves sort first; a game with no last move date sorts before dated ones, and
        // equal dates fall back to player 2's name ignoring case.
        if (this.equals(gameSummary)) {
            return 0;
        }
        // Reference equality catches both dates being null (or the same Date object) before any
        // getTime call.
        if (this.lastTurnDate == gameSummary.getLastMoveDate()) { // both null? whichever
            return getPlayer2Name().compareToIgnoreCase(gameSummary.getPlayer2Name());
        } else if (lastTurnDate == null) {
            return -1;
        } else if (gameSummary.getLastMoveDate() == null) {
            return 1;
        } else if (lastTurnDate.getTime() == gameSummary.getLastMoveDate().getTime()) {
            return getPlayer2Name().compareToIgnoreCase(gameSummary.getPlayer2Name());
        } else if (lastTurnDate.getTime() - gameSummary.getLastMoveDate().getTime() > 0) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GenericGameSummary)) {
            return false;
        }

        GenericGameSummary other = (GenericGameSummary) o;

        // Id comparison is used only when both games are local and tolerates null ids; otherwise
        // game ids are compared.
        if (other.isLocal() && isLocal()) {
            // Local games are matched by id.
            return other.getId() == null ? getId() == null : other.getId().equals(getId());
        } else {
            return other.getGameId().equals(gameId);
        }

    }

    /**
     * Stores the user and attaches it to every player with that id; players must already be set or
     * the loop throws.
     */
    public void addUser(Long userId, User user) {
        users.put(userId, user);
        for (GenericPlayer p : players) {
            if (p.getUserId() == userId) {
                p.setUser(user);
            }
        }
    }

    public Map<String, JsonElement> getAddOns() {
        return addOns;
    }

    public void setAddOns(Map<String, JsonElement> addOns) {
        this.addOns = addOns;
    }

    public Map<Long, User> getUsers() {
        return users;
    }

    public boolean isOnlySummary() {
        return isOnlySummary;
    }

    public void setOnlySummary(boolean isOnlySummary) {
        this.isOnlySummary = isOnlySummary;
    }

    public void setUsers(Map<Long, User> users) {
        // Clears first, then re-adds each entry through addUser so every matching player also gets
        // its User object.
        this.users.clear();
        for (long userId : users.keySet()) {
            addUser(userId, users.get(userId));
        }
    }

    public void setLocal(boolean isLocalGame) {
        this.isLocalGame = isLocalGame;
    }

    public boolean isWaitingToBeSent() {
        return isWaitingToBeSent;
    }

    public void setWaitingToBeSent(boolean isWaitingToBeSent) {
        this.isWaitingToBeSent = isWaitingToBeSent;
    }

    public List<Command> getCommands() {
        return commands;
    }

    public void setCommands(ArrayList<Command> commands) {
        this.commands = commands;
    }

    public boolean isGameOver() {
        // Any other code, including 0, 2, 4, 5, 6 and unknown values, counts as over.
        return status != -1
                && status != 3
                && status != 1;
    }

    public int getTournamentPricePaid() {
        return tournamentPricePaid;
    }

    /**
     * Records the device user as resigner with status 6 and the current time, then picks the
     * winner from the first two players.
     */
    public void resignGame() {
        Preferences preferences = Preferences.getInstance();
        setResigningPlayerId(preferences.getUserId());
        setLastTurnDescription("resigned");
        setLastTurnDate(new Date());
        setStatus(6);
        // If the device user is not player 1, player 1 is made the winner, even when the user is
        // in neither slot.
        if (preferences.getUserId() == getPlayer1Id()) {
            setWinningPlayerId(getPlayer2Id());
        } else {
            setWinningPlayerId(getPlayer1Id());
        }
        if (isLocal()) {
            // In a local game the turn passes to the winner.
            setCurrentPlayerId(getWinningPlayerId());
        }
    }

    public void confirmGame() {
        // 3 maps to PLAYING in getDeviceGameStatus; declineGame's 2 maps to a rejected status.
        setStatus(3);
    }

    public void declineGame() {
        setStatus(2);
    }

    public Enums.DeviceGameStatus getDeviceGameStatus() {
        long userId = Preferences.getInstance().getUserId();

        switch (status) {
            case 1:
                // Returned independent of user ID.
                return Enums.DeviceGameStatus.REQUEST;
            case 2:
                // Player 1 sees OPPONENT_REJECTED and every other user DEVICE_REJECTED.
                if (getPlayer1Id() == userId) {
                    return Enums.DeviceGameStatus.OPPONENT_REJECTED;
                } else {
                    return Enums.DeviceGameStatus.DEVICE_REJECTED;
                }
            case 3:
                return Enums.DeviceGameStatus.PLAYING;
            case 4:
                // Anyone who is not the winner, including a user who is not in the game, gets
                // DEVICE_LOST.
                if (winningPlayerId == userId) {
                    return Enums.DeviceGameStatus.DEVICE_WON;
                } else {
                    return Enums.DeviceGameStatus.DEVICE_LOST;
                }
            case 5:
                return Enums.DeviceGameStatus.TIED;
            case 6:
                if (resigningPlayerId == userId) {
                    return Enums.DeviceGameStatus.DEVICE_RESIGNED;
                } else {
                    return Enums.DeviceGameStatus.OPPONENT_RESIGNED;
                }
            default:
                // Codes -1, 0 and any unlisted value land here.
                return Enums.DeviceGameStatus.EMPTY;
        }
    }

    @Override
    public int getPlayer1Score() {
        // Reads index 0, so an empty players list throws.
        return players.get(0).getScore();
    }

    public CommodityKey getTournamentEntryCommodityKey() {
        return tournamentEntryCommodityKey;
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        // Must run first so serializableAddOns holds the stored JSON before it is parsed; a null
        // string yields a null map.
        in.defaultReadObject();

        Gson gson = new GsonBuilder().create();
        addOns = gson.fromJson(serializableAddOns, TOKEN.getType());
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        Gson gson = new GsonBuilder().create();
        // Filled before defaultWriteObject so the current add-ons are what gets written; a null
        // map is written as the JSON text "null", which reads back as null.
        serializableAddOns = gson.toJson(addOns);
        out.defaultWriteObject();
    }

    /**
     * Hashes the game id alone, which equals compares; a local game's game id is its id, so equal
     * local games hash alike too.
     */
    @Override
    public int hashCode() {
        return gameId != null ? gameId.hashCode() : 0;
    }
}
