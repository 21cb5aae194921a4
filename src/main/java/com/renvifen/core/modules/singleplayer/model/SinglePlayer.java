/*
 * Player in a single-player game, adding a name, a display name and three picture URLs to
 * GenericPlayer's fields. Only setters are defined here; createGameForLevel fills them for the
 * device user and for the local opponent.
 */
package com.renvifen.core.modules.singleplayer.model;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;

import java.io.Serializable;

public class SinglePlayer extends GenericPlayer implements Serializable {

    private static final String TAG = SinglePlayer.class.getCanonicalName();
    @Expose private String name;
    @Expose private String displayName;
    @Expose private String pictureUrlSmall;
    @Expose private String pictureUrlMedium;
    @Expose private String pictureUrlLarge;

    public void setDisplayName(String pDisplayName) {
        displayName = pDisplayName;
    }

    public void setName(String pName) {
        name = pName;
    }

    public void setPictureUrlSmall(String pPictureUrlSmall) {
        pictureUrlSmall = pPictureUrlSmall;
    }

    public void setPictureUrlMedium(String pPictureUrlMedium) {
        pictureUrlMedium = pPictureUrlMedium;
    }

    public void setPictureUrlLarge(String pPictureUrlLarge) {
        pictureUrlLarge = pPictureUrlLarge;
    }
}
