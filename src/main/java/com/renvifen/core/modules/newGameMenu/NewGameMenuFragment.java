/*
 * Drives the new-game menu screen, where each button either opens another screen through an
 * Intents.Builder action, asks CreateGameDataSource to create a game, or passes the click to
 * FlowManager at a named injection point. CreateGameDataSource reports back to this fragment
 * through onGameCreated or onGameNotCreated, and a created game opens the game screen. The inner
 * FlowStep classes are tutorial steps: the "Only" steps shade the screen and point an overlay at
 * one button, and the "Pressed" steps clear that highlight and act on the button. Each step finds
 * the live fragment through the activity, first by container id R.id.list and then by TAG, rather
 * than through its enclosing instance. On devices that are not large tablets, most launches also
 * finish the hosting activity.
 */
package com.renvifen.core.modules.newGameMenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.game.GameManager;
import com.renvifen.core.modules.invite.InviteContext;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.modules.overlay.overlays.ImageDialog;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.views.ShadeViewPromptController;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class NewGameMenuFragment extends BaseFragment implements CreateGameDataSource.GameCreateListener {
    /**
     * Used as the fallback tag when a flow step looks up the live fragment after the R.id.list
     * lookup returns null.
     */
    private static final String TAG = NewGameMenuFragment.class.getCanonicalName();
    /**
     * Static, so it is shared by every instance. SinglePlayerButtonOnlyFlowStep sets it, and
     * singlePlayerListener resets and clears it so the single-player tutorial overlay goes away
     * once that button is used.
     */
    private static OverlayManager overlayManager = null;
    /**
     * Created lazily by getShadeViewPromptController over containerRelativeLayout, so it can only
     * be built after onCreateView has bound that layout.
     */
    private ShadeViewPromptController shadeViewPromptController;

    public NewGameMenuFragment() {
    }

    /**
     * All these views are bound in onCreateView and stay null before it. The inner flow steps read
     * the button and shade fields directly on the fragment they look up.
     */
    private View tournamentButton;
    private TextView tournamentName, tournamentPrize, tournamentCost;
    private View rematchButton;
    protected View localButton;
    private View usernameButton;
    private View randomButton;
    private View facebookButton;
    protected View singlePlayerButton;
    /**
     * These shade views are shown and hidden by hand in SinglePlayerButtonOnlyFlowStep,
     * RandomButtonOnly and RandomButtonPressed, separately from the ShadeViewPromptController
     * shades.
     */
    protected View topShade, bottomShade, randomButtonShade, topShadeSinglePlayer, bottomShadeSinglePlayer, footerShade;
    protected RelativeLayout containerRelativeLayout;

    private final View.OnClickListener facebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opening the friends screen is wrapped in a Runnable and handed to FlowManager with
            // the injection point, rather than called directly.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    NewGameMenuFragment.this.showFriends();
                }
            };
            try {

                // If getCheckedActivity throws FragmentException, the catch below swallows it and
                // the click does nothing.
                final BaseActivity activity = getCheckedActivity();
                final Flow.InjectionPoint ip = Flow.InjectionPoint.NewGameMenuFragmentOnFriendButtonPressed;
                FlowManager.execute(ip, runnable, activity);
            } catch (BaseFragment.FragmentException ignored) {

            }


        }
    };

    private View.OnClickListener tournamentListener = new View.OnClickListener() {
        public void onClick(View v) {
            final TournamentDto tournamentDto = TournamentController.getInstance().getCurrentTournament();
            // With no current tournament the click is ignored, and nothing is logged.
            if (tournamentDto == null) {
                return;
            }

            final TournamentCommodity tournamentEntryCost = tournamentDto.getMyEntryCost();
            // A null entry cost means a free tournament, so it is logged with price 0.
            int priceForAnalytics = tournamentEntryCost == null ? 0 : tournamentEntryCost.getQuantity();
            log(Analytics.NEW_tournament, new Params().put("price", priceForAnalytics));

            // Runs once InventoryManager has the player's balance of the configured currency. Only
            // a successful lookup leads to a dialog or to the store.
            final InventoryManager.GetQuantityHandler presentTournamentConfirmation = new InventoryManager.GetQuantityHandler() {
                @Override
                public void onSuccess(int quantity) {
                    // The player can enter when entry is free or the balance is at least the cost.
                    // For example, a cost of 50 with a balance of 50 is enough, while a balance of
                    // 49 is not.
                    final boolean enoughCurrency = (tournamentEntryCost == null) || !(quantity < tournamentEntryCost.getQuantity());
                    if (enoughCurrency) {
                        final TournamentController tc = TournamentController.getInstance();
                        tc.showTournamentConfirmationDialog(getActivity(), Enums.StartContext.TournamentNewGameMenu, tournamentDto, tc.getNavigatingListener(NewGameMenuFragment.this));
                    } else {
                        // A player who cannot afford the entry is sent to the store screen instead
                        // of the confirmation dialog.
                        Intents.Builder intent = new Intents.Builder("store.VIEW");
                        startActivity(intent.toIntent());
                    }
                }

                @Override
                public void onMissingInventory() {
                    Toast.makeText(getActivity(), "Please wait while we fetch your inventory!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onMissingCommodity() {

                }
            };

            // The lookup uses the currency commodity key from Config, and its outcome arrives in
            // one of the three handler methods above.
            InventoryManager.getInstance().getQuantityWithHandler(Config.CURRENCY.getCommodityKey(), presentTournamentConfirmation);
        }
    };


    private View.OnClickListener randomListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    createRandomGame();
                }
            };
            // Unlike facebookListener, this uses getActivity with no check before passing it to
            // FlowManager.
            FragmentActivity activity = getActivity();
            final Flow.InjectionPoint ip =
                    Flow.InjectionPoint.NewGameMenuFragmentOnRandomButtonPressed;
            FlowManager.execute(ip, runnable, activity);
        }
    };
    private View.OnClickListener rematchListener = new View.OnClickListener() {
        public void onClick(View v) {
            log(Analytics.NEW_rematch_click);
            // Opens the rematch screen. On phones the menu activity is then finished and given
            // push animations for the transition.
            Intents.Builder intent = new Intents.Builder("rematch.VIEW");
            startActivity(intent.toIntent());
            if (!Config.isLargeTablet()) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }
        }
    };
    private View.OnClickListener usernameListener = new View.OnClickListener() {
        public void onClick(View v) {
            log(Analytics.NEW_username_clicked);
            // Same pattern as rematch, but it opens the user search screen.
            Intents.Builder intent = new Intents.Builder("searchUser.VIEW");
            startActivity(intent.toIntent());
            if (!Config.isLargeTablet()) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }
        }
    };

    private View.OnClickListener localListener = new View.OnClickListener() {
        public void onClick(View v) {
            log(Analytics.NEW_passandplay);
            // startLocalGame creates the game and opens the game screen through onGameCreated
            // before the activity is finished on phones.
            startLocalGame();
            if (!Config.isLargeTablet()) {
                getActivity().finish();
            }
        }
    };

    private View.OnClickListener singlePlayerListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Stop showing the single player tutorial overlay.
            if (overlayManager != null) {
                overlayManager.reset();
                overlayManager = null;
            }

            startSinglePlayerGame();

            final FragmentActivity activity = NewGameMenuFragment.this.getActivity();
            final Flow.InjectionPoint ip = Flow.InjectionPoint.NewGameMenuFragmentOnSinglePlayerButtonPressed;
            // No runnable is passed here, so any action at this injection point comes only from
            // the steps injected there. The single-player game was already started just above.
            FlowManager.execute(ip, null, activity);

            if (!Config.isLargeTablet()) {
                getActivity().finish();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (Config.isLargeTablet()) {
            view = inflater.inflate(R.layout.new_game_menu_fragment, container, false);
        } else {
            view = inflater.inflate(R.layout.new_game_menu_fragment, container, false);
        }

        // The tournament views are only looked up here. setupButtons fills their text once it has
        // a tournament.
        tournamentButton = view.findViewById(R.id.tournamentButton);
        tournamentName = (TextView) view.findViewById(R.id.tournamentName);
        tournamentPrize = (TextView) view.findViewById(R.id.tournamentPrize);
        tournamentCost = (TextView) view.findViewById(R.id.tournamentCost);

        facebookButton = view.findViewById(R.id.facebookButton);
        randomButton = view.findViewById(R.id.randomButton);
        rematchButton = view.findViewById(R.id.rematchButton);
        usernameButton = view.findViewById(R.id.usernameButton);
        localButton = view.findViewById(R.id.localPlay);
        singlePlayerButton = view.findViewById(R.id.singlePlayer);
        topShade = view.findViewById(R.id.topShade);
        bottomShade = view.findViewById(R.id.bottomShade);
        randomButtonShade =view.findViewById(R.id.randomButtonShade);
        topShadeSinglePlayer =view.findViewById(R.id.topShadeSinglePlayer);
        bottomShadeSinglePlayer =view.findViewById(R.id.bottomShadeSinglePlayer);
        footerShade =view.findViewById(R.id.footerShade);
        containerRelativeLayout =(RelativeLayout)view.findViewById(R.id.containerRelativeLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base implementation runs first, before listeners and visibility are set on the bound
        // views.
        super.onViewCreated(view, savedInstanceState);
        try {
            setupButtons();
        } catch (FragmentException e) {
            // With no usable activity, setupButtons throws, and the button visibility and the
            // delayed flows are both skipped.
            return;
        }
        // Resource booleans decide whether the local-play and single-player buttons appear at all.
        // A hidden button uses GONE, so it takes no layout space.
        if (getResources().getBoolean(R.bool.local_play_enabled))
            localButton.setVisibility(View.VISIBLE);
        else
            localButton.setVisibility(View.GONE);
        if (getResources().getBoolean(R.bool.singleplayer_enabled))
            singlePlayerButton.setVisibility(View.VISIBLE);
        else
            singlePlayerButton.setVisibility(View.GONE);
        // The Handler posts to the looper of the thread that calls onViewCreated, and setupFlows
        // runs 500 ms later with whatever getActivity returns at that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupFlows();
            }
        }, 500);

    }

    public void onResume() {
        super.onResume();
        // The title is shown only while the fragment is resumed, and onPause hides it before the
        // base pause runs.
        showTitle(true, R.string.start_a_new_game_title);
    }

    public void onPause() {
        showTitle(false, 0);
        super.onPause();
    }

    private void setupButtons() throws FragmentException {
        final BaseActivity activity = getCheckedActivity();
        // The listeners are attached inside runOnUiThread. When the caller is already on the UI
        // thread, Android runs the Runnable at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                randomButton.setOnClickListener(randomListener);
                rematchButton.setOnClickListener(rematchListener);
                localButton.setOnClickListener(localListener);
                singlePlayerButton.setOnClickListener(singlePlayerListener);
                facebookButton.setOnClickListener(facebookListener);
                usernameButton.setOnClickListener(usernameListener);
                // The tournament button appears only when tournaments are enabled and an enterable
                // tournament exists. When they are enabled but none is enterable, the early return
                // leaves the button's visibility as the layout set it.
                if (TournamentController.tournamentsEnabled()) {
                    final TournamentDto tournamentDto = TournamentController.getInstance().getCurrentEnterableTournament();
                    if (tournamentDto == null) {
                        return;
                    }

                    tournamentButton.setVisibility(View.VISIBLE);
                    tournamentButton.setOnClickListener(tournamentListener);
                    tournamentName.setText(tournamentDto.getName());
                    tournamentPrize.setText(getString(R.string.menu_tournament_prize_str,
                            tournamentDto.getPrizeDescription()));

                    final TournamentCommodity tournamentEntryCost = tournamentDto.getMyEntryCost();
                    if (tournamentEntryCost == null) {
                        tournamentCost.setText(R.string.free);
                    } else {
                        // The cost text is the quantity, a space, and the key's name for that
                        // quantity. For a quantity of 50 it is "50 " followed by the name that
                        // getName(50) returns.
                        tournamentCost.setText(tournamentEntryCost.getQuantity() + " " + tournamentEntryCost.getKey().getName(tournamentEntryCost.getQuantity()));
                    }
                } else {
                    tournamentButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Called from the delayed Runnable in onViewCreated, so getActivity may already return null if
     * the fragment was detached during the delay.
     */
    public void setupFlows() {
        // Executes only the FlowSteps injected at this InjectionPoint.
        FlowManager.execute(Flow.InjectionPoint.NewGameMenuActivityOnCreate, null, getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void startLocalGame() {
        // The id from GameManager.createLocalGame is turned into a String by concatenating it with
        // "", and it is flagged as local, not tournament.
        onGameCreated("" + GameManager.createLocalGame(), true);
    }

    protected void startSinglePlayerGame() {
        // A single-player game has no game id. The game screen receives only the
        // game.isSinglePlayer flag.
        Intents.Builder intent = new Intents.Builder("game.VIEW");
        intent.add("game.isSinglePlayer", true);
        startActivity(intent.toIntent(), true);

        // The null check matters because getActivity returns null once the fragment is detached.
        if (getActivity() != null && !Config.isLargeTablet()) {
            getActivity().finish();
        }
    }

    @Override
    public void onGameCreated(@NotNull String gameId) {
        // This is the callback from CreateGameDataSource for games it creates, so the game is
        // treated as neither local nor tournament.
        onGameCreated(gameId, false);
    }

    @Override
    public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
        // Only WAITING_FOR_OPPONENT gets its own message. Every other reason shows the generic
        // loading error.
        if (reason == CreateGameDataSource.GameNotCreatedReason.WAITING_FOR_OPPONENT) {
            SafeToast.show(R.string.new_game_started_when_opponent_found, Toast.LENGTH_LONG);
        } else {
            SafeToast.show(R.string.error_loading_game, Toast.LENGTH_LONG);
        }
    }

    private void onGameCreated(String gameId, boolean localGame) {
        onGameCreated(gameId, localGame, false);
    }

    /**
     * Every caller in this class passes isTournament as false. All three flags are put on the
     * game.VIEW intent together with the id.
     */
    private void onGameCreated(String gameId, boolean localGame, boolean isTournament) {
        Intents.Builder intent = new Intents.Builder("game.VIEW");
        intent.add("game.id", gameId);
        intent.add("game.isLocal", localGame);
        intent.add("game.isTournament", isTournament);
        startActivity(intent.toIntent(), true);
        if (getActivity() != null && !Config.isLargeTablet()) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        try {
            // Sets the exit animation for the back navigation. If there is no activity, the error
            // is logged and the method still returns false.
            getCheckedActivity().overridePendingTransition(R.animator.hold, R.animator.push_bottom_out);
        } catch (FragmentException e) {
            Timber.e(e, "TEXT");
        }
        return false;
    }

    private void createTutorialGame4() {
        // Requests a game with TutorialType TUTORIAL_TYPE_4 and StartContext Random, using this
        // fragment as the listener for the result callbacks. SkeeballRandomButtonPressedFlowStep
        // calls it, and RandomButtonPressed calls it for minigolf.
        CreateGameDataSource.createGame(null,
                true,
                this,
                true,
                true,
                Enums.TutorialType.TUTORIAL_TYPE_4,
                Enums.StartContext.Random
        );
    }

    private void createRandomGame() {
        // The result arrives later through onGameCreated or onGameNotCreated, because this
        // fragment is the listener. The analytics event is logged right after the request,
        // whatever the outcome.
        CreateGameDataSource.createRandomGame(this);
        log(Analytics.NEW_random);
    }

    /**
     * Removes the shades that FriendButtonOnlyFlowStep put around the friend button, then opens
     * the friends screen.
     */
    public class FriendButtonPressedFlowStep extends FlowStep {

        @Override
        public void execute(Activity activity) {
            final NewGameMenuFragment currentNewGameMenuFragment = getCurrentNewGameMenuFragment(activity);
            if(currentNewGameMenuFragment ==null) {
                Timber.d("FriendButtonPressedFlowStep currentNewGameMenuFragment == null, returning");
                return;
            }

            // The shades are removed before showFriends, because showFriends can finish the
            // activity on phones.
            currentNewGameMenuFragment.getShadeViewPromptController().removeShades();
            currentNewGameMenuFragment.showFriends();
        }
    }

    /**
     * Highlights the friend button. It shades the view around the button, then builds an overlay
     * that consumes every UI event except those on that button, points north at it, and shows a
     * dialog at the bottom.
     */
    public class FriendButtonOnlyFlowStep extends FlowStep {

        @Override
        public void execute(Activity activity) {

            // A null activity is rejected first, because getCurrentNewGameMenuFragment would cast
            // it and call methods on it.
            if (activity == null) return;

            final NewGameMenuFragment currentNewGameMenuFragment = getCurrentNewGameMenuFragment(activity);
            if(currentNewGameMenuFragment ==null) {
                Timber.d("FriendButtonOnlyFlowStep currentNewGameMenuFragment == null, returning");
                return;
            }

            final BaseActivity checkedActivity ;
            try {
              checkedActivity= currentNewGameMenuFragment.getCheckedActivity();
            } catch (FragmentException ignored) {
                return;
            }
          // The overlay is fetched or created for the activity returned by the check above, so it
          // exists only when that check succeeds.
          final  OverlayManager overlay = OverlayManager.getOrCreateOverlay(checkedActivity);

            currentNewGameMenuFragment.getShadeViewPromptController().addShadesToPromptView(currentNewGameMenuFragment.facebookButton);


            overlay.reset()
                    .consumeAllUiEvents()
                    .enable(currentNewGameMenuFragment.facebookButton)
                    .pointerTo(currentNewGameMenuFragment.facebookButton.getId(), OverlayManager.Direction.NORTH)
                    .dialog(new Dialog(R.layout.nued_facebook_friend_box).setPosition(OverlayManager.Position.BOTTOM));

            Application.getAnalytics().log(Analytics.CYDERO_followed_prompt, new Params().put("PromptName", "newgame"));
        }
    }

    /**
     * Starts a single-player game on the fragment found in the activity. Any single-player
     * tutorial overlay is left to singlePlayerListener to clear.
     */
    public class SinglePlayerButtonPressedFlowStep extends FlowStep {

        @Override
        public void execute(Activity activity) {

            final NewGameMenuFragment currentNewGameMenuFragment = getCurrentNewGameMenuFragment(activity);
            if(currentNewGameMenuFragment ==null) {
                Timber.d("SinglePlayerButtonPressedFlowStep self == null, returning");
                return;
            }

            currentNewGameMenuFragment.startSinglePlayerGame();
        }
    }

    /**
     * Highlights the single-player button with the fixed shade views and an overlay, and keeps the
     * overlay in the static field so the button's click listener can reset it.
     */
    public class SinglePlayerButtonOnlyFlowStep extends FlowStep {

        @Override
        public void execute(Activity activity) {

            if (activity == null) return;

            final NewGameMenuFragment currentNewGameMenuFragment = getCurrentNewGameMenuFragment(activity);
            if(currentNewGameMenuFragment ==null) {
                Timber.d("SinglePlayerButtonOnly self == null, returning");
                return;
            }

            // Uses the fragment's own getActivity instead of the activity argument, without the
            // checked-activity guard that the friend step uses.
            final OverlayManager overlay = OverlayManager.getOrCreateOverlay(currentNewGameMenuFragment.getActivity());

            // Storing the overlay here is what lets singlePlayerListener find and reset it later.
            overlayManager = overlay;

            currentNewGameMenuFragment.topShadeSinglePlayer.setVisibility(View.VISIBLE);
            currentNewGameMenuFragment.bottomShadeSinglePlayer.setVisibility(View.VISIBLE);
            currentNewGameMenuFragment.footerShade.setVisibility(View.VISIBLE);
            overlay.reset()
                    .consumeAllUiEvents()
                    .enable(currentNewGameMenuFragment.singlePlayerButton)
                    .pointerTo(currentNewGameMenuFragment.singlePlayerButton.getId(), OverlayManager.Direction.NORTH)
                    .dialog(new Dialog(R.layout.nued_single_player_box).setPosition(OverlayManager.Position.BOTTOM));

            Application.getAnalytics().log(Analytics.CYDERO_followed_prompt, new Params().put("PromptName", "newgame"));

        }
    }

    /**
     * Clears the prompt shades around the random button and then creates the tutorial-4 game, not
     * a normal random game.
     */
    public class SkeeballRandomButtonPressedFlowStep extends FlowStep {

        @Override
        public void execute(Activity activity) {

            final NewGameMenuFragment currentNewGameMenuFragment = getCurrentNewGameMenuFragment(activity);
            if(currentNewGameMenuFragment ==null) {
                Timber.d("SkeeballRandomButtonPressedFlowStep currentNewGameMenuFragment == null, returning");
                return;
            }
            currentNewGameMenuFragment.getShadeViewPromptController().removeShades();
            currentNewGameMenuFragment.createTutorialGame4();
        }
    }

    /**
     * Highlights the random button with ShadeViewPromptController shades and an overlay that
     * enables only that button. Unlike the other prompt steps, it logs no analytics event.
     */
    public class SkeeballRandomButtonOnlyFlowStep extends FlowStep {

        @Override
        public void execute(Activity activity) {
            if (activity == null) return;

            final NewGameMenuFragment currentNewGameMenuFragment = getCurrentNewGameMenuFragment(activity);
            if(currentNewGameMenuFragment ==null) {
                Timber.d("FriendButtonOnlyFlowStep currentNewGameMenuFragment == null, returning");
                return;
            }

            final BaseActivity checkedActivity ;
            try {
                checkedActivity= currentNewGameMenuFragment.getCheckedActivity();
            } catch (FragmentException ignored) {
                return;
            }
            final OverlayManager overlay = OverlayManager.getOrCreateOverlay(checkedActivity);

            currentNewGameMenuFragment.getShadeViewPromptController().addShadesToPromptView(currentNewGameMenuFragment.randomButton);
            overlay.reset()
                    .consumeAllUiEvents()
                    .enable(currentNewGameMenuFragment.randomButton)
                    .pointerTo(currentNewGameMenuFragment.randomButton.getId(), OverlayManager.Direction.NORTH)
                    .dialog(new Dialog(R.layout.nued_random_box).setPosition(OverlayManager.Position.BOTTOM));

        }
    }


    /**
     * Hides the shade views that RandomButtonOnly showed, then either shows a one-time coin dialog
     * or starts the game at once.
     */
    public class RandomButtonPressed extends FlowStep {
        public void execute(final Activity activity) {

            final NewGameMenuFragment currentNewGameMenuFragment = getCurrentNewGameMenuFragment(activity);
            if(currentNewGameMenuFragment ==null) {
                Timber.d("RandomButtonPressed self == null, returning");
                return;
            }
            currentNewGameMenuFragment.topShade.setVisibility(View.GONE);
            currentNewGameMenuFragment.bottomShade.setVisibility(View.GONE);
            currentNewGameMenuFragment.randomButtonShade.setVisibility(View.GONE);
            currentNewGameMenuFragment.footerShade.setVisibility(View.GONE);

            // Only when LimitedEvent.isFirst reports a first occurrence for this class name under
            // this key does the player see the coin dialog. Later runs take the else branch and
            // start the game directly.
            if (LimitedEvent.isFirst("wb_nuf_limited_events", RandomButtonPressed.class.getSimpleName())) {
                final OverlayManager overlay = OverlayManager.getOrCreateOverlay(activity);
                overlay.reset()
                        .consumeAllUiEvents()
                        .shade()
                        .dialog(new Dialog(R.layout.nued_coins)
                                        .setText(R.id.currency, "" + Settings.getMutableInt(R.integer.ab_nuf_coin_award))
                                        .setClickListener(R.id.button, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // On the dialog button, the overlay is cleared
                                                // first. The game is then requested and the tutorial
                                                // credit granted, in that order, on every click.
                                                overlay.reset();
                                                startRandomGameForNux();
                                                InventoryManager.getInstance().tutorialCredit();

                                                Application.getAnalytics().log(Analytics.CYDERO_followed_prompt, new Params().put("PromptName", "GetCoins"));
                                            }
                                        })
                        );
            } else {
                // just start the game
                startRandomGameForNux();
            }
        }

        private void startRandomGameForNux() {
            // Only the minigolf game uses tutorial 4 here. Every other game requests an ordinary
            // random game.
            if (Config.GAME == Enums.Games.MINIGOLF) {
                // Minigolf only uses tutorial 4
                createTutorialGame4();
            } else {
                createRandomGame();
            }
        }
    }

    /**
     * Highlights the random button with the fixed shade views, an overlay that enables only that
     * button, and an image dialog. It repeats the two-step fragment lookup inline.
     */
    public class RandomButtonOnly extends FlowStep {

        @Override
        public void execute(Activity activity) {
            // The activity must be a BaseActivity, or this cast throws.
            final BaseActivity baseActivity = (BaseActivity) activity;
            NewGameMenuFragment self = (NewGameMenuFragment) baseActivity.findFragmentById(R.id.list);
            if(self == null) {
                self = (NewGameMenuFragment) baseActivity.findFragmentByTag(TAG);
            }
            if(self == null) {
                Timber.d("RandomButtonOnly self == null, returning");
                return;
            }

            self.topShade.setVisibility(View.VISIBLE);
            self.bottomShade.setVisibility(View.VISIBLE);
            self.randomButtonShade.setVisibility(View.VISIBLE);
            self.footerShade.setVisibility(View.VISIBLE);
            OverlayManager.getOrCreateOverlay(self.getActivity())
                    .reset()
                    .consumeAllUiEvents()
                    .enable(self.randomButton)
                    .pointerTo(self.randomButton.getId(), OverlayManager.Direction.NORTH)
                    .dialog(new ImageDialog(R.drawable.box_tutorial_large_random, false)
                                    .setPosition(OverlayManager.Position.BOTTOM)
                    );

            Application.getAnalytics().log(Analytics.CYDERO_followed_prompt, new Params().put("PromptName", "newgame"));
        }
    }


    // Convenience Methods

    private NewGameMenuFragment getCurrentNewGameMenuFragment(Activity activity) {
        // The activity must be a BaseActivity. The method tries the fragment in container
        // R.id.list, then the one tagged TAG, and returns null when neither is found.
        final BaseActivity baseActivity = (BaseActivity) activity;
        NewGameMenuFragment currentNewGameMenuFragment = (NewGameMenuFragment) baseActivity.findFragmentById(R.id.list);
        if (currentNewGameMenuFragment == null) {
            currentNewGameMenuFragment = (NewGameMenuFragment) baseActivity.findFragmentByTag(TAG);
        }
        return currentNewGameMenuFragment;
    }

    private ShadeViewPromptController getShadeViewPromptController() {
        // The controller is built once and reused, so the shades it adds can later be removed
        // through the same instance. It reads a resource color, so the fragment must be attached.
        if(shadeViewPromptController == null) {
            final int prompt_shade_color = getResources().getColor(R.color.prompt_shade_color);
            shadeViewPromptController = new ShadeViewPromptController(containerRelativeLayout,prompt_shade_color);
        }
        return shadeViewPromptController;
    }

    private void showFriends() {
        Intents.Builder intentsBuilder = new Intents.Builder("invite.VIEW");
        // The extras tell the invite screen its type and context, and ask it to return with
        // Activity.RESULT_FIRST_USER.
        intentsBuilder.add("invite.type", 3);
        intentsBuilder.add("inviteContext", InviteContext.NewGame);
        intentsBuilder.add("return.action", Activity.RESULT_FIRST_USER);
        Intent intent = intentsBuilder.toIntent();
        startActivity(intent);
        // On phones the menu activity is finished and given push animations. If no activity is
        // available, that step is skipped, but the analytics event below is still logged.
        if (!Config.isLargeTablet()) {
            try {
                BaseActivity activity = getCheckedActivity();
                activity.finish();
                activity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            } catch (FragmentException ignored) {
            }
        }
        log(Analytics.NEW_fb_sms);
    }
}
