/*
 * Describes a player already on the service whom the user can invite to play again, as delivered
 * by the buddies request in ContactManager. Its secondary line summarizes games in progress, or,
 * if there are none, when the last game was played. id serves as the user id, while getId and the
 * invited flag return fixed values whose setters do nothing.
 */
package com.renvifen.core.modules.invite.contacts;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.TimeAgoParser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getName shows displayName and compareTo orders by it, but equals and hashCode use the separate name field.
 */
public class RematchCandidate implements Contact {

    private long id;
    private List<Enums.Games> games;
    private String pictureUrlSmall;
    private String pictureUrlMedium;
    private String pictureUrlLarge;
    /**
     * Maps game keys to whether it is the user's turn. It starts empty, but setCurrentGames can
     * replace it with null, and getExtra handles that case.
     */
    private Map<String, Boolean> currentGames = new HashMap<>();
    private Date lastPlayed;
    private boolean checked;
    private String displayName;
    private String name;

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public String getExtra() {
        // Picks one of three texts. One current game gives a turn-specific "currently playing"
        // line; two or more give a game count (a two-entry map gives the count text with 2); none,
        // or a null map, gives the time since lastPlayed.
        if (currentGames != null && currentGames.size() != 0) {
            if (currentGames.size() == 1) {
                String key = currentGames.keySet().iterator().next();
                // Unboxes the single value, so the map's Boolean for that key must not be null.
                boolean isYourTurn = currentGames.get(key);
                String text = "";
                if (isYourTurn) {
                    text = Application.getContext().getString(R.string.your_turn);
                } else {
                    text = Application.getContext().getString(R.string.their_turn);
                }
                return Application.getContext().getString(R.string.currently_playing_player, text);
            } else {
                return Application.getContext().getString(R.string.currently_playing_int_games, currentGames.size());
            }
        } else {
            return Application.getContext().getString(R.string.last_played_time, TimeAgoParser.getFrom(lastPlayed, 1.2096E06));
        }
    }

    @Override
    public String getPictureUrl() {
        // Shows the medium picture size; the small and large URLs are not read in this class.
        return pictureUrlMedium;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        checked = isChecked;
    }

    @Override
    public long getId() {
        // Returns 0 for every candidate; the real identifier is exposed through getUserId.
        return 0;
    }

    @Override
    public void setId(long id) {
        //do nothing
    }

    @Override
    public boolean isInvited() {
        return false;
    }

    @Override
    public void setInvited(boolean isInvited) {
        //Do nothing
    }

    @Override
    public long getUserId() {
        return id;
    }

    @Override
    public void setUserId(long userId) {
        //We do nothing because they are already a real user
    }

    public Map<String, Boolean> getCurrentGames() {
        return currentGames;
    }

    public void setCurrentGames(Map<String, Boolean> currentGames) {
        this.currentGames = currentGames;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RematchCandidate that = (RematchCandidate) o;

        if (id != that.id) return false;
        // Two candidates are equal when their ids match and their names are equal; two null names
        // also count as equal.
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(Contact other) {
        if (equals(other)) {
            return 0;
        }
        String mine = getName();
        String theirs = other.getName();
        if (mine == null) {
            return theirs == null ? 0 : -1;
        }
        if (theirs == null) {
            return 1;
        }
        // Compares display names case-sensitively, unlike the case-insensitive ordering in the
        // other contact types. A null display name sorts first.
        return mine.compareTo(theirs);
    }
}
