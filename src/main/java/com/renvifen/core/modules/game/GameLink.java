/*
 * Turns a game link into a game.VIEW intent whose game.id is the link's GameId query parameter;
 * execute does not handle the link and returns false.
 */
package com.renvifen.core.modules.game;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

public class GameLink extends LinkAction {

    private static final String TAG = GameLink.class.getCanonicalName();

    public static final String PARAMETER_GAMEID = "GameId";

    @Override
    public Intent toIntent() {
        // getQueryParameter returns null when GameId is missing from the link.
        String gameId = this.link.getUri().getQueryParameter(PARAMETER_GAMEID);
        return new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent();
    }

    @Override
    public boolean execute(BaseActivity activity) {
        // not supported
        return false;
    }
}
