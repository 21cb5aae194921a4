/*
 * Holds a player's server fields, with getters and setters, plus three client-only fields that
 * populateTransientPlayerFields derives from them. Being transient, those three are left out of
 * Java serialization of this Serializable object, so a deserialized copy needs
 * populateTransientPlayerFields again. level has a getter but no setter.
 */
package com.renvifen.core.modules.home.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.util.Preferences;

import java.io.Serializable;

/**
 * A player as the server sends it in games, leaderboards and identities.
 */
public class User implements Serializable {
    @Expose private long userId;
    @Expose private String name;
    @Expose private String displayName;
    @Expose private String pictureUrlSmall;
    @Expose private String pictureUrlMedium;
    @Expose private String pictureUrlLarge;
    @Expose private int level;

    // Filled on the client by populateTransientPlayerFields, in the player fields the engine reads.
    @Expose private transient String playerName;
    /**
     * Takes the medium picture, not the small or large one.
     */
    @Expose private transient String imageUrl;
    @Expose private transient boolean isDevice;

    /**
     * Call after the server fields are set; the values are copied once, so later setter calls do
     * not update them.
     */
    public void populateTransientPlayerFields() {
        playerName = displayName;
        imageUrl = pictureUrlMedium;
        // True only for the signed-in user: when Preferences holds user id 42, a User with userId
        // 42 gets true and any other id gets false.
        isDevice = userId == Preferences.getInstance().getUserId();
    }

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
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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

    public int getLevel() {
        return level;
    }
}
