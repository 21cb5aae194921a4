package com.renvifen.core.modules.home.api.v3;

import com.google.gson.annotations.Expose;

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
}
