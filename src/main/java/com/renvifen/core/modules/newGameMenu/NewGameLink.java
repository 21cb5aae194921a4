/*
 * Handles deep links that start a new game. A link whose host is createRandomGame asks for a
 * random game at once and opens the game screen once it is created. Any other link reads an
 * opponent name and numeric id from its query and shows a create prompt for that opponent.
 * toIntent instead points at the new game menu screen.
 */
package com.renvifen.core.modules.newGameMenu;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.GameCreatePrompt;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.dispatch.LinkAction;

import org.jetbrains.annotations.NotNull;

public class NewGameLink extends LinkAction {
    private static final String TAG = NewGameLink.class.getCanonicalName();

    public static final String RANDOM_HOST = "createRandomGame";
    public static final String PARAMETER_USER_NAME = "UserName";
    public static final String PARAMETER_USER_ID = "UserId";

    @Override
    public Intent toIntent() {
        Intents.Builder builder = new Intents.Builder("newGameMenu.VIEW");
        return builder.toIntent();
    }

    @Override
    public boolean execute(final BaseActivity activity) {
        // Any host other than RANDOM_HOST is handled as a link to a specific opponent.
        String host = link.getUri().getHost();
        if (RANDOM_HOST.equals(host)) {
            return executeRandom(activity);
        } else {
            String opponentUserName = link.getUri().getQueryParameter(PARAMETER_USER_NAME);
            long opponentId;
            try {
                // A missing or non-numeric UserId makes Long.parseLong throw
                // NumberFormatException, so the link is reported as not handled; the user name may
                // be null.
                opponentId = Long.parseLong(link.getUri().getQueryParameter(PARAMETER_USER_ID));
            } catch (NumberFormatException e) {
                return false;
            }

            GameCreatePrompt prompt = GameCreatePrompt.getDefaultCreatePrompt(activity, opponentId, opponentUserName, Enums.StartContext.DeepLink);
            prompt.show();
            return true;
        }
    }

    private boolean executeRandom(final Activity activity){
        // This method returns true and logs the analytics event even when createRandomGame drops
        // the call because another creation is pending.
        CreateGameDataSource.createRandomGame(new CreateGameDataSource.GameCreateListener() {
            @Override
            public void onGameCreated(@NotNull String gameId) {
                Intents.Builder builder = new Intents.Builder("game.VIEW");
                builder.add("game.id", gameId);
                activity.startActivity(builder.toIntent());
            }

            @Override
            public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                // Only the waiting case is shown to the user; every other failure reason is
                // ignored here.
                if(reason == CreateGameDataSource.GameNotCreatedReason.WAITING_FOR_OPPONENT){
                    SafeToast.show(R.string.new_game_started_when_opponent_found, Toast.LENGTH_LONG);
                }
            }
        });

        Application.getAnalytics().log(Analytics.NEW_random);
        return true;
    }
}
