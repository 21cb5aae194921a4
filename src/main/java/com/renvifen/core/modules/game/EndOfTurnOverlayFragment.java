/*
 * Slides a result panel up from the bottom of the screen after a turn or at the end of a game. The
 * static show, hide, minimize and maximize calls act on the one live instance, which is registered
 * while its view exists, and they post the animation work onto the UI thread. For end of turn,
 * update starts two requests, one for suggested users and one for the game list. Each listener
 * stores its results in lock-guarded collections and calls updateSuggestionList, which draws only
 * after both requests have reported, filling at most three rows from nudges, games waiting on your
 * move and suggested users. For end of game, setGame fills the title, result, brag and rematch
 * buttons from the two players' ids, scores and names, and every screen opened from here first
 * passes through the installed IntentHandler.
 */
package com.renvifen.core.modules.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.api.SuggestedUsersManager;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.invite.InviteContext;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.modules.promo.AppRater;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.singleplayer.SinglePlayerManager;
import com.renvifen.core.modules.singleplayer.model.Level;
import com.renvifen.core.modules.singleplayer.model.LevelStatus;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerLevelMetaData;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.aid.AidInboxFragment;
import com.renvifen.core.social.aid.AidInboxManager;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.TimeAgoParser;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class EndOfTurnOverlayFragment extends BaseFragment {

    private static final String TAG = EndOfTurnOverlayFragment.class.getCanonicalName();

    /**
     * Built once when the class loads. LAST_SEEN_X takes one argument, the relative time of a
     * user's last login, and LAST_TURN takes the relative time of a game's last move.
     */
    protected static final MessageFormat LAST_SEEN_X = Application.getFormatForStringResource(R.string.eoto_start_last_seen);
    protected static final MessageFormat LAST_TURN = Application.getFormatForStringResource(R.string.last_turn);

    /**
     * The instance the static entry points act on. onCreateView sets it, and onDestroyView clears
     * it only while it still points at that fragment, so a newer fragment's registration survives
     * an older one's teardown. While it is null, show, hide, minimize, maximize() and
     * setIntentHandler do nothing.
     */
    private static EndOfTurnOverlayFragment instance;

    /**
     * Static, so it is shared by every instance and outlives view rebuilds. Every access locks on
     * the list itself, because the users listener stores results before it hops to the UI thread,
     * while renderSuggestions reads them.
     */
    private static final List<SuggestedUser> suggestedUsers = new ArrayList<SuggestedUser>();

    private ImageButton randomBuddy;
    private ImageButton facebookFriends;
    private ImageButton rematchBuddy;
    private View suggestionListContainerView;
    private LinearLayout gameoverContainer;
    private LinearLayout suggestionList;
    private LinearLayout background;

    private TextView titleText;
    private TextView resultText;

    private ImageButton bragButton;
    private ImageButton getMoreButton;
    private ImageButton rematchButton;

    private RelativeLayout spinner;
    private LayoutInflater inflater;

    /**
     * The game just shown. It is skipped when the game list is turned into suggestions and again
     * when rows are drawn.
     */
    private String activeGameId;
    /**
     * Stays -1 until a setGame call records the opponent.
     */
    private long activeOpponentUserId = -1;

    /**
     * Moves Hidden, AnimatingIn, Showing, AnimatingOut, then Hidden again. slideIn and slideOut
     * read it to decide whether and from where to animate, and onPause reads it to settle an
     * interrupted animation.
     */
    private enum AnimationState {
        Showing,
        Hidden,
        AnimatingIn,
        AnimatingOut,
    }

    /**
     * Selects which panel is in play: END_OF_TURN uses the suggestion list container and
     * END_OF_GAME uses the game-over container.
     */
    public enum OverlayType {
        END_OF_TURN,
        END_OF_GAME
    }

    /**
     * A flip flag that pairs the completions of the users request and the games request; see
     * notifyRequestCompleted.
     */
    private boolean isFirstRequestCompleted = false;
    /**
     * Holds the NUDGE and PLAY lists built from the game list. Each fetch replaces both lists
     * whole, under the map's own lock.
     */
    private final Map<SuggestedGame.SuggestedGameType,ArrayList<SuggestedGame>> suggestedGames =
            new HashMap<SuggestedGame.SuggestedGameType, ArrayList<SuggestedGame>>();

    private OverlayType type;

    /**
     * Re-read at the start of each setGame, so players are matched against the current stored user
     * id.
     */
    private Preferences preferences = Preferences.getInstance();
    /**
     * Time in milliseconds of the last click checked by buttonGuard, shared by every row button,
     * so a tap on one row also blocks taps on the others for a second.
     */
    private long buttonGuard = 0L;

    private AnimationState animationState = AnimationState.Hidden;

    /**
     * The default declines every intent, so startActivity falls through to a normal launch until
     * setIntentHandler installs another handler.
     */
    private IntentHandler handler = new IntentHandler() {
        @Override
        public boolean handleIntent(Intent intent) {
            return false;
        }
    };

    /**
     * Marks the panel as fully shown when the slide-in finishes. onPause also calls it directly to
     * settle the state.
     */
    Animation.AnimationListener slideInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animationState = AnimationState.Showing;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * The translate animation has no fill-after, so GONE is what keeps the panel out of view and
     * out of the layout once it has slid away. Resetting to Hidden lets a later slideIn run.
     */
    Animation.AnimationListener slideOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            background.setVisibility(View.GONE);

            animationState = AnimationState.Hidden;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * The type and the game are applied on the calling thread, touching the views directly, and
     * only slideIn is posted to the UI thread. END_OF_TURN triggers update, which shows a loading
     * row and starts both requests, while END_OF_GAME asks the app rater instead. With no activity
     * attached, the data is still set but nothing slides in.
     */
    public static void show(OverlayType type, Game game) {
        if (instance != null) {
            instance.setType(type);
            instance.setGame(game);

            if (type == OverlayType.END_OF_TURN) {
                instance.update();
            } else {
                instance.showAppRater();
            }

            Activity activity = instance.getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.slideIn();
                }
            });
        }
    }

    /**
     * Follows the Game overload step for step for dice games. The activity is cast to
     * BaseActivity, but only runOnUiThread is used on it.
     */
    public static void show(OverlayType type, DiceGame game) {
        if (instance != null) {
            instance.setType(type);
            instance.setGame(game);

            if (type == OverlayType.END_OF_TURN) {
                instance.update();
            } else {
                instance.showAppRater();
            }

            BaseActivity activity = (BaseActivity) instance.getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.slideIn();
                }
            });
        }
    }

    /**
     * slideOut itself does nothing unless the panel is showing or still sliding in.
     */
    public static void hide() {
        if (instance != null) {
            Activity activity = instance.getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.slideOut();
                }
            });
        }
    }

    /**
     * toggleDrawer(true) collapses the current panel only if it is visible.
     */
    public static void minimize() {
        if (instance != null) {
            Activity activity = instance.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.toggleDrawer(true);
                }
            });
        }
    }

    /**
     * Sets the type first so that toggleDrawer picks the matching panel. setType also hides the
     * panel of the other type.
     */
    public static void maximize(OverlayType type) {
        instance.setType(type);
        EndOfTurnOverlayFragment.maximize();
    }

    /**
     * toggleDrawer(false) opens the current panel only if it is not already visible.
     */
    public static void maximize() {
        if (instance != null) {
            Activity activity = instance.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.toggleDrawer(false);
                }
            });
        }
    }

    /**
     * The handler gets the first chance at every intent this fragment starts. The call is dropped
     * while no instance is registered, so it has effect only once a view has been created.
     */
    public static void setIntentHandler(IntentHandler inHandler) {
        if (instance != null) {
            instance.setHandler(inHandler);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * A new-turn push reloads the suggestions so that the list follows the turn change. Every
     * other action is passed to the base class.
     */
    @Override
    public void onAction(final String action, Bundle extras) {
        if ("com.renvifen.core.push.NEW_TURN".equals(action)) {
            update();
        } else {
            super.onAction(action, extras);
        }
    }

    /**
     * Reached only for END_OF_GAME. AppRater.showIfNotShown decides whether to appear.
     */
    private void showAppRater() {
        if (getActivity() != null) {
            AppRater.showIfNotShown(getActivity());
        }
    }

    public void setHandler(IntentHandler inHandler) {
        handler = inHandler;
    }

    /**
     * Only hides the panel that the other type uses. It never makes the chosen panel visible; that
     * panel keeps its current state until toggle or toggleDrawer changes it.
     */
    private void setType(OverlayType type) {
        this.type = type;
        if (type == OverlayType.END_OF_TURN) {
            gameoverContainer.setVisibility(View.GONE);
        } else {
            suggestionListContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the previous call was under 1000 ms ago, and records the current time
     * either way, so steady rapid tapping stays blocked until there is a full second's pause.
     * Example: taps at 0, 600 and 1700 ms: the tap at 600 is blocked (600 < 1000), and the tap at
     * 1700 passes because only 1100 ms have passed since the tap at 600.
     */
    private boolean buttonGuard() {
        long now = System.currentTimeMillis();
        boolean isGuarded = now - buttonGuard < 1000;
        buttonGuard = now;
        return isGuarded;
    }

    /**
     * Self is player1 when player1's user id equals the stored user id, and player2 otherwise. The
     * opponent is whichever player is not self, compared by reference.
     */
    private void setGame(DiceGame game) {
        preferences = Preferences.getInstance();
        activeGameId = game.getGameId();

        DicePlayer self = (game.getPlayer1().getUserId() == preferences.getUserId() ?
                game.getPlayer1() : game.getPlayer2());
        DicePlayer opponent = (game.getPlayer1() == self ? game.getPlayer2() : game.getPlayer1());

        activeOpponentUserId = opponent.getUserId();

        // A game with no game-over date returns here, after the game id and opponent are recorded,
        // and leaves the earlier title, result and buttons untouched. youDeclined is true only for
        // an unaccepted game where self is player2.
        boolean youDeclined = false;
        if (game.getGameOverDate() == null) {
            return;
        } else if (game.isGameAccepted() || self != game.getPlayer2()) {
            youDeclined = false;
        } else {
            youDeclined = true;
        }

        // decoratedGameOverText returns an empty string if either name is null, and the brag post
        // then carries that empty text.
        String bragText = decoratedGameOverText(self.getDisplayName(), self.getScore(),
                opponent.getDisplayName(), opponent.getScore());

        // These are the defaults for every outcome: brag hidden and get-more shown. Only a win
        // without a resignation swaps them.
        bragButton.setVisibility(View.GONE);
        getMoreButton.setVisibility(View.VISIBLE);

        if (game.getWinningPlayerId() == self.getUserId()) {
            titleText.setText(R.string.eoto_title_you_won);
            // Any resigning id other than -1 means someone resigned. On a win, that is read as the
            // opponent forfeiting.
            if (game.getResigningPlayerId() != -1) {
                resultText.setText(Application.getContext()
                        .getString(R.string.eoto_result_x_forfeited, opponent.getDisplayName()));
            } else {
                resultText.setText(bragText);
                // Local dice games keep the brag button hidden even on a clean win.
                if (!game.isLocal()) {
                    bragButton.setVisibility(View.VISIBLE);
                }
                getMoreButton.setVisibility(View.GONE);
            }
        } else if (game.getWinningPlayerId() == opponent.getUserId()) {
            titleText.setText(R.string.eoto_title_you_lost);
            if (game.getResigningPlayerId() != -1) {
                resultText.setText(R.string.eoto_result_you_forfeited);
            } else {
                resultText.setText(bragText);
            }
        } else if (!game.isGameAccepted()) {
            if (youDeclined) {
                titleText.setText(
                    Application.getContext().getString(R.string.eoto_title_you_declined_x, opponent.getDisplayName())
                );
            } else {
                titleText.setText(
                    Application.getContext().getString(R.string.eoto_title_x_declined_you, opponent.getDisplayName())
                );
            }
            resultText.setText("");
        } else {
            titleText.setText(R.string.eoto_title_you_tied);
            resultText.setText("");
        }

        // Dice games pass an empty friend-id list to the brag post, where the Game overload looks
        // up cached friends.
        setupRematchButton(game.isLocal(), opponent.getUserId());
        setupBragButton(bragText, new ArrayList<String>());
    }

    /**
     * Index 0 and index 1 of the players list are taken as the two sides. Self is matched by
     * player id against the stored user id, while the winner and resigner checks compare user ids.
     */
    private void setGame(Game game) {
        preferences = Preferences.getInstance();
        activeGameId = game.getGameId();

        GenericPlayer self = (game.getPlayers().get(0).getPlayerId() == preferences.getUserId() ?
                game.getPlayers().get(0) : game.getPlayers().get(1));
        GenericPlayer opponent = (game.getPlayers().get(0) == self ? game.getPlayers().get(1) : game.getPlayers().get(0));

        activeOpponentUserId = opponent.getUserId();

        // As for dice games: a game still in play leaves the title, result, brag and rematch setup
        // as they were.
        if (!game.isGameOver()) {
            return;
        }

        // status 2 marks a declined game
        boolean youDeclined = (game.getStatus() == 2) && (self == game.getPlayers().get(1));

        // Names for the brag text come from the game's user map when an entry exists, and fall
        // back to the player record. The forfeit and decline lines always use the player name.
        User selfUser = game.getUsers().get(self.getUserId());
        User opponentUser = game.getUsers().get(opponent.getUserId());

        String selfName = (selfUser != null ? selfUser.getDisplayName() : self.getPlayerName());
        String opponentName = (opponentUser != null ? opponentUser.getDisplayName() : opponent.getPlayerName());

        String bragText = decoratedGameOverText(selfName, self.getScore(), opponentName, opponent.getScore());

        bragButton.setVisibility(View.GONE);
        getMoreButton.setVisibility(View.VISIBLE);

        if (game.getWinningPlayerId() == self.getUserId()) {
            titleText.setText(R.string.eoto_title_you_won);
            // Unlike the dice overload, the forfeit line appears only when the resigning id
            // matches the opponent's user id exactly.
            if (game.getResigningPlayerId() == opponent.getUserId()) {
                resultText.setText(Application.getContext()
                        .getString(R.string.eoto_result_x_forfeited, opponent.getPlayerName()));
            } else {
                resultText.setText(bragText);
                // Here the brag button shows on any non-forfeit win, local games included.
                bragButton.setVisibility(View.VISIBLE);
                getMoreButton.setVisibility(View.GONE);
            }
        } else if (game.getWinningPlayerId() == opponent.getUserId()) {
            titleText.setText(R.string.eoto_title_you_lost);
            if (game.getResigningPlayerId() == self.getUserId()) {
                resultText.setText(R.string.eoto_result_you_forfeited);
            } else {
                resultText.setText(bragText);
            }
        } else if (game.getStatus() == 2) {
            if (youDeclined) {
                titleText.setText(
                    Application.getContext().getString(R.string.eoto_title_you_declined_x, opponent.getPlayerName())
                );
            } else {
                titleText.setText(
                    Application.getContext().getString(R.string.eoto_title_x_declined_you, opponent.getPlayerName())
                );
            }
            resultText.setText("");
        } else {
            titleText.setText(R.string.eoto_title_you_tied);
            resultText.setText("");
        }

        // Rematch targets the opponent's player id here, where the dice overload passes the user
        // id.
        setupRematchButton(game.isLocal(), opponent.getPlayerId());
        setupBragButton(bragText,
                ContactManager.getInstance().findCachedFriend(opponent.getUserId()));
    }

    /**
     * Local games hide the button. The listener is rebound on every call so that a tap targets the
     * opponent from the latest setGame.
     */
    private void setupRematchButton(boolean isLocal, final long userId) {
        if (isLocal) {
            rematchButton.setVisibility(View.GONE);
        } else {
            rematchButton.setVisibility(View.VISIBLE);
        }

        rematchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rematch(userId);
            }
        });
    }

    /**
     * The listener captures this call's brag text and friend ids. The next setGame replaces it.
     */
    private void setupBragButton(final String bragText, final List<String> opponentFBUids) {
        FacebookHelper.getInstance();

        bragButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFacebookBrag(bragText, opponentFBUids);
            }
        });
    }

    /**
     * A successful post records one "Brag" achievement step, and a failed post is ignored.
     */
    private void sendFacebookBrag(final String bragText, final List<String> opponentFBUids) {
        FacebookHelper.getInstance().post(getActivity(), bragText, opponentFBUids,
            new Posting.OnPostSuccessListener() {
                @Override public void onPostSuccess() {
                    AchievementManager.getInstance().track(new ProgressDto("Brag"));
                }
            }, new Posting.OnPostFailureListener() {
                @Override public void onPostFailure() {
                }
            }, ViralityManager.PostContext.MULTI_PLAYER_BRAG_EOT);
    }

    /**
     * Arguments go in the order winner name, loser name, winner score, loser score. Example: 1200
     * against 950 gives (self, opponent, 1200, 950), and a 500 to 500 tie takes the else branch
     * and gives (opponent, self, 500, 500). The grouping decimal format is set on the third and
     * fourth format elements in pattern order.
     */
    private String decoratedGameOverText(String self, int selfScore, String opponent, int opponentScore) {
        if (self == null || opponent == null) {
            return "";
        }

        NumberFormat decimalFormat = new DecimalFormat();
        decimalFormat.setGroupingUsed(true);

        MessageFormat whoBeatWhomFormat = new MessageFormat(Application.getContext().getString(R.string.eoto_who_beat_whom));
        whoBeatWhomFormat.setFormat(2, decimalFormat);
        whoBeatWhomFormat.setFormat(3, decimalFormat);
        String ret = "";

        if (selfScore > opponentScore) {
            ret = whoBeatWhomFormat.format(new Object[]{self, opponent, selfScore, opponentScore});
        } else {
            ret = whoBeatWhomFormat.format(new Object[]{opponent, self, opponentScore, selfScore});
        }

        return ret;
    }

    /**
     * On yes, it shows the spinner and creates a game against the given id with the rematch start
     * context. Success logs the rematch and opens the new game by id, and failure hides the
     * spinner and shows an error toast. "Maybe later" only closes the dialog.
     */
    private void rematch(final long userId) {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.eoto_rematch).setCancelable(true).setPositiveButton(
            R.string.general_yes, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    showSpinner();
                    CreateGameDataSource.createGame(userId, true, new CreateGameDataSource.GameCreateListener() {
                        @Override public void onGameCreated(String gameId) {
                            SpinnerHelper.hideSpinner();
                            Application.getAnalytics().log(Analytics.GAME_endofturn_new_rematch);

                            Intents.Builder builder = new Intents.Builder("game.VIEW");
                            builder.add("game.id", gameId);

                            startActivity(builder.toIntent());
                        }

                        @Override public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                            SpinnerHelper.hideSpinner();
                            SafeToast.show(R.string.error_loading_game, Toast.LENGTH_LONG);
                        }
                    }, Enums.StartContext.PostGameRematch);
                }
            }
        ).setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * Slides the panel from one full height below its resting place up to it in 400 ms, and
     * fill-after holds the end position. A call while Showing does nothing. A call while
     * AnimatingIn or AnimatingOut restarts the slide from the bottom.
     */
    private void slideIn() {
        if (animationState == AnimationState.Showing) {
            return;
        }

        animationState = AnimationState.AnimatingIn;

        TranslateAnimation fromSlide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        fromSlide.setFillAfter(true);
        fromSlide.setDuration(400);
        fromSlide.setAnimationListener(slideInListener);

        // The panel becomes VISIBLE through a runnable posted 10 ms after the animation is
        // started, not before it.
        background.startAnimation(fromSlide);
        background.postDelayed(new Runnable() {
            @Override
            public void run() {
                background.setVisibility(View.VISIBLE);
            }
        }, 10);

        // A suggestion list that is INVISIBLE is turned to GONE so that it takes no space. A
        // visible list is left as it is.
        if (suggestionListContainerView.getVisibility() != View.VISIBLE) {
            suggestionListContainerView.setVisibility(View.GONE);
        }

        Application.getAnalytics().log(Analytics.GAME_endofturn_shown);
    }

    /**
     * When the panel is still sliding in, this reads the current vertical offset from the running
     * animation's matrix and divides it by the panel height to get a fraction of its own height,
     * so the slide-out starts where the panel is now. Example: height 400 px and offset 100 px
     * give 0.25, and the panel slides from 0.25 to 1.0. A zero height falls back to 1.0, fully
     * off. In the Hidden and AnimatingOut states nothing happens.
     */
    private void slideOut() {
        Animation oldAnimation = background.getAnimation();

        if (animationState == AnimationState.AnimatingIn) {
            Transformation animTransformation = new Transformation();
            float[] animValues = new float[9];
            oldAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), animTransformation);
            Matrix animFillMatrix = animTransformation.getMatrix();
            animFillMatrix.getValues(animValues);

            float curYDelta = background.getHeight() > 0
                    ? animValues[Matrix.MTRANS_Y] / background.getHeight() : 1.0f;

            oldAnimation.cancel();

            animateSlideOut(curYDelta);
        } else if (animationState == AnimationState.Showing) {
            animateSlideOut(0.0f);
        }
    }

    /**
     * Moves from the given fraction of the panel's own height down to one full height in 400 ms.
     * The state is set before the start so that a concurrent slideIn or slideOut sees
     * AnimatingOut.
     */
    private void animateSlideOut(float curYDelta) {
        TranslateAnimation toSlide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, curYDelta, Animation.RELATIVE_TO_SELF, 1.0f);

        toSlide.setAnimationListener(slideOutListener);
        toSlide.setDuration(400);

        animationState = AnimationState.AnimatingOut;
        background.startAnimation(toSlide);
    }

    /**
     * Stores the users, then schedules the pairing check on the UI thread. A failure also counts
     * as a finished request, so the pair still completes and draws whatever is stored.
     */
    private GameDataSource.OnGetSuggestedUsersListener getSuggestedUsersListener =
            new GameDataSource.OnGetSuggestedUsersListener() {
                @Override
                public void onSuggestedUsers(List<SuggestedUser> users) {
                    setSuggestedUsers(users);

                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSuggestionList();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    updateSuggestionList();
                }
            };

    /**
     * Skips local games, tournaments and the current game. A game becomes PLAY when it is really
     * your turn. When it is their turn, it becomes NUDGE only once a day has passed since the last
     * move and, if a nudge was recorded, also a day since that nudge.
     */
    private GameDataSource.OnGetGamesListener getGamesListener = new GameDataSource.OnGetGamesListener() {
        @Override
        public void onGetGames(List<GenericGameSummary> list) {
            Preferences pref = Preferences.getInstance();

            ArrayList<SuggestedGame> nudge = new ArrayList<SuggestedGame>();
            ArrayList<SuggestedGame> play = new ArrayList<SuggestedGame>();

            for (GenericGameSummary game : list) {
                if (game.isLocal() || game.isTournament() || game.getGameId().equals(activeGameId)) {
                    continue;
                }

                SuggestedGame suggestedGame = new SuggestedGame();
                suggestedGame.setDisplayName(game.getOpponentName(pref.getUserId()));
                suggestedGame.setId(game.getGameId());
                suggestedGame.setLastActive(game.getLastMoveDate());
                suggestedGame.setPictureUrlMedium(game.getOpponentPictureUrlMedium(pref.getUserId()));
                suggestedGame.setOpponentId(game.getOpponentUserId(pref.getUserId()));

                if (game.isReallyYourTurn(pref.getUserId())) {
                    suggestedGame.setType(SuggestedGame.SuggestedGameType.PLAY);
                    play.add(suggestedGame);
                } else if (game.isTheirTurn(pref.getUserId())) {
                    // Example: last move 30 h ago gives 24 − 30 = −6 h. If a nudge was sent 10 h
                    // ago, this becomes 14 h left and the game is not listed. With no recorded
                    // nudge it stays −6 h and the game is listed. With no last-move date it stays
                    // 0, which also counts as nudgeable.
                    long timeRemaining = 0L;
                    long now = new Date().getTime();
                    long day = 24 * 60 * 60 * 1000;

                    if (game.getLastMoveDate() != null) {
                        timeRemaining = day - (now - game.getLastMoveDate().getTime());
                    }

                    if (game.getLastNudge() != null && timeRemaining < 0) {
                        timeRemaining = day - (now - game.getLastNudge().getTime());
                    }

                    if (timeRemaining <= 0) {
                        suggestedGame.setType(SuggestedGame.SuggestedGameType.NUDGE);
                        nudge.add(suggestedGame);
                    }
                }
            }

            setSuggestedGames(nudge, play);

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSuggestionList();
                }
            });
        }

        // Cached lists are ignored and do not count toward the request pair.
        @Override
        public void onCachedGames(List<GenericGameSummary> list) {
        }

        // A failure still counts as one finished request. Suggestions are then drawn from whatever
        // the lists hold.
        @Override
        public void onFailure() {
            updateSuggestionList();
        }
    };

    /**
     * Shows the loading row, then fires both requests, each of which ends in updateSuggestionList.
     * The inbox button setup mirrors onViewCreated but only switches the button to the inbox; it
     * never switches it back when the condition fails.
     */
    private void update() {
        renderSpinner();

        SuggestedUsersManager.getInstance().getSuggestedUsers(getSuggestedUsersListener);
        GameDataSource.getGames(getGamesListener);

        if (Settings.getMutableBoolean(R.bool.aid_requesting_enabled)
            && FacebookHelper.getInstance().isAuthenticated()) {
            facebookFriends.setImageResource(R.drawable.button_inbox_states);
            facebookFriends.setOnClickListener(inboxListener);

            if (AidInboxManager.getInstance().getRequestCount() > 0) {
                // Pulses only while aid requests are waiting. The fragment's view must exist at
                // this point.
                Animation pulse = AnimationUtils.loadAnimation(getView().getContext(), R.anim.pulse);
                facebookFriends.startAnimation(pulse);
            }
        }
    }

    /**
     * A null response is treated as empty, so it clears the stored users.
     */
    private void setSuggestedUsers(List<SuggestedUser> users) {
        synchronized (suggestedUsers) {
            suggestedUsers.clear();
            if (users == null) {
                users = new ArrayList<SuggestedUser>();
            }
            suggestedUsers.addAll(users);
        }
    }

    /**
     * Hands back a copy so that callers can sort and iterate without holding the lock.
     */
    private List<SuggestedUser> getSuggestedUsers() {
        synchronized (suggestedUsers) {
            return new ArrayList<SuggestedUser>(suggestedUsers);
        }
    }

    private void removeSuggestedUser(SuggestedUser user) {
        synchronized (suggestedUsers) {
            suggestedUsers.remove(user);
        }
    }

    private void setSuggestedGames(ArrayList<SuggestedGame> nudge, ArrayList<SuggestedGame> play) {
        synchronized (suggestedGames) {
            suggestedGames.clear();
            suggestedGames.put(SuggestedGame.SuggestedGameType.NUDGE,  nudge);
            suggestedGames.put(SuggestedGame.SuggestedGameType.PLAY, play);
        }
    }

    /**
     * A type with no entry yields a fresh empty list. Stored lists are copied, so changes to the
     * stored data go through removeSuggestedGame.
     */
    private List<SuggestedGame> getSuggestedGames(SuggestedGame.SuggestedGameType type) {
        synchronized (suggestedGames) {
            if (suggestedGames.containsKey(type)) {
                return new ArrayList<SuggestedGame>(suggestedGames.get(type));
            } else {
                return new ArrayList<SuggestedGame>();
            }
        }
    }

    /**
     * Removes the game from the stored list for its own type. This relies on setSuggestedGames
     * having stored a list for that type.
     */
    private void removeSuggestedGame(SuggestedGame game) {
        synchronized (suggestedGames) {
            suggestedGames.get(game.getType()).remove(game);
        }
    }

    // Returns true on every second call, i.e. once both the users and games requests have completed
    private synchronized boolean notifyRequestCompleted() {
        // Example: starting false, the first call flips to true and returns false, the second
        // flips back to false and returns true, and a third call starts a new pair.
        isFirstRequestCompleted = !isFirstRequestCompleted;
        return !isFirstRequestCompleted;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers itself as the static instance before inflating. The layout root is cast to
        // LinearLayout and used as the sliding background.
        instance = this;

        View result = inflater.inflate(R.layout.endofturn_fragment, container, false);
        randomBuddy = (ImageButton) result.findViewById(R.id.randomBuddy);
        facebookFriends = (ImageButton) result.findViewById(R.id.facebookFriends);
        rematchBuddy = (ImageButton) result.findViewById(R.id.rematchBuddy);
        suggestionListContainerView = result.findViewById(R.id.suggestionListContainerView);
        suggestionList = (LinearLayout) result.findViewById(R.id.suggestionList);
        background = (LinearLayout) result;
        gameoverContainer = (LinearLayout) result.findViewById(R.id.gameoverContainer);
        titleText = (TextView) result.findViewById(R.id.titleText);
        resultText = (TextView) result.findViewById(R.id.resultText);
        bragButton = (ImageButton) result.findViewById(R.id.bragButton);
        getMoreButton = (ImageButton) result.findViewById(R.id.getMoreButton);
        rematchButton = (ImageButton) result.findViewById(R.id.rematchButton);

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();

        // When paused mid-animation, this runs the matching end listener by hand so the state
        // lands on Showing, or on Hidden with the panel set to GONE, instead of staying in a
        // transient state. The running animation itself is not cancelled.
        Animation oldAnimation = background.getAnimation();

        if (oldAnimation != null && !oldAnimation.hasEnded()) {
            switch (animationState) {
                case AnimatingIn:
                    slideInListener.onAnimationEnd(oldAnimation);
                    break;
                case AnimatingOut:
                    slideOutListener.onAnimationEnd(oldAnimation);
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference only while it still names this fragment.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The facebookFriends button opens the aid inbox when aid requesting is enabled and
        // Facebook is authenticated, and the invite screen otherwise. The minimize arrow appears
        // only when the resource flag is set, and it toggles the panel for the current type.
        randomBuddy.setOnClickListener(randomListener);

        if (Settings.getMutableBoolean(R.bool.aid_requesting_enabled)
                && FacebookHelper.getInstance().isAuthenticated()) {
            facebookFriends.setImageResource(R.drawable.button_inbox_states);
            facebookFriends.setOnClickListener(inboxListener);

            if (AidInboxManager.getInstance().getRequestCount() > 0) {
                Animation pulse = AnimationUtils.loadAnimation(view.getContext(), R.anim.pulse);
                facebookFriends.startAnimation(pulse);
            }
        } else {
            facebookFriends.setOnClickListener(facebookFriendsListener);
        }

        rematchBuddy.setOnClickListener(rematchListener);
        inflater = LayoutInflater.from(getActivity());

        ImageButton minimize = (ImageButton) view.findViewById(R.id.minimizeButton);
        if (getResources().getBoolean(R.bool.eoto_disclosure_arrow)) {
            minimize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggle((type == OverlayType.END_OF_TURN) ? suggestionListContainerView : gameoverContainer);
                }
            });
        } else {
            minimize.setVisibility(View.GONE);
        }

        // The get-more button opens the store and logs the tap first.
        getMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.getAnalytics().log(Analytics.GAME_gameover_getmore);

                Intents.Builder builder = new Intents.Builder("store.VIEW");

                startActivity(builder.toIntent());
            }
        });
    }

    /**
     * A true argument collapses a visible panel, and a false argument opens a hidden one; any
     * other combination leaves the panel as it is. Example: minimize while the panel is already
     * hidden matches neither clause, so nothing changes.
     */
    private void toggleDrawer(boolean isVisible) {
        View theVisibleOne = (type == OverlayType.END_OF_TURN) ? suggestionListContainerView : gameoverContainer;

        if (theVisibleOne.getVisibility() == View.VISIBLE && isVisible || theVisibleOne.getVisibility() != View.VISIBLE && !isVisible) {
            toggle(theVisibleOne);

        }
    }

    /**
     * Flips between VISIBLE and GONE. INVISIBLE counts as not visible and becomes VISIBLE.
     */
    private void toggle(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests a random opponent, and gameCreateListener handles the outcome.
     */
    private View.OnClickListener randomListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSpinner();
            Application.getAnalytics().log(Analytics.GAME_endofturn_new_random);
            CreateGameDataSource.createRandomGame(gameCreateListener);
        }
    };

    /**
     * Opens the invite screen with this overlay as its context and return.action 1, with the new
     * page pushing in from the right.
     */
    private View.OnClickListener facebookFriendsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.GAME_endofturn_new_facebook);

            Intents.Builder builder = new Intents.Builder("invite.VIEW");
            builder.add("inviteContext", InviteContext.EndTurnOverlay);
            builder.add("return.action", 1);

            startActivity(builder.toIntent());
            getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    };

    /**
     * Used instead of the facebookFriendsListener when aid requesting is enabled
     * and the user is authenticated with Facebook.
     */
    private View.OnClickListener inboxListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.GAME_endofturn_new_facebook);

            Intents.Builder builder = new Intents.Builder("aidInbox.VIEW")
                    .add("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom",
                            AidInboxFragment.SurfacedFrom.END_OF_TURN_OVERLAY);

            startActivity(builder.toIntent());
            getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    };

    /**
     * Opens the rematch list screen. This differs from rematchButton, which directly offers a new
     * game against the last opponent.
     */
    private View.OnClickListener rematchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.GAME_endofturn_new_rematch);

            Intents.Builder builder = new Intents.Builder("rematch.VIEW");
            builder.add("return.action", 1);

            startActivity(builder.toIntent());
            getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    };

    /**
     * Shared by random games and games started with suggested users. Only WAITING_FOR_OPPONENT
     * produces a toast; other failure reasons just hide the spinner.
     */
    private CreateGameDataSource.GameCreateListener gameCreateListener =
            new CreateGameDataSource.GameCreateListener() {
                @Override
                public void onGameCreated(String gameId) {
                    hideSpinner();
                    Intents.Builder builder = new Intents.Builder("game.VIEW");
                    builder.add("game.id", "" + gameId);

                    startActivity(builder.toIntent());
                }

                @Override
                public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                    hideSpinner();

                    if (reason == CreateGameDataSource.GameNotCreatedReason.WAITING_FOR_OPPONENT) {
                        SafeToast.show(R.string.new_game_started_when_opponent_found, Toast.LENGTH_LONG);
                    }
                }
            };

    /**
     * Replaces the list content with the loading row on the UI thread. With no activity attached,
     * the list keeps its old rows.
     */
    private void renderSpinner() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                suggestionList.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                spinner = (RelativeLayout) inflater.inflate(R.layout.endofturn_loading, null);
                suggestionList.addView(spinner);
            }
        });
    }

    /**
     * Returns until the second request of the pair has reported, then clears the list and redraws
     * it on the UI thread.
     */
    private synchronized void updateSuggestionList() {
        if (!notifyRequestCompleted()) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                suggestionList.removeAllViews();
                renderSuggestions();
            }
        });
    }

    /**
     * Copies the three lists under their locks and sorts them by their own natural order, then
     * builds the rows on the UI thread. Nudge taps and declined starts call it directly, outside
     * the request pairing.
     */
    private synchronized void renderSuggestions() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final List<SuggestedGame> nudgeGames = getSuggestedGames(SuggestedGame.SuggestedGameType.NUDGE);
        final List<SuggestedGame> playGames = getSuggestedGames(SuggestedGame.SuggestedGameType.PLAY);
        final List<SuggestedUser> suggestedUsers = getSuggestedUsers();

        Collections.sort(nudgeGames);
        Collections.sort(playGames);
        Collections.sort(suggestedUsers);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                suggestionList.removeAllViews();

                // Counts rows drawn from games and users toward the limit of three. Dividers go
                // only between counted rows.
                int renderedGames = 0;

                // Show at most one nudge, the first in sort order.
                for (SuggestedGame nudgeGame : nudgeGames) {
                    // activeGameId can change through a later setGame after the fetch, so the
                    // current game is checked again at draw time.
                    if (nudgeGame.getId().equals(activeGameId)) {
                        continue;
                    } else {
                        suggestionList.addView(getViewForSuggestedGame(nudgeGame));
                        renderedGames++;
                        break;
                    }
                }

                // Fill the list up to three rows with games waiting on our turn
                for (SuggestedGame playGame : playGames) {
                    if (playGame.getId().equals(activeGameId)) {
                        continue;
                    } else {
                        // A divider is added only when a row is already above this one.
                        if (renderedGames > 0) {
                            addDividerView();
                        }
                        suggestionList.addView(getViewForSuggestedGame(playGame));
                        renderedGames++;
                        if (renderedGames >= 3) {
                            break;
                        }
                    }
                }

                // The single-player row is added when the next level is started or restarted. It
                // does not count toward three, has no divider before it, and appears even when
                // three game rows are already shown, because the limit is checked after it.
                Level level = SinglePlayerManager.getNextLevel();
                if (level != null &&
                        (level.getStatus() == LevelStatus.Restarted || level.getStatus() == LevelStatus.Started)) {
                    suggestionList.addView(getViewForSinglePlayerGame(level));
                }

                if (renderedGames >= 3) {
                    return;
                }

                // Users fill the remaining slots. Example: one nudge and one play row make 2, so
                // exactly one user row is added, after a divider.
                for (SuggestedUser user : suggestedUsers) {
                    if (renderedGames > 0) {
                        addDividerView();
                    }

                    suggestionList.addView(getViewForSuggestedUser(user));
                    renderedGames++;

                    if (renderedGames >= 3) {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Adds a full-width line two pixels high. If the fragment is detached, getCheckedActivity
     * throws and the divider is skipped.
     */
    private void addDividerView() {
        try {
            View v = new View(getCheckedActivity());
            v.setBackgroundResource(R.color.endofturn_user_divider_color);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    2);
            suggestionList.addView(v, params);
        } catch (FragmentException ex) {
        }
    }

    private View getViewForSinglePlayerGame(Level level) {
        // Reuses the suggested-user row layout. Both the row and its play button start the
        // single-player game.
        View result = inflater.inflate(R.layout.endofturn_user, null);

        ((TextView) result.findViewById(R.id.playerName)).setText(level.getName());
        ImageView profilePicture = (ImageView) result.findViewById(R.id.profilePicture);
        setSinglePlayerAvatar(profilePicture, level);

        result.findViewById(R.id.playButton).setOnClickListener(getSingleplayerPlayListener());
        result.setOnClickListener(getSingleplayerPlayListener());

        return result;
    }

    private View getViewForSuggestedGame(SuggestedGame game) {
        View result = inflater.inflate(R.layout.endofturn_user, null);

        ((TextView) result.findViewById(R.id.playerName)).setText(game.getDisplayName());
        ImageView profilePicture = (ImageView) result.findViewById(R.id.profilePicture);
        // The avatar is set from the game's own data. The description is filled only when a
        // last-move time is known.
        Avatars.setAvatar(profilePicture, game);
        TextView description = (TextView) result.findViewById(R.id.description);

        if (game.getLastActive() != null) {
            String moveTime = TimeAgoParser.getFrom(game.getLastActive(), 1.2096E06);
            description.setText(LAST_TURN.format(new String[]{moveTime}));
        }

        // PLAY rows open the game. Any other type swaps the play button for the nudge button.
        if (game.getType() == SuggestedGame.SuggestedGameType.PLAY) {
            result.findViewById(R.id.playButton).setOnClickListener(getPlayListener(game));
            result.setOnClickListener(getPlayListener(game));
        } else {
            result.findViewById(R.id.playButton).setVisibility(View.GONE);
            result.findViewById(R.id.nudgeButton).setVisibility(View.VISIBLE);

            result.findViewById(
                    R.id.nudgeButton).setOnClickListener(getNudgeListener(game));
            result.setOnClickListener(getNudgeListener(game));
        }

        // The row view is stored on the game so that the nudge listener can fade it out and remove
        // it later.
        game.setView(result);

        return result;
    }

    private void setSinglePlayerAvatar(final ImageView imageView, Level level) {
        // Resolves the level's metadata, downloads its main menu image, and decodes it on the
        // image view's queue. A failed download leaves the layout's default picture.
        SinglePlayerLevelMetaData parentMetaData = level.getMetadataAs(SinglePlayerLevelMetaData.class);
        SinglePlayerLevelMetaData metaData = Application.getInstance().getSinglePlayerLevelMetaData(parentMetaData);

        ContentDownloader downloader = ContentDownloaderFactory.contentDownloader(metaData.getMainMenuImage());
        downloader.acquire(new ContentDownloader.ContentDownloadListener() {
            @Override
            public void onDownloading() {
            }

            @Override
            public void onReceived(final File file) {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        imageView.setImageDrawable(new BitmapDrawable(bitmap));
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private View getViewForSuggestedUser(SuggestedUser user) {
        View result = inflater.inflate(R.layout.endofturn_user, null);

        ((TextView) result.findViewById(R.id.playerName)).setText(user.getDisplayName());
        ImageView profilePicture = (ImageView) result.findViewById(R.id.profilePicture);
        Avatars.setAvatar(profilePicture, user);

        TextView description = (TextView) result.findViewById(R.id.description);

        // The last-login time is shown only when it is known.
        if (user.getLastLoginDate() != null) {
            String jointDate = TimeAgoParser.getFrom(user.getLastLoginDate());

            description.setText(LAST_SEEN_X.format(new String[] { jointDate }));
        }

        result.findViewById(R.id.playButton).setVisibility(View.GONE);
        result.findViewById(R.id.startButton).setVisibility(View.VISIBLE);

        // The listener is null when the fragment is detached, and the row then does nothing when
        // tapped.
        View.OnClickListener listener = getStartListener(user);
        result.findViewById(R.id.startButton).setOnClickListener(listener);
        result.setOnClickListener(listener);

        user.setView(result);

        return result;
    }

    private View.OnClickListener getNudgeListener(final SuggestedGame game) {
        return new View.OnClickListener() {
            // A per-row flag blocks repeat taps until the fade ends, on top of the shared
            // one-second guard.
            boolean clickOk = true;

            @Override
            public void onClick(View view) {
                if (buttonGuard()) {
                    return;
                }

                if (!clickOk) {
                    return;
                }

                clickOk = false;

                Animation outAnimation = new AlphaAnimation(1.0f, 0.0f);
                outAnimation.setDuration(200);
                outAnimation.setFillAfter(true);
                outAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The row is removed and the list redrawn from the stored lists in a
                        // runnable posted to the row's queue, so the next nudge game, if there is
                        // one, takes its place.
                        game.getView().clearAnimation();
                        game.getView().post(new Runnable() {
                            @Override
                            public void run() {
                                suggestionList.removeView(game.getView());
                                renderSuggestions();
                            }
                        });
                        clickOk = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // The game is dropped from the stored data before the nudge is sent and the fade
                // starts, so the redraw after the fade no longer lists it.
                removeSuggestedGame(game);

                Application.getAnalytics().log(Analytics.GAME_endofturn_nudge);
                GameDataSource.nudge(game);
                game.getView().startAnimation(outAnimation);
            }
        };
    }

    /**
     * Opens the suggested game by id, guarded against double taps.
     */
    private View.OnClickListener getPlayListener(final SuggestedGame game) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonGuard()) {
                    return;
                }

                Application.getAnalytics().log(Analytics.GAME_endofturn_playturn);

                Intents.Builder builder = new Intents.Builder("game.VIEW");
                builder.add("game.id", "" + game.getId());

                startActivity(builder.toIntent());
            }
        };
    }

    /**
     * Uses the two-argument startActivity from the base class rather than the single-argument
     * override below, then slides the overlay away.
     */
    private View.OnClickListener getSingleplayerPlayListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonGuard()) {
                    return;
                }

                Application.getAnalytics().log(Analytics.GAME_endofturn_playturn);

                Intents.Builder builder = new Intents.Builder("game.VIEW");
                builder.add("game.isSinglePlayer", true);

                startActivity(builder.toIntent(), true);
                hide();
            }
        };
    }

    @Override
    public void startActivity(Intent intent) {
        // The installed handler may consume the intent. A normal launch happens only when it
        // returns false.
        if (!handler.handleIntent(intent)) {
            super.startActivity(intent);
        }
    }

    @Nullable
    private View.OnClickListener getStartListener(final SuggestedUser user) {
        try {
            // The confirm dialog is built once per row, at bind time. Yes drops the user, shows
            // the spinner, and picks the start context from the user type: Facebook, Buddy (the
            // rematch list), or any other type as a stranger. It then logs the type and creates
            // the game.
            final BaseActivity activity = getCheckedActivity();

            final AlertDialog.Builder result = new AlertDialog.Builder(activity).setIcon(
                    android.R.drawable.ic_dialog_alert).setTitle(R.string.new_game_title_create_game).setMessage(
                    Application.getContext().getString(R.string.new_game_confirm, user.getDisplayName())).setPositiveButton(
                    R.string.general_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeSuggestedUser(user);
                            showSpinner();

                            SuggestedUser.SuggestedUserType type = user.getType();
                            Enums.StartContext context = (
                                    (type == SuggestedUser.SuggestedUserType.Facebook) ?
                                        Enums.StartContext.AfterTurnOverlayFacebook : (
                                        (type == SuggestedUser.SuggestedUserType.Buddy) ?
                                            Enums.StartContext.AfterTurnOverlayRematchList :
                                            Enums.StartContext.AfterTurnOverlayStranger));

                            Application.getAnalytics().log(Analytics.GAME_endofturn_start,
                                    new Params().put("type", type.name()));
                            CreateGameDataSource.createGame(user.getId(), true, gameCreateListener, context);
                        }
                    }).setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining also drops the user, then asks for a redraw through
                            // renderSuggestions.
                            removeSuggestedUser(user);

                            renderSuggestions();
                        }
                    });

            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buttonGuard()) {
                        return;
                    }

                    // Tournament suggestions skip the dialog and enter a tournament directly.
                    if (user.getType() == SuggestedUser.SuggestedUserType.Tournament) {
                        TournamentController.getInstance().enterTournament(
                            activity, Enums.StartContext.TournamentAfterTurn
                        );
                    } else {
                        result.show();
                    }
                }
            };
        } catch (FragmentException ex) {
            Timber.e(ex, "fragment not attached");
        }

        // Reached only when the fragment is not attached to an activity.
        return null;
    }
}
