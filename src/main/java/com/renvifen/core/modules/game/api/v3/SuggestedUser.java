/*
 * Models one suggested opponent or tournament shown as an entry in the game list, holding profile
 * fields that Gson or the two factory methods fill in. The type enum travels in JSON as a plain
 * integer through the static serializer and deserializer, which take effect only when registered
 * with the Gson instance doing the parsing. Entries sort first by type declaration order and then
 * by display name. Each instance can also cache the row View built for it, and that View is never
 * serialized.
 */
package com.renvifen.core.modules.game.api.v3;

import android.view.View;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.home.gamelist.GameListEntry;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;

import java.lang.reflect.Type;
import java.util.Date;

public class SuggestedUser implements Comparable<SuggestedUser>, GameListEntry {

    /**
     * Each constant carries its numeric wire code. compareTo uses declaration order, not these
     * codes, so reordering the constants changes the sort order even when every code stays the
     * same.
     */
    public enum SuggestedUserType {
        Unknown(0),
        Facebook(1),
        Buddy(2),
        Bot(3),
        FacebookFriendsWithThisGame(4),
        BuddiesWithThisGame(5),
        FacebookFriendsWithDifferentGame(6),
        FacebookFriendsWithoutAccounts(7),
        BotBuddy(8),
        RandomBots(9),
        Tournament(10000);
        private int value;

        SuggestedUserType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Does a linear search over values() for a matching code. A code that matches nothing,
         * such as 42, maps to Unknown instead of throwing.
         */
        public static SuggestedUserType valueOf(int type) {
            for (SuggestedUserType sut : SuggestedUserType.values()) {
                if (sut.getValue() == type)
                    return sut;
            }
            return Unknown;
        }
    }

    /**
     * Writes the enum as its numeric code rather than its constant name, so Tournament becomes
     * 10000.
     */
    public static JsonSerializer<SuggestedUserType> suggestedUserTypeSerializer = new JsonSerializer<SuggestedUserType>() {
        @Override
        public JsonElement serialize(SuggestedUserType suggestedUserType, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(suggestedUserType.getValue());
        }
    };


    /**
     * Reads the JSON number back through valueOf(int), so an unrecognised code deserializes as
     * Unknown.
     */
    public static JsonDeserializer<SuggestedUserType> suggestedUserTypeDeserializer = new JsonDeserializer<SuggestedUserType>() {

        @Override
        public SuggestedUserType deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {

            return SuggestedUserType.valueOf(json.getAsInt());
        }
    };

    private long id;
    private String name;
    private String displayName;
    private String pictureSmall;
    private String pictureMedium;
    private String pictureLarge;
    private Date lastLoginDate;
    private SuggestedUserType type;
    private String facebookUserId;
    private int level;
    /**
     * Transient, so Gson skips it and the view never appears in JSON. Also volatile: JsonParser's
     * Gson skips static and volatile fields only, and binding a View fails.
     */
    private transient volatile View view;

    /**
     * Returns a new Date on every call, so a suggestion always reports the current moment as its
     * creation time.
     */
    @Override
    public Date getCreatedDate() {
        return new Date();
    }

    @Override
    public EntryType getEntryType() {
        return EntryType.Suggestion;
    }

    /**
     * A suggestion has no move history, so this returns null, and the game-over and their-turn
     * flags below are always false.
     */
    @Override
    public Date getLastMoveDate() {
        return null;
    }

    @Override
    public boolean isGameOver() {
        return false;
    }

    @Override
    public boolean isTheirTurn() {
        return false;
    }

    @Override
    public boolean isTournament() {
        return getType() == SuggestedUserType.Tournament;
    }

    /**
     * Copies the id, names and the medium and large pictures from the user. The small picture,
     * last login, Facebook id and level keep their defaults (null or 0), and the type is Unknown.
     */
    public static SuggestedUser fromUser(User user) {
        SuggestedUser suggestedUser = new SuggestedUser();
        suggestedUser.setDisplayName(user.getDisplayName());
        suggestedUser.setName(user.getName());
        suggestedUser.setPictureMedium(user.getPictureUrlMedium());
        suggestedUser.setPictureLarge(user.getPictureUrlLarge());
        suggestedUser.setType(SuggestedUserType.Unknown);
        suggestedUser.setId(user.getUserId());
        return suggestedUser;
    }

    /**
     * The tournament name serves as both name and display name, and the single icon URL fills both
     * picture sizes. The id stays at its default of 0.
     */
    public static SuggestedUser fromTournament(TournamentDto tournament) {
        SuggestedUser suggestedUser = new SuggestedUser();
        suggestedUser.setDisplayName(tournament.getName());
        suggestedUser.setName(tournament.getName());
        suggestedUser.setPictureMedium(tournament.getIconUrl());
        suggestedUser.setPictureLarge(tournament.getIconUrl());
        suggestedUser.setType(SuggestedUserType.Tournament);
        return suggestedUser;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPictureSmall() {
        return pictureSmall;
    }

    public void setPictureSmall(String pictureSmall) {
        this.pictureSmall = pictureSmall;
    }

    public String getPictureMedium() {
        return pictureMedium;
    }

    public void setPictureMedium(String pictureMedium) {
        this.pictureMedium = pictureMedium;
    }

    public String getPictureLarge() {
        return pictureLarge;
    }

    public void setPictureLarge(String pictureLarge) {
        this.pictureLarge = pictureLarge;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public SuggestedUserType getType() {
        return this.type;
    }

    public void setType(SuggestedUserType type) {
        this.type = type;
    }

    /**
     * The class has no setter for this field, so inside this class only Gson's field binding fills
     * it.
     */
    public String getFacebookUserId() {
        return this.facebookUserId;
    }

    public int getLevel() {
        return level;
    }

    /**
     * With the same type, entries order by displayName using case-sensitive String.compareTo. With
     * different types, the result is the difference of ordinals: Buddy (2) against Bot (3) gives
     * -1, so Buddy sorts first. Ordinals stay small, so the subtraction cannot overflow.
     */
    @Override
    public int compareTo(SuggestedUser another) {
        if (another.type == type)
            return displayName.compareTo(another.displayName);
        else
            return type.ordinal() - another.type.ordinal();
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }


    /**
     * Returns true only for FacebookFriendsWithDifferentGame and FacebookFriendsWithoutAccounts. A
     * null type gives false.
     */
    public boolean isPhantom() {
        return this.type == SuggestedUserType.FacebookFriendsWithDifferentGame
                || this.type == SuggestedUserType.FacebookFriendsWithoutAccounts;
    }
}
