/*
 * Base for fragments that drive the game view through the shared BridgeGameController singleton.
 * onViewCreated initializes the controller with the host activity and a handler that sends intents
 * back through startActivity. onNewIntent then reads the game.VIEW extras to load a stored local
 * game, fetch a server or phantom game by id, start the tutorial, show single-player or show the
 * daily bonus. In any other case it finishes the activity. Pausing the fragment pauses the
 * controller, and destroying it destroys the controller and any phantom controller.
 */
package com.renvifen.core.modules.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.dailyBonus.DailyBonusGetResponse;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.notification.LocalNotificationController;
import com.renvifen.core.modules.notification.NotificationController;
import com.renvifen.core.modules.notification.model.LocalNotificationType;
import com.renvifen.core.modules.phantom.PhantomController;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public abstract class GameFragment extends BaseFragment {

    /**
     * Keeps startTutorialGame from starting twice; every non-tutorial branch of onNewIntent resets
     * it.
     */
    private boolean isTutorialGame = false;
    PhantomController phantomController = null;

    protected void load(Game game) {
        BridgeGameController.getInstance().load(game);
    }

    protected void pause() {
        BridgeGameController.getInstance().pause();
    }

    protected void startTutorialGame() {
        if (isTutorialGame) return;
        isTutorialGame = true;

        BridgeGameController.getInstance().startTutorialGame();
    }

    protected void startDailyBonus() {
        // Reads the cached daily-bonus response stored under the key DailyBonusGet and hands it to
        // the controller's DailyBonus view.
        DailyBonusGetResponse dailyBonusGetResponse = Application.getStorage().get("DailyBonusGet", DailyBonusGetResponse.class);
        BridgeGameController.getInstance().showView("DailyBonus", dailyBonusGetResponse);
    }

    @Override
    public void onPause() {
        pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        NotificationController.clearNotifications(NotificationController.GAME_STATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BridgeGameController.getInstance().destroy();

        if (phantomController != null) {
            phantomController.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The host activity must be an OverlayableActivity; any other non-null activity makes this
        // cast throw ClassCastException.
        BridgeGameController.getInstance().initialize((OverlayableActivity)getActivity(), new IntentHandler() {
            @Override
            public boolean handleIntent(Intent intent) {
                startActivity(intent, true);
                return true;
            }
        });

        try {
            phantomController = new PhantomController(getCheckedActivity());
        } catch (FragmentException e) {
            // No activity attached; leave the phantom controller unset
        }
    }

    /**
     * The last intent handled. It is compared by reference, so only the very same Intent object
     * counts as a duplicate, not an equal one.
     */
    private Intent currentIntent;
    @Override
    public void onNewIntent(@NotNull Intent intent)
    {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        //Handle each intent only once
        if (currentIntent == intent) {
            Timber.e("Ignoring duplicate intent: %s", intent.toString());
            return;
        }

        currentIntent = intent;

        if (Intents.isTargetAction(intent, "game.VIEW"))
        {
            // Local games are read from Application storage under the game.id extra; if none is
            // stored, an error toast is shown and the controller is paused.
            if (intent.hasExtra("game.isLocal") && intent.getBooleanExtra("game.isLocal", false))
            {
                isTutorialGame = false;
                Game game = Application.getStorage().get(intent.getStringExtra("game.id"), Game.class);
                if (game != null)
                {
                    load(game);
                }
                else
                {
                    SafeToast.show(R.string.error_loading_game, Toast.LENGTH_SHORT);
                    pause();
                }
            }
            else if (intent.hasExtra("game.id"))  // A real game has been requested
            {
                isTutorialGame = false;

                String gameId = intent.getStringExtra("game.id");
                if (gameId == null) {
                    return;
                }

                // New phantom games use this fragment's phantom controller, which stays null if
                // onViewCreated had no activity.
                if (intent.hasExtra("game.isNewPhantom") && intent.getBooleanExtra("game.isNewPhantom", false)) {
                    BridgeGameController.getInstance().loadPhantomGameById(gameId, phantomController);
                    return;
                }

                Game game = BridgeGameController.getInstance().getGame();
                // Skips the fetch when the controller already holds the requested game, so
                // repeated game.VIEW intents for the open game do not reload it.
                if (game == null || !game.getGameId().equals(gameId))
                {
                    BridgeGameController.getInstance().loadGameById(gameId);
                }
            }
            else if (intent.hasExtra("game.isTutorial") && intent.getBooleanExtra("game.isTutorial", false) && (!Preferences.getInstance().isFinishedTutorial() || intent.getBooleanExtra("game.isTutorialFromHelp", false)))
            {
                // Show the tutorial game.
                startTutorialGame();
            }
            else if (intent.hasExtra("game.isSinglePlayer") && intent.getBooleanExtra("game.isSinglePlayer", false))
            {
                isTutorialGame = false;
                // Show single-player one-offs.
                LocalNotificationController controller = new LocalNotificationController();
                // Opening single-player clears the pending nudge and re-engage local
                // notifications.
                controller.dismiss(activity, LocalNotificationType.SinglePlayerNudge);
                controller.dismiss(activity, LocalNotificationType.SinglePlayerReengage);

                BridgeGameController.getInstance().showSinglePlayer();
            }
            else if (intent.hasExtra("dailyBonus.VIEW") && intent.getBooleanExtra("dailyBonus.VIEW", false))
            {
                isTutorialGame = false;
                startDailyBonus();
            }
            else
            {
                // An intent with none of the recognized extras ends the activity.
                isTutorialGame = false;
                activity.finish();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        BridgeGameController.getInstance().onBackPressed();
        // Always reports the back press as handled, which leaves navigation to the controller.
        return true;
    }
}
