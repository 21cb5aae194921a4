/*
 * Holds one two-player dice game and drives its turns: roll draws die values from the rolling
 * player's supplied rolledDice sequence, prepareTurn resets a player's state for a new turn, and
 * play records a score on the current player's 13-cell board and caches the recomputed total. The
 * perspective methods find the device player and the opponent by comparing each player's user id
 * with the id from Preferences, so their answers depend on which user is signed in. The game-level
 * rolledDiceIndex is the cursor into rolledDice: prepareTurn sets it back to zero and each
 * rerolled die advances it by one. Scoring maps ScoreTypes ids 0–5 to the upper section and 6–12
 * to the lower section.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.GenericGame;
import com.renvifen.core.modules.game.api.v2.DieRoll;
import com.renvifen.core.modules.home.gamelist.GameListEntry;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.util.Preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class DiceGame implements GenericGame, Serializable {
    private static final long serialVersionUID = 6696832577343633872L;
    private static final String TAG = DiceGame.class.getCanonicalName();

    /**
     * Marks a player-id field that holds no player, and is one of the three status values that
     * isGameOver treats as not over.
     */
    public static final int UNUSED = -1;
    public static final int STATE_REQUESTED = 1;
    public static final int STATE_REJECTED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_WON = 4;
    public static final int STATE_TIED = 5;
    public static final int STATE_RESIGNED = 6;
    public static final int STATE_EXPIRED = 7;
    public static final String LOCAL_GAME_ID = "-1";
    /**
     * isLocal compares the opponent's user id against this value.
     */
    public static final long LOCAL_GAME_OPPONENT_ID = -1L;
    /**
     * Same value as the -1 that getByScoreType returns for every cell of a missing board, and that
     * getScore skips when summing.
     */
    public static final int EMPTY_SCORE = -1;

    private String id;
    private String gameId;
    private String tournamentId;
    private String tournamentEntryCommodityKey;
    private Date createdDate;
    private Date gameOverDate;
    /**
     * getCurrentPlayer and play match this against player1's id and otherwise fall back to
     * player2, so the UNUSED default resolves to player2.
     */
    private long currentPlayerId = UNUSED;
    private long winningPlayerId = UNUSED;
    private long resigningPlayerId = UNUSED;
    private String lastMove;
    private Date lastMoveDate;
    private DicePlayer player1;

    private DicePlayer player2;

    private boolean isGameAccepted;
    private boolean isRandom;
    private boolean isUsedBonusRoll;
    private long version;

    /**
     * Holds one of the STATE_ constants. The int default of 0 matches none of them, so
     * getDeviceGameStatus reports EMPTY for it.
     */
    private int status;
    private int bonusRollCount;
    /**
     * Cursor into the rolling player's rolledDice array, held on the game rather than on either
     * player. consumeRoll advances it and prepareTurn resets it to 0.
     */
    private int rolledDiceIndex;

    private int projectedScore;
    private String projectedScoreText;
    private boolean showEndOfGameOverlay;
    private int startContext;
    private int tournamentPricePaid;

    /**
     * When player1 is the device user the opponent is player2. In every other case, including a
     * device user who matches neither player, the result is player1's id.
     */
    public long getOpponentId() {
        if (getPlayer1().getUserId() == Preferences.getInstance().getUserId()) {
            return getPlayer2().getUserId();
        } else {
            return getPlayer1().getUserId();
        }
    }

    @Override
    public int compareTo(GenericGameSummary another) {
        if (this.equals(another)) return 0;

        // The == test below compares references. It catches two null dates and a shared Date
        // object, while two distinct Dates holding the same time fall through to the time
        // difference.
        Date lastMoveDate1 = getLastMoveDate();
        Date lastMoveDate2 = another.getLastMoveDate();

        //nulls kill
        if (lastMoveDate1 == lastMoveDate2) {
            return getPlayer2().getName().compareToIgnoreCase(another.getPlayer2Name());
        } else if (lastMoveDate1 == null) {
            // A game with no last-move date sorts before one that has a date.
            return -1;
        } else if (lastMoveDate2 == null) {
            return 1;
        }

        // Example: this game last moved at 2000 ms and the other at 1000 ms, so diff is 1000, the
        // result is -1, and this game comes first.
        long diff = getLastMoveDate().getTime() - another.getLastMoveDate().getTime();

        // The later last move sorts first. Equal times are ordered by player2's name, ignoring case.
        if (diff == 0) return getPlayer2().getName().compareToIgnoreCase(another.getPlayer2Name());
        return diff > 0 ? -1 : 1;
    }

    public void setProjectedScoreText(String projectedScoreText) {
        this.projectedScoreText = projectedScoreText;
    }

    /**
     * A device user id that matches neither player yields player2.
     */
    public DicePlayer getDevicePlayer() {
        long userId = Preferences.getInstance().getUserId();
        if (getPlayer1().getUserId() == userId) {
            return getPlayer1();
        } else {
            return getPlayer2();
        }
    }

    public DicePlayer getOpponentPlayer() {
        long userId = Preferences.getInstance().getUserId();
        if (getPlayer1().getUserId() == userId) {
            return getPlayer2();
        } else {
            return getPlayer1();
        }
    }

    public DicePlayer getCurrentPlayer() {
        if (getPlayer1().getUserId() == getCurrentPlayerId()) return getPlayer1();
        else return getPlayer2();
    }

    public String getOpponentName() {
        return getOpponentName(Preferences.getInstance().getUserId());
    }

    public boolean isReallyYourTurn() {
        return isReallyYourTurn(Preferences.getInstance().getUserId());
    }

    @Override
    public String getGameId() {
        return gameId;
    }

    @Override
    public long getPlayer1Id() {
        return getPlayer1().getUserId();
    }

    @Override
    public String getPlayer2Name() {
        return getPlayer2().getName();
    }

    @Override
    public boolean isGameOver() {
        // Only UNUSED, STATE_REQUESTED and STATE_PLAYING count as ongoing. Every other value
        // counts as over, including REJECTED, EXPIRED and the default 0 of a status that was never
        // set.
        return status != UNUSED && status != STATE_PLAYING && status != STATE_REQUESTED;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    @NotNull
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

    public Date getGameOverDate() {
        return gameOverDate;
    }

    public void setGameOverDate(Date gameOverDate) {
        this.gameOverDate = gameOverDate;
    }

    public long getCurrentPlayerId() {
        return currentPlayerId;
    }

    public void setCurrentPlayerId(long currentPlayerId) {
        this.currentPlayerId = currentPlayerId;
    }

    @Override
    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    public void setWinningPlayerId(long winningPlayerId) {
        this.winningPlayerId = winningPlayerId;
    }

    @Override
    public long getResigningPlayerId() {
        return resigningPlayerId;
    }

    @Override
    public boolean isReallyYourTurn(long playerId) {
        // Requires no game-over date, the given id to hold the turn, a requested or playing
        // status, and the active player's state to be absent or not flagged needsToPlay. Because
        // play sets that flag, this returns false for the state play just marked.
        return gameOverDate == null && getCurrentPlayerId() == playerId && (status == STATE_REQUESTED || status == STATE_PLAYING) && (getActivePlayer().getState() == null || !getActivePlayer().getState().isNeedsToPlay());
    }

    @Override
    public boolean isTheirTurn(long playerId) {
        // Uses the same date and status checks as isReallyYourTurn, but does not look at player
        // state. It is true whenever a different id holds the turn.
        return gameOverDate == null && getCurrentPlayerId() != playerId && (status == STATE_REQUESTED || status == STATE_PLAYING);
    }

    @Override
    public boolean isTheirTurn() {
        return isTheirTurn(Preferences.getInstance().getUserId());
    }

    @Override
    public long getOpponentUserId(long playerId) {
        return getOpponentUserId();
    }

    @Override
    public long getOpponentUserId() {
        return getOpponent().getUserId();
    }


    public void setResigningPlayerId(long resigningPlayerId) {
        this.resigningPlayerId = resigningPlayerId;
    }

    @Override
    public String getLastMove() {
        return lastMove;
    }

    public void setLastMove(String lastMove) {
        this.lastMove = lastMove;
    }

    @Override
    public Date getLastMoveDate() {
        return lastMoveDate;
    }

    @Override
    public boolean isLocal() {
        return getOpponentId() == LOCAL_GAME_OPPONENT_ID;
    }

    public void setLastMoveDate(Date lastMoveDate) {
        this.lastMoveDate = lastMoveDate;
    }

    public DicePlayer getPlayer1() {
        return player1;
    }

    public void setPlayer1(DicePlayer player1) {
        this.player1 = player1;
    }

    public DicePlayer getPlayer2() {
        return player2;
    }

    public void setPlayer2(DicePlayer player2) {
        this.player2 = player2;
    }

    public boolean isGameAccepted() {
        return isGameAccepted;
    }

    public void setGameAccepted(boolean isGameAccepted) {
        this.isGameAccepted = isGameAccepted;
    }

    public boolean isRandom() {
        return isRandom;
    }

    public void setRandom(boolean isRandom) {
        this.isRandom = isRandom;
    }

    @Override
    public long getVersion() {
        return version;
    }

    @Override
    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public String getOpponentPictureUrlMedium(long playerId) {
        return getOpponent().getPictureUrlMedium();
    }

    /**
     * Tests player2 rather than player1: when the device user is player2 the opponent is player1,
     * and otherwise it is player2. The opponent name, user id and picture URL lookups all go
     * through this method.
     */
    private DicePlayer getOpponent() {
        if (Preferences.getInstance().getUserId() == getPlayer2().getUserId()) {
            return getPlayer1();
        } else {
            return getPlayer2();
        }
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isUsedBonusRoll() {
        return isUsedBonusRoll;
    }

    public void setUsedBonusRoll(boolean isUsedBonusRoll) {
        this.isUsedBonusRoll = isUsedBonusRoll;
    }

    @Override
    public String getTournamentId() {
        return tournamentId;
    }

    @Override
    public boolean shouldShowEndOfGameOverlay() {
        return showEndOfGameOverlay;
    }

    @Override
    public void setShowEndOfGameOverlay(boolean showEndOfGameOverlay) {
        this.showEndOfGameOverlay = showEndOfGameOverlay;
    }

    @Override
    public Enums.DeviceGameStatus getDeviceGameStatus() {
        long userId = Preferences.getInstance().getUserId();
        // STATE_EXPIRED and any status not listed below leave this EMPTY default in place.
        Enums.DeviceGameStatus returnValue = Enums.DeviceGameStatus.EMPTY;
        switch (status) {
            case STATE_REQUESTED:
                returnValue = Enums.DeviceGameStatus.REQUEST;
                break;
            case STATE_PLAYING:
                returnValue = Enums.DeviceGameStatus.PLAYING;
                break;
            case STATE_REJECTED:

                // When the device user is player1 the rejection is reported as the opponent's. Any
                // other device user is reported as having rejected.
                if (player1.getUserId() == userId) {
                    returnValue = Enums.DeviceGameStatus.OPPONENT_REJECTED;
                } else {
                    returnValue = Enums.DeviceGameStatus.DEVICE_REJECTED;
                }
                break;
            case STATE_TIED:
                returnValue = Enums.DeviceGameStatus.TIED;
                break;
            case STATE_WON:
                if (winningPlayerId == userId) {
                    returnValue = Enums.DeviceGameStatus.DEVICE_WON;
                } else {
                    returnValue = Enums.DeviceGameStatus.DEVICE_LOST;
                }

                break;
            case STATE_RESIGNED:
                if (this.resigningPlayerId == userId) {
                    returnValue = Enums.DeviceGameStatus.DEVICE_RESIGNED;
                } else {
                    returnValue = Enums.DeviceGameStatus.OPPONENT_RESIGNED;
                }
                break;
        }

        return returnValue;
    }

    @Override
    public int getPlayer1Score() {
        return getPlayer1().getScore();
    }

    @Override
    public String getId() {
        return id;
    }

    public int getBonusRollCount() {
        return bonusRollCount;
    }

    public void setBonusRollCount(int bonusRollCount) {
        this.bonusRollCount = bonusRollCount;
    }

    /**
     * Reads one raw cell of the chosen player's board, indexed by a ScoreTypes id. With no state
     * or no board, it reads from a 13-cell board filled with -1, so every cell reads as unscored.
     * An index outside 0–12 throws ArrayIndexOutOfBoundsException.
     */
    public int getByScoreType(GamePlayers player, int scoreType) {

        int[] gameBoard;
        DicePlayer dicePlayer = player == GamePlayers.PLAYER1 ? player1 : player2;
        DiceState playerState = dicePlayer.getState();
        if (playerState != null && playerState.getGameBoard() != null) gameBoard = playerState.getGameBoard();
        else {
            gameBoard = new int[13];
            for (int i = 0; i < gameBoard.length; i++) gameBoard[i] = -1;
        }

        return gameBoard[scoreType];
    }

    public int getScore(GamePlayers player, SubScoreTypes scoreType) {
        DicePlayer dicePlayer = player == GamePlayers.PLAYER1 ? player1 : player2;
        DiceState playerState = dicePlayer.getState();

        return getScore(playerState, scoreType);
    }

    /**
     * A missing board is treated as 13 zero cells, so every total comes out 0. The first switch
     * picks the cell range: ONES through SIXES (0–5) for SUBTOTAL, BONUS, UPPERTOTAL and
     * MFOKUPPERTOTAL, and KIND3 through CHANCE (6–12) for the lower totals. TOTAL returns
     * UPPERTOTAL plus LOWERTOTAL at once.
     */
    public int getScore(DiceState state, SubScoreTypes scoreType) {
        int[] gameBoard = state != null ? state.getGameBoard() : null;

        if (gameBoard == null) gameBoard = new int[13];
        int end = gameBoard.length;
        int begin = 0;
        int score = 0;
        switch (scoreType) {
            case UPPERTOTAL:
            case SUBTOTAL:
            case BONUS:
            case MFOKUPPERTOTAL:
                end = ScoreTypes.SIXES.getId() + 1;
                begin = ScoreTypes.ONES.getId();
                break;
            case LOWERTOTAL:
            case MFOKLOWERTOTAL:
                begin = ScoreTypes.KIND3.getId();
                end = ScoreTypes.CHANCE.getId() + 1;
                break;
            case TOTAL:
                return getScore(state, SubScoreTypes.UPPERTOTAL) + getScore(state, SubScoreTypes.LOWERTOTAL);
        }

        // Cells of -1 are unscored and skipped. The MFOK totals add 50 for each cell holding 50 or
        // more, and the lower one skips the KIND5 cell. BONUS and SUBTOTAL take 50 back out of any
        // such cell, so a cell of 54 adds 4 to them but 54 to UPPERTOTAL.
        for (int i = begin; i < end; i++) {

            if (scoreType == SubScoreTypes.MFOKLOWERTOTAL) {
                if (gameBoard[i] >= 50 && ScoreTypes.KIND5.getId() != i) score += 50;
            } else if (scoreType == SubScoreTypes.MFOKUPPERTOTAL) {
                if (gameBoard[i] >= 50) score += 50;
            } else {
                if (gameBoard[i] != -1) {
                    score += gameBoard[i];
                }
                if ((scoreType == SubScoreTypes.BONUS || scoreType == SubScoreTypes.SUBTOTAL) && gameBoard[i] >= 50) {
                    score = score - 50;
                }
            }
        }

        // BONUS becomes 35 once the adjusted upper sum reaches 63, and 0 otherwise. Example: upper
        // cells 3, 8, 9, 16, 20 and 15 sum to 71, giving SUBTOTAL 71, BONUS 35 and UPPERTOTAL 106.
        // UPPERTOTAL recomputes BONUS with the 50 deduction, so it can still add 0.
        switch (scoreType) {
            case BONUS:
                if (score >= 63) {
                    return 35;
                }
                return 0;
            case UPPERTOTAL:
                if (score >= 63) {
                    return score + getScore(state, SubScoreTypes.BONUS);
                }
        }
        return score;
    }

    /**
     * Counts every cell of 50 or more across all 13 cells, the KIND5 cell included. With no state
     * or board the count is 0.
     */
    public int getNumberOf5ofaKind(GamePlayers player) {

        DicePlayer dicePlayer = player == GamePlayers.PLAYER1 ? player1 : player2;
        DiceState playerState = dicePlayer.getState();
        int[] gameBoard = playerState != null ? playerState.getGameBoard() : null;
        if (gameBoard == null) gameBoard = new int[13];

        int returnCount = 0;
        for (int i = 0, l = gameBoard.length; i < l; i++) {
            if (gameBoard[i] >= 50) returnCount++;
        }

        return returnCount;
    }

    /**
     * Runs one roll of diceCount dice for dicePlayer and reports progress through rollDelegate.
     * onEnd is not reached when exactly five dice are kept, or when rollDie throws.
     */
    public void roll(RollDelegate rollDelegate, int diceCount, DicePlayer dicePlayer, boolean isBonusRoll) {
        rollDelegate.onStart();

        DiceState state = dicePlayer.getState();
        // A player with no state gets a new one sized to diceCount. It is attached to the player
        // only near the end, so an early return leaves the player without it.
        if (state == null) {
            state = new DiceState();
            state.setCurrentTurn(new int[diceCount]);
        }

        int[] tempHand = state.getCurrentTurn();

        List<DieRoll> rollSet = new ArrayList<>();
        // Starting at -50 gives the first die 0 and each later die 50 more: 0, 50, 100, 150, 200
        // for five dice.
        long extraTime = -50;
        int numKept = 0;
        for (int x = 0; x < diceCount; x++) {
            // The value is read before the delegate decides, so an exhausted sequence throws even
            // for a die that would be kept.
            int rollResult = rollDie(dicePlayer);
            extraTime += 50;
            boolean canRoll = rollDelegate.onDieCast(x, rollResult, extraTime);

            // True rerolls die x, consuming the value and marking that die in the previous roll
            // set as not kept. False keeps the old hand value and leaves the cursor alone.
            // Example: cursor at 3 with dice 0 and 2 kept; dice 1, 3 and 4 take rolledDice[3], [4]
            // and [5], and the cursor ends at 6.
            if (canRoll) {
                consumeRoll();
                tempHand[x] = rollResult;

                if (state.getRolls().size() > 0) {
                    DieRoll thisRoll = state.getRolls().get(state.getRolls().size() - 1).get(x);
                    thisRoll.setKept(false);
                }

            } else {
                numKept++;
            }
            // Every die, kept or rerolled, goes into the new set with its current hand value.
            DieRoll newRoll = new DieRoll(tempHand[x], true);
            rollSet.add(newRoll);
        }

        // Exactly five kept dice means nothing was rolled. The delegate is told, and the method
        // returns without recording a set, advancing move or calling onEnd.
        if (numKept == 5) {
            rollDelegate.onAllSelected();
            return;
        }

        state.addDieRollSet(rollSet);

        // Flags the bonus as used and reports whether the player's gameBonusRollCount is nonzero.
        // This method does not change that count.
        if (isBonusRoll) {
            setUsedBonusRoll(true);
            if (dicePlayer.getGameBonusRollCount() == 0) {
                rollDelegate.onBonusRollUsed(false);
            } else {
                rollDelegate.onBonusRollUsed(true);
            }
        }

        state.setCurrentTurn(tempHand);
        int move = state.getMove();
        // move advances only while no bonus roll has been used this turn. The flag stays set until
        // prepareTurn clears it, so later rolls in that turn do not advance move either.
        if (!isUsedBonusRoll()) {
            state.setMove(move + 1);
        }
        dicePlayer.setState(state);

        rollDelegate.onEnd();
    }

    /**
     * Resets the player's state only when that player holds the turn, their last turn ended with
     * turnOver set and needsToPlay clear, and the opponent has a state or the game is a
     * tournament. Otherwise the state is returned unchanged and may be null. An id matching
     * neither player is treated as player2.
     */
    public DiceState prepareTurn(long playerId) {
        DicePlayer player;
        DicePlayer opposingPlayer;

        if (getPlayer1().getUserId() == playerId) {
            player = getPlayer1();
            opposingPlayer = getPlayer2();
        } else {
            player = getPlayer2();
            opposingPlayer = getPlayer1();
        }

        DiceState state = player.getState();
        if (getCurrentPlayerId() == player.getUserId()) {
            if (state != null && state.isTurnOver() && !state.isNeedsToPlay()) {
                if (opposingPlayer.getState() != null || isTournament()) {

                    state.setMove(0);
                    state.clearDieRollSet();
                    // Putting the cursor back at 0 makes the next roll read from the start of
                    // rolledDice.
                    this.rolledDiceIndex = 0;

                    state.setTurnOver(false);
                    state.setRollDice(new boolean[]{true, true, true, true, true});
                    isUsedBonusRoll = false;
                }
            }
        }
        return state;
    }

    /**
     * Scores for whichever player holds currentPlayerId, creating a state if none exists. Setting
     * needsToPlay and turnOver together keeps prepareTurn from resetting this state and makes
     * isReallyYourTurn false for it until needsToPlay is cleared.
     */
    public DiceState play(ScoreTypes type, int scoreValue, String gameBoardScore) {
        DicePlayer player;
        if (getCurrentPlayerId() == getPlayer1().getUserId()) {
            player = getPlayer1();
        } else {
            player = getPlayer2();
        }
        DiceState playerState = player.getState();
        if (playerState == null) {
            Timber.d("playerState is null, generating new DiceState");
            playerState = new DiceState();
        }

        playerState.addScore(type, scoreValue, gameBoardScore);
        playerState.setNeedsToPlay(true);
        playerState.setTurnOver(true);
        playerState.setTurnCount(playerState.getTurnCount() + 1);

        playerState.updateTimestamp(player.getStateVersion());

        player.setState(playerState);

        // This is a reference comparison: a score made by player2 marks the game accepted.
        if (player == getPlayer2()) {
            setGameAccepted(true);
        }
        setLastMove(gameBoardScore);
        setLastMoveDate(new Date());

        // The cached score is the full TOTAL, upper bonus included, recomputed from the whole
        // board after each play.
        int cachedScore = getScore(playerState, SubScoreTypes.TOTAL);
        player.setScore(cachedScore);

        return playerState;
    }

    /**
     * Reads the value at rolledDiceIndex without advancing it; consumeRoll does the advancing. A
     * null sequence, or a cursor at or past its end, throws IllegalArgumentException.
     */
    private int rollDie(DicePlayer player) {
        if (player.getRolledDice() == null) throw new IllegalArgumentException("No rolled dice");
        if (rolledDiceIndex >= player.getRolledDice().length) {
            Timber.d("Not enough rolled dice");
            throw new IllegalArgumentException("Not enough rolled dice");
        }

        return player.getRolledDice()[rolledDiceIndex];
    }

    private void consumeRoll() {
        rolledDiceIndex++;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean isTournament() {
        // Any non-null tournamentId marks a tournament game, which lets prepareTurn reset a turn
        // before the opponent has any state.
        return tournamentId != null;

    }

    @Override
    public String getOpponentName(long playerId) {
        return getOpponent().getName();
    }

    public int getTournamentPricePaid() {
        return tournamentPricePaid;
    }

    public int getRolledDiceIndex() {
        return rolledDiceIndex;
    }

    public void setRolledDiceIndex(int rolledDiceIndex) {
        this.rolledDiceIndex = rolledDiceIndex;
    }

    public int getProjectedScore() {
        return projectedScore;
    }

    public void setProjectedScore(int projectedScore) {
        this.projectedScore = projectedScore;
    }

    public String getProjectedScoreText() {
        return projectedScoreText;
    }

    @Override
    public PhantomUserType getPhantomUserType() {
        return PhantomUserType.Unknown;
    }

    public String getTournamentEntryCommodityKey() {
        return tournamentEntryCommodityKey;
    }

    public boolean hasPlayedFiveOfKind(DicePlayer player) {
        // True only for a player with a state whose KIND5 score is above zero.
        return player.getState() != null && player.getState().getScore(ScoreTypes.KIND5) > 0;
    }

    /**
     * roll calls onStart first (declared in BaseDelegate), asks onDieCast for each die, reports
     * bonus use through onBonusRollUsed, and ends with onEnd, or with onAllSelected when five dice
     * are kept.
     */
    public interface RollDelegate extends BaseDelegate {
        void onAllSelected();

        /**
         * roll is the die index and extraTime grows by 50 per die. Returning true rerolls that die
         * and consumes a value from rolledDice.
         */
        boolean onDieCast(int roll, int rollResult, long extraTime);

        void onBonusRollUsed(boolean bonusIsAvailable);

        void onFiveOfAKind();

        @Override
        void onFailure(Throwable throwable, String failureMessage);
    }

    @Override
    public String getPhantomUserId() {
        return null;
    }

    @Override
    public boolean isPhantom() {
        return false;
    }

    @Override
    public Date getLastNudge() {
        return null;
    }

    @Override
    public void setLastNudge(Date lastNudge) {

    }

    @Nullable
    public String getPlayer1Skin() {
        return null;
    }

    @Nullable
    public String getPlayer2Skin() {
        return null;
    }

    public int[] getCurrentTurn() {
        // Requires the active player to have a state; a null state throws NullPointerException
        // here.
        return getActivePlayer().getState().getCurrentTurn();
    }

    public DicePlayer getActivePlayer() {
        // In a local game the active player is whoever holds the turn; otherwise it is the device
        // user.
        if (isLocal()) return getCurrentPlayer();
        else return getDevicePlayer();
    }

    public DicePlayer getInactivePlayer() {
        return getActivePlayer().getUserId() == getPlayer1().getUserId() ? getPlayer2() : getPlayer1();
    }

    @Override
    public int getUnreadMessageCount() {
        return 0;
    }

    public enum SubScoreTypes {
        SUBTOTAL, BONUS, UPPERTOTAL, LOWERTOTAL, TOTAL, MFOKUPPERTOTAL, MFOKLOWERTOTAL
    }

    /**
     * Each id is a cell index on the 13-cell board. Ids 0–5 form the upper section and 6–12 the
     * lower, which fixes the ranges in getScore.
     */
    public enum ScoreTypes {
        ONES(0), TWOS(1), THREES(2), FOURS(3), FIVES(4), SIXES(5), KIND3(6), KIND4(7), FULL_HOUSE(8), SMALL_STRAIGHT(9), LARGE_STRAIGHT(10), KIND5(11), CHANCE(12);

        private int id;
        ScoreTypes(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    public enum GamePlayers {
        PLAYER1, PLAYER2;
    }
}
