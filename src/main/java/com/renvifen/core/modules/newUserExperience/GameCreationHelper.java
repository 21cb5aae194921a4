/*
 * Builds the intents that open the tutorial, a game by id, or a new phantom game. The phantom
 * intent is the game intent plus a true isNewPhantom extra, so both target the same view action.
 */
package com.renvifen.core.modules.newUserExperience;

import android.content.Intent;

import com.renvifen.core.Intents;

import org.jetbrains.annotations.NotNull;

public class GameCreationHelper {

	private static final String TAG = GameCreationHelper.class.getCanonicalName();

    public static Intent getStartTutorialIntent() {
        return new Intents.Builder("tutorial.VIEW").toIntent();
    }

    public static Intent getIntentForGameWithGameId( @NotNull String gameId) {
        return new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent();
    }

    public static Intent getIntentForPhantomGameWithGameId( @NotNull String gameId) {
        return new Intents.Builder("game.VIEW")
                .add("game.id", gameId)
                .add("game.isNewPhantom", true)
                .toIntent();
    }

}
