/*
 * Builds a confirmation dialog that asks whether to start a game against a named bot. OK calls
 * CreateGameDataSource.createGame with the bot id, duplicate flag, listener and start context, and
 * the other button cancels the dialog. The default prompt's listener opens the created game with a
 * game.VIEW intent. If creation fails as DUPLICATE, it shows a second prompt that sends the
 * request again with allowServerConfirmDuplicate set to true. Neither listener acts on any other
 * failure reason.
 */
package com.renvifen.core.modules.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;

public class GameCreatePrompt {

    private static final String TAG = GameCreatePrompt.class.getCanonicalName();
    private AlertDialog.Builder builder;
    /**
     * Short form that passes false for allowServerConfirmDuplicate, so the server can refuse a
     * duplicate game.
     */
    public GameCreatePrompt(final Context context, final String botName, final long botId, final CreateGameDataSource.GameCreateListener originalListener, final Enums.StartContext startContext) {
        this(context, botName, false, startContext, botId, originalListener);
    }

    /**
     * The button listener captures the arguments, so the create request is sent only when the user
     * taps OK; nothing is sent if the dialog is cancelled or dismissed.
     */
    public GameCreatePrompt(final Context context, final String botName, final boolean allowServerConfirmDuplicate, final Enums.StartContext startContext, final long botId, final CreateGameDataSource.GameCreateListener originalListener) {
        builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.game_start_game_prompt_x_name, botName));
        builder.setPositiveButton(context.getString(R.string.general_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                CreateGameDataSource.createGame(botId, allowServerConfirmDuplicate, originalListener, startContext);
            }
        });
        builder.setNegativeButton(context.getString(R.string.general_maybe_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void show()
    {
        builder.show();
    }

    /**
     * Follow-up prompt for a DUPLICATE refusal: same bot and context, but
     * allowServerConfirmDuplicate is true and the message is the duplicate one. Its listener only
     * opens the created game.
     */
    public static GameCreatePrompt getConfirmDuplicatePrompt(final Context context, final long botId, final String botName, Enums.StartContext startContext) {
        CreateGameDataSource.GameCreateListener listener = new CreateGameDataSource.GameCreateListener()
        {

            @Override
            public void onGameCreated(String gameId)
            {
                Intents.Builder builder = new Intents.Builder("game.VIEW");
                builder.add("game.id", gameId);
                context.startActivity(builder.toIntent());
            }

            @Override
            public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason)
            {

            }
        };
        GameCreatePrompt confirmPrompt = new GameCreatePrompt(context, botName, true, startContext, botId, listener);
        confirmPrompt.setMessage(context.getString(R.string.game_start_game_duplicate_x_name, botName));
        return confirmPrompt;
    }

    public static GameCreatePrompt getDefaultCreatePrompt(final Context context, final long botId, final String botName, Enums.StartContext startContext) {

        // Built once for each default prompt, before any request is sent, and shown only if the
        // server reports DUPLICATE.
        final GameCreatePrompt onDuplicatePrompt = getConfirmDuplicatePrompt(context, botId, botName, startContext);

        CreateGameDataSource.GameCreateListener listener = new CreateGameDataSource.GameCreateListener() {

            @Override
            public void onGameCreated(String gameId)
            {
                Intents.Builder builder = new Intents.Builder("game.VIEW");
                builder.add("game.id", gameId);
                context.startActivity(builder.toIntent());
            }
            @Override
            public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                if (reason == CreateGameDataSource.GameNotCreatedReason.DUPLICATE) {
                    onDuplicatePrompt.show();
                }
            }
        };
        return new GameCreatePrompt(context, botName, botId, listener, startContext);
    }
}
