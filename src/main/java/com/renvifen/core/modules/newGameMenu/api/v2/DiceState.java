/*
 * Holds one dice game's client-side state for conversion to and from JSON through Gson's @Expose
 * fields and for Java serialization: turn counters, which of the five dice to roll, several flags,
 * a scoreboard array and the list of roll sets. addScore and getScore both create the 13-slot
 * board on first use. Roll sets accumulate through addDieRollSet until clearDieRollSet drops them.
 * updateTimestamp keeps two forms of one value in step: the raw long in stateVersion and its
 * 8-byte big-endian form in timestamp.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.game.api.v2.DieRoll;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiceState implements Serializable {
    /**
     * A fixed serialVersionUID stops Java serialization from computing one from the class's shape.
     */
    private static final long serialVersionUID = 3546634534622776147L;

    /**
     * Set only by updateTimestamp, as the big-endian bytes of the value also kept in stateVersion.
     */
    @Expose private byte[] timestamp;

    @Expose private int turnCount;
    /**
     * One flag per die for five dice, all starting true.
     */
    @Expose private boolean[] rollDice = new boolean[] {true, true, true, true, true};
    @Expose private boolean turnOver;
    @Expose private boolean gameOver;
    @Expose private boolean needsToPlay;
    @Expose private String lastPlayed;
    @Expose private int[] currentTurn;
    @Expose private int move;
    @Expose private int[] gameBoard;
    @Expose private List<List<DieRoll>> rolls = new ArrayList<List<DieRoll>>();

    private long stateVersion;

    /**
     * When the list is null (after clearDieRollSet), a new empty list is returned but not stored,
     * so anything added to it is lost; addDieRollSet is the way to append.
     */
    public List<List<DieRoll>> getRolls() {
        if (rolls == null) {
            return new ArrayList<List<DieRoll>>();
        }
        return rolls;
    }

    public int getTurnCount() {
        return turnCount;
    }

    public void setTurnCount(int turnCount) {
        this.turnCount = turnCount;
    }

    public boolean[] getRollDice() {
        return rollDice;
    }

    public void setRollDice(boolean[] rollDice) {
        this.rollDice = rollDice;
    }

    public boolean isTurnOver() {
        return turnOver;
    }

    public void setTurnOver(boolean turnOver) {
        this.turnOver = turnOver;
    }

    public String getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(String lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public int[] getCurrentTurn() {
        return this.currentTurn;
    }

    public void setCurrentTurn(int[] currentTurn) {
        this.currentTurn = currentTurn;
    }

    /**
     * Derived from the number of stored roll sets rather than the move field: three sets give 3,
     * and after clearDieRollSet the result is 0.
     */
    public int getMove() {
        return getRolls().size();
    }

    public void setMove(int move) {
        this.move = move;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
    }

    public boolean isNeedsToPlay() {
        return needsToPlay;
    }

    public void setNeedsToPlay(boolean needsToPlay) {
        this.needsToPlay = needsToPlay;
    }

    public int[] getGameBoard() {
        return gameBoard;
    }

    public void setGameBoard(int[] gameBoard) {
        this.gameBoard = gameBoard;
    }

    /**
     * type.getId() indexes the board directly, so ids must fall in 0..12 or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void addScore(DiceGame.ScoreTypes type, int score, String lastPlayed) {
        if (gameBoard == null) {
            // Each of the 13 slots starts at -1, so getScore returns -1 for any category never
            // set.
            gameBoard = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        }
        gameBoard[type.getId()] = score;
        this.lastPlayed = lastPlayed;
    }

    /**
     * Creates the board when it is null, just as addScore does, so reading a score can change the
     * state.
     */
    public int getScore(DiceGame.ScoreTypes type) {
        if (gameBoard == null) {
            gameBoard = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        }
        return gameBoard[type.getId()];
    }

    /**
     * Example: 258 (0x0102) gives the bytes {0,0,0,0,0,0,1,2}.
     */
    public void updateTimestamp(long timestamp) {
        byte[] bytes = new byte[8];

        this.stateVersion = timestamp;

        for (int i = 0; i < 8; ++i) {
            // Iteration i moves bits 8i..8i+7 into index 7-i, so the lowest byte lands at index 7
            // and the highest at index 0.
            bytes[7 - i] = (byte) (timestamp >>> (i * 8));
        }

        this.timestamp = bytes;
    }

    public long getStateVersion() {
        return stateVersion;
    }

    public void setStateVersion(long stateVersion) {
        this.stateVersion = stateVersion;
    }

    public void addDieRollSet(List<DieRoll> rollSet) {
        if(rolls == null) {
            rolls = new ArrayList<>();
        }
        rolls.add(rollSet);
    }

    /**
     * Sets the list to null instead of emptying it, so anyone holding the old list keeps its
     * contents; the next addDieRollSet starts a new list.
     */
    public void clearDieRollSet() {
        rolls = null;
    }


    /**
     * Both hooks only run default serialization, so the stream carries every non-static,
     * non-transient field, including stateVersion.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
