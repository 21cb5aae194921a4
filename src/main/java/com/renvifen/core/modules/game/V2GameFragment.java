/*
 * Drives a game screen from the shared V2GameController. It starts loads from intents and new-turn
 * push actions, and renders the controller's game when its listener reports a load. After a posted
 * turn, the listener chooses among a scratcher, a promo and an interstitial ad. After a failure it
 * shows a toast, or for an expired tournament it opens the tournament info screen. An inventory
 * change triggers a controller reload when the bonus rolls the device holds no longer match what
 * the game says remain.
 */
package com.renvifen.core.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.CyderoClient;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceState;
import com.renvifen.core.modules.notification.NotificationController;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.scratchers.ScratcherManager;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;

import timber.log.Timber;

/**
 * Base for game screens. Subclasses render through load(). The listener is registered with the
 * controller singleton in onViewCreated and removed in onDestroyView.
 */
public abstract class V2GameFragment extends BaseFragment {
    private static final String TAG = V2GameFragment.class.getCanonicalName();

    /**
     * Compared with the push payload to decide whether a NEW_TURN action concerns the game on
     * screen.
     */
    protected String gameId;
    /**
     * The value returned by isTournament(); onTurnPosted reads the tournament flag from the game
     * instead.
     */
    protected boolean isTournament = false;
    protected boolean isLocal = false;

    @Override
    public void onResume() {
        super.onResume();
        // Game-state notifications are cleared each time the screen becomes visible again.
        NotificationController.clearNotifications(NotificationController.GAME_STATE);
    }

    @Override
    public void onAction(String action, Bundle data) {
        // Only a new-turn push for this screen's game reloads it; every other action goes to the
        // base fragment.
        if ("com.renvifen.core.push.NEW_TURN".equals(action)) {
            if (data.containsKey("game.id") && data.getString("game.id").equals(gameId)) {
                loadGameById(gameId);
            }
        } else {
            super.onAction(action, data);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerForEvents();
        // The listener held by the field at this point is the one the controller will call.
        V2GameController.getInstance().registerLoadGameListener(loadGameListener);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (Intents.isTargetAction(intent, "game.VIEW")) {
            String gid = intent.getStringExtra("game.id");

            // An explicit isLocal extra takes precedence over the format of the id.
            if (intent.hasExtra("game.isLocal") && intent.getBooleanExtra("game.isLocal", false)) {
                loadLocalGameById(gid);
            } else if (gid != null) {
                try {
                    // Numeric ids are server games; anything else is treated as a local game
                    Long.parseLong(gid, 10);
                    loadGameById(gid);
                } catch (NumberFormatException e) {
                    loadLocalGameById(gid);
                }
            }
        }
    }

    private void loadLocalGameById(String gid) {
        // A local game comes only from storage. If none is found, an error toast is shown and the
        // activity is closed unless the device is a large tablet.
        DiceGame g = Application.getStorage().get(gid, DiceGame.class);
        if (g != null) {
            V2GameController.getInstance().setGame(g);
            load(g);
        } else {
            Toast.makeText(getActivity(), R.string.error_loading_game, Toast.LENGTH_LONG).show();
            if (!Config.isLargeTablet() && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private void loadGameById(String gid) {
        // The spinner is hidden by whichever listener callback answers the load.
        showSpinner(R.string.loadingspinner);
        V2GameController.getInstance().loadGameById(gid);

        // An interstitial starts loading alongside the game request.
        CyderoClient.loadInterstitialAd();
    }

    protected void rematch(DiceGame g) {
        if (g == null) {
            return;
        }
        // A local game gets a fresh local game from the subclass. A server rematch uses the
        // controller's current game, not g.
        if (g.isLocal()) {
            createLocalGame();

        } else {
            V2GameController.getInstance().rematch();
        }
    }

    public abstract void createLocalGame();

    public abstract void promptForfeit();

    public abstract void promptRematch();

    public abstract DiceGame playLocalTurn(DiceGame currentGame, DiceState newState);

    public abstract void setProjectedScore(int score, String finalResultPrompt);

    public abstract void load(DiceGame g);

    public abstract V2GameFragment getInstance();

    private GameController.LoadGameListener loadGameListener = new GameController.LoadGameListener() {
        @Override
        public void onGameLoaded() {
            // The spinner is hidden even when no game is available to render.
            hideSpinner();
            final DiceGame g = V2GameController.getInstance().getGame();
            if (g != null) {
                load(g);
            }
        }

        @Override
        public void onTurnPosted() {
            hideSpinner();
            final DiceGame g = V2GameController.getInstance().getGame();

            final boolean didPromoRun;
            didPromoRun = PromoController.onTurnEnd(getActivity());

            final boolean isAdTurn = V2GameController.getInstance().isAdTurn();
            final boolean isTournament = g.isTournament();
            // Free means a tournament game for which the price paid is 0.
            final boolean isFree = g.isTournament() && g.getTournamentPricePaid() == 0;
            // The scratcher is offered only for finished non-tournament games, and when it is
            // enabled.
            if (ScratcherManager.getInstance().shouldShowScratcher() && g.isGameOver() && ! g.isTournament()) {
                try {
                    String gameType = g.isTournament() ? "Tournament" : "PVP";
                    // The ad decision waits until the scratcher is dismissed. If the activity
                    // cannot be obtained, the ad step runs straight away.
                    ScratcherManager.getInstance().fetchAndShow(getCheckedActivity(), getCheckedActivity().getPurchasingManager(), gameType, new ScratcherManager.ScratcherGoneListener() {
                        @Override
                        public void onScratcherGone(boolean couponWasUsed) {
                            showAdIfShould(didPromoRun, isTournament, isAdTurn, isFree, g);
                        }
                    });
                } catch (FragmentException e) {
                    Timber.e("ERROR");
                    showAdIfShould(didPromoRun, isTournament, isAdTurn, isFree, g);
                }
            } else {
                showAdIfShould(didPromoRun, isTournament, isAdTurn, isFree, g);
            }
        }

        public void showAdIfShould(boolean didPromoRun, boolean isTournament, boolean isAdTurn, boolean isFree, final DiceGame g) {
            // No ad follows a promo. A tournament game shows one only on an ad turn of a free
            // tournament: tournament, ad turn and price 0 shows one, while price 50 does not. Any
            // non-tournament game shows one.
            if (didPromoRun || (isTournament && !(isAdTurn && isFree))) {
                return;
            }
            if (g.isTournament()) {
                Application.getAnalytics().log(Analytics.ADS_Tournament_Used);
            }
            CyderoClient.showInterstitialAd();
        }

        @Override
        public void onFailedToLoad(FailureReason failureReason) {
            hideSpinner();
            // Instead of a generic error, this code opens the tournament info screen.
            if (failureReason.failureType == FailureReason.FailureType.API_ERROR && failureReason.apiError.getCode() == 25009) {
                    // Tournament expired
                    SafeToast.show(R.string.tournament_expired, Toast.LENGTH_SHORT);
                    Intent intent = new Intents.Builder("tournamentInfo.VIEW").toIntent();
                    try {
                        getCheckedActivity().startActivity(intent);
                    } catch (FragmentException e) {
                        Timber.e(e, "TEXT");
                    }

            } else if (failureReason.apiError != null && failureReason.apiError.getMessage() != null) {
                SafeToast.show(Application.getContext().getString(
                                R.string.an_error_occurred_with_code, failureReason.apiError.getCode()),
                        Toast.LENGTH_SHORT);

            } else {
                // Network errors, and API errors without a message, fall back to a generic network
                // toast.
                error();
            }
        }
    };

    public GameController.LoadGameListener getLoadGameListener() {
        return loadGameListener;
    }

    /**
     * Registration and removal use whatever this field holds at the time, so it must be set before
     * onViewCreated for the controller to call it.
     */
    public void setLoadGameListener(GameController.LoadGameListener loadGameListener) {
        this.loadGameListener = loadGameListener;
    }

    private void error() {
        SafeToast.show(R.string.having_some_network_issues_, Toast.LENGTH_SHORT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        unregisterForEvents();
        // Removes the listener the field holds now. If the field was swapped after registration,
        // the registered one stays with the controller.
        V2GameController.getInstance().unregisterLoadGameListener(loadGameListener);
        super.onDestroyView();
    }

    public boolean isTournament() {
        return isTournament;
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    @EventBusCallable
    public void onEventAsync(InventoryManager.InventoryChangeEvent event) {
        // The game's bonus roll count minus what the device player has used in this game gives the
        // expected inventory. With 5 granted and 2 used, an inventory of 3 needs nothing, while 4
        // triggers a reload.
        int bonusRolls = InventoryManager.getInstance().getQuantity(CommodityKey.BonusRolls);
        DiceGame g = V2GameController.getInstance().getGame();
        if (g == null) {
            return;
        }
        int remainingKnown = g.getBonusRollCount() - g.getDevicePlayer().getGameBonusRollCount();
        if (bonusRolls == remainingKnown) {
            return;
        }
        // Bonus roll inventory no longer matches the game; refresh it
        V2GameController.getInstance().reload();
    }
}
