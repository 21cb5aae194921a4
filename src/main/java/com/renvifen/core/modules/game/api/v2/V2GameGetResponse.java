/*
 * Holds the reply to a single game fetch: the game, its messages, a bonus roll count, a message
 * count, an optional projected score and an optional prompt, with plain accessors and no
 * validation.
 */
package com.renvifen.core.modules.game.api.v2;

import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.Message;

import java.util.ArrayList;

public class V2GameGetResponse {
    private DiceGame game;
    private ArrayList<Message> messages;
    private int bonusRollCount;
    /**
     * Stored separately from messages and never checked against that list's size.
     */
    private int messageCount;
    /**
     * Boxed and null by default, so an unset projected score stays distinct from a score of 0.
     */
    private Integer projectedScore = null;
    private String prompt = null;

    public V2GameGetResponse() {

    }

    public DiceGame getGame() {
        return game;
    }

    public void setGame(DiceGame game) {
        this.game = game;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this response. It
     * is null until setMessages is called.
     */
    public ArrayList<Message> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }

    public int getBonusRollCount() {
        return bonusRollCount;
    }

    public void setBonusRollCount(int bonusRollCount) {
        this.bonusRollCount = bonusRollCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public Integer getProjectedScore() {
        return projectedScore;
    }

    public void setProjectedScore(Integer projectedScore) {
        this.projectedScore = projectedScore;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

}
