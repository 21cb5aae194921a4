/*
 * Carries one player's side of a dice game: identity and picture URLs, the DiceState holding their
 * board and current turn, a cached total score, the bonus roll count, and the rolledDice sequence
 * that DiceGame.roll draws die values from. Apart from a display-name fallback it has no logic;
 * DiceGame reads and replaces its state and score during roll and play.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DicePlayer implements Serializable {
    private long userId;
    private String name;
    private String displayName;
    private boolean hasHiddenGame;
    /**
     * Starts null. DiceGame.roll and play create a state when none exists and attach it with
     * setState.
     */
    private DiceState state;
    /**
     * play passes this to the state's updateTimestamp before attaching the state.
     */
    private long stateVersion;
    /**
     * play stores the board's TOTAL here after each score.
     */
    private int score;
    private String pictureUrlSmall;
    private String pictureUrlMedium;
    private String pictureUrlLarge;
    /**
     * roll reports a bonus roll as still available only when this count is nonzero.
     */
    private int gameBonusRollCount = 0;
    /**
     * Consumed in order through the game's rolledDiceIndex, one value per rerolled die.
     */
    private int[] rolledDice;


    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        // Falls back to name whenever no display name has been set.
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isHasHiddenGame() {
        return hasHiddenGame;
    }

    public void setHasHiddenGame(boolean hasHiddenGame) {
        this.hasHiddenGame = hasHiddenGame;
    }

    public DiceState getState() {
        return state;
    }

    public void setState(DiceState state) {
        this.state = state;
    }

    public long getStateVersion() {
        return stateVersion;
    }

    public void setStateVersion(long stateVersion) {
        this.stateVersion = stateVersion;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getPictureUrlSmall() {
        return pictureUrlSmall;
    }

    public void setPictureUrlSmall(String pictureUrlSmall) {
        this.pictureUrlSmall = pictureUrlSmall;
    }

    public String getPictureUrlMedium() {
        return pictureUrlMedium;
    }

    public void setPictureUrlMedium(String pictureUrlMedium) {
        this.pictureUrlMedium = pictureUrlMedium;
    }

    public String getPictureUrlLarge() {
        return pictureUrlLarge;
    }

    public void setPictureUrlLarge(String pictureUrlLarge) {
        this.pictureUrlLarge = pictureUrlLarge;
    }

    public int getGameBonusRollCount() {
        return gameBonusRollCount;
    }

    public void setGameBonusRollCount(int gameBonusRollCount) {
        this.gameBonusRollCount = gameBonusRollCount;
    }

    public int[] getRolledDice() {
        return rolledDice;
    }

    public void setRolledDice(int[] rolledDice) {
        this.rolledDice = rolledDice;
    }

    private static final long serialVersionUID = 3546657885622776147L;

    /**
     * Both serialization hooks only call the default mechanism, so every non-transient field is
     * written and read as declared.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException,
            IOException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
