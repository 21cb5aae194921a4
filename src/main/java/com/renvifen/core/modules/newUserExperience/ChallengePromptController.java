/*
 * Offers a new user a challenge in a modal dialog and starts the chosen game. The dialog's text
 * and avatar depend on what the data source can supply, checked in this order: a game summary for
 * a second opponent (the phantom game), then a ready bot challenge game, else a generic
 * incoming-challenge message. Accepting shows a spinner when the activity is a BaseActivity, then
 * opens the phantom game or a bot challenge, creating one when none is ready. Both paths end in
 * playGame, which notifies the data source and launches the game activity. "Not now", the back key
 * and a failed creation all end in handleFailure.
 */
package com.renvifen.core.modules.newUserExperience;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.SpinnerHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChallengePromptController {
    private static final String TAG = ChallengePromptController.class.getCanonicalName();

    /**
     * The data source is queried again when a button is pressed, so the game started follows its
     * state at click time, not at the time the dialog was drawn.
     */
    public static void showChallengePrompt(@NotNull Activity activity, @NotNull ChallengePromptControllerDataSource challengePromptControllerDataSource) {
        final OverlayManager overlayManager = OverlayManager.getOrCreateOverlay(activity);
        // Final copies let the anonymous listeners below capture the parameters.
        final Activity finalActivity = activity;
        final ChallengePromptControllerDataSource finalChallengePromptControllerDataSource = challengePromptControllerDataSource;
        // The view processor runs on the inflated layout and fills in the challenger for whichever
        // case applies.
        Dialog dialog = new Dialog(R.layout.nued_challenge, new Dialog.DialogPostInflationViewProcessor() {
            @Override
            public void processView(View view) {
                if (hasPhantomGame(finalChallengePromptControllerDataSource)) {
                    setViewForPhantomGame(view, finalChallengePromptControllerDataSource.getGenericGameSummaryForSecondOpponent());
                } else if (hasBotChallengeReady(finalChallengePromptControllerDataSource)) {
                    setViewForBotChallenge(view, finalChallengePromptControllerDataSource.getBotChallengeOpponent());
                } else {
                    setViewForUnknownChallenger(view);
                }
            }
        })
                .setClickListener(R.id.button, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        overlayManager.reset();

                        // Works as an instanceof check; other activities get no spinner here, but
                        // the start paths still call SpinnerHelper.hideSpinner.
                        if (BaseActivity.class.isAssignableFrom(finalActivity.getClass())) {
                            ((BaseActivity) finalActivity).showSpinner();
                        }

                        // Without a phantom game, accepting always takes the bot path, even when
                        // no bot game is ready, because startBotChallenge can create one.
                        if (hasPhantomGame(finalChallengePromptControllerDataSource)) {
                            startPhantomGame(finalActivity, finalChallengePromptControllerDataSource);
                        } else {
                            startBotChallenge(finalActivity, finalChallengePromptControllerDataSource);
                        }
                    }
                })
                .setClickListener(R.id.notNowTextView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        overlayManager.reset();
                        // Declining clears the overlay first, then reports failure to the data
                        // source.
                        finalChallengePromptControllerDataSource.handleFailure();
                    }
                });
        // The back key takes the same route as "Not now"; the dialog is added last, after the
        // overlay has been reset and shaded.
        overlayManager.reset().consumeAllUiEvents().shade().backKey(false, new Runnable() {
            @Override public void run() {
                overlayManager.reset();
                finalChallengePromptControllerDataSource.handleFailure();
            }
        }).dialog(dialog);
    }

    /**
     * Expects a non-null summary; the caller passes one only after hasPhantomGame has found it
     * non-null.
     */
    static void setViewForPhantomGame(View view, GenericGameSummary genericGameSummary) {
        //Sets the "Not Now" to have underline mode.
        TextView notNowTextView = (TextView) view.findViewById(R.id.notNowTextView);
        notNowTextView.setPaintFlags(notNowTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        //Sets the challenger avatar.
        TextView challengerNameTextView = (TextView) view.findViewById(R.id.challengerNameTextView);
        // The summary's name and picture getters both take the opponent id, so it is read once and
        // used for both.
        long opponentUserId = genericGameSummary.getOpponentUserId();
        String opponentAvatarUrl = genericGameSummary.getOpponentPictureUrlMedium(opponentUserId);
        ImageView challengerAvatarImageView = (ImageView) view.findViewById(R.id.challengerAvatarImageView);
        Avatars.setAvatar(challengerAvatarImageView, opponentAvatarUrl);

        //Sets the text to the upper-cased opponent name followed by the challenge suffix.
        String challengerName = genericGameSummary.getOpponentName(opponentUserId).toUpperCase();
        String myFriendHasBeatenYourHighScore = Application.getContext().getString(R.string.nued_named_challenge_suffix);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(challengerName + myFriendHasBeatenYourHighScore);
        ForegroundColorSpan opponentNameColor = new ForegroundColorSpan(Application.getContext().getResources()
                .getColor(R.color.nued_challenge_opponent_text_color));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // Example: the name "ABC" and a 10-character suffix give color and bold spans over 0..3
        // and the second color over 3..13, which covers the whole text.
        int oppenentNameLength = challengerName.length();
        // INCLUSIVE_INCLUSIVE spans grow to cover text inserted at either edge.
        spannableStringBuilder.setSpan(opponentNameColor, 0, oppenentNameLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(boldSpan, 0, oppenentNameLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan myFriendHasBeatenYourHighScoreColor = new ForegroundColorSpan(Application.getContext().getResources()
                .getColor(R.color.nued_challenge_remaining_text_color));
        spannableStringBuilder.setSpan(myFriendHasBeatenYourHighScoreColor, oppenentNameLength, myFriendHasBeatenYourHighScore.length() + oppenentNameLength,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        challengerNameTextView.setText(spannableStringBuilder);
    }

    /**
     * Same layout as the phantom case, but the avatar URL and the name come straight from the
     * player object.
     */
    static void setViewForBotChallenge(View view, GenericPlayer kryllGenericPlayer) {
        //Sets the "Not Now" to have underline mode.
        TextView notNowTextView = (TextView) view.findViewById(R.id.notNowTextView);
        notNowTextView.setPaintFlags(notNowTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        //Sets the challenger avatar.
        TextView challengerNameTextView = (TextView) view.findViewById(R.id.challengerNameTextView);
        String opponentAvatarUrl = kryllGenericPlayer.getImageUrl();
        ImageView challengerAvatarImageView = (ImageView) view.findViewById(R.id.challengerAvatarImageView);
        Avatars.setAvatar(challengerAvatarImageView, opponentAvatarUrl);

        //Sets the text to the upper-cased opponent name followed by the challenge suffix.
        String challengerName = kryllGenericPlayer.getPlayerName().toUpperCase();
        String myFriendHasBeatenYourHighScore = Application.getContext().getString(R.string.nued_named_challenge_suffix);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(challengerName + myFriendHasBeatenYourHighScore);
        ForegroundColorSpan opponentNameColor = new ForegroundColorSpan(Application.getContext().getResources()
                .getColor(R.color.nued_challenge_opponent_text_color));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        int oppenentNameLength = challengerName.length();
        spannableStringBuilder.setSpan(opponentNameColor, 0, oppenentNameLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(boldSpan, 0, oppenentNameLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan myFriendHasBeatenYourHighScoreColor = new ForegroundColorSpan(Application.getContext().getResources()
                .getColor(R.color.nued_challenge_remaining_text_color));
        spannableStringBuilder.setSpan(myFriendHasBeatenYourHighScoreColor, oppenentNameLength, myFriendHasBeatenYourHighScore.length() + oppenentNameLength,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        challengerNameTextView.setText(spannableStringBuilder);
    }

    /**
     * With no named challenger, the whole line is made fake bold through paint flags instead of a
     * span.
     */
    static void setViewForUnknownChallenger(View view) {
        //Sets the "Not Now" to have underline mode.
        TextView notNowTextView = (TextView) view.findViewById(R.id.notNowTextView);
        notNowTextView.setPaintFlags(notNowTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        //Shows a generic incoming challenge text in fake bold.
        TextView challengerNameTextView = (TextView) view.findViewById(R.id.challengerNameTextView);
        challengerNameTextView.setText(R.string.incoming_challenge);
        challengerNameTextView.setPaintFlags(challengerNameTextView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
    }

    /**
     * Asks the data source again on every call instead of caching the answer.
     */
    static boolean hasPhantomGame(@NotNull ChallengePromptControllerDataSource challengePromptControllerDataSource) {
        return challengePromptControllerDataSource.getGenericGameSummaryForSecondOpponent() != null;
    }

    /**
     * Tests for the game, not for the opponent player that the bot view draws from.
     */
    static boolean hasBotChallengeReady(@NotNull ChallengePromptControllerDataSource challengePromptControllerDataSource) {
        return challengePromptControllerDataSource.getBotChallengeGame() != null;
    }

    private static void startPhantomGame(final Activity activity, ChallengePromptControllerDataSource challengePromptControllerDataSource) {
        SpinnerHelper.hideSpinner();
        // Relies on the summary still being non-null, as checked just before in the click handler.
        playGame(activity, challengePromptControllerDataSource.getGenericGameSummaryForSecondOpponent().getGameId(), challengePromptControllerDataSource);
    }

    /**
     * hasBotChallengeReady is checked again here, so a bot game that became ready after the dialog
     * was drawn is used instead of creating another.
     */
    private static void startBotChallenge(final Activity activity, final ChallengePromptControllerDataSource challengePromptControllerDataSource) {
        if (hasBotChallengeReady(challengePromptControllerDataSource)) {
            SpinnerHelper.hideSpinner();
            playGame(activity, challengePromptControllerDataSource.getBotChallengeGame().getGameId(), challengePromptControllerDataSource);
        } else {
            // This path asks for tutorial type 2 and the BotChallengeRequested start context; the
            // game id from the callback goes straight to playGame.
            CreateGameDataSource.createGame(null, true, new CreateGameDataSource.GameCreateListener() {
                @Override public void onGameCreated(@NotNull String gameId) {
                    // The bridge controller is asked to interrupt before the new game opens; only
                    // this creation path does so.
                    BridgeGameController.getInstance().requestInterrupt();
                    SpinnerHelper.hideSpinner();
                    playGame(activity, gameId, challengePromptControllerDataSource);
                }

                // The reason is not inspected, so every creation failure ends the same way.
                @Override public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
                    SpinnerHelper.hideSpinner();
                    challengePromptControllerDataSource.handleFailure();
                }
            }, true,
                    true,
                    Enums.TutorialType.TUTORIAL_TYPE_2,
                    Enums.StartContext.BotChallengeRequested);
        }
    }

    private static void playGame(Activity activity, String gameId, ChallengePromptControllerDataSource challengePromptControllerDataSource) {
        // The data source is told before the game activity starts.
        challengePromptControllerDataSource.handlePlayingGame();
        activity.startActivity(GameCreationHelper.getIntentForGameWithGameId(gameId));
    }

    /**
     * The nullable getters decide which case the dialog shows and which game starts; handleFailure
     * and handlePlayingGame are the two outcomes reported back.
     */
    public interface ChallengePromptControllerDataSource {
        @Nullable GenericGameSummary getGenericGameSummaryForSecondOpponent();

        @Nullable GenericPlayer getBotChallengeOpponent();

        @Nullable Game getBotChallengeGame();

        void handleFailure();

        void handlePlayingGame();
    }
}
