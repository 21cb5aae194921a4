/*
 * Runs a first-run onboarding sequence as a state machine whose current State is stored in
 * LimitedEvent under "wb_nuf_limited_events", so progress survives restarts. Screens and
 * controllers report injection points to execute, which compares each point with the stored State,
 * may advance it, and then starts an activity or runs one of the inner FlowSteps. The path runs
 * from tutorial and login through a first opponent pick, a first game, a second-game challenge
 * dialog, a Facebook login or invite prompt, and guided taps on the game list and new game menu,
 * ending at an SMS invite or FINAL_STATE. FirstOpponentSelectionFlowStep prefetches a phantom game
 * or bot challenge into static fields that SecondGameFlowStep reads later. Once FINAL_STATE is
 * stored, State.set ignores every further change.
 */
package com.renvifen.core.modules.newUserExperience;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.api.SuggestedUsersManager;
import com.renvifen.core.modules.home.gamelist.PlusButtonOnly;
import com.renvifen.core.modules.home.gamelist.PlusButtonPressed;
import com.renvifen.core.modules.invite.InviteContext;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.login.LoginFlow;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.newGameMenu.NewGameMenuFragment;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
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

/**
 * Extends Flow: init decides whether the sequence applies to this user, execute routes injection
 * points, and onBackPressed answers per state.
 */
public class WordlyStyleNewUserFlow extends Flow {
  private static final String TAG = WordlyStyleNewUserFlow.class.getCanonicalName();

  /**
   * Set by the game-list callback in FirstOpponentSelectionFlowStep when the user already has a
   * phantom game; SecondGameFlowStep prefers it over a bot challenge. Stays null when none was
   * found or the fetch has not returned.
   */
  private static GenericGameSummary genericGameSummaryForSecondOpponent = null;
  /**
   * Set together with botChallengeOpponent, and only when no phantom game summary was found; a
   * non-null value lets the second game start without another create request.
   */
  private static Game               botChallengeGame                    = null;
  /**
   * Supplies the name and avatar that the second-game dialog shows for the bot challenge.
   */
  private static GenericPlayer      botChallengeOpponent                = null;

  /**
   * Each constant pairs a target State with the InjectionPoint meant to be replayed to reach it.
   */
  private enum DebugTo {
    /**
     * Jump to user in USING_TUTORIAL state and start tutorial.
     */
    USING_TUTORIAL(State.USING_TUTORIAL, InjectionPoint.UnityGameFragmentOnEndTutorial),
    /**
     * Jump to user in FINAL_STATE (with NUX and tutorial finished).
     */
    FORCE_FINISH(State.FINAL_STATE, InjectionPoint.ForceFinishTutorial),
    ;
    State            state;
    InjectionPoint injectionPoint;

    DebugTo(State state, InjectionPoint injectionPoint) {
      this.state = state;
      this.injectionPoint = injectionPoint;
    }
  }

  /**
   * Round cap shared by init and the end-of-round handler. init refuses once the stored
   * ROUND_OCCURRED count is 5 or more; execute finishes the flow when an increment takes the count
   * above 5.
   */
  private final int   MAX_NUF_ROUNDS = 5;
  private       DebugTo debugTo        = null;

  @Override
  public boolean init() {
    // A finished sequence never restarts, even though the later checks would otherwise pass.
    if (State.get() == State.FINAL_STATE){
      return false;
    }

    // The default of true treats a user with no stored value as first login; any stored false
    // skips the sequence.
    if (!Preferences.getBoolean("FirstLoginForGame", true)) {
      Timber.d("Returning user; no NUF");
      return false;
    }
    // Example: after five recorded rounds getCount returns 5, and 5 >= 5 makes init return false.
    if (LimitedEvent.getCount("wb_nuf_limited_events", "ROUND_OCCURRED") >= MAX_NUF_ROUNDS) {
      return false;
    }
    // The superclass init is consulted only after every local check has passed.
    if (!super.init()) {
      return false;
    }
    return true;
  }

  @Override
  public boolean execute(InjectionPoint injectionPoint, Runnable ifNotHandled, Activity activity) {
    // Stays true when this flow handled the point; false makes ifNotHandled run at the end.
    boolean result = true;
    // Read once up front, so every case compares against this snapshot even after a State.set
    // inside the switch changes the stored value.
    State state = State.get();
    switch (injectionPoint) {
      case SplashActivityGoHome:
        // Re-entering while already in USING_TUTORIAL restarts the tutorial activity; State.set
        // does nothing when the value is unchanged.
        if (state == State.INITIAL_STATE || state == State.USING_TUTORIAL) {
          State.set(State.USING_TUTORIAL);
          activity.startActivity(new Intents.Builder("tutorial.VIEW").toIntent());
        } else {
          logState();
          result = false;
        }
        break;
      case UnityGameFragmentOnEndTutorial:
        // The end of the tutorial leads into login only when the tutorial was started by this
        // flow.
        if (state == State.USING_TUTORIAL) {
          State.set(State.PROMPTING_LOGIN);
          LoginFlow.constructDefaultLoginFlow(activity, null).start();
        } else {
          result = false;
        }
        break;
      case ExistingUserLoginSuccess:
        // In these two states the point is swallowed with result still true, so ifNotHandled does
        // not run and the state is kept.
        switch (state) {
          case PROMPTING_FIRST_OPPONENT_SELECTION:
          case PROMPTING_NEW_GAME_NAVIGATION_FROM_GAME_LIST:
            break;
          default:
            // Any other state ends the sequence; State.set also calls FlowManager.finish when it
            // moves into FINAL_STATE.
            State.set(State.FINAL_STATE);
            if (Config.isLargeTablet()) {
              BridgeGameController.getInstance().showIdleScreen();
            }
            // A null activity still ends the sequence but opens no home screen.
            if (activity != null) {
              activity.startActivity(new Intents.Builder("home.VIEW").toIntent());
            }
            break;
        }
        break;
      case BaseLoginFragmentNavigateToHome:
        switch (state) {
          // These two cases advance the state and fall through on purpose, so the selection step
          // also runs; PROMPTING_FIRST_OPPONENT_SELECTION alone reruns the step without a state
          // change.
          case INITIAL_STATE:
          case PROMPTING_LOGIN:
            State.set(State.PROMPTING_FIRST_OPPONENT_SELECTION);
          case PROMPTING_FIRST_OPPONENT_SELECTION:
            // Suggestions are requested before the selection step starts its screen.
            SuggestedUsersManager.getInstance().fetchSuggestedUsersForNux();
            runStep(FirstOpponentSelectionFlowStep.class, activity);
            break;
          default:
            result = false;
            break;
        }
        break;
      case FirstOpponentSelectionFragmentOnSelection:
        // A selection counts only while the selection prompt is active; the first game is then
        // created by FirstGameFlowStep.
        if (state == State.PROMPTING_FIRST_OPPONENT_SELECTION) {
          State.set(State.REQUESTING_FIRST_GAME);
          runStep(FirstGameFlowStep.class, activity);
        } else {
          result = false;
        }
        break;
      case UnityGameFragmentOnEndRound:

        // occur records this round and returns the new count. Example: the sixth round gives 6 >
        // 5, so FlowManager.finish runs, but the switch below still runs against the earlier state
        // snapshot.
        if (LimitedEvent.occur("wb_nuf_limited_events", "ROUND_OCCURRED").getCount() > MAX_NUF_ROUNDS) {
          FlowManager.finish();
        }
        switch (state) {
          // Same advance-then-fall-through pattern: the first finished round of the first game
          // moves on to the second-game dialog, and REQUESTING_SECOND_GAME reruns it.
          case PLAYING_FIRST_GAME_TURN:
            State.set(State.REQUESTING_SECOND_GAME);
          case REQUESTING_SECOND_GAME:
            runStep(SecondGameFlowStep.class, activity);
            break;
          // After the second game, the next round end brings up the Facebook login prompt.
          case PLAYING_SECOND_GAME_TURN:
            State.set(State.PROMPTING_FACEBOOK_LOGIN);
          case PROMPTING_FACEBOOK_LOGIN:
            runStep(FacebookLoginFlowStep.class, activity);
            break;
          // Facebook invite already reached: the next round end prompts a return to the game list.
          case PLAYING_FACEBOOK_INVITEE:
            runStep(PromptNavigationToGameListFlowStep.class, activity);
            break;
          case WAITING_FOR_MULTIPLAYER_TURN_COMPLETION:
            // When the stored flag is false there is no break, so control falls into default and
            // the point is reported as unhandled.
            if(Application.getStorage().get("lastPlayedGameIsMultiplayer", Boolean.class)) {
              runStep(SmsInvitationFlowStep.class, activity);
              break;
            }

          default:
            result = false;
            break;
        }
        break;
      case IncentivizedFacebookLoginComplete:
        switch (state) {
          // Moves from the login prompt to the invite stage and falls through so the invite screen
          // opens; PLAYING_FACEBOOK_INVITEE reopens it.
          case PROMPTING_FACEBOOK_LOGIN:
            State.set(State.PLAYING_FACEBOOK_INVITEE);
          case PLAYING_FACEBOOK_INVITEE:
            runStep(FacebookInviteFriendFlowStep.class, activity);
            break;
          default:
            result = false;
            break;
        }
        break;
      case HomeActivityOnResume:
        switch (state) {
          // Returning to home while the opponent pick is pending shows the selection screen again.
          case PROMPTING_FIRST_OPPONENT_SELECTION:
            SuggestedUsersManager.getInstance().fetchSuggestedUsersForNux();
            runStep(FirstOpponentSelectionFlowStep.class, activity);
            break;
          // Both states are pulled back to the game-list prompt before falling through to the
          // plus-button step.
          case PROMPTING_SINGLE_PLAYER_GAME_CREATION:
          case REVISITING_GAME_LIST_AFTER_BACK_BUTTON_PRESSED:
            State.set(State.PROMPTING_NEW_GAME_NAVIGATION_FROM_GAME_LIST);
          case PROMPTING_NEW_GAME_NAVIGATION_FROM_GAME_LIST:
            runStep(PlusButtonOnly.class, activity);
            break;
          default:
            if (activity instanceof HomeTabletActivity) {
              // the tablet home screen keeps the flow running
              break;
            }
            // On any other home screen, an unexpected state ends the sequence: FINAL_STATE is
            // stored and the point is reported unhandled.
            bailOutOfNux();
            result = false;
            break;
        }
        break;
      case HomeActivityPlusButtonPressed:
        switch (state) {
          // The plus-button tap counts only after the game-list prompt was shown.
          case PROMPTING_NEW_GAME_NAVIGATION_FROM_GAME_LIST:
            State.set(State.LEAVING_GAME_LIST);
          case LEAVING_GAME_LIST:
            runStep(PlusButtonPressed.class, activity);
            break;
          default:
            result = false;
            break;
        }
        break;
      case NewGameMenuActivityOnCreate:
        switch (state) {
          // Opening the new game menu after leaving the game list switches to the single-player
          // prompt.
          case LEAVING_GAME_LIST:
            State.set(State.PROMPTING_SINGLE_PLAYER_GAME_CREATION);
          case PROMPTING_SINGLE_PLAYER_GAME_CREATION:
            runStep(NewGameMenuFragment.SinglePlayerButtonOnlyFlowStep.class, activity);
            break;
          default:
            result = false;
            break;
        }
        break;
      case NewGameMenuFragmentOnSinglePlayerButtonPressed:
        switch (state) {
          // The single-player tap moves to LEAVING_NEW_GAME_MENU and runs the pressed step; that
          // state reruns it.
          case PROMPTING_SINGLE_PLAYER_GAME_CREATION:
            State.set(State.LEAVING_NEW_GAME_MENU);
          case LEAVING_NEW_GAME_MENU:
            runStep(NewGameMenuFragment.SinglePlayerButtonPressedFlowStep.class, activity);
            break;
          default:
            result = false;
            break;
        }
        break;
      case SinglePlayerControllerGameCreated:
        switch (state) {
          // No step runs here; the next round end is handled by the
          // WAITING_FOR_MULTIPLAYER_TURN_COMPLETION case.
          case LEAVING_NEW_GAME_MENU:
            State.set(State.WAITING_FOR_MULTIPLAYER_TURN_COMPLETION);
            break;
          default:
            result = false;
            break;
        }
        break;
      // These points are known but not handled by this flow, so the caller's fallback runs.
      case NewGameMenuFragmentOnRandomButtonPressed:
      case CancelFacebookInvite:
      case ForceFinishTutorial:
        result = false;
        break;
      default:
        // Any point without a case is logged as an error and treated as unhandled.
        Timber.e("Invalid injection point: %s", injectionPoint);
        result = false;
        break;
    }
    // The fallback runs only for unhandled points and only when the caller supplied one.
    if (!result && ifNotHandled != null) {
      ifNotHandled.run();
    }
    return result;
  }

  private void logState() {

  }

  /**
   * Returns false in the three listed states; in every other state returns true only for
   * GameActivity or a subclass of it.
   */
  @Override
  public boolean onBackPressed(BaseActivity activity) {
    switch (State.get()) {
      case PROMPTING_FACEBOOK_LOGIN:
      case PROMPTING_SINGLE_PLAYER_GAME_CREATION:
      case USING_TUTORIAL:
        return false;
      default:
        return GameActivity.class.isAssignableFrom(activity.getClass());
    }
  }

  /**
   * On phones the current activity is finished after home starts; the tablet home activity stays
   * open and only the spinner is hidden.
   */
  private void goHome(Activity activity) {
    activity.startActivity(new Intents.Builder("home.VIEW").toIntent());
    if (!(activity instanceof HomeTabletActivity)) {
      activity.finish();
    } else {
      SpinnerHelper.hideSpinner();
    }
  }

  /**
   * Opens the game screen for an existing game id; the id must not be null.
   */
  private void startActivityForGameWithGameId(Activity activity, @NotNull String gameId) {
    activity.startActivity(new Intents.Builder("game.VIEW")
        .add("game.id", gameId)
        .toIntent());
  }

  /**
   * Same as the plain game launch, plus a game.isNewPhantom extra set to true.
   */
  private void startActivityForPhantomGameWithGameId(Activity activity, @NotNull String gameId) {
    activity.startActivity(new Intents.Builder("game.VIEW")
        .add("game.id", gameId)
        .add("game.isNewPhantom", true)
        .toIntent());
  }

  private boolean isConnectedToFacebook() {
    return FacebookHelper.getInstance().isAuthenticated();
  }

  /**
   * Ends the sequence by storing FINAL_STATE; if FINAL_STATE is already stored, State.set only
   * logs a warning.
   */
  private void bailOutOfNux() {
    State.set(State.FINAL_STATE);
  }

  /**
   * Starts a background prefetch for the second game and then opens the first opponent selection
   * screen.
   */
  public class FirstOpponentSelectionFlowStep extends FlowStep {
    @Override
    public void execute(@Nullable final Activity activity) {
      // The fetch runs asynchronously, so its results may land in the static fields after the
      // screen has opened.
      getGameList();
      Intent intent = new Intents.Builder("firstOpponentSelection.VIEW").toIntent();
      HomeTabletActivity activityTablet = HomeTabletActivity.getInstance();
      // On a large tablet with a live home instance the screen starts from it even when activity
      // is null; with neither available nothing starts.
      if (Config.isLargeTablet() && (activityTablet != null)) {
        activityTablet.startActivity(intent);
      } else if (activity != null) {
        activity.startActivity(intent);
      }
    }

    /**
     * Only the onGetGames callback acts; cached results and failures leave both statics unchanged,
     * and the second-game dialog then shows its generic challenge text.
     */
    private void getGameList() {
      GameDataSource.getGames(new GameDataSource.OnGetGamesListener() {
        @Override
        public void onGetGames(List<GenericGameSummary> gameSummaries) {
          // Picks a phantom game summary from the list; when the search yields null, a bot
          // challenge is requested instead.
          genericGameSummaryForSecondOpponent = FP.find(new Predicate<GenericGameSummary>() {
            @Override
            public boolean apply(GenericGameSummary object) {
              return object.isPhantom();
            }
          }, gameSummaries);
          if (genericGameSummaryForSecondOpponent != null) {
            long userId = genericGameSummaryForSecondOpponent.getOpponentUserId();
            String avatarUrl = genericGameSummaryForSecondOpponent.getOpponentPictureUrlMedium(userId);
            // Fetches the opponent avatar ahead of the second-game dialog, which sets its image
            // from the same URL.
            Avatars.fetch(avatarUrl);
          } else {
            getBotChallenge();
          }
        }

        @Override
        public void onCachedGames(List<GenericGameSummary> gameSummaries) {
        }

        @Override
        public void onFailure() {
        }
      });
    }

    /**
     * Requests a bot challenge game and stores it with its bot opponent in the shared statics.
     */
    private void getBotChallenge() {
      CreateGameDataSource.BotChallengeGameCreateListener gameCreateListener = new CreateGameDataSource.BotChallengeGameCreateListener() {
        @Override
        public void onGameCreated(Game game, GenericPlayer botOpponent) {
          botChallengeGame = game;
          botChallengeOpponent = botOpponent;
          Avatars.fetch(botOpponent.getImageUrl());
        }

        @Override
        public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {

        }
      };
      CreateGameDataSource.createBotChallengeGame(Enums.TutorialType.TUTORIAL_TYPE_2,
          Enums.StartContext.BotChallengeRequested, gameCreateListener);
    }
  }

  /**
   * Creates the first game against the opponent chosen on the selection screen and opens it.
   */
  public class FirstGameFlowStep extends FlowStep {
    /**
     * Kept so the asynchronous create callbacks can launch and finish from the calling activity.
     */
    Activity activity;

    @Override
    public void execute(Activity activity) {
      this.activity = activity;
      // Every create listener in this step hides this spinner on both success and failure.
      SpinnerHelper.showSpinner(activity);
      // A null pick leads to a game created with no opponent id and the Random start context.
      SuggestedUser firstOpponentSuggestedUser = FirstOpponentSelectionFragment.getFirstOpponentSuggestedUser();
      if (firstOpponentSuggestedUser == null) {
        startGameWithoutFirstOpponentSuggestedUser();
      } else {
        startGameWithFirstOpponentSuggestedUser(firstOpponentSuggestedUser);
      }
    }

    private void startGameWithFirstOpponentSuggestedUser(SuggestedUser firstOpponent) {
      if (firstOpponent.isPhantom()) {
        startGameWithPhantomUser(firstOpponent);
      } else {
        startGameWithRealUser(firstOpponent);
      }
    }

    private void startGameWithRealUser(SuggestedUser firstOpponent) {
      CreateGameDataSource.GameCreateListener gameCreateListener = getGameCreateListenerForGameWithRealUser();
      // A real suggested user is invited by id with the FriendFinder start context.
      CreateGameDataSource.createGame(firstOpponent.getId(), true, gameCreateListener, false, false, Enums.TutorialType.TUTORIAL_TYPE_1, Enums.StartContext.FriendFinder);
    }

    private void startGameWithPhantomUser(SuggestedUser firstOpponent) {
      CreateGameDataSource.GameCreateListener gameCreateListener = getGameCreateListenerForGameWithPhantomUser();
      // A phantom opponent is addressed by Facebook user id rather than by game user id.
      CreateGameDataSource.createPhantomGame(Enums.StartContext.PhantomNUXGame,firstOpponent.getFacebookUserId(),PhantomUserType.Facebook, gameCreateListener);
    }

    private void startGameWithoutFirstOpponentSuggestedUser() {
      CreateGameDataSource.GameCreateListener gameCreateListener = getGameCreateListenerForGameWithRealUser();
      // Uses the same real-user listener as a picked opponent, so success and failure are handled
      // identically.
      CreateGameDataSource.createGame(null, true, gameCreateListener, true, true, Enums.TutorialType.TUTORIAL_TYPE_1, Enums.StartContext.Random);
    }

    private CreateGameDataSource.GameCreateListener getGameCreateListenerForGameWithRealUser() {
      return new CreateGameDataSource.GameCreateListener() {
        @Override
        public void onGameCreated(@NotNull String gameId) {
          SpinnerHelper.hideSpinner();
          playGame(gameId);
        }

        @Override
        public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
          SpinnerHelper.hideSpinner();
          handleGameCreationFailure();
        }
      };
    }

    private CreateGameDataSource.GameCreateListener getGameCreateListenerForGameWithPhantomUser() {
      return new CreateGameDataSource.GameCreateListener() {
        @Override
        public void onGameCreated(@NotNull String gameId) {
          SpinnerHelper.hideSpinner();
          playPhantomGame(gameId);
        }

        @Override
        public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
          SpinnerHelper.hideSpinner();
          handleGameCreationFailure();
        }
      };
    }

    private void playPhantomGame(String gameId) {
      // The state is stored before the launch, so the next round end moves on to the second game.
      State.set(State.PLAYING_FIRST_GAME_TURN);
      if (Config.isLargeTablet()) {
        HomeTabletActivity homeTabletActivity = HomeTabletActivity.getInstance();
        if (homeTabletActivity != null) {
          startActivityForPhantomGameWithGameId(homeTabletActivity, gameId);
        } else {
          // Without a live tablet home instance, the launch goes through the activity that ran
          // this step.
          startActivityForPhantomGameWithGameId(activity, gameId);
        }
      } else {
        startActivityForPhantomGameWithGameId(activity, gameId);
      }
      activity.finish();
    }

    private void playGame(String gameId) {
      // The state is stored first, so the early returns below for a null activity still leave the
      // flow in PLAYING_FIRST_GAME_TURN.
      State.set(State.PLAYING_FIRST_GAME_TURN);
      if (Config.isLargeTablet()) {
        HomeTabletActivity homeTabletActivity = HomeTabletActivity.getInstance();
        if (homeTabletActivity != null) {
          startActivityForGameWithGameId(homeTabletActivity, gameId);
        } else {
          if (activity == null)
            return;

          startActivityForGameWithGameId(activity, gameId);
        }
      } else {
        if (activity == null)
          return;

          startActivityForGameWithGameId(activity, gameId);
      }
      activity.finish();
    }

    /**
     * Creation failure returns to the home screen and leaves the state at REQUESTING_FIRST_GAME.
     */
    private void handleGameCreationFailure() {
      goHome(activity);
    }
  }

  /**
   * Shows a challenge dialog for the second game and starts it, or skips ahead to the game-list
   * prompt when the user declines.
   */
  public class SecondGameFlowStep extends FlowStep {
    Activity activity;

    @Override
    public void execute(Activity activity) {
      this.activity = activity;
      final OverlayManager overlayManager = OverlayManager.getOrCreateOverlay(activity);
      // The post-inflation processor fills the challenger label in priority order: prefetched
      // phantom game, then bot challenge, then generic text.
      Dialog dialog = new Dialog(R.layout.nued_challenge, new Dialog.DialogPostInflationViewProcessor() {
        @Override
        public void processView(View inflatedView) {
          TextView notNowView = (TextView) inflatedView.findViewById(R.id.notNowTextView);
          // Underlines the not-now link while keeping its existing paint flags.
          notNowView.setPaintFlags(notNowView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
          TextView challengerNameView = (TextView) inflatedView.findViewById(R.id.challengerNameTextView);
          if (hasPhantomGame()) {
            long userId = genericGameSummaryForSecondOpponent.getOpponentUserId();
            String avatarUrl = genericGameSummaryForSecondOpponent.getOpponentPictureUrlMedium(userId);
            Avatars.setAvatar((ImageView) inflatedView.findViewById(R.id.challengerAvatarImageView), avatarUrl);
            String opponentName = genericGameSummaryForSecondOpponent.getOpponentName(userId).toUpperCase();
            String suffix = Application.getContext().getString(R.string.nued_named_challenge_suffix);
            opponentName = opponentName + suffix;
            SpannableStringBuilder spannableName = new SpannableStringBuilder(opponentName);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Application.getContext().getResources().getColor(R.color.gamelist_title_color));
            StyleSpan  styleSpan  =      new StyleSpan(Typeface.BOLD);
            // The span covers only the name. Example: a 4-character name plus a 9-character suffix
            // gives length 13, and 13 - 9 = 4, so characters 0 to 3 are colored and bold.
            int end = opponentName.length() - suffix.length();
            spannableName.setSpan(colorSpan, 0, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableName.setSpan(styleSpan, 0, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            challengerNameView.setText(spannableName);
          } else if (hasBotChallengeReady()) {
            // Same labeling as the phantom branch, using the bot opponent's image and player name.
            String avatarUrl = botChallengeOpponent.getImageUrl();
            Avatars.setAvatar((ImageView) inflatedView.findViewById(R.id.challengerAvatarImageView), avatarUrl);
            String opponentName = botChallengeOpponent.getPlayerName().toUpperCase();
            String suffix = Application.getContext().getString(R.string.nued_named_challenge_suffix);
            opponentName = opponentName + suffix;
            SpannableStringBuilder spannableName = new SpannableStringBuilder(opponentName);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Application.getContext().getResources().getColor(R.color.gamelist_title_color));
            StyleSpan  styleSpan  =      new StyleSpan(Typeface.BOLD);
            int end = opponentName.length() - suffix.length();
            spannableName.setSpan(colorSpan, 0, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableName.setSpan(styleSpan, 0, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            challengerNameView.setText(spannableName);
          } else {
            // Without either prefetched opponent the label falls back to a fixed string shown in
            // fake bold.
            challengerNameView.setText(R.string.incoming_challenge);
            challengerNameView.setPaintFlags(challengerNameView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
          }
        }
      });
      // Accepting clears the overlay, shows a spinner on BaseActivity hosts, and starts the
      // phantom game when one was found, otherwise the bot challenge.
      dialog.setClickListener(R.id.button, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          overlayManager.reset();
          if (BaseActivity.class.isAssignableFrom(activity.getClass())) {
            ((BaseActivity) activity).showSpinner();
          }
          if (hasPhantomGame()) {
            startPhantomGame();
          } else {
            startBotChallenge();
          }
        }
      });
      // Declining skips the second game and goes straight to the game-list prompt.
      dialog.setClickListener(R.id.notNowTextView, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          overlayManager.reset();
          handleFailure();
        }
      });
      // The back key behaves exactly like the not-now link.
      overlayManager.reset().consumeAllUiEvents().shade().backKey(false, new Runnable() {
        @Override
        public void run() {
          overlayManager.reset();
          handleFailure();
        }
      }).dialog(dialog);
    }

    private boolean hasPhantomGame() {
      return genericGameSummaryForSecondOpponent != null;
    }

    /**
     * Hides the spinner shown by the accept click before opening the game.
     */
    private void startPhantomGame() {
      SpinnerHelper.hideSpinner();
      playGame(genericGameSummaryForSecondOpponent.getGameId());
    }

    private boolean hasBotChallengeReady() {
      return botChallengeGame != null;
    }

    private void startBotChallenge() {
      // A prefetched bot game is opened at once; otherwise a new game is created now with the same
      // tutorial type and start context as the prefetch.
      if (hasBotChallengeReady()) {
        SpinnerHelper.hideSpinner();
        playGame(botChallengeGame.getGameId());
      } else {
        CreateGameDataSource.createGame(null, true, new CreateGameDataSource.GameCreateListener() {
          @Override
          public void onGameCreated(@NotNull String gameId) {
            // The bridge controller is asked to interrupt before the new game opens.
            BridgeGameController.getInstance().requestInterrupt();
            SpinnerHelper.hideSpinner();
            playGame(gameId);
          }

          @Override
          public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
            SpinnerHelper.hideSpinner();
            handleFailure();
          }
        }, true, true, Enums.TutorialType.TUTORIAL_TYPE_2, Enums.StartContext.BotChallengeRequested);
      }
    }

    private void playGame(String gameId) {
      // The state is stored before the launch, so the next round end moves on to the Facebook
      // login prompt; the calling activity is not finished here.
      State.set(State.PLAYING_SECOND_GAME_TURN);
      startActivityForGameWithGameId(activity, gameId);
    }

    private void handleFailure() {
      // Skips the Facebook stage; the prompt step then moves the state on to
      // PROMPTING_NEW_GAME_NAVIGATION_FROM_GAME_LIST.
      State.set(State.PLAYING_FACEBOOK_INVITEE);
      runStep(PromptNavigationToGameListFlowStep.class, activity);
    }
  }

  /**
   * Offers Facebook play: users already authenticated get a play-with-friends dialog, others get
   * an incentivized connect dialog.
   */
  public class FacebookLoginFlowStep extends FlowStep {
    Activity activity;

    @Override
    public void execute(Activity activity) {
      this.activity = activity;
      final OverlayManager overlayManager = OverlayManager.getOrCreateOverlay(activity);
      Dialog dialog;
      if (isConnectedToFacebook()) {
        dialog = new Dialog(R.layout.nued_play_with_friends);
        dialog.setClickListener(R.id.playWithFriends, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The state is set first, so the injection point below opens the invite screen through
            // its PLAYING_FACEBOOK_INVITEE case.
            State.set(State.PLAYING_FACEBOOK_INVITEE);
            overlayManager.reset();
            FlowManager.execute(InjectionPoint.IncentivizedFacebookLoginComplete,
                null, activity);
          }
        });
        dialog.setClickListener(R.id.noThanks, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            overlayManager.reset();
            handleRefusal();
          }
        });
      } else {
        dialog = new Dialog(R.layout.nued_connect_to_facebook_incentivized);
        dialog.setClickListener(R.id.connect, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            overlayManager.reset();
            // A successful connect grants the incentive credit and then reports completion; the
            // state is still PROMPTING_FACEBOOK_LOGIN, so execute advances it and falls through to
            // the invite step.
            FacebookConnectHelper.OnConnectListener listener = new FacebookConnectHelper.OnConnectListener() {
              @Override
              public void onConnect() {
                InventoryManager.getInstance().incentivizedFacebookCredit();
                FlowManager.execute(InjectionPoint.IncentivizedFacebookLoginComplete,
                    null, activity);
              }

              @Override
              public void onCancel() {
                // Canceling the connect is treated the same as tapping no thanks.
                handleRefusal();
              }
            };
            FacebookConnectHelper.connect(activity, listener, ConnectContext.NUX);
          }
        });
        dialog.setClickListener(R.id.noThanks, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            overlayManager.reset();
            handleRefusal();
          }
        });
      }
      // Back only dismisses the overlay and keeps PROMPTING_FACEBOOK_LOGIN, so the next round end
      // shows the prompt again.
      overlayManager.reset().consumeAllUiEvents().shade().backKey(false, new Runnable() {
        @Override
        public void run() {
          overlayManager.reset();
        }
      }).dialog(dialog);
    }

    /**
     * Refusal skips the invite stage and prompts the return to the game list.
     */
    private void handleRefusal() {
      State.set(State.PLAYING_FACEBOOK_INVITEE);
      runStep(PromptNavigationToGameListFlowStep.class, activity);
    }
  }

  /**
   * Opens the invite screen with the NewUserFlow invite context.
   */
  public class FacebookInviteFriendFlowStep extends FlowStep {
    @Override
    public void execute(Activity activity) {
      Intents.Builder builder = new Intents.Builder("invite.VIEW");
      builder.add("inviteContext", InviteContext.NewUserFlow);
      activity.startActivity(builder.toIntent());
    }
  }

  /**
   * Moves the state to the game-list prompt; tablets open the home screen directly, phones show
   * two stacked dialogs over the current activity.
   */
  public class PromptNavigationToGameListFlowStep extends FlowStep {
    @Override
    public void execute(Activity activity) {
      State.set(State.PROMPTING_NEW_GAME_NAVIGATION_FROM_GAME_LIST);
      if (Config.isLargeTablet()) {
        // On tablets a null activity leaves the state changed but opens nothing.
        if (activity != null) {
          activity.startActivity(new Intents.Builder("home.VIEW").toIntent());
        }
      } else {
        final OverlayManager overlayManager = OverlayManager.getOrCreateOverlay(activity);
        // Records an nufEOTEnabled occurrence in the same event store before the dialogs appear.
        LimitedEvent.occur("wb_nuf_limited_events", "nufEOTEnabled");
        overlayManager.reset().consumeAllUiEvents().shade().dialog(new Dialog(R.layout.nued_random))
            .dialog(new Dialog(R.layout.nued_back).setPosition(OverlayManager.Position.CENTER))
            .backKey(false, new Runnable() {
              @Override
              public void run() {
                overlayManager.reset();
                // Back dismisses the dialogs, and only the WORDWARS game also forwards the press
                // to the bridge controller.
                if (Config.GAME == Enums.Games.WORDWARS) {
                  BridgeGameController.getInstance().onBackPressed();
                }
              }
            });
      }
    }
  }

  public class SmsInvitationFlowStep extends FlowStep {
    @Override
    public void execute(Activity activity) {
      // FINAL_STATE is stored first, which also calls FlowManager.finish, and only then does the
      // invite screen start.
      State.set(State.FINAL_STATE);
      activity.startActivity(new Intents.Builder("incentivizedInvite.VIEW").add("inviteContext", InviteContext.NewUserFlow).toIntent());
    }
  }

  /**
   * Stored by name, not ordinal, so reordering constants keeps saved progress valid; renaming or
   * removing one makes a saved value unreadable, and get maps that to FINAL_STATE.
   */
  public enum State {
    INITIAL_STATE,
    USING_TUTORIAL,
    PROMPTING_LOGIN,
    PROMPTING_FIRST_OPPONENT_SELECTION,
    REQUESTING_FIRST_GAME,
    PLAYING_FIRST_GAME_TURN,
    REQUESTING_SECOND_GAME,
    PLAYING_SECOND_GAME_TURN,
    PROMPTING_FACEBOOK_LOGIN,
    PLAYING_FACEBOOK_INVITEE,
    PROMPTING_NEW_GAME_NAVIGATION_FROM_GAME_LIST,
    LEAVING_GAME_LIST,
    PROMPTING_SINGLE_PLAYER_GAME_CREATION,
    REVISITING_GAME_LIST_AFTER_BACK_BUTTON_PRESSED,
    LEAVING_NEW_GAME_MENU,
    WAITING_FOR_MULTIPLAYER_TURN_COMPLETION,

    FINAL_STATE,
    ;

    /**
     * Key under which the state name is kept in the wb_nuf_limited_events store.
     */
    private static String STORE_KEY = "State";

    public static State get() {
      // A user with nothing stored starts in INITIAL_STATE.
      String stateName = LimitedEvent.getValue("wb_nuf_limited_events", STORE_KEY, State.INITIAL_STATE.name());

      State state;
      try {
        // An unrecognized stored name ends the sequence instead of throwing.
        state = State.valueOf(stateName);
      } catch (IllegalArgumentException e) {
        state = FINAL_STATE;
      }

      return state;
    }

    public static void set(State newValue) {
      // Reading first makes repeated sets of the same value no-ops and lets FINAL_STATE block
      // every later change.
      State oldValue = get();
      if (oldValue != newValue) {
        if (oldValue == FINAL_STATE) {
          Timber.w("Illegal state change ignored: %s->%s", oldValue, newValue);
        } else {
          LimitedEvent.setValue("wb_nuf_limited_events", STORE_KEY, newValue.name());
          Timber.d("State: %s->%s", oldValue, newValue);
          // FlowManager.finish runs only on the actual transition into FINAL_STATE, never when
          // FINAL_STATE is set again.
          if (newValue == FINAL_STATE) {
            FlowManager.finish();
          }
        }
      }
    }
  }
}
