/*
 * Drives a one-time onboarding sequence for new users across the splash, tutorial, login,
 * bot-game, friend-invite, home and new-game screens. It moves forward each time the app reports
 * an injection point. execute is the single dispatcher: it reads State.get(), may advance the
 * state, and launches one of the FlowStep inner classes through runStep. Those steps then set
 * further states from their own callbacks (game created, dialog button, login complete), and the
 * next injection point acts on them. State is kept in the LimitedEvent store under
 * wb_nuf_limited_events rather than in fields, so every step and every call reads the same value.
 * init gates the flow on that state, a first-login preference and a cap on recorded rounds.
 */
package com.renvifen.core.modules.newUserExperience;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.EndOfTurnOverlayFragment;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.home.gamelist.PlusButtonOnly;
import com.renvifen.core.modules.home.gamelist.PlusButtonPressed;
import com.renvifen.core.modules.invite.InviteContext;
import com.renvifen.core.modules.invite.api.v2.Friend;
import com.renvifen.core.modules.invite.api.v2.FriendListRequest;
import com.renvifen.core.modules.invite.api.v2.FriendListResponse;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.login.LoginFlow;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.newGameMenu.NewGameMenuFragment;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class MiniGolfStyleNewUserFlow extends Flow{
    /**
     * Shared cap for init and the end-of-round check: init refuses to start once 5 rounds are
     * recorded, and a round whose recorded count comes back above 5 ends the flow.
     */
    private final int MAX_NUF_ROUNDS = 5;

    public MiniGolfStyleNewUserFlow() {

    }

    /**
     * For the random-buddy, tutorial and prompt-login-done states this answers false whatever the
     * screen. In every other state it answers true only when the activity is a GameActivity or a
     * subclass of it.
     */
    @Override
    public boolean onBackPressed(final BaseActivity activity){
        final State state = State.get();
        switch(state){
            case RANDOM_BUDDY:
            case RANDOM_BUDDY_BACKKEY_PRESSED:
            case PROMPT_LOGIN_DONE:
            case TUTORIAL_START:
            case TUTORIAL_DONE:
                return false;
            default:
                return GameActivity.class.isAssignableFrom(activity.getClass());
        }
    }

    /**
     * Checks run in order, and the first failing one returns false before super.init runs. A
     * finished state wins first. Then FirstLoginForGame (default true) must still be set. Then the
     * ROUND_OCCURRED count must be below MAX_NUF_ROUNDS; at 5 or more, init answers false.
     */
    @Override
    public boolean init() {
        if (State.get() == State.FLOW_FINISHED) {
            return false;
        }

        final boolean isFirstLoginForGame = Preferences.getBoolean("FirstLoginForGame", true);
        if (!isFirstLoginForGame) {
            Timber.d("Returning user; no NUF");
            return false;
        }

        if (LimitedEvent.getCount("wb_nuf_limited_events", "ROUND_OCCURRED") >= MAX_NUF_ROUNDS) {
            return false;
        } else {
            return super.init();
        }
    }

    /**
     * Most branches use a fall-through pattern: a case for a finished step sets the next step's
     * start state and then drops into that start case. A completed step therefore advances and
     * runs the next step at once, while a repeat visit in the start state simply reruns the same
     * step. done records whether any step or state change handled this point.
     */
    @Override
    public boolean execute(InjectionPoint injectionPoint, Runnable returnCallback, Activity activity){
        Boolean done = false;
        switch(injectionPoint){
            // Moving to TUTORIAL_DONE before the tutorial is launched means a later splash visit
            // falls to default and does not launch it again.
            case SplashActivityGoHome:
                switch(State.get()){
                    case TUTORIAL_START:
                    case FIRST:
                        State.set(State.TUTORIAL_DONE);
                        done = true;
                        activity.startActivity(new Intents.Builder("tutorial.VIEW").toIntent());
                        break;
                    default:
                    break;
                }
                break;
            case UnityGameFragmentOnEndTutorial:
                done = promptLogin(activity);
                break;
            // Another login ends the flow at once. Because State.set ignores changes out of
            // FLOW_FINISHED, no later injection point can restart it.
            case ExistingUserLoginSuccess:
                State.set(State.FLOW_FINISHED);
                done = true;
                StoreHelper.getItems(null);
                // On large tablets the bridge controller's idle screen is shown before home is
                // opened; home is skipped when no activity is given.
                if (Config.isLargeTablet()) {
                    BridgeGameController.getInstance().showIdleScreen();
                }
                if (activity != null) {
                    activity.startActivity(new Intents.Builder("home.VIEW").toIntent());
                }
                break;

            // The round is recorded before the state switch. Even when the count goes past
            // MAX_NUF_ROUNDS, for example 6 > 5, and finish is called, the switch below still runs
            // for this round.
            case UnityGameFragmentOnEndRound:
                if (LimitedEvent.occur("wb_nuf_limited_events", "ROUND_OCCURRED").getCount() > MAX_NUF_ROUNDS) {
                    FlowManager.finish();
                }

                StoreHelper.getItems(null);
                switch(State.get()){
                    // Example: after BotGame3 has set BOT3_DONE, the next round end stores
                    // RANDOM_BUDDY and falls into its case. On large tablets the overlay step is
                    // replaced by storing RANDOM_BUDDY_BACKKEY_PRESSED and going home, which is
                    // the same state the overlay's back key would leave.
                    case BOT3_DONE:
                        State.set(State.RANDOM_BUDDY);
                    case RANDOM_BUDDY:
                        done = true;
                        if (Config.isLargeTablet()) {
                            State.set(State.RANDOM_BUDDY_BACKKEY_PRESSED);
                            goHome(activity);
                        } else {
                            runStep(RandomBuddy.class, activity);
                        }
                        break;
                    // A finished first bot game leads to the challenge dialog, and a finished
                    // second bot game leads to the Facebook prompt, each through the same
                    // set-and-fall-through step.
                    case BOT1_DONE:
                        State.set(State.BOT2_START);
                    case BOT2_START:
                        runStep(ChallengeBotGame2.class, activity);
                        done = true;
                        break;
                    case BOT2_DONE:
                        State.set(State.FACEBOOK_START);
                    case FACEBOOK_START:
                        runStep(FacebookConnect.class, activity);
                        done = true;
                        break;
                    // The random-button step from the new game menu leads to the login prompt at
                    // the end of the following round.
                    case RANDOM_BUTTON_ONLY_DONE:
                        State.set(State.PROMPT_LOGIN_START);
                    case PROMPT_LOGIN_START:
                        runStep(PromptLogin.class, activity);
                        done = true;
                        break;
                    default:
                        break;
                }
                break;
            // When the flag is on, only TUTORIAL_DONE starts the first bot game. In any other
            // state, done stays false, so the caller's callback still runs.
            case BaseLoginFragmentNavigateToHome:
                //we need to stay inside the flow if NUX is enabled
                if (Application.getInstance().getABTestManager().NUX_ENABLED.getValue()) {
                    switch (State.get()) {
                        case TUTORIAL_DONE:
                            State.set(State.BOT1_START);
                            runStep(BotGame1.class, activity);
                            done = true;
                            break;
                        default:
                    }
                } else {
                    // With the flag off the flow ends here and the tutorial credit is granted.
                    // done stays false, so the caller's navigation continues.
                    State.set(State.FLOW_FINISHED);
                    InventoryManager.getInstance().tutorialCredit();
                }
                break;
            case HomeActivityOnResume:
                // A first home resume with no tutorial run skips straight to the first bot game. A
                // random-buddy state, whether left by the overlay's back key or by the tablet
                // shortcut, moves on to the plus-button step.
                switch(State.get()){
                    case FIRST:
                        State.set(State.BOT1_START);
                    case BOT1_START:
                        runStep(BotGame1.class, activity);
                        done = true;
                        break;
                    case RANDOM_BUDDY:
                    case RANDOM_BUDDY_BACKKEY_PRESSED:
                        State.set(State.PLUS_BUTTON_ONLY_START);
                    case PLUS_BUTTON_ONLY_START:
                        runStep(PlusButtonOnly.class, activity);
                        done = true;
                        break;
                    // Reaching home in PROMPT_LOGIN_DONE closes the flow. Storing FLOW_FINISHED
                    // also calls FlowManager.finish through State.set.
                    case PROMPT_LOGIN_DONE:
                        State.set(State.FLOW_FINISHED);
                        done = true;
                        break;
                    default:
                        break;
                }
                break;
            case HomeActivityPlusButtonPressed:
                // No default case here or in the two new-game-menu switches: any other state
                // leaves done false, and the caller's callback runs.
                switch (State.get()) {

                    case PLUS_BUTTON_ONLY_START:
                        State.set(State.PLUS_BUTTON_ONLY_DONE);
                    case PLUS_BUTTON_ONLY_DONE:
                        runStep(PlusButtonPressed.class, activity);
                        done = true;
                        break;

                }
                break;
            case NewGameMenuActivityOnCreate:
            switch (State.get()) {
                case PLUS_BUTTON_ONLY_DONE:
                    State.set(State.RANDOM_BUTTON_ONLY_START);
                case RANDOM_BUTTON_ONLY_START:
                    runStep(NewGameMenuFragment.RandomButtonOnly.class, activity);
                    done = true;
                    break;
            }
            break;
            case NewGameMenuFragmentOnRandomButtonPressed:
            switch (State.get()) {
                case RANDOM_BUTTON_ONLY_START:
                    State.set(State.RANDOM_BUTTON_ONLY_DONE);
                case RANDOM_BUTTON_ONLY_DONE:
                    runStep(NewGameMenuFragment.RandomButtonPressed.class, activity);
                    done = true;
                    break;
            }
            break;
            // Any of the three Facebook or friend states starts the third bot game.
            // FacebookConnect.noThanks reaches this branch by calling FlowManager.execute, after
            // it has stored FRIEND_END.
            case CancelFacebookInvite:
                switch(State.get()){
                    case FACEBOOK_START:
                    case FRIEND_START:
                    case FRIEND_END:
                    runStep(BotGame3.class, activity);
                    done = true;
                }
                break;
            default:
                break;
        }

        if (!done && returnCallback != null) { //Run the callback only when the flow did not handle this point
            returnCallback.run();
        }

        return done;
    }

    /**
     * Opens home, then closes the current activity unless it is the tablet home activity itself.
     * In that case the activity is kept and only the spinner is hidden. The bot-game steps use
     * this as their fallback when game creation fails.
     */
    private void goHome(final Activity activity){
        activity.startActivity(new Intents.Builder("home.VIEW").toIntent());
        if (!(activity instanceof HomeTabletActivity)) {
            activity.finish();
        } else {
            SpinnerHelper.hideSpinner();
        }
    }

    /**
     *   boolean indicates whether injection was made
     */
    private boolean promptLogin(final Activity activity){
        // Only from a tutorial state: TUTORIAL_START is advanced to TUTORIAL_DONE, and the default
        // login flow starts with no completion listener. Any other state returns false, so execute
        // passes the point back to the caller.
        boolean state = true;
        switch(State.get()){
            case TUTORIAL_START:
            case TUTORIAL_DONE:
                State.set(State.TUTORIAL_DONE);
                LoginFlow.constructDefaultLoginFlow(activity, null).start();
                break;
            default:
                state = false;
            break;
        }

        return state;
    }

    /**
     * Shown after the third bot game's rounds on phones. It records the nufEOTEnabled event and
     * puts up the random-game dialog over a shaded overlay that takes all UI events.
     */
    public class RandomBuddy extends FlowStep{
        private Activity activity;

        /**
          *   Shows the random game overlay
          */
        @Override
        public void execute(Activity activity) {
            this.activity = activity;
            OverlayManager overlay = OverlayManager.getOrCreateOverlay(this.activity);
            LimitedEvent.occur("wb_nuf_limited_events", "nufEOTEnabled");

            // The back key handler clears the overlay and stores RANDOM_BUDDY_BACKKEY_PRESSED.
            // HomeActivityOnResume turns that state into PLUS_BUTTON_ONLY_START. For the game set
            // in Config.GAME that matches the compared constant, the bridge controller also gets
            // the back press.
            overlay.reset().consumeAllUiEvents().shade().dialog(
                    new Dialog(R.layout.nued_random).setAnimated(true)
                    )
                    .backKey(false, new Runnable() {
                        @Override
                        public void run() {
                            OverlayManager o = OverlayManager.getOverlay(RandomBuddy.this.activity);
                            if (o != null) {
                                o.reset();
                            }
                            State.set(State.RANDOM_BUDDY_BACKKEY_PRESSED);
                            if (Config.GAME == Enums.Games.WORDWARS) {
                                BridgeGameController.getInstance().onBackPressed();
                            }
                        }
                    });
        }
    }

    /**
     * Creates the third tutorial bot game behind a spinner. The BOT3_START and BOT3_DONE states
     * mark the request and its success, and the next round end turns BOT3_DONE into the
     * random-buddy step.
     */
    public class BotGame3 extends FlowStep implements CreateGameDataSource.GameCreateListener{
        private Activity activity;

        @Override
        public void execute(final Activity activity) {
            this.activity = activity;
            SpinnerHelper.showSpinner(activity);
            State.set(State.BOT3_START);
            CreateGameDataSource.createGame(null, true, this, true, true, Enums.TutorialType.TUTORIAL_TYPE_3, Enums.StartContext.Random);
        }

        @Override
         public void onGameCreated(@NotNull String gameId) {
            BridgeGameController.getInstance().requestInterrupt();
            State.set(State.BOT3_DONE);
            final Intent intent = new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent();
            activity.startActivity(intent);
            SpinnerHelper.hideSpinner();
        }

        /**
         * On any failure reason the flow goes home. The state stays at BOT3_START, and the spinner
         * is left to goHome, which hides it only on the tablet home activity.
         */
        @Override
        public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason error) {
            goHome(activity);
        }
    }

    /**
     * Shows the challenge dialog. Its button, and not execute, starts creating the second tutorial
     * bot game, so the back key only dismisses the overlay and the state stays at BOT2_START.
     */
    public class ChallengeBotGame2 extends FlowStep implements CreateGameDataSource.GameCreateListener {
        private Activity activity;

        @Override
        public void execute(Activity activity) {
            this.activity = activity;
            final OverlayManager overlay = OverlayManager.getOrCreateOverlay(this.activity);
            overlay.reset().consumeAllUiEvents().shade().
            backKey(false, new Runnable(){
                public void run(){
                    overlay.reset();
                }
            })
            .dialog(
                new Dialog(R.layout.nued_challenge).setAnimated(true).
                    setClickListener(R.id.button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            overlay.reset();

                            // The spinner is shown only for BaseActivity screens. onGameCreated
                            // hides it with the same check.
                            if (BaseActivity.class.isAssignableFrom(ChallengeBotGame2.this.activity.getClass())) {
                                 ((BaseActivity)ChallengeBotGame2.this.activity).showSpinner();
                            }
                            CreateGameDataSource.createGame(null, true, ChallengeBotGame2.this, true, true, Enums.TutorialType.TUTORIAL_TYPE_2, Enums.StartContext.BotChallengeRequested);
                            Application.getAnalytics().log(Analytics.CYDERO_followed_prompt, new Params().put("PromptName", "acceptchallenge"));
                        }
                    })
            );
        }

        @Override
        public void onGameCreated(@NotNull String gameId) {
            State.set(State.BOT2_DONE);
            BridgeGameController.getInstance().requestInterrupt();
            final Intent intent = new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent();
            activity.startActivity(intent);
            if (BaseActivity.class.isAssignableFrom(ChallengeBotGame2.this.activity.getClass())) {
                ((BaseActivity)ChallengeBotGame2.this.activity).hideSpinner();
            }
        }

        @Override
        public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason error) {
            goHome(activity);
        }
    }

    /**
     * Starts the first tutorial bot game. Inventory population is requested before the null check,
     * so it still happens when no activity is given. In that case no game is created and the state
     * stays at BOT1_START.
     */
    public class BotGame1 extends FlowStep implements CreateGameDataSource.GameCreateListener{
        private Activity activity;

        @Override
        public void execute(Activity activity) {
            this.activity = activity;
            InventoryManager.getInstance().populate(true);
            if (this.activity == null) {
                Timber.e("passed activity null in BotGame1");
                return;
            }
            if (BaseActivity.class.isAssignableFrom(this.activity.getClass())) {
                ((BaseActivity)this.activity).showSpinner();
            }
            CreateGameDataSource.createGame(null, true, this, true, true, Enums.TutorialType.TUTORIAL_TYPE_1, Enums.StartContext.Random);
            Timber.d("BotGame1.execute");
        }

        @Override
        public void onGameCreated(@NotNull String gameId) {
            State.set(State.BOT1_DONE);
            final Intent intent = new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent();
            activity.startActivity(intent);
            if (BaseActivity.class.isAssignableFrom(activity.getClass())) {
                ((BaseActivity)activity).hideSpinner();
            }
        }

        @Override
        public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason error) {
            goHome(activity);
        }
    }

    /**
     * Offers a Facebook connection and then a choice between playing friends and inviting. Every
     * refusal path goes through noThanks, which hands control back to the flow's
     * CancelFacebookInvite branch, and that branch starts the third bot game. execute casts the
     * activity to BaseActivity without checking its type.
     */
    public class FacebookConnect extends FlowStep{
        private Activity activity;
        private OverlayManager overlayManager;

        @Override
        public void execute(final Activity activity) {
            State.set(State.FACEBOOK_START);
            this.activity = activity;
            overlayManager = OverlayManager.getOrCreateOverlay(this.activity);

            final Dialog connectedDialog;

            ((BaseActivity)activity).hideSpinner();

            final Preferences preferences = Preferences.getInstance();

            // Connecting swaps the overlay for the play-with-friends dialog. Cancelling the
            // connection counts as declining. Both buttons log the followed-prompt event with
            // their own action.
            Dialog connectToFacebookDialog = new Dialog(R.layout.nued_connect_to_facebook).setAnimated(true)
                    .setClickListener(R.id.connect, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FacebookConnectHelper.connect(FacebookConnect.this.activity, new FacebookConnectHelper.OnConnectListener() {
                                @Override
                                public void onConnect() {
                                    overlayManager.reset().consumeAllUiEvents().shade().dialog(getConnectedDialog());
                                }

                                @Override
                                public void onCancel() {
                                    noThanks();
                                }
                            }, ConnectContext.NUX);
                            Application.getAnalytics().log(Analytics.CYDERO_followed_prompt, new Params().put("PromptName", "PlayFriends").put("PromptAction", "Connect"));
                        }
                    }).setClickListener(R.id.noThanks, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noThanks();
                            Application.getAnalytics().log(Analytics.CYDERO_followed_prompt, new Params().put("PromptName", "PlayFriends").put("PromptAction", "No"));
                        }
                    });

            // Skip the connect prompt when a Facebook id is already stored
            connectedDialog = preferences.getFacebookId() != null && preferences.getFacebookId().length() != 0 ? getConnectedDialog() : connectToFacebookDialog;

            overlayManager.reset().consumeAllUiEvents().shade().dialog(connectedDialog);
        }

        /**
         * Stores FRIEND_END, clears the overlay on the UI thread, and asks the flow manager to
         * handle CancelFacebookInvite with no return callback. The spinner shown afterwards stays
         * up until the bot game created by that branch hides it.
         */
        private void noThanks() {
            State.set(State.FRIEND_END);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OverlayManager o = OverlayManager.getOverlay(activity);
                    if (o != null) {
                        o.reset();
                    }
                }
            });
            FlowManager.execute(InjectionPoint.CancelFacebookInvite, null, activity);
            if (BaseActivity.class.isAssignableFrom(activity.getClass())) {
                ((BaseActivity)activity).showSpinner();
            }
        }

        /**
         * Shows a spinner and requests the friend list for the stored user id. The handler below
         * hides the spinner in each of its three outcomes.
         */
        private void checkPlayingFriends() {
            final Preferences preferences = Preferences.getInstance();
            SpinnerHelper.showSpinner(activity);
            FriendListRequest req = new FriendListRequest(preferences.getUserId());
            APIAsyncClient.run(req.toAPIRequest(), friendListResponseHandler);
        }

        private final TypedAsyncHttpResponseHandler<FriendListResponse> friendListResponseHandler = new TypedAsyncHttpResponseHandler<FriendListResponse>(new TypeToken<APIResponse<FriendListResponse>>() {}) {

            @Override
            public void onSuccess(int statusCode, APIResponse<FriendListResponse> response) {
                FriendListResponse data = response.getData();
                boolean anyPlaying = false;
                if (data != null) {
                    for (Friend friend : data.getFriends()) {
                        if (friend.getUserId() != -1) {
                            anyPlaying = true;
                            break;
                        }
                    }
                }

                if (anyPlaying) {
                    goToInvite();
                    Application.getAnalytics().log(Analytics.CYDERO_followed_prompt, new Params().put("PromptName", "ChooseFriend").put("PromptAction", "Friend"));
                } else {
                    showInviteDialog();
                }
                SpinnerHelper.hideSpinner();
            }

            @Override
            public void onFailure(APIResponse<FriendListResponse> response) {
                SpinnerHelper.hideSpinner();
                if (response.getError() != null && response.getError().getCode() == 2005) {
                    Toast.makeText(Application.getContext(), R.string.invite_fb_load_problem, Toast.LENGTH_SHORT).show();
                } else {
                    SafeToast.show(response.getErrorMessage(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(Throwable e) {
                SpinnerHelper.hideSpinner();
            }
        };

        /**
         * Stores FRIEND_START before leaving, so that cancelling later on the invite screen still
         * matches the CancelFacebookInvite branch. The extras pass the new-user-flow invite
         * context and return action 1.
         */
        private void goToInvite() {
            State.set(State.FRIEND_START);

            OverlayManager overlayManager = OverlayManager.getOverlay(activity);
            if (overlayManager != null) {
                overlayManager.reset();
            }
            Intents.Builder builder = new Intents.Builder("invite.VIEW");
            builder.add("inviteContext", InviteContext.NewUserFlow);
            builder.add("return.action", 1);
            activity.startActivity(builder.toIntent());
        }

        /**
         * Builds a new dialog on each call. The connected-at-start path and the onConnect callback
         * each get their own instance.
         */
        private Dialog getConnectedDialog() {
            return new Dialog(R.layout.nued_play_with_friends).setAnimated(true)
                    .setClickListener(R.id.playWithFriends, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkPlayingFriends();
                        }
                    }).setClickListener(R.id.noThanks, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noThanks();
                        }
                    });
        }

        /**
         * Offered when no friend is playing. Yes leads to the invite screen; no thanks takes the
         * same decline path as the other dialogs. The builder is set up on the calling thread, and
         * create and show are posted with runOnUiThread.
         */
        private void showInviteDialog() {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.no_friends_are_playing_invite_some)
                    .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Application.getAnalytics().log(Analytics.CYDERO_followed_prompt, new Params().put("PromptName", "ChooseFriend").put("PromptAction", "Invite"));
                            goToInvite();
                        }
                    })
                    .setNegativeButton(R.string.general_no_thanks, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            noThanks();
                            Application.getAnalytics().log(Analytics.CYDERO_followed_prompt, new Params().put("PromptName", "ChooseFriend").put("PromptAction", "No"));
                        }
                    });

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
    }

    /**
     * Final step. It ends the flow at once for users not in guest mode. Guest users are sent
     * through a forced login, and the flow ends only when that login completes. The activity is
     * cast to BaseActivity without a type check.
     */
    public class PromptLogin extends FlowStep{
        private BaseActivity activity;
        @Override
        public void execute(Activity activity) {
            this.activity = (BaseActivity)activity;
            final Preferences preferences = Preferences.getInstance();
            // On large tablets home is opened first, whichever branch follows.
            if (Config.isLargeTablet()) {
                this.activity.startActivity(new Intents.Builder("home.VIEW").toIntent());
            }
            if (!preferences.isGuestMode()) {
                State.set(State.FLOW_FINISHED);
                FlowManager.finish();
                eotoShow();
            } else {
                LoginFlow.constructDefaultLoginFlow(this.activity, new LoginFlow.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        State.set(State.FLOW_FINISHED);
                        FlowManager.finish();
                        eotoShow();
                    }
                }).forceStart();
            }

        }

        /**
         * Reads game.id from the intent of the activity that started this step. When there is no
         * id, or the id resolves to no Game, nothing is shown; otherwise the end-of-turn overlay
         * opens for that game.
         */
        private void eotoShow() {
            String gameId = this.activity.getIntent().getStringExtra("game.id");
            if (gameId != null) {
                Game game = Game.fromGameId(gameId);
                if (game != null) {
                    EndOfTurnOverlayFragment.show(EndOfTurnOverlayFragment.OverlayType.END_OF_TURN, game);
                }
            }
        }
    }

    /**
     * Constants are stored and read by name, so renaming one makes any value already stored under
     * the old name read back as FLOW_FINISHED.
     */
    @SuppressWarnings("UnusedDeclaration")
    public enum State{
        FIRST,
        TUTORIAL_START,
        TUTORIAL_DONE,
        BOT1_START,
        BOT1_DONE,
        BOT2_START,
        BOT2_DONE,
        FACEBOOK_START,
        FRIEND_START,
        FRIEND_END,
        BOT3_START,
        BOT3_DONE,
        RANDOM_BUDDY,
        RANDOM_BUDDY_BACKKEY_PRESSED,
        PLUS_BUTTON_ONLY_START,
        PLUS_BUTTON_ONLY_DONE,
        RANDOM_BUTTON_ONLY_START,
        RANDOM_BUTTON_ONLY_DONE,
        PROMPT_LOGIN_START,
        PROMPT_LOGIN_DONE,
        FLOW_FINISHED
        ;

        /**
         * Key under wb_nuf_limited_events where the current state name is kept.
         */
        private static String STORE_KEY = "State";

        /**
         * Reads the stored name, defaulting to FIRST when nothing is stored. A name that matches
         * no constant ends the flow rather than restarting it.
         */
        public static State get(){
            final String name = LimitedEvent.getValue("wb_nuf_limited_events", STORE_KEY, State.FIRST.name());
            State state;
            try{
                state = State.valueOf(name);
            }catch(IllegalArgumentException ex){
                state = State.FLOW_FINISHED;
            }
            return state;
        }

        /**
         * Setting the current state again does nothing. Once FLOW_FINISHED is stored, every other
         * change is logged and dropped, which makes finishing final. Storing FLOW_FINISHED also
         * calls FlowManager.finish, so each caller that finishes through set shuts the flow down
         * as well.
         */
        public static void set(State state){
            final State oldState = State.get();
            if(oldState == state) return;
            if(oldState == State.FLOW_FINISHED){
                Timber.w("Illegal state change ignored: %s->%s", State.FLOW_FINISHED, state);
                return;
            }

            LimitedEvent.setValue("wb_nuf_limited_events", STORE_KEY, state.name());
            Timber.d("State: %s->%s", oldState, state);

            // Cleanup
            if(state == State.FLOW_FINISHED){
                FlowManager.finish();
            }
        }
    }
}
