/*
 * Carries the result of creating a game: on top of the turn results it inherits, it holds the
 * start context, tutorial type, level request, unlocked achievements, a flag, and the player's id
 * and names. Only the @Expose fields take part in Gson serialization when the Gson instance
 * filters on that annotation. The class offers read-only getters and no setters, so its values are
 * filled by deserialization.
 */
package com.renvifen.core.modules.game;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;
import com.renvifen.core.modules.singleplayer.model.StartLevelRequest;

import java.util.ArrayList;

public class CreateGameDto  extends GenericTurnResults {
    private static final String TAG = CreateGameDto.class.getCanonicalName();
    public Enums.StartContext getStartGameContext() {
        return startGameContext;
    }

    public Enums.TutorialType getTutorialType() {
        return tutorialType;
    }

    @Expose
    private Enums.TutorialType tutorialType;
    @Expose
    private Enums.StartContext startGameContext;
    @Expose
    private StartLevelRequest startLevelRequest;
    @Expose
    private ArrayList<AchievementWithProgressDto> unlockedAchievements;

    @Expose
    private boolean isFembotLust;

    public boolean isFembotLust() {
        return isFembotLust;
    }

    @Expose
    private long playerId;
    @Expose
    private String playerName;
    @Expose
    private String displayName;

    /**
     * Empty no-argument constructor that Gson can use to create the object before it sets the
     * fields.
     */
    public CreateGameDto()
    {
    }


    public long getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public StartLevelRequest getStartLevelRequest() {
        return startLevelRequest;
    }
}
