/*
 * Runs the new-user flow as a persisted state machine. The current State is stored by name in
 * LimitedEvent and read again on every call, so progress survives restarts. The flow framework
 * calls execute with an injection point; each branch checks the stored state, advances it, and
 * then shows a prompt, runs a flow step or starts an activity. Prompt controllers report the
 * user's choices back through the delegates built at the end of the class, and those delegates
 * move the state on. Moving to FINAL_STATE finishes the FlowManager and stops the flow for good.
 */
package com.renvifen.core.modules.newUserExperience;

import android.app.Activity;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.gamelist.SkeeballStartANewGameButtonOnlyFlowStep;
import com.renvifen.core.modules.home.gamelist.SkeeballStartANewGameButtonPressedFlowStep;
import com.renvifen.core.modules.home.gamelist.SkeeballTournamentButtonOnlyFlowStep;
import com.renvifen.core.modules.home.gamelist.SkeeballTournamentButtonPressedFlowStep;
import com.renvifen.core.modules.login.LoginFlow;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.newGameMenu.NewGameMenuFragment;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2LandingPageFragment;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class SkeeballStyleNewUserFlow extends Flow {

    private static final String TAG = SkeeballStyleNewUserFlow.class.getCanonicalName();

    /**
     * Constants are stored by name(), so renaming one makes a stored value unreadable, and get()
     * then treats that user as finished (FINAL_STATE).
     */
    public enum State {
        INITIAL_STATE,
        USING_TUTORIAL,
        PROMPTING_LOGIN,
        PROMPTING_FIRST_OPPONENT_SELECTION,
        PLAYING_FIRST_GAME_TURN,
        PLAYING_SECOND_GAME_TURN,
        PROMPTING_FACEBOOK_LOGIN,
        PROMPTING_GAME_LIST_NAVIGATION_FOR_THIRD_GAME,
        PROMPTING_NEW_GAME_NAVIGATION_FROM_GAME_LIST,
        PROMPTING_THIRD_GAME_START,
        PLAYING_THIRD_GAME_TURN,
        PROMPTING_GAME_LIST_NAVIGATION_FOR_TOURNAMENT,
        PROMPTING_TOURNAMENT_NAVIGATION_FROM_GAME_LIST_FRAGMENT,
        PROMPTING_TOURNAMENT_ENTRY,
        FINAL_STATE;

        private static String STORE_KEY = "State";

        /**
         * When nothing has been stored yet, the default passed to LimitedEvent is INITIAL_STATE's
         * name, so a fresh install starts at INITIAL_STATE.
         */
        public static State get() {
            String stateString = LimitedEvent.getValue("wb_nuf_limited_events", STORE_KEY, INITIAL_STATE.name());
            final State state;
            try {
                state = valueOf(stateString);
            } catch (IllegalArgumentException e) {
                // Unknown stored value ends the flow
                return FINAL_STATE;
            }
            return state;
        }

        /**
         * Every call re-reads the stored state first. Setting the same state is a silent no-op.
         * FINAL_STATE is terminal: once it is stored, every later change is only logged, so the
         * flow can't be restarted by a stray event.
         */
        public static void set(State state) {
            State current = get();
            if (current == state) {
                return;
            }
            if (current == FINAL_STATE) {
                Timber.w("Illegal state change ignored: %s->%s", current, state);
                return;
            }
            LimitedEvent.setValue("wb_nuf_limited_events", STORE_KEY, state.name());
            Timber.d("State: %s->%s", current, state);
            // Entering FINAL_STATE also ends the running flow. For example, bailOutOfNux stores
            // FINAL_STATE and this branch then calls FlowManager.finish().
            if (state == FINAL_STATE) {
                FlowManager.finish();
            }
        }
    }

    /**
     * Static so they outlive this instance. They start as null and are filled later by the async
     * callbacks in getGameList or getBotChallenge. The challenge prompt's data source reads them,
     * so it may see null if those callbacks haven't run or have failed.
     */
    private static GenericGameSummary genericGameSummaryForSecondOpponent = null;
    private static Game botChallengeGame = null;
    private static GenericPlayer botChallengeOpponent = null;

    /**
     * Compared with the LimitedEvent count "ROUND_OCCURRED" in init.
     */
    private final int MAX_NUF_ROUNDS = 5;

    @Override
    public boolean init() {
        // Three gates in order: the flow has finished, the user is returning, or the round limit
        // is reached. With a count of 5 and MAX_NUF_ROUNDS of 5, 5 >= 5 holds and the flow is
        // skipped. Only when all three pass does init defer to Flow.init.
        if (State.get() == State.FINAL_STATE) {
            return false;
        }
        if (!Preferences.getBoolean("FirstLoginForGame", true)) {
            Timber.d("Returning user; no NUF");
            return false;
        }
        if (LimitedEvent.getCount("wb_nuf_limited_events", "ROUND_OCCURRED") >= MAX_NUF_ROUNDS) {
            // User has completed MAX_NUF_ROUNDS turns but didn't finish the flow
            return false;
        }
        return super.init();
    }

    @Override
    public boolean execute(InjectionPoint injectionPoint, Runnable runAfterAll, final Activity activity) {
        boolean returnValue = true;
        switch (injectionPoint) {
            case SplashActivityGoHome:
                returnValue = startTutorial(activity);
                break;
            case UnityGameFragmentOnEndTutorial:
                returnValue = promptLogin(activity);
                break;
            case ExistingUserLoginSuccess:
                handleExistingUserLogin(activity);
                // Both this branch and the first-opponent-selection branch also call
                // StoreHelper.getItems(null) after their main work.
                StoreHelper.getItems(null);
                break;
            case BaseLoginFragmentNavigateToHome:
                // Large tablets skip opponent selection: the flow ends here and the caller
                // continues normally.
                if (Config.isLargeTablet()) {
                    bailOutOfNux();
                    returnValue = false;
                } else {
                    returnValue = launchFirstOpponentSelection(activity);
                }
                break;
            case FirstOpponentSelectionFragmentOnSelection:
                returnValue = launchFirstOpponentGame(activity);
                StoreHelper.getItems(null);
                break;
            // Which prompt follows a finished round depends on how far the user got: first turn
            // leads to the challenge prompt, second turn to the Facebook prompt, third turn to the
            // award. The first two leave returnValue true; any other state hands the event back.
            case UnityGameFragmentOnEndRound:
                switch (State.get()) {
                    case PLAYING_FIRST_GAME_TURN:
                        ChallengePromptController.showChallengePrompt(activity, getChallengePromptControllerDataSource());
                        break;
                    case PLAYING_SECOND_GAME_TURN:
                        IncentivizedFacebookLoginPromptController.showIncentivizedFacebookLoginPrompt(activity, getIncentivizedFacebookLoginPromptControllerDelegate(activity));
                        break;
                    case PLAYING_THIRD_GAME_TURN:
                        returnValue = promptNavigationToGameListForTournament(activity);
                        break;
                    default:
                        returnValue = false;
                }
                break;
            case IncentivizedFacebookLoginComplete:
                returnValue = promptNavigationToGameListForThirdGame(activity);
                break;
            // Home resumes the flow where it was left. In the two game-list prompting states, the
            // state is moved forward before the step runs, so the matching button-press injection
            // point finds the state it expects.
            case HomeActivityOnResume:
                switch (State.get()) {
                    case PROMPTING_FIRST_OPPONENT_SELECTION:
                        returnValue = launchFirstOpponentSelection(activity);
                        break;
                    case PROMPTING_GAME_LIST_NAVIGATION_FOR_THIRD_GAME:
                        State.set(State.PROMPTING_NEW_GAME_NAVIGATION_FROM_GAME_LIST);
                        runStep(SkeeballStartANewGameButtonOnlyFlowStep.class, activity);
                        break;
                    case PROMPTING_GAME_LIST_NAVIGATION_FOR_TOURNAMENT:
                        State.set(State.PROMPTING_TOURNAMENT_NAVIGATION_FROM_GAME_LIST_FRAGMENT);
                        runStep(SkeeballTournamentButtonOnlyFlowStep.class, activity);
                        break;
                    // Any other state on a non-tablet home screen ends the flow.
                    // HomeTabletActivity is exempt, so resuming there keeps the flow alive.
                    default:
                        if (!(activity instanceof HomeTabletActivity)) {
                            bailOutOfNux();
                            returnValue = false;
                        }
                        break;
                }
                break;
            case NewGameMenuActivityOnCreate:
                returnValue = promptThirdGameStart(activity);
                break;
            // Each button-press point advances the flow only from its one expected state. In any
            // other state it returns false, so the button behaves as usual.
            case HomeActivityPlusButtonPressed:
                if (State.get() == State.PROMPTING_NEW_GAME_NAVIGATION_FROM_GAME_LIST) {
                    State.set(State.PROMPTING_THIRD_GAME_START);
                    runStep(SkeeballStartANewGameButtonPressedFlowStep.class, activity);
                } else {
                    returnValue = false;
                }
                break;
            case NewGameMenuFragmentOnRandomButtonPressed:
                if (State.get() == State.PROMPTING_THIRD_GAME_START) {
                    State.set(State.PLAYING_THIRD_GAME_TURN);
                    runStep(NewGameMenuFragment.SkeeballRandomButtonPressedFlowStep.class, activity);
                } else {
                    returnValue = false;
                }
                break;
            case NewGameMenuFragmentOnFriendButtonPressed:
                if (State.get() == State.PROMPTING_THIRD_GAME_START) {
                    State.set(State.PLAYING_THIRD_GAME_TURN);
                    runStep(NewGameMenuFragment.FriendButtonPressedFlowStep.class, activity);
                } else {
                    returnValue = false;
                }
                break;
            case HomeActivityTournamentButtonPressed:
                if (State.get() == State.PROMPTING_TOURNAMENT_NAVIGATION_FROM_GAME_LIST_FRAGMENT) {
                    State.set(State.PROMPTING_TOURNAMENT_ENTRY);
                    runStep(SkeeballTournamentButtonPressedFlowStep.class, activity);
                } else {
                    returnValue = false;
                }
                break;
            case TournamentFragmentOnCreate:
                // The state is left at PROMPTING_TOURNAMENT_ENTRY, so each recreation of the
                // tournament fragment shows the enter-button step again until Enter is pressed.
                if (State.get() == State.PROMPTING_TOURNAMENT_ENTRY) {
                    runStep(TournamentsV2LandingPageFragment.EnterButtonOnlyFlowStep.class, activity);
                } else {
                    returnValue = false;
                }
                break;
            case TournamentFragmentOnEnterPressed:
                // This step runs whatever the state is. The flow then ends, and returnValue stays
                // true.
                runStep(TournamentsV2LandingPageFragment.EnterButtonPressedFlowStep.class, activity);
                bailOutOfNux();
                break;
            // Injection points that this flow deliberately leaves alone. Unlike the default
            // branch, they return false without logging an error.
            case NewGameMenuFragmentOnSinglePlayerButtonPressed:
            case CancelFacebookInvite:
            case ForceFinishTutorial:
                returnValue = false;
                break;
            default:
                returnValue = false;
                Timber.e("Invalid injection point: %s", injectionPoint);
        }
        // runAfterAll may be null; handleRefusal below calls execute with null.
        if (!returnValue && runAfterAll != null) {
            runAfterAll.run();
        }

        return returnValue;
    }

    @Override
    public boolean onBackPressed(BaseActivity activity) {
        // Back is never intercepted during the tutorial or the Facebook prompt. In every other
        // state it returns true only when the activity is a GameActivity or a subclass of it.
        switch (State.get()) {
            case USING_TUTORIAL:
            case PROMPTING_FACEBOOK_LOGIN:
                return false;
            default:
                return GameActivity.class.isAssignableFrom(activity.getClass());
        }
    }

    /**
     * USING_TUTORIAL is accepted as well as INITIAL_STATE, so reaching the splash screen again
     * mid-tutorial restarts the tutorial instead of skipping it.
     */
    private boolean startTutorial(final Activity activity) {
        State state = State.get();
        if (state == State.INITIAL_STATE || state == State.USING_TUTORIAL) {
            State.set(State.USING_TUTORIAL);
            activity.startActivity(GameCreationHelper.getStartTutorialIntent());
            return true;
        } else {
            logState();
            return false;
        }
    }

    private boolean promptLogin(final Activity activity) {
        if (State.get() == State.USING_TUTORIAL) {
            State.set(State.PROMPTING_LOGIN);
            LoginFlow.constructDefaultLoginFlow(activity, null).start();
            return true;
        }
        return false;
    }

    /**
     * The flow ends first. After that, every State.set the rest of this path might trigger is
     * ignored. A null activity skips only the navigation home.
     */
    private void handleExistingUserLogin(Activity activity) {
        // Existing user has logged in. Don't continue with NUF.
        bailOutOfNux();
        if (Config.isLargeTablet()) {
            BridgeGameController.getInstance().showIdleScreen();
        }
        if (activity != null) {
            activity.startActivity(new Intents.Builder("home.VIEW").toIntent());
        }
    }

    /**
     * PROMPTING_FIRST_OPPONENT_SELECTION is accepted too, so resuming home in that state creates a
     * fresh bot challenge game. The state changes to PLAYING_FIRST_GAME_TURN only inside
     * onGameCreated; a failure ends the flow and goes home.
     */
    private boolean launchFirstOpponentSelection(final Activity activity) {
        State state = State.get();
        if (state == State.INITIAL_STATE || state == State.PROMPTING_LOGIN || state == State.PROMPTING_FIRST_OPPONENT_SELECTION) {
            State.set(State.PROMPTING_FIRST_OPPONENT_SELECTION);
            Enums.TutorialType tutorialType = Enums.TutorialType.TUTORIAL_TYPE_1;
            Enums.StartContext start = Enums.StartContext.Random;
            CreateGameDataSource.createBotChallengeGame(tutorialType, start, new CreateGameDataSource.BotChallengeGameCreateListener() {

                @Override
                public void onGameCreated(Game game, GenericPlayer genericPlayer) {
                    State.set(State.PLAYING_FIRST_GAME_TURN);
                    startActivityForGameWithGameId(activity, game.getGameId());
                }

                @Override
                public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                    bailOutOfNux();
                    goHome(activity);
                }
            });
            // Runs at once, not inside the creation callback. It fetches the second-opponent data
            // that the challenge prompt needs at the end of the first round.
            getGameList();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The state is set before the game starts, so the end-of-round handler sees
     * PLAYING_FIRST_GAME_TURN. The runnable passed along sends the user home.
     */
    private boolean launchFirstOpponentGame(final Activity activity) {
        if (State.get() == State.PROMPTING_FIRST_OPPONENT_SELECTION) {
            State.set(State.PLAYING_FIRST_GAME_TURN);
            FirstOpponentSelectionController.startFirstOpponentGame(activity, new Runnable() {
                @Override
                public void run() {
                    goHome(activity);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the summary that FP.find returns for isPhantom and prefetches that opponent's avatar.
     * When none matches, it falls back to creating a bot challenge game. Cached results and
     * failures are ignored, so on failure neither static field is filled.
     */
    private void getGameList() {
        GameDataSource.getGames(new GameDataSource.OnGetGamesListener() {
            @Override
            public void onGetGames(List<GenericGameSummary> gameSummaryList) {
                genericGameSummaryForSecondOpponent = FP.find(new Predicate<GenericGameSummary>() {
                    @Override
                    public boolean apply(GenericGameSummary gameSummary) {
                        return gameSummary.isPhantom();
                    }
                }, gameSummaryList);

                if (null != genericGameSummaryForSecondOpponent) {
                    long userId = genericGameSummaryForSecondOpponent.getOpponentUserId();
                    String imageUrl = genericGameSummaryForSecondOpponent.getOpponentPictureUrlMedium(userId);
                    Avatars.fetch(imageUrl);
                } else {
                    getBotChallenge();
                }
            }

            @Override
            public void onCachedGames(List<GenericGameSummary> gameSummaryList) {
                // No-op
            }

            @Override
            public void onFailure() {
                // No-op
            }
        });
    }

    /**
     * Creates the fallback second opponent with TUTORIAL_TYPE_2 and the BotChallengeRequested
     * start context. A failed creation is ignored and leaves the static fields unchanged.
     */
    private void getBotChallenge() {
        CreateGameDataSource.BotChallengeGameCreateListener listener = new CreateGameDataSource.BotChallengeGameCreateListener() {

            @Override
            public void onGameCreated(Game game, GenericPlayer genericPlayer) {
                botChallengeGame = game;
                botChallengeOpponent = genericPlayer;
                Avatars.fetch(genericPlayer.getImageUrl());
            }

            @Override
            public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
            }
        };
        Enums.TutorialType tutorialType = Enums.TutorialType.TUTORIAL_TYPE_2;
        Enums.StartContext start = Enums.StartContext.BotChallengeRequested;

        CreateGameDataSource.createBotChallengeGame(tutorialType, start, listener);

    }

    private boolean promptNavigationToGameListForThirdGame(final Activity activity) {
        if (State.get() == State.PROMPTING_GAME_LIST_NAVIGATION_FOR_THIRD_GAME) {
            NavigationToGameListPromptController.showNavigationToGameListPrompt(activity, R.layout.nued_back);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The prompt offers the friend button when the user is signed in to Facebook, and otherwise
     * the random button. Each button-press injection point above then runs its matching pressed
     * step.
     */
    private boolean promptThirdGameStart(final Activity activity) {
        if (State.get() == State.PROMPTING_THIRD_GAME_START) {
            if (isConnectedToFacebook()) {
                runStep(NewGameMenuFragment.FriendButtonOnlyFlowStep.class, activity);
            } else {
                runStep(NewGameMenuFragment.SkeeballRandomButtonOnlyFlowStep.class, activity);
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean promptNavigationToGameListForTournament(final Activity activity) {
        // Also requires an activity, because the award and the tournament prompt after it are both
        // built on it.
        if (State.get() == State.PLAYING_THIRD_GAME_TURN && activity != null) {
            AwardController.showAward(activity, getAwardControllerDelegate(activity));
            return true;
        }
        return false;
    }

    /**
     * On a phone the current activity is finished after home starts. A HomeTabletActivity stays
     * open, and only its spinner is hidden.
     */
    private void goHome(Activity activity) {
        activity.startActivity(new Intents.Builder("home.VIEW").toIntent());
        if (!(activity instanceof HomeTabletActivity)) {
            activity.finish();
        } else {
            SpinnerHelper.hideSpinner();
        }
    }

    private void startActivityForGameWithGameId(Activity activity, @NotNull String gameId) {
        Intents.Builder builder = new Intents.Builder("game.VIEW");
        builder.add("game.id", gameId);
        activity.startActivity(builder.toIntent());
    }

    /**
     * Same as startActivityForGameWithGameId, plus the "game.isNewPhantom" extra set to true.
     */
    private void startActivityForPhantomGameWithGameId(Activity activity, @NotNull String gameId) {
        Intents.Builder builder = new Intents.Builder("game.VIEW");
        builder.add("game.id", gameId);
        builder.add("game.isNewPhantom", true);
        activity.startActivity(builder.toIntent());
    }

    private boolean isConnectedToFacebook() {
        return FacebookHelper.getInstance().isAuthenticated();
    }

    /**
     * Goes through State.set, so it also finishes the FlowManager. It does nothing if the flow has
     * already ended.
     */
    private void bailOutOfNux() {
        State.set(State.FINAL_STATE);
    }

    /**
     * Gives the challenge prompt the opponent data prefetched by getGameList or getBotChallenge.
     * Starting the second game moves the state to PLAYING_SECOND_GAME_TURN; a failure ends the
     * flow.
     */
    ChallengePromptController.ChallengePromptControllerDataSource getChallengePromptControllerDataSource() {
        return new ChallengePromptController.ChallengePromptControllerDataSource() {

            @Override
            @Nullable
            public GenericGameSummary getGenericGameSummaryForSecondOpponent() {
                return genericGameSummaryForSecondOpponent;
            }

            @Override
            @Nullable
            public Game getBotChallengeGame() {
                return botChallengeGame;
            }

            @Override
            @Nullable
            public GenericPlayer getBotChallengeOpponent() {
                return botChallengeOpponent;
            }

            @Override
            public void handlePlayingGame() {
                State.set(State.PLAYING_SECOND_GAME_TURN);
            }

            @Override
            public void handleFailure() {
                bailOutOfNux();
            }

        };
    }

    /**
     * Both answers lead to the same next state. On acceptance, the prompt waits for the
     * IncentivizedFacebookLoginComplete injection point. On refusal, execute is called with that
     * point at once, so the back-to-game-list prompt appears right away.
     */
    private IncentivizedFacebookLoginPromptController.IncentivizedFacebookLoginPromptControllerDelegate getIncentivizedFacebookLoginPromptControllerDelegate(final Activity activity) {
        return new IncentivizedFacebookLoginPromptController.IncentivizedFacebookLoginPromptControllerDelegate() {

            @Override
            public void handleAcceptance() {
                State.set(State.PROMPTING_GAME_LIST_NAVIGATION_FOR_THIRD_GAME);
            }

            @Override
            public void handleRefusal() {
                State.set(State.PROMPTING_GAME_LIST_NAVIGATION_FOR_THIRD_GAME);
                execute(InjectionPoint.IncentivizedFacebookLoginComplete, null, activity);
            }

        };
    }

    /**
     * Acceptance stores the state that HomeActivityOnResume turns into the tournament-button step.
     * Refusal ends the flow.
     */
    private NavigationToGameListPromptController.NavigationToGameListForTournamentPromptDelegate getNavigationToGameListForTournamentPromptDelegate() {
        return new NavigationToGameListPromptController.NavigationToGameListForTournamentPromptDelegate() {

            @Override
            public void onAcceptance() {
                State.set(State.PROMPTING_GAME_LIST_NAVIGATION_FOR_TOURNAMENT);
            }

            @Override
            public void onRefusal() {
                bailOutOfNux();
            }

        };
    }

    /**
     * Continuing past the award leads to the tournament prompt, whose delegate decides between
     * going on and ending the flow.
     */
    private AwardController.AwardControllerDelegate getAwardControllerDelegate(@NotNull final Activity activity) {
        return new AwardController.AwardControllerDelegate(){

            @Override
            public void handleContinue() {
                NavigationToGameListPromptController.NavigationToGameListForTournamentPromptDelegate navigationToGameListForTournamentPromptDelegate = getNavigationToGameListForTournamentPromptDelegate();
                NavigationToGameListPromptController.showNavigationToGameListForTournamentPrompt(activity, R.layout.nued_tournament_prompt_from_game_fragment, navigationToGameListForTournamentPromptDelegate);
            }
        };
    }

    private void logState() {
    }

}
