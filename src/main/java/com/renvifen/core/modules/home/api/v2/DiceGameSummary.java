package com.renvifen.core.modules.home.api.v2;

import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.home.gamelist.GameListEntry;
import com.renvifen.core.modules.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.util.Preferences;

import java.io.Serializable;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Game summary for the home list. Equality is by game ID, or by local ID when both sides are local
 * games. The turn and status checks treat status 1 as a request, 3 as playing and 2, 4, 5, 6 as
 * finished outcomes.
 */
public class DiceGameSummary implements GenericGameSummary, Serializable {
    /**
     * Keep this value fixed so summaries serialized earlier still deserialize after fields are
     * added.
     */
    private static final long serialVersionUID = -5719358673385418234L;
    private static final String TAG = DiceGameSummary.class.getCanonicalName();

    public final static String LOCAL_GAME_ID = "-1";
    public final static long LOCAL_GAME_OPPONENT_ID = -1;

    private String gameId;

    private Date createdDate;
    private String id;
    private Date lastNudge;

    public DiceGameSummary() {
    }

    public DiceGameSummary(String dgs_id) {
        this.gameId = dgs_id;
    }

    @Override
    public String getGameId() {
        return this.gameId;
    }

    @Override
    public Date getLastNudge() {
        return lastNudge;
    }

    @Override
    public String getOpponentName(long userId) {
        // Needs both players set. Any user ID other than player1's is treated as player2, so
        // player1 is returned as the opponent. The display name is preferred and the plain name is
        // the fallback.
        if ( player1.getUserId() == userId ) {
            return player2.getDisplayName() != null ? player2.getDisplayName() : player2.getName();
        } else {
            return player1.getDisplayName() != null ? player1.getDisplayName() : player1.getName();
        }
    }

    @NotNull
    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public GameListEntry.EntryType getEntryType() {
        return GameListEntry.EntryType.GameSummary;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Returns the opponent's medium picture URL for the specified user.  Either user1 or user2 is
     * the user: if user1 is the user then this will return opponent's (user2's) medium picture URL.
     *
     * @param userId the user
     * @return the opponent's medium picture URL
     */
    @Override
    public String getOpponentPictureUrlMedium(long userId) {
        // Same player1/player2 rule as getOpponentName: an unknown user ID yields player1's
        // picture.
        if (player1.getUserId() == userId)
            return player2.getPictureUrlMedium();
        return player1.getPictureUrlMedium();
    }


    @Override
    public Date getLastMoveDate() {
        return lastMoveDate;
    }

    public void setLastMoveDate(Date lastMoveDate) {
        this.lastMoveDate = lastMoveDate;
    }

    private long version;
    private String lastMove;

    @Override
    public String getLastMove() {
        return this.lastMove;
    }

    public void setLastMove(String lastMove) {
        this.lastMove = lastMove;
    }

    @Override
    public long getVersion() {
        return version;
    }

    @Override
    public void setVersion(long version) {
        this.version = version;
    }

    private int status;

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private long winningPlayerId;

    @Override
    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    public void setWinningPlayerId(long winningPlayerId) {
        this.winningPlayerId = winningPlayerId;
    }

    private long resigningPlayerId;

    @Override
    public long getResigningPlayerId() {
        return resigningPlayerId;
    }

    public void setResigningPlayerId(long resigningPlayerId) {
        this.resigningPlayerId = resigningPlayerId;
    }

    /**
     * Returns the other player's user ID, which is either User1 or User2.
     *
     * @param userId the first player's user ID
     * @return the other player's user ID
     */
    @Override
    public long getOpponentUserId(long userId) {
        // Any ID that is not player1's, including an unknown one, returns player1's ID.
        if (player1.getUserId() == userId)
            return player2.getUserId();
        return player1.getUserId();
    }

    /**
     * Returns the other player's user ID, which is either User1 or User2. Uses the {@link Preferences}
     * to determine the current logged in player.
     *
     * @return the other player's user ID
     */
    @Override
    public long getOpponentUserId() {
        return getOpponentUserId(Preferences.getInstance().getUserId());
    }

    private long opponentUserId;

    public void setOpponentUserId(long OpponentUserId) {
        this.opponentUserId = OpponentUserId;
    }

    /**
     * Is this game being played locally?
     *
     * @return true if local, false otherwise
     */
    @Override
    public boolean isLocal() {
        // Reads the opponentUserId field set through setOpponentUserId, not the players. The
        // default 0 means a summary is not local until that field is set to -1.
        return opponentUserId == LOCAL_GAME_OPPONENT_ID;
    }

    @Override
    public boolean isTournament() {
        // A non-null ID counts as a tournament, even an empty one.
        return tournamentId != null;
    }

    private int unreadMessageCount;

    @Override
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * Is the specified user the current player of a running game?
     *
     * @param userId the user ID
     * @return true if the specified user is current player
     */
    @Override
    public boolean isReallyYourTurn(long userId) {
        // Only a running game counts: no game-over date and status 1 or 3. A finished game is
        // never anyone's turn.
        return gameOverDate == null
                && usersTurn == userId
                && (status == 1 || status == 3);
    }

    /**
     * Is it the opponent's turn in a running game, seen from the specified user?
     *
     * @param userId the user ID
     * @return true if the specified user is not the current player
     */
    @Override
    public boolean isTheirTurn(long userId) {
        // Same running-game rule as isReallyYourTurn. Any user other than the current one,
        // including an ID unrelated to this game, counts as "their turn".
        return gameOverDate == null
                &&  !(usersTurn == userId)
                && (status == 1 || status == 3);
    }

    /**
     * Compares DGSs.  Local game comes first, then game in descending last-moved order.
     *
     * @param other The DGS to be compared.
     * @return a negative integer, zero, or a positive integer as this object
     *         is less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(GenericGameSummary other) {
        // Order: equal summaries first give 0. Next, a shared date (the same Date object, or both
        // null) falls back to player2's name, ignoring case. Then a missing date sorts first, and
        // newer dates come before older ones.
        if (this.equals(other))
            return 0;
        // compare two database games
        if (this.lastMoveDate == other.getLastMoveDate()) {
            // Requires player2 and its name to be set when the dates tie.
            return this.player2.getName().compareToIgnoreCase(other.getPlayer2Name());
        } else if (this.lastMoveDate == null) {
            //LastMoveDate is null -> this local game goes first
            return -1;
        } else if (other.getLastMoveDate() == null) {
            return 1;
        } else if (this.lastMoveDate.getTime() == other.getLastMoveDate().getTime()) {
            return this.player2.getName().compareToIgnoreCase(other.getPlayer2Name());
        } else if ((this.lastMoveDate.getTime() - other.getLastMoveDate().getTime()) <= 0) {
            // Newer games sort first. If this game moved at 1000 ms and the other at 2000 ms, the
            // difference is -1000, so this returns 1 and this game goes after.
            return 1;
        }
        return -1;
    }

    /**
     * Is it the opponent's turn for the logged in player?
     *
     * @return true if it's not the logged in player's turn
     */
    @Override
    public boolean isTheirTurn() {
        return isTheirTurn(Preferences.getInstance().getUserId());
    }

    /**
     * Compares two DGSs.  If their underlying game IDs are the same, then the two DGSs are
     * considered to be equal, even if other info in them may differ.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof GenericGameSummary))
            return false;
        GenericGameSummary otherSummary = (GenericGameSummary) other;
        // Two local games match on their local id, with null matching null. Otherwise only the
        // game ID decides, and the other summary's game ID must be non-null.
        if (otherSummary.isLocal() && this.isLocal()) {
            if (this.id == null ? otherSummary.getId() != null : !this.id.equals(otherSummary.getId()))
                return false;
        } else {
            return otherSummary.getGameId().equals(this.gameId);
        }
        return true;
    }

    @Override
    public long getPlayer1Id() {
        return this.player1.getUserId();
    }


    @Override
    public String getPlayer2Name() {
        return this.player2.getName();
    }

    @Override
    public void setLastNudge(Date date) {
        this.lastNudge = date;
    }

    private String opponentName;

    public String getOpponentName() {
        return opponentName;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    private String opponentDisplayName;

    public String getOpponentDisplayName() {
        return opponentDisplayName;
    }

    public void setOpponentDisplayName(String opponentDisplayName) {
        this.opponentDisplayName = opponentDisplayName;
    }

    private boolean isYourTurn;

    public boolean isYourTurn() {
        return isYourTurn;
    }

    public void setYourTurn(boolean yourTurn) {
        isYourTurn = yourTurn;
    }

    private DicePlayer player1;

    public DicePlayer getPlayer1() {
        return player1;
    }

    public void setPlayer1(DicePlayer player1) {
        this.player1 = player1;
    }

    private DicePlayer player2;

    public DicePlayer getPlayer2() {
        return player2;
    }

    public void setPlayer2(DicePlayer player2) {
        this.player2 = player2;
    }

    private String opponentPictureUrlSmall;

    public String getOpponentPictureUrlSmall() {
        return opponentPictureUrlSmall;
    }

    public void setOpponentPictureUrlSmall(String opponentPictureUrlSmall) {
        this.opponentPictureUrlSmall = opponentPictureUrlSmall;
    }

    private String opponentPictureUrlMedium;

    public String getOpponentPictureUrlMedium() {
        return opponentPictureUrlMedium;
    }

    public void setOpponentPictureUrlMedium(String opponentPictureUrlMedium) {
        this.opponentPictureUrlMedium = opponentPictureUrlMedium;
    }

    private Date lastMoveDate;

    private long usersTurn;

    public long getUsersTurn() {
        return usersTurn;
    }

    public void setUsersTurn(long usersTurn) {
        this.usersTurn = usersTurn;
    }

    private Date gameOverDate;

    public Date getGameOverDate() {
        return gameOverDate;
    }

    public void setGameOverDate(Date gameOverDate) {
        this.gameOverDate = gameOverDate;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public boolean isGameOver() {
        // Any status other than -1, 1 (request) or 3 (playing) counts as over, including 0 and
        // unknown codes.
        return this.status != -1
                && this.status != 3
                && this.status != 1;
    }

    public CommodityKey getPlayer1Skin() {
        // Always null for this summary type.
        return null;
    }

    public CommodityKey getPlayer2Skin() {
        return null;
    }

    private String tournamentId;

    @Override
    public String getTournamentId() {
        return tournamentId;
    }

    private boolean showEndOfGameOverlay;

    @Override
    public boolean shouldShowEndOfGameOverlay() {
        return showEndOfGameOverlay;
    }

    @Override
    public void setShowEndOfGameOverlay(boolean show) {
        showEndOfGameOverlay = show;
    }

    /**
     * Determine DeviceGameStatus based on game status, player IDs and current player, etc.
     *
     * @return DeviceGameStatus
     */
    @Override
    public Enums.DeviceGameStatus getDeviceGameStatus() {
        // Outcomes are phrased from the logged-in user's side, so the same summary reads
        // differently for each player.
        long meId = Preferences.getInstance().getUserId();

        switch (status) {
            case 1:
                return Enums.DeviceGameStatus.REQUEST;

            // Rejected: if the logged-in user is player1, the rejection came from the other side.
            case 2:
                return (player1.getUserId() == meId)
                        ? Enums.DeviceGameStatus.OPPONENT_REJECTED
                        : Enums.DeviceGameStatus.DEVICE_REJECTED;

            case 3:
                return Enums.DeviceGameStatus.PLAYING;

            case 4:
                return (winningPlayerId == meId)
                        ? Enums.DeviceGameStatus.DEVICE_WON
                        : Enums.DeviceGameStatus.DEVICE_LOST;

            case 5:
                return Enums.DeviceGameStatus.TIED;

            // A resigningPlayerId that matches no player reports the opponent as having resigned.
            case 6:
                return (resigningPlayerId == meId)
                        ? Enums.DeviceGameStatus.DEVICE_RESIGNED
                        : Enums.DeviceGameStatus.OPPONENT_RESIGNED;
        }
        // Every other code, including -1 and 0, maps to EMPTY.
        return Enums.DeviceGameStatus.EMPTY;
    }

    /**
     * Returns the score for the first player.
     *
     * @return the score for the first player
     */
    @Override
    public int getPlayer1Score() {
        // Throws if player1 was never set.
        return getPlayer1().getScore();
    }

    /**
     * Gets the phantom user type.
     *
     * @return the phantom user type
     */
    @Override
    public PhantomUserType getPhantomUserType() {
        // Summaries of this type never report a phantom opponent. This method and the next two
        // return fixed values.
        return PhantomUserType.Unknown;
    }

    /**
     * Return the phantom-opponent's user ID.
     *
     * @return phantom-opponent's user ID, if it exists, <code>null</code> if otherwise
     */
    @Override
    public String getPhantomUserId() {
        return null;
    }

    /**
     * Returns <code>true</code> if this DGS represents a game against a phantom.  The default
     * implementation returns <code>false</code>.
     *
     * @return <code>true</code> if an opponent exists and if that opponent is a phantom, and
     *         <code>false</code> otherwise (i.e. <code>false</code> if the opponent
     *         is a human or if either player is unknown)
     */
    @Override
    public boolean isPhantom() {
        return false;
    }

    @Override
    public int hashCode() {
        // Only the game ID, which equals compares, so summaries of one game hash alike whatever
        // their status, version or turn.
        return gameId != null ? gameId.hashCode() : 0;
    }
}
