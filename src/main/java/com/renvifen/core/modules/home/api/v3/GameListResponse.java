/*
 * Holds one game list reply: the games to show, the ids of games to hide, users keyed by a Long,
 * and message counts keyed by a String. Every field starts as null until its setter runs. Each
 * getter returns the stored reference itself, so changes made through it reach this object.
 */
package com.renvifen.core.modules.home.api.v3;

import com.renvifen.core.modules.game.api.v3.Game;

import java.util.HashMap;
import java.util.List;

public class GameListResponse {

    private List<Game> showGames;
    private List<String> hideGameIds;
    private HashMap<Long, User> users;
    private HashMap<String, Integer> messageCounts;

    public List<Game> getShowGames() {
        return showGames;
    }

    public void setShowGames(List<Game> showGames) {
        this.showGames = showGames;
    }

    public List<String> getHideGameIds() {
        return hideGameIds;
    }

    public void setHideGameIds(List<String> hideGameIds) {
        this.hideGameIds = hideGameIds;
    }

    public HashMap<Long, User> getUsers() {
        return users;
    }

    public void setUsers(HashMap<Long, User> users) {
        this.users = users;
    }

    public HashMap<String, Integer> getMessageCounts() {
        return messageCounts;
    }

    public void setMessageCounts(HashMap<String, Integer> messageCounts) {
        this.messageCounts = messageCounts;
    }
}
