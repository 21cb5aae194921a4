/*
 * Opens the first-opponent screen and, once a choice is stored, creates and opens the first game.
 * startFirstOpponentGame shows a spinner and reads the static choice from
 * FirstOpponentSelectionFragment. It then takes one of three paths: a random opponent when nothing
 * was chosen, a phantom game for a phantom suggestion, and a regular game otherwise. Each path
 * gives CreateGameDataSource a listener that hides the spinner, then either opens the game and
 * finishes the calling activity or runs the caller's failure callback.
 */
package com.renvifen.core.modules.newUserExperience;

import android.app.Activity;
import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SpinnerHelper;

import org.jetbrains.annotations.NotNull;

public class FirstOpponentSelectionController {

	private static final String TAG = FirstOpponentSelectionController.class.getCanonicalName();

    /**
     * Display the First Opponent Selection screen.
     * Large tablet:
     *  Launched through the tablet home activity
     * Otherwise:
     *  Launched from the given activity
     */
    public static void showFirstOpponentSelectionScreen(Activity activity) {
        Intent i = new Intents.Builder("firstOpponentSelection.VIEW").toIntent();
        HomeTabletActivity tabletActivity = HomeTabletActivity.getInstance();
        // On a large tablet the live HomeTabletActivity instance starts the screen. If that
        // instance is gone, or the device is not a large tablet, the given activity starts it
        // instead. With neither available, nothing is shown.
        if (Config.isLargeTablet() && tabletActivity != null) {
            tabletActivity.startActivity(i);
        } else if (activity != null) {
            activity.startActivity(i);
        }
    }
    
    /**
     * Start first game of NUX with first opponent suggested
     * user or then to random user.
     */
    public static void startFirstOpponentGame(final Activity activity, final Runnable gameNotCreatedCallback) {
    	// This spinner is hidden only inside the creation listeners below, on success or on
    	// failure.
    	SpinnerHelper.showSpinner(activity);
    	// Null covers the random-buddy choice, the fragment's failure fallback, and the case where
    	// no choice has been stored yet; all three create a game against a random opponent.
    	SuggestedUser firstOpponentSuggestedUser = FirstOpponentSelectionFragment.getFirstOpponentSuggestedUser();
    	if (firstOpponentSuggestedUser == null) {
    		startGameWithoutFirstOpponentSuggestedUser(activity, gameNotCreatedCallback);
    	} else {
    		startGameWithFirstOpponentSuggestedUser(firstOpponentSuggestedUser, activity, gameNotCreatedCallback);
    	}
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------------------------------------------------
    private static void startGameWithFirstOpponentSuggestedUser(SuggestedUser firstOpponentSuggestedUser, Activity activity, final Runnable failureRunnable) {
        // Phantom suggestions are created from their Facebook user id through createPhantomGame;
        // all others are created from their user id through createGame.
        if (firstOpponentSuggestedUser.isPhantom()) {
            startGameWithPhantomUser(firstOpponentSuggestedUser, activity, failureRunnable);
        } else {
            startGameWithRealUser(firstOpponentSuggestedUser, activity, failureRunnable);
        }
    }

    private static void startGameWithRealUser(SuggestedUser suggestedUser, Activity activity, final Runnable failureRunnable) {
    	CreateGameDataSource.GameCreateListener gameCreateListener = getGameCreateListenerForGameWithRealUser(activity, failureRunnable);
        CreateGameDataSource.createGame(suggestedUser.getId(), true, gameCreateListener, false, 
        		false, Enums.TutorialType.TUTORIAL_TYPE_1, Enums.StartContext.FriendFinder);
    }

    private static void startGameWithPhantomUser(SuggestedUser phantomSuggestedUser, Activity activity, final Runnable failureRunnable) {
    	CreateGameDataSource.GameCreateListener gameCreateListener = getGameCreateListenerForGameWithPhantomUser(activity, failureRunnable);
        CreateGameDataSource.createPhantomGame(Enums.StartContext.PhantomNUXGame, phantomSuggestedUser.getFacebookUserId(), PhantomUserType.Facebook, gameCreateListener);
    }

    private static void startGameWithoutFirstOpponentSuggestedUser(Activity activity, final Runnable failureRunnable) {
        CreateGameDataSource.GameCreateListener gameCreateListener = getGameCreateListenerForGameWithRealUser(activity, failureRunnable);
        // The opponent id is null and the start context is Random. This path reuses the real-user
        // listener, so the random game opens through the plain game intent, not the phantom one.
        CreateGameDataSource.createGame(null, true, gameCreateListener, true, 
        		true, Enums.TutorialType.TUTORIAL_TYPE_1, Enums.StartContext.Random);
    }
    
    /**
     * The failure callback must be non-null, because onGameNotCreated runs it without a check,
     * whatever the reason.
     */
    private static CreateGameDataSource.GameCreateListener getGameCreateListenerForGameWithRealUser(final Activity activity, final Runnable failureRunnable) {
    	return new CreateGameDataSource.GameCreateListener() {
			
			@Override
			public void onGameCreated(@NotNull String gameId) {
				SpinnerHelper.hideSpinner();
				playGame(gameId, activity);
				
			}
			
			@Override
			public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
				SpinnerHelper.hideSpinner();
				failureRunnable.run();
				
			}
		};
    }
    
    /**
     * Differs from the real-user listener only in opening the game with the phantom intent, which
     * carries the new-phantom flag.
     */
    private static CreateGameDataSource.GameCreateListener getGameCreateListenerForGameWithPhantomUser(final Activity activity, final Runnable failureRunnable) {
    	return new CreateGameDataSource.GameCreateListener() {
			
			@Override
			public void onGameCreated(@NotNull String gameId) {
				SpinnerHelper.hideSpinner();
				playPhantomGame(gameId, activity);
				
			}
			
			@Override
			public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
				SpinnerHelper.hideSpinner();
				failureRunnable.run();
				
			}
		};
    }
    
    private static void playPhantomGame(String gameId, Activity activity) {
        Intent i;
        i = GameCreationHelper.getIntentForPhantomGameWithGameId(gameId);
        HomeTabletActivity tabletActivity;
        if (Config.isLargeTablet() && (tabletActivity = HomeTabletActivity.getInstance()) != null) {
            tabletActivity.startActivity(i);
        } else if (activity != null){
            activity.startActivity(i);
        }
        // The calling activity is finished whenever it exists, even when the tablet activity
        // started the game.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Same routing as playPhantomGame, but with the plain game intent.
     */
    private static void playGame(String gameId, Activity activity) {
        Intent i;
        i = GameCreationHelper.getIntentForGameWithGameId(gameId);
        HomeTabletActivity tabletActivity;
        if (Config.isLargeTablet() && (tabletActivity = HomeTabletActivity.getInstance()) != null) {
            tabletActivity.startActivity(i);
        } else if (activity != null) {
            activity.startActivity(i);
        }
        if (activity != null) {
            activity.finish();
        }
    }
}
