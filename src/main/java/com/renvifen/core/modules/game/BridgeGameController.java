/*
 * Connects the app to a game running behind JavaBridge. Commands arriving from the bridge land in
 * the BridgeCommandClient callbacks, and the app sends turn configs, inventory, chat,
 * achievements, settings and downloads back as BridgeData messages. Multiplayer games are fetched
 * through APIAsyncClient, reconciled with the copy in local storage by checkCache, and then framed
 * by load as a new or restored turn; in single-player mode most callbacks go to
 * SinglePlayerController instead. The current game, the currentlyLoading id, isBridgeReady and
 * preventInterruptSave are shared by all these paths and decide whether a load repeats and whether
 * an interrupt saves state. Dialogs, overlays and purchases need the activity stored by
 * initialize; when it is absent, getCheckedActivity throws and those steps are skipped.
 */
package com.renvifen.core.modules.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.cydero.core.EventBusCallable;
import com.cydero.utils.network.ContentDownloader;
import com.renvifen.bridge.BridgeCommandClient;
import com.renvifen.bridge.BridgeData;
import com.renvifen.bridge.CoreReadyDto;
import com.renvifen.bridge.DownloadContentDto;
import com.renvifen.bridge.DownloadedContentDto;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.bridge.ShowIapDto;
import com.renvifen.bridge.ShowViewDto;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.CyderoClient;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.Inventory;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.achievements.datasource.AchievementCompleteDto;
import com.renvifen.core.modules.achievements.datasource.AchievementSummaryDto;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.achievements.datasource.CoreAchievementsDto;
import com.renvifen.core.modules.blobs.BlobManager;
import com.renvifen.core.modules.chat.ChatFragment;
import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.modules.chat.ChatRoom;
import com.renvifen.core.modules.dailyBonus.DailyBonusGetResponse;
import com.renvifen.core.modules.dailyBonus.DailyBonusManager;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.api.v3.Command;
import com.renvifen.core.modules.game.api.v3.CommandBuilder;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;
import com.renvifen.core.modules.game.api.v3.MultiplayerTurnConfigBuilder;
import com.renvifen.core.modules.game.api.v3.TurnConfigBuilder;
import com.renvifen.core.modules.game.api.v3.TurnCreateRequest;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.home.gamelist.GameListManager;
import com.renvifen.core.modules.newGameMenu.api.v3.GameGetRequest;
import com.renvifen.core.modules.phantom.PhantomController;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.singleplayer.SinglePlayerController;
import com.renvifen.core.modules.singleplayer.SinglePlayerManager;
import com.renvifen.core.modules.singleplayer.model.Level;
import com.renvifen.core.modules.singleplayer.model.LevelStatus;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerLevelMetaData;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.google.GooglePurchasingManager;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.social.Picture;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Controller for one game view. Bridge callbacks may arrive off the UI thread, so dialogs and
 * overlays go through runOnUiThread and navigation intents go through handler.
 */
public class BridgeGameController extends GameController implements BridgeCommandClient, GameClient {
    /**
     * Delay in milliseconds between attempts in enqueue while the bridge has not reported ready.
     * There is no limit on the number of attempts, so a message waits for as long as the bridge
     * stays not ready.
     */
    private static final long BRIDGE_NOT_READY_RETRY_MS = 150;

    /**
     * Created lazily by getInstance. The constructor is public, so code that calls it directly
     * gets a separate controller that getInstance does not return.
     */
    private static BridgeGameController instance;

    /**
     * Chosen by setMode and forced back to Multiplayer whenever load receives a non-null game.
     * Many bridge callbacks branch on it to hand work to singlePlayerController.
     */
    private GameMode mode = GameMode.Multiplayer;
    @Nullable
    private OverlayableActivity activity;
    @Nullable
    private Game game;
    /**
     * Id of the game or phantom that is being fetched. loadGameById and loadPhantomGameById use it
     * to drop repeated requests for the same id, load clears it, and doInterruptTurn refuses to
     * save while it equals the open game's id.
     */
    private String currentlyLoading;
    /**
     * When true, doInterruptTurn discards interrupt state instead of saving it. It is raised when
     * a network load response arrives or a phantom load starts, and lowered again by load once the
     * bridge is ready.
     */
    protected boolean preventInterruptSave = false;
    private JavaBridge bridge = JavaBridge.getSharedBridge();
    /**
     * Set by the first onReady and cleared by onBridgeDown. Messages sent through enqueue wait for
     * it, while the direct sends guarded by it are dropped when it is false.
     */
    private boolean isBridgeReady = false;
    /**
     * Decides which harness message toggleHarness sends next. It starts false, so the first toggle
     * sends the show command.
     */
    private boolean harnessShowing = false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructed the controller. Toasts, navigation intents and enqueue retries all go through
     * it.
     */
    private Handler handler = new Handler();
    private GenericPurchasingManager purchasingManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;
    private PhantomController phantomController;

    public static final String LAST_PLAYED_GAME_IS_MULTIPLAYER_KEY = "lastPlayedGameIsMultiplayer";

    /**
     * Placeholder that reports every intent as unhandled until initialize supplies the real
     * handler. Anything posted before then is dropped quietly; clearIntentHandler restores the
     * same behaviour.
     */
    private IntentHandler intentHandler = new IntentHandler() {
        @Override
        public boolean handleIntent(Intent intent) {
            return false;
        }
    };

    /**
     * Not synchronized, so it relies on being called from one thread. The first call constructs
     * the controller, and the constructor attaches it to the shared bridge as its command client.
     */
    public static BridgeGameController getInstance() {
        if (instance == null) {
            instance = new BridgeGameController();
        }
        return instance;
    }

    /**
     * Reads intentHandler when it runs, not when it is created, so it always navigates home
     * through whichever handler is current at that moment. onEndTutorial passes it to FlowManager.
     */
    private Runnable goHome = new Runnable() {
        @Override
        public void run() {
            intentHandler.handleIntent(new Intents.Builder("home.VIEW").toIntent());
        }
    };

    /**
     * Every callback first re-enables the engine fragment's lifecycle calls. This pairs with
     * onPurchaseCommodity, which disables them before a purchase through GooglePurchasingManager.
     * Toasts are posted to handler rather than shown in place.
     */
    private GenericPurchasingListener purchasingListener = new GenericPurchasingListener() {
        @Override
        public void onPurchasingSupported(boolean supported) {
            UnityGameFragment.enableUnityLifecycleCalls();
            if (!supported) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Application.getContext(),
                                R.string.purchasing_not_supported, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onSuccess(List<StoreCommodity> itemsPurchased) {
            UnityGameFragment.enableUnityLifecycleCalls();
            // After a successful purchase the whole current inventory is resent, not only the
            // items bought. sendInventoryToUnity drops the message if the bridge is not ready.
            sendInventoryToUnity();
        }

        @Override
        public void onError() {
            UnityGameFragment.enableUnityLifecycleCalls();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Application.getContext(), R.string.purchasing_error,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onError(final int errorCode, final String errorMessage) {
            UnityGameFragment.enableUnityLifecycleCalls();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 15011: insufficient funds
                    if (errorCode == 15011) {
                        Toast.makeText(Application.getContext(), R.string.purchasing_stars_insufficient_funds,Toast.LENGTH_SHORT).show();
                    } else if (errorMessage != null) {
                        Toast.makeText(Application.getContext(), errorMessage,Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Application.getContext(), R.string.purchasing_error,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onCancel() {
            UnityGameFragment.enableUnityLifecycleCalls();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Application.getContext(), R.string.purchasing_cancelled,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
    /**
     * Counts registerForEvents calls against unregisterForEvents calls. Only the step from zero to
     * one registers with the event bus, and only the return to zero unregisters, so nested callers
     * share one registration.
     */
    private int notificationRegistrationRetainCount = 0;
    private SinglePlayerController singlePlayerController;

    public BridgeGameController() {
        // Both the field initializer and this assignment leave preventInterruptSave false, so
        // interrupts from a fresh controller are allowed to save.
        preventInterruptSave = false;
        bridge.setBridgeCommandClient(this);

        // The single-player controller shares the same bridge. Its loading callbacks read the
        // activity field only when they fire, so spinners use the activity stored by the latest
        // initialize, which may still be null.
        singlePlayerController = new SinglePlayerController(bridge);
        singlePlayerController.setListener(new SinglePlayerController.Loading() {
            @Override
            public void onLoadingStarted(String loadingText) {
                SpinnerHelper.showSpinner(activity, loadingText);
            }

            @Override
            public void onLoadingStopped() {
                SpinnerHelper.hideSpinner();
            }
        });
    }

    /**
     * Stores the activity and intent handler that later UI work uses, sets up the default
     * purchasing manager with purchasingListener, and subscribes to push and chat broadcasts.
     * destroy is the counterpart; match each call here with one destroy so the event registration
     * count returns to zero.
     */
    public void initialize(final OverlayableActivity activity, IntentHandler handler) {
        this.activity = activity;
        this.intentHandler = handler;
        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        purchasingManager.initialize(this.activity, this.activity, purchasingListener);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvifen.core.push.NEW_TURN");
        filter.addAction("com.renvifen.core.push.NEW_MESSAGE");
        filter.addAction("com.renvifen.core.push.ADMIN_MESSAGE");
        filter.addAction("com.renvifen.core.chat.CHAT_CHANGE_EVENT");
        // Each broadcast is forwarded with its action and extras to onAction, which has branches
        // only for the chat change and new turn actions.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BridgeGameController.this.onAction(intent.getAction(), intent.getExtras());
            }
        };
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
        registerForEvents();
        // The idle screen is requested only on large tablets, and showIdleScreen itself sends
        // nothing unless the bridge already reported ready.
        if (Config.isLargeTablet()) showIdleScreen();
    }

    /**
     * Only sets the flag. A later load with a non-null game switches back to Multiplayer
     * regardless of what was set here.
     */
    public void setMode(GameMode mode) {
        this.mode = mode;
    }

    public GameMode getMode() {
        return mode;
    }


    /**
     * Reacts to local broadcasts about the open game. Chat events matter only when they come from
     * the current opponent, and new-turn pushes only when their game.id matches the open game.
     */
    private void onAction(String action, Bundle extras) {
        // On chat changes from the current opponent, write a fresh chat state to the bridge
        if ("com.renvifen.core.chat.CHAT_CHANGE_EVENT".equals(action)) {
            if (game == null) {
                return;
            }

            // Opponent and sender ids are compared as longs. Both the read and the increment
            // actions refresh the bridge's chat state.
            if (game.getOpponentUserId() == extras.getLong("com.renvifen.core.chat.extra.senderid")) {
                // Messages were marked as read, write fresh chat state data
                if ("com.renvifen.core.chat.action.messagesread".equals(extras.getString("com.renvifen.core.chat.action"))) {
                    sendChat();
                }
                // Unread count was incremented
                if ("com.renvifen.core.chat.action.unreadincremented".equals(extras.getString("com.renvifen.core.chat.action"))) {
                    sendChat();
                    // Fetch the room's messages
                    ChatManager.getInstance().getRoomForOpponentAndGameId(game.getOpponentUserId(), game.getGameId()).getMessages();
                }
            }
        }

        // A new turn pushed for the open game forces a reload. currentlyLoading is cleared first
        // so loadGameById does not treat the id as a request already in flight, and the
        // end-of-turn overlay is hidden.
        if ("com.renvifen.core.push.NEW_TURN".equals(action) && extras != null && extras.containsKey("game.id") && game != null) {
            String gameId = extras.getString("game.id");
            if (gameId != null && gameId.equals(game.getGameId())) {
                currentlyLoading = null;
                loadGameById(game.getGameId());
                EndOfTurnOverlayFragment.hide();
            }
        }

    }

    /**
     * Releases what initialize set up. It expects initialize to have run, because
     * mLocalBroadcastManager is used without a null check. Afterwards the activity is null, so UI
     * callbacks take their FragmentException paths until initialize runs again.
     */
    public void destroy() {
        if (purchasingManager != null)
            purchasingManager.destroy();

        mLocalBroadcastManager.unregisterReceiver(mReceiver);

        unregisterForEvents();

        activity = null;
        phantomController = null;
        // Resetting the handler means navigation runnables that are still queued on handler become
        // no-ops.
        clearIntentHandler();
    }

    /**
     * Replaces the handler with one that reports every intent as unhandled. Runnables posted
     * earlier read the field when they run, so they pick up this no-op.
     */
    public void clearIntentHandler() {
        intentHandler = new IntentHandler() {
            @Override
            public boolean handleIntent(Intent intent) {
                return false;
            }
        };
    }

    /**
     * Sends at once when the bridge is ready; otherwise reposts itself every
     * BRIDGE_NOT_READY_RETRY_MS until it is. Each pending message retries on its own schedule.
     * After onBridgeDown clears the flag, new calls wait again. Unlike the direct sends guarded by
     * isBridgeReady, nothing here is dropped.
     */
    public void enqueue(final BridgeData bridgeData) {
        if (!isBridgeReady) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enqueue(bridgeData);
                }
            }, BRIDGE_NOT_READY_RETRY_MS);
        } else {
            bridge.sendBridgeData(bridgeData);
        }
    }

    /** Bridge commands -------------------------------------------------------------------------------------------------- */

    public boolean onBackPressed() {
        // Always returns true, so the caller treats back as consumed on every path. Before the
        // bridge is ready, back leaves the game view, with the exit extra on large tablets. During
        // a tutorial flow with no game loaded it asks before skipping. Otherwise the press is
        // forwarded to the bridge.
        if (!isBridgeReady) {
            Timber.d("onBackPressed - doDismissUnity");
            doDismissUnity(true);
        } else {
            if (game == null && FlowManager.isFlowRunning() && activity != null) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.tutorial_back_prompt)
                        .setPositiveButton(R.string.tutorial_back_prompt_keep_going, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stay here!
                            }
                        })
                        .setNegativeButton(R.string.tutorial_back_prompt_skip_ahead, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Application.getAnalytics().log(Analytics.HELP_tutorial_skip);
                                Toast.makeText(BridgeGameController.this.activity, R.string.skip_the_tutorial, Toast.LENGTH_LONG).show();
                                // Choosing skip reuses onEndTutorial, the same path taken when the
                                // bridge reports that the tutorial has finished.
                                onEndTutorial();
                            }
                        })
                        .show();
                return true;
            } else {
                Timber.d("onBackPressed - COMMAND_UNITY_BACK_BUTTON_PRESSED");
                BridgeData data = new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_BACK_BUTTON_PRESSED);
                bridge.sendBridgeData(data);
                // On sliding-drawer layouts the tablet home drawer is also opened, but only if
                // that activity instance currently exists.
                if (Config.useSlidingDrawer()) {
                    HomeTabletActivity activity = HomeTabletActivity.getInstance();
                    if (activity != null) activity.openDrawer();
                }
            }
        }
        return true;
    }

    /**
     * Dropped when the bridge is not ready, with no queueing. The achievement event handler at the
     * end of this class calls it only for completed goals.
     */
    public void sendAchievementComplete(AchievementWithProgressDto achievement) {
        if (!isBridgeReady) return;
        BridgeData<GenericTurnResults, AchievementCompleteDto> completeMessage = new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_ACHIEVEMENT_COMPLETE);
        completeMessage.setConfig(new AchievementCompleteDto(achievement));

        bridge.sendBridgeData(completeMessage);
    }

    @Nullable public Game getGame() {
        return game;
    }

    /**
     * Asks the bridge to interrupt the running turn. Nothing is sent while the bridge is not
     * ready. pause calls it only when a game is loaded.
     */
    public void requestInterrupt() {
        if (!isBridgeReady) return;
        BridgeData interruptMessage = new BridgeData(BridgeData.BridgeMessage.REQUEST_UNITY_INTERRUPT_TURN);
        bridge.sendBridgeData(interruptMessage);
    }

    /**
     * Sends a fresh config in which only the split-view flag is set, taken from the large-tablet
     * check. It is dropped when the bridge is not ready. It runs after every dismissal and before
     * the challenge confirmation dialog.
     */
    public void showIdleScreen() {
        if (!isBridgeReady) return;
        BridgeData<GenericTurnResults, GenericTurnConfig> setInactiveMessage = new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_SHOW_IDLE_SCREEN);
        setInactiveMessage.setConfig(new GenericTurnConfig());
        setInactiveMessage.getConfig().setUseSplitView(Config.isLargeTablet());
        bridge.sendBridgeData(setInactiveMessage);
    }

    /**
     * Both overloads go through enqueue, so a view requested before the bridge is ready is
     * delivered once it becomes ready, unlike the idle screen.
     */
    public void showView(String viewName) {
        BridgeData<GenericTurnResults, ShowViewDto> showViewMessage = new BridgeData<>(BridgeData.BridgeMessage.COMMAND_UNITY_SHOW_VIEW);
        showViewMessage.setConfig(new ShowViewDto(viewName));

        enqueue(showViewMessage);
    }

    /**
     * Same as the one-argument form, with the daily bonus response carried in the ShowViewDto.
     */
    public void showView(String viewName, DailyBonusGetResponse dailyBonusResponse) {
        BridgeData<GenericTurnResults, ShowViewDto> showViewMessage = new BridgeData<>(BridgeData.BridgeMessage.COMMAND_UNITY_SHOW_VIEW);
        showViewMessage.setConfig(new ShowViewDto(viewName, dailyBonusResponse));

        enqueue(showViewMessage);
    }

    public void showSinglePlayer() {
        // Delegates entirely; showing the single-player screen does not change mode here.
        singlePlayerController.showSinglePlayer();
    }

    public boolean isBridgeReady() {
        return isBridgeReady;
    }

    /** end bridge commands  -------------------------------------------------------------------------------- */


    /** Wrap Bridge protocol in Java-friendly calls ----------------------------------------------------------------------- */


    // Controller / Wrapper Methods

    @Override
    public void onPreloadAd() {
        // Asks CyderoClient to precache an interstitial. showAd later decides whether one is
        // actually shown.
        CyderoClient.latePrecacheInterstitialAd();
    }

    /**
     * Shares doInterruptTurn with onInterruptTurnAndDismiss; this form saves the turn without
     * leaving the game view.
     */
    @Override
    public void onInterruptRound(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results) {
        doInterruptTurn(config, state, results);
    }

    /**
     * Replies with CORE_READY every time the bridge reports ready, but only the first report sets
     * isBridgeReady and replays load. A repeat is logged to analytics as a Throwable and returns.
     * The replay matters because load stops early while the bridge is not ready; with no game it
     * only clears state.
     */
    @Override
    public void onReady() {
        if (bridge == null) return;

        BridgeData<GenericTurnResults, CoreReadyDto> clientReadyMessage = new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_CORE_READY);
        CoreReadyDto config = new CoreReadyDto();

        clientReadyMessage.setConfig(config);
        bridge.sendBridgeData(clientReadyMessage);

        if (this.isBridgeReady) {
            Application.getAnalytics().log(new Throwable("Unity sent COMMAND_CLIENT_READY message more than once in a session."));
            return;
        }
        isBridgeReady = true;

        this.load(game);
    }

    /**
     * After this, enqueue waits and the guarded senders drop messages. Because the flag is false
     * again, the next onReady counts as a first report and replays load.
     */
    public void onBridgeDown() {
        this.isBridgeReady = false;
    }

    /**
     * Runs on handler. A fast-track purchase screen is tried when a dto is given or fast track is
     * enabled, using a CyderoPurchasingManager built for this call next to the default manager. If
     * fast track did not show, including when no activity is available, the store intent is sent
     * with the in-game context and both analytics events are logged.
     */
    @Override
    public void onShowIAP(@Nullable final ShowIapDto showIapDto) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean showedFastTrack = false;

                // Fast track when a dto was sent or fast track is enabled
                if (showIapDto != null || FastTrack.isFastTrackEnabled())
                {
                    try {
                        CyderoPurchasingManager manager = new CyderoPurchasingManager();
                        manager.initialize(activity, activity, purchasingListener);

                        // A null dto passes a null layout to doFastTrack.
                        FastTrack.FastTrackLayout screenToDisplay = (showIapDto == null) ? null : showIapDto.getStoreLayout();
                        showedFastTrack = FastTrack.doFastTrack(getCheckedActivity(),
                                purchasingManager, manager, intentHandler, screenToDisplay, Enums.IapContext.IN_GAME);
                    } catch (BaseFragment.FragmentException e) { }
                }

                if (!showedFastTrack) {
                    Application.getAnalytics().log(Analytics.MENU_store);
                    Intents.Builder builder = new Intents.Builder("store.VIEW");
                    builder.add("store.startContext", Enums.IapContext.IN_GAME);
                    intentHandler.handleIntent(builder.toIntent());
                    Application.getAnalytics().log(Analytics.PURCH_store_shown, new Params().put("source", "unity"));
                }
            }
        });
    }

    @Override
    public void onDismissUnity() {
        doDismissUnity();
    }

    /**
     * In multiplayer the turn is submitted through playTurn and tournaments are refreshed from the
     * server; in single-player the controller handles the turn. Virality records the turn in both
     * modes.
     */
    @Override
    public void onEndTurn(final GenericTurnConfig config, final GenericTurnResults results) {

        Application.getAnalytics().log(Analytics.GAME_turn_finished);

        if (mode == GameMode.Multiplayer) {
            if (FlowManager.isFlowRunning()) {
                // Worked example: when the limited-event count is 2, RoundNumber is 3; for scores
                // [40, 75], Score is 75, the last entry. An empty scores array adds no Score
                // parameter.
                Params params = new Params().put("RoundNumber", LimitedEvent.getCount("wb_nuf_limited_events", "ROUND_OCCURRED") + 1);
                if(results.getScores().length > 0) {
                    params.put("Score", results.getScores()[results.getScores().length - 1]);
                }
                Application.getAnalytics().log(Analytics.CYDERO_finished_round, params);
            }

            playTurn(config, results);

            TournamentController.getInstance().populateFromServer(true);
        } else {
            singlePlayerController.onEndTurn(config, results);
        }


        ViralityManager.recordTurn();

    }

    /**
     * Multiplayer inventory changes are tied to the open game's id. With no collected items, or no
     * game or game id, nothing is adjusted. playTurn also calls this for non-phantom server turns.
     */
    @Override
    public void onAdjustInventory(GenericTurnResults results) {
        if (mode == GameMode.SinglePlayer) {
            singlePlayerController.onAdjustInventory(results);
            return;
        }
        List<InventoryLineItem> items = results.getInventoryCollected();
        if (items == null || items.size() == 0) return;

        String gameId = null;
        if (game != null) gameId = game.getGameId();
        if (gameId == null) return;

        InventoryManager.getInstance().adjustInventory(items,gameId);
    }

    /**
     * An unknown key still yields a commodity built from the key alone. The default manager for
     * that commodity is swapped for the already initialized purchasingManager when both are the
     * same class; otherwise it is initialized now with purchasingListener. With no activity the
     * method returns before any purchase.
     */
    @Override
    public void onPurchaseCommodity(GenericTurnResults results) {
        try {
            String commodityKey = results.getPurchaseCommodity();
            StoreCommodity commodity = StoreHelper.getCommodity(commodityKey);

            if (commodity == null)
                commodity = new StoreCommodity(commodityKey);

            GenericPurchasingManager manager = GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(commodity);

            // Comparing classes needs purchasingManager to exist, so initialize must have run
            // before the bridge asks for a purchase.
            if (manager.getClass() == purchasingManager.getClass()) {
                manager = purchasingManager;
            } else {
                manager.initialize(getCheckedActivity(), getCheckedActivity(), purchasingListener);
            }

            manager.setContext(Enums.IapContext.IN_GAME);

            // Lifecycle calls stay disabled until one of the purchasingListener callbacks
            // re-enables them.
            if (manager instanceof GooglePurchasingManager) {
                UnityGameFragment.disableUnityLifecycleCalls();
            }

            manager.purchase(commodity);

        } catch (BaseFragment.FragmentException e) {
            // No activity available, just abort.
            return;
        }
    }

    /**
     * Passes the analytics payload from the results to the logger only when one is present.
     */
    @Override
    public void onTrackEvent(GenericTurnResults results){
        if(results.getAnalytics() != null) Application.getAnalytics().log(results.getAnalytics());
    }

    /**
     * Saves or discards the turn first, through the same rules as onInterruptRound, then leaves
     * the game. The exit extra is requested only on layouts without a sliding drawer.
     */
    @Override
    public void onInterruptTurnAndDismiss(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results) {
        doInterruptTurn(config, state, results);
        doDismissUnity(!Config.useSlidingDrawer());
    }

    /**
     * Nothing happens without a game. Phantom games get an informational dialog instead of chat;
     * other games open the chat view, with the game id and both user ids in the intent.
     */
    @Override
    public void onShowChat() {
        if (game == null) {
            return;
        }
        if (game.isPhantom()) {
            try {
                final Activity activity = getCheckedActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(activity).
                                setTitle(R.string.phantom_game_chat_dialog_title).
                                setMessage(R.string.phantom_game_chat_dialog_message).
                                setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        ).create().show();
                    }
                });
            } catch (BaseFragment.FragmentException e) {
                // The activity is not available, so silently ignore the call
            }
        } else {
            Preferences prefs = Preferences.getInstance();
            final String gameId = this.game.getGameId();
            final long userId = prefs.getUserId();
            // The opponent's id and name are looked up relative to the signed-in user's id.
            long opponentUserId = this.game.getOpponentUserId(userId);
            String opponentName = this.game.getOpponentName(userId);
            final Intents.Builder builder = new Intents.Builder("chat.VIEW")
                    .add("game.id", gameId)
                    .add("com.renvifen.core.push.recipientId", Long.valueOf(userId))
                    .add("com.renvifen.core.push.senderId", Long.valueOf(opponentUserId))
                    .add(ChatFragment.EXTRA_OPPONENT_DISPLAY_NAME, opponentName);
            // Posted so that navigation runs on handler's thread rather than on the thread that
            // delivered the bridge callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    intentHandler.handleIntent(builder.toIntent());
                }
            });
        }

    }


    /**
     * Hides the overlay, shows the idle screen for MINIGOLF, logs the finish only the first time,
     * then hands over to the end-of-tutorial flow with goHome. If no activity is available, every
     * step after the check is skipped and only the error is logged.
     */
    @Override
    public void onEndTutorial() {
        try {
            getCheckedActivity().hideOverlay();

            if (Config.GAME == Enums.Games.MINIGOLF) {
                showIdleScreen();
            }

            if (LimitedEvent.isFirst("nuf_tutorial_finish"))
                Application.getAnalytics().log(Analytics.HELP_tutorial_finish);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FlowManager.execute(Flow.InjectionPoint.UnityGameFragmentOnEndTutorial, goHome, activity);
                }
            });
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "TEXT");
        }

    }

    /**
     * Ignored while a flow runs; otherwise the overlay is minimized on the UI thread, or nothing
     * happens when there is no activity.
     */
    @Override
    public void onMinimizeOverlay() {
        if (FlowManager.isFlowRunning()) {
            //if in flow do not minimize overlay
            return;
        }
        try {
            getCheckedActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EndOfTurnOverlayFragment.minimize();
                }
            });
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "ignoring onMinimizeOverlay");
        }
    }

    /**
     * Mirror of onMinimizeOverlay, with the same flow and activity checks.
     */
    @Override
    public void onMaximizeOverlay() {
        if (FlowManager.isFlowRunning()) {
            //if in flow do not maximize overlay
            return;
        }
        try {
            getCheckedActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EndOfTurnOverlayFragment.maximize();
                }
            });
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "ignoring onMaximizeOverlay");
        }
    }

    /**
     * The game is read when the runnable runs on the UI thread, not when the bridge called.
     * Tournament games never get this overlay; their ending goes through onShowAd and
     * showEndOfTournament. A finished game gets the end-of-game overlay and any other game the
     * end-of-turn overlay, and both are maximized.
     */
    @Override
    public void onShowOverlay() {
        if (FlowManager.isFlowRunning()) {
            //if in flow do not show overlay
            return;
        }
        try {
            getCheckedActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (game == null || game.isTournament()) {
                        return;
                    }
                    if (game.isGameOver()) {
                        EndOfTurnOverlayFragment.show(EndOfTurnOverlayFragment.OverlayType.END_OF_GAME, game);
                    } else {
                        EndOfTurnOverlayFragment.show(EndOfTurnOverlayFragment.OverlayType.END_OF_TURN, game);
                    }
                    EndOfTurnOverlayFragment.maximize();
                }
            });
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "ignoring onShowOverlay");
        }
    }

    /**
     * Posts a SceneLoadedEvent on the app event bus for other listeners; nothing else happens
     * here.
     */
    @Override
    public void onGameSceneLoaded() {
        Application.getEventBus().post(new SceneLoadedEvent());
    }

    /**
     * Claiming is handed to DailyBonusManager; no bridge reply is sent from here.
     */
    @Override
    public void onRedeemDailyBonus() {
        DailyBonusManager.getInstance().claim();
    }

    /**
     * True only for a free tournament game whose current turn appears in the configured list. A
     * game with no tournament, or one with an entry price paid, never shows an ad.
     */
    private boolean shouldShowTournamentAd() {
        if (game == null || !game.isTournament()) {
            return false;
        }

        // If user paid to enter
        if (game.getTournamentPricePaid() > 0) {
            return false;
        }

        String adShowPattern = Settings.getMutableString(R.string.tournament_turns_to_show_ads);


        // The setting is a comma-separated list of turn numbers. For "2,4,6", turn 4 returns true
        // and turn 5 false; for "2,,4", the empty token is skipped. Entries must be plain
        // integers, because Integer.valueOf throws on anything else.
        String[] turns = adShowPattern.split(",");
        // If the setting is empty, we should not show ad.
        if (turns.length == 0) {
            return false;
        }
        int currentTurn = game.getCurrentTurn();
        for (String turn : turns) {
            if (turn.isEmpty()) {
                continue;
            }
            // Integer.valueOf returns a boxed value that is unboxed for the comparison with the
            // int, so numeric values are compared, not references.
            if (Integer.valueOf(turn) == currentTurn) {
                return true;
            }
        }

        return false;
    }

    /**
     * Phantom games never show ads. A promo shown by PromoController takes the place of the
     * interstitial. Without one, the interstitial is shown unless a flow is running and the NUF ad
     * setting is off.
     */
    private void showAd() {
        if (game != null && game.isPhantom()) {
            return;
        }
        try {
            getCheckedActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean showed = false;
                    try {
                        showed = PromoController.onTurnEnd(getCheckedActivity());
                    } catch (BaseFragment.FragmentException e) {
                        //Intentional
                    }
                    if (!showed) {
                        if (FlowManager.isFlowRunning() &&
                                !Application.getContext().getResources().getBoolean(R.bool.nuf_show_ads_enabled)) {
                            Timber.d("Skipping ad show during NUF");
                        } else {
                            CyderoClient.showInterstitialAd();
                        }
                    }
                }
            });
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "ignoring onShowAd");
        }
    }

    /**
     * Picks the post-game view by game type, refreshes tournaments, then leaves the game view
     * without the exit extra. The dismissal posts its home intent to handler before the post-game
     * intent is posted, so home is handled first and the post-game view follows.
     */
    private void showEndOfTournament() {

        if (game == null) {
            return;
        }

        final Intents.Builder finishTournament;
        if (Config.GAME == Enums.Games.SKEEBALL) {
            finishTournament = new Intents.Builder("tournamentsV2PostGame.VIEW");
        } else {
            finishTournament = new Intents.Builder("postGame.VIEW");
        }

        finishTournament.add("game.id", game.getGameId());
        TournamentController.getInstance().populateFromServer(true);
        doDismissUnity(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                intentHandler.handleIntent(finishTournament.toIntent());
            }
        });
    }

    /**
     * Decision table: no game does nothing; a non-tournament game always goes to showAd; a
     * finished tournament game opens the post-game view; an ongoing tournament game shows an ad
     * only on the turns listed in the setting.
     */
    @Override
    public void onShowAd() {
        if (game == null) {
            return;
        }
        if (game.isTournament()) {
            if (game.isGameOver()) {
                showEndOfTournament();
            } else if (shouldShowTournamentAd()){
                showAd();
            }
        } else {
            showAd();
        }
    }

    /**
     * Single-player delegates, and a tournament game restarts instead of resigning. A loaded game
     * where it is not the user's turn gets a toast. Otherwise a non-cancelable confirmation is
     * shown, including when no game is loaded yet.
     */
    @Override
    public void onShowResignDialog() {
        if (mode == GameMode.SinglePlayer) {
            singlePlayerController.onShowResignDialog();
            return;
        }

        if (game != null && game.isTournament()) {
            restartTournament();
            return;
        }
        long userId = Preferences.getInstance().getUserId();
        if (game != null && game.getCurrentPlayerId() != userId) {
            SafeToast.show(R.string.forfeit_wrong_turn, Toast.LENGTH_SHORT);
            return;
        }
        String message = Application.getContext().getResources().getString(R.string.confirm_forfeit);

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getCheckedActivity());
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // On OK the game is resigned locally and its end-turn commands are
                            // posted, then the bridge is told it will be dismissed. doDismissUnity
                            // sends the same dismiss message again when the bridge is ready.
                            dialog.dismiss();

                            if (game != null) {
                                game.resignGame();
                                sendResignOrDecline(game);
                            } else {
                                Timber.e("onShowResignDialog called before game loaded");
                            }

                            BridgeData willDismissUnity = new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_WILL_DISMISS_UNITY);
                            bridge.sendBridgeData(willDismissUnity);
                            doDismissUnity();
                        }
                    });

            builder.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The builder is prepared on the calling thread, but the dialog is created and shown
            // on the UI thread.
            getCheckedActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "ignoring onShowResignDialog");
        }
    }

    /**
     * TournamentController decides which of four outcomes applies: no tournament available, free
     * entry, enough currency, or not enough currency. Each outcome shows its own dialog through
     * showAlertDialog, which returns quietly when no activity is available.
     */
    private void restartTournament() {
        final BaseActivity activity;
        try {
            activity = getCheckedActivity();
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "no checked activity available");
            return;
        }

        TournamentController.getInstance().enterTournament(activity, new TournamentController.CanEnterTournamentHandler() {
            @Override
            public void onNoTournamentAvailable() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.tournament_unavailable_title)
                        .setMessage(R.string.tournament_unavailable_message);
                showAlertDialog(builder);
            }

            @Override
            public void onTournamentFree() {
                // With no game loaded, the tournament is started again at once. With a game open,
                // the user confirms first, and the current game is resigned and posted before the
                // new one starts.
                if (game == null) {
                    TournamentController.getInstance().startTournamentGameWithoutPrompt(activity, Enums.StartContext.TournamentReentry);
                } else {
                    AlertDialog.Builder confirmationBuilder = new AlertDialog.Builder(activity);
                    confirmationBuilder
                            .setTitle(activity.getString(R.string.tournament_confirmation_restart_title));
                    String messageText = activity.getString(R.string.tournament_confirmation_restart_free_message);
                    confirmationBuilder.setMessage(messageText);

                    confirmationBuilder.setPositiveButton(activity.getString(R.string.restart), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SpinnerHelper.showSpinner(activity);

                            if (BridgeGameController.this.game != null) {
                                game.resignGame();
                                sendResignOrDecline(game);
                            }

                            Params params = new Params().put("price", 0);
                            Application.getAnalytics().log(Analytics.TOURNAMENT_enterconfirm_accept, params);

                            TournamentController.getInstance().startTournamentGameWithoutPrompt(activity, Enums.StartContext.TournamentReentry);
                        }
                    });
                    confirmationBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Params params = new Params().put("price", 0);
                            Application.getAnalytics().log(Analytics.TOURNAMENT_enterconfirm_cancel, params);
                        }
                    });
                    showAlertDialog(confirmationBuilder);
                }
            }

            @Override
            public void onSufficientCurrency(final int entryCost, int currencyIndex) {
                AlertDialog.Builder confirmationBuilder = new AlertDialog.Builder(activity);
                confirmationBuilder
                        .setTitle(activity.getString(R.string.tournament_confirmation_restart_title));
                // The message is formatted with the entry cost and the currency name for that
                // amount. Both buttons log the cost, and accepting resigns any open game before
                // restarting.
                String messageText = activity.getString(R.string.tournament_confirmation_restart_message, entryCost, Config.CURRENCY.getName(entryCost));
                confirmationBuilder.setMessage(messageText);

                confirmationBuilder.setPositiveButton(activity.getString(R.string.restart), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SpinnerHelper.showSpinner(activity);

                        if (BridgeGameController.this.game != null) {
                            game.resignGame();
                            sendResignOrDecline(game);
                        }
                        Params params = new Params().put("price", entryCost);
                        Application.getAnalytics().log(Analytics.TOURNAMENT_enterconfirm_accept, params);
                        try {
                            TournamentController.getInstance().startTournamentGameWithoutPrompt(getCheckedActivity(), Enums.StartContext.TournamentReentry);
                        } catch (BaseFragment.FragmentException e) {
                            Timber.e(e, "No checked activity available");
                        }
                    }
                });
                confirmationBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Params params = new Params().put("price", entryCost);
                        Application.getAnalytics().log(Analytics.TOURNAMENT_enterconfirm_cancel, params);
                    }
                });
                showAlertDialog(confirmationBuilder);
            }

            @Override
            public void onInsufficientCurrency(int difference) {
                AlertDialog.Builder priceAlertDialog = new AlertDialog.Builder(activity);
                // The difference is negated for display, so a difference of -30 shows 30. The
                // currency name is looked up with a fixed count of 100, not with the shortfall.
                priceAlertDialog.setMessage(activity.getString(R.string.tournament_insufficient_currency, -1 * difference, Config.CURRENCY.getName(100)));
                priceAlertDialog.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intents.Builder storeBuilder = new Intents.Builder("store.VIEW");
                        // The store is opened through the activity directly, not through
                        // intentHandler.
                        activity.startActivity(storeBuilder.toIntent());
                    }
                });
                priceAlertDialog.setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                showAlertDialog(priceAlertDialog);
            }
        });
    }

    /**
     * Shows the built dialog on the UI thread, or logs and does nothing when no activity is
     * available.
     */
    private void showAlertDialog(final AlertDialog.Builder builder) {
        try {
            getCheckedActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "No checked activity available");
        }
    }

    /**
     * Progress reported during a flow is dropped; otherwise it goes to AchievementManager.
     */
    @Override
    public void onTrackAchievementProgress(ProgressDto progress) {
        if (FlowManager.isFlowRunning()) {
            //if in flow do not track achievement progress
            return;
        }
        AchievementManager.getInstance().track(progress);
    }

    /**
     * Sends the completed and active goals as one summary, copied into a new list. Nothing is sent
     * while a flow runs. The bridge-ready flag is not checked here.
     */
    @Override
    public void onRequestAchievementSummary() {
        if (FlowManager.isFlowRunning()) {
            //if in flow do not send achievement progress
            return;
        }
        BridgeData summaryMessage = new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_ACHIEVEMENT_SUMMARY);
        ArrayList<AchievementWithProgressDto> active = new ArrayList<AchievementWithProgressDto>();
        active.addAll(AchievementManager.getInstance().getCompletedAndActiveGoals());
        summaryMessage.setConfig(new AchievementSummaryDto(active));
        bridge.sendBridgeData(summaryMessage);
    }

    /**
     * Both dialog buttons leave the game view; the first also dismisses the dialog. Any navigation
     * to the store comes from Update.showUpdateDialog itself.
     */
    @Override
    public void onPromptUpgrade() {
        final String message = Application.getContext().getString(R.string.update_to_play);

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Update.showUpdateDialog(getCheckedActivity(), message,
                            Application.getContext().getString(R.string.update_button_go_to_store),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    doDismissUnity();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doDismissUnity();
                                }
                            });
                } catch (BaseFragment.FragmentException e) {
                    Timber.e(e, "ignoring onPromptUpgrade");
                }
            }
        });
    }

    /**
     * Always passes a dto, so onShowIAP always tries fast track first. Single-player asks for the
     * mini-store layout; multiplayer sends a default dto.
     */
    @Override
    public void onShowEarnCurrencyPrompt() {
        onShowIAP(mode == GameMode.SinglePlayer ?
                new ShowIapDto(FastTrack.FastTrackLayout.UI_PRESENTATION_MINI_STORE) :
                new ShowIapDto());
    }

    /**
     * The toast is posted, but the dismissal runs right away on the caller's thread and does not
     * wait for it.
     */
    @Override
    public void onPromptInternalError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Application.getContext(),
                        R.string.bridge_internal_error, Toast.LENGTH_SHORT).show();
            }
        });
        doDismissUnity();
    }

    /**
     * Posted so that the achievements view opens on handler's thread.
     */
    @Override
    public void onShowAchievements() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                intentHandler.handleIntent(new Intents.Builder("achievements.VIEW").toIntent());
            }
        });
    }

    /**
     * Shows the signed-in user's own stats, and attaches the game id only when a game is open.
     */
    @Override
    public void onShowDeviceStats() {
        final Intents.Builder builder = new Intents.Builder("stats.VIEW");
        builder.add("user.id", Long.valueOf(Preferences.getInstance().getUserId()));
        if (this.game != null) {
            builder.add("game.id", this.game.getGameId());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                intentHandler.handleIntent(builder.toIntent());
            }
        });
    }

    /**
     * Opponent stats need a loaded game, because both the opponent id and the game id come from
     * it.
     */
    @Override
    public void onShowOpponentStats() {
        if (game == null) {
            return;
        }
        final Intents.Builder builder = new Intents.Builder("stats.VIEW");
        builder.add("user.id", Long.valueOf(this.game.getOpponentUserId(Preferences.getInstance().getUserId())));
        builder.add("game.id", this.game.getGameId());
        handler.post(new Runnable() {
            @Override
            public void run() {
                intentHandler.handleIntent(builder.toIntent());
            }
        });
    }

    /**
     * Before creating a single-player game, checks whether a different level is already in
     * progress. If so, the user can keep playing that level or resign it and start the requested
     * one. Otherwise the request goes straight to singlePlayerController.
     */
    @Override
    public void onCreateGame(final CreateGameDto createGameDto) {
        final Level nextLevel = SinglePlayerManager.getNextLevel();
        // A different level is already in progress: ask before switching.
        if (nextLevel != null &&
                nextLevel.getStatus().isInProgress() &&
                nextLevel.getId() != createGameDto.getStartLevelRequest().getLevelId()) {
            try {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getCheckedActivity());

                alertDialogBuilder.setTitle(Settings.getMutableString(R.string.you_are_playing).replace("$greatName", nextLevel.getName()));
                alertDialogBuilder.setMessage(Settings.getMutableString(R.string.resign_game_and_play_new_level).
                        replace("$levelName", createGameDto.getStartLevelRequest().getLevelName()));

                alertDialogBuilder.setPositiveButton(Settings.getMutableString(R.string.play_great).replace("$greatName", nextLevel.getName()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        singlePlayerController.startSinglePlayerGame();
                    }
                });

                alertDialogBuilder.setNegativeButton(Settings.getMutableString(R.string.resign_and_play).replace("$levelName", createGameDto.getStartLevelRequest().getLevelName()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A level in Started goes back to Unlocked; any other in-progress status
                        // is posted as Complete.
                        LevelStatus newStatus = (nextLevel.getStatus() == LevelStatus.Started) ? LevelStatus.Unlocked : LevelStatus.Complete;
                        SinglePlayerManager.postLevelStatus(nextLevel.getId(), newStatus, new SinglePlayerManager.LevelRequestListener() {
                            @Override
                            public void onLevelRequestSuccessful(Level nextLevel) {
                                // The callback's nextLevel parameter hides the outer variable, so
                                // the blob deleted belongs to the level returned by the request.
                                // The world is then refetched before the requested level is
                                // created. Any failure returns to the single-player screen.
                                BlobManager.getInstance().delete(nextLevel.getBlobKey(), SinglePlayerController.NOOP_BLOB_REQUEST_LISTENER);

                                SinglePlayerManager.setGame(null);

                                SinglePlayerManager.getWorldFromServer(new SinglePlayerManager.WorldRequestListener() {
                                    @Override
                                    public void onWorldRequestSuccessful() {
                                        singlePlayerController.onCreateGame(createGameDto);
                                    }

                                    @Override
                                    public void onWorldRequestFailed() {
                                        showSinglePlayer();
                                    }
                                });
                            }

                            @Override
                            public void onLevelRequestNoNextLevel() {
                                showSinglePlayer();
                            }

                            @Override
                            public void onLevelRequestFailed(@Nullable Level failedLevel) {
                                showSinglePlayer();
                            }
                        });
                    }
                });

                // With no activity, the exception is swallowed and neither level is started.
                getCheckedActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertDialogBuilder.create().show();
                    }
                });
            } catch (BaseFragment.FragmentException fe) {
            }
        } else {
            singlePlayerController.onCreateGame(createGameDto);
        }
    }

    /**
     * Acts only on large tablets that use the sliding drawer, and only when the tablet home
     * activity instance exists.
     */
    @Override
    public void onShowPopover() {
        if (Config.isLargeTablet() && Config.useSlidingDrawer()) {
            final HomeTabletActivity homeTabletActivity = HomeTabletActivity.getInstance();
            if (homeTabletActivity != null) {
                homeTabletActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        homeTabletActivity.startActivity(new Intents.Builder("home.VIEW").toIntent());
                    }
                });
            }
        }
    }

    /**
     * The download is set up on handler's thread with SHA_1 hashing. A progress dialog is attached
     * only when an activity exists, and cancelling it reports the download as user-canceled.
     * Success and failure both answer with the same FINISHED_DOWNLOADING_CONTENT message; only
     * success carries a content path.
     */
    @Override
    public void onDownloadContent(final DownloadContentDto downloadContentDto) {
        final String contentUrl = downloadContentDto.getContentUrl();
        handler.post(new Runnable() {
            @Override
            public void run() {

                ContentDownloader downloader = ContentDownloaderFactory.contentDownloader(contentUrl).withHashingFunction(ContentDownloader.HashingFunction.SHA_1);

                if (activity != null) {
                    downloader.withProgressDialog(activity, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The cancel notice goes through enqueue, while the failure and
                            // success paths send directly without checking readiness.
                            BridgeData cancelBridgeData = createBridgeDataForContentDownloadCompletion(downloadContentDto);
                            ((DownloadedContentDto) cancelBridgeData.getConfig()).setUserCanceled(true);
                            enqueue(cancelBridgeData);
                        }
                    });
                }

                downloader.acquire(new ContentDownloader.ContentDownloadListener() {
                    @Override
                    public void onDownloading() {
                        // no-op
                    }

                    @Override
                    public void onFailure() {
                        sendBridgeMessageForContentDownloadFailure(downloadContentDto);
                    }

                    @Override
                    public void onReceived(File contentFile) {
                        sendBridgeMessageForContentDownloadSuccess(downloadContentDto, contentFile);
                    }
                });
            }
        });
    }

    /** end controller methods ------------------------------------------------------------------------------------------------ */


    @Override
    public void load(Game game) {
        // Stores the game, switches to multiplayer, and, once the bridge is ready, frames the
        // saved game data as a new or restored turn and sends it. A pending challenge is diverted
        // to the confirmation dialog, except for bot challenges. Each load clears currentlyLoading
        // and lowers preventInterruptSave.
        currentlyLoading = null;
        this.game = game;

        onGameLoaded();

        // A null game clears the current game and stops before any bridge work.
        if (game == null) return;

        mode = GameMode.Multiplayer;

        // The game stays stored, so the first onReady replays this call.
        if (!isBridgeReady) return;
        long userId = Preferences.getInstance().getUserId();

        preventInterruptSave = false;

        Application.getStorage().put(LAST_PLAYED_GAME_IS_MULTIPLAYER_KEY, true);

        // If you have been challenged, you must confirm
        if (game.getStatus() == 1 && game.getCurrentPlayerId() == userId && game.getCurrentTurn() != 1) {
            // A bot challenge skips the dialog: its status is set to 3 locally and the turn loads
            // at once.
            if (game.getStartContext() != Enums.StartContext.BotChallengeRequested) {
                showConfirmGameDialog(game);
                return;
            } else {
                game.setStatus(3);
            }
        }

        // The message parsed from the game data is kept when it is the user's turn but no config
        // was saved; only the two branches below replace it.
        BridgeData bridgeData = BridgeData.fromString(game.getGameData());

        if (game.getCurrentPlayerId() != userId || (bridgeData.getConfig() != null && bridgeData.getState() == null)) {
            // Not the user's turn, or a config without saved state: start a new turn
            bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_NEW_TURN);
        } else {
            if ((bridgeData.getConfig() != null && bridgeData.getState() != null)) {
                // It's the user's turn and there is saved state, restore the turn
                bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_RESTORE_TURN);
            }
        }

        // Create shell config for all configurations sent to bridge core.
        GenericTurnConfig config = (GenericTurnConfig) bridgeData.getConfig();

        if (config == null) {
            config = new GenericTurnConfig();
        }

        // Populate GenericTurnConfig with any data found in Game.gameData
        MultiplayerTurnConfigBuilder configBuilder = new MultiplayerTurnConfigBuilder(config);
        configBuilder.setGame(game);
        configBuilder.setAllCoreFields();

        // Progress from the game record is stored first, then progress saved in the turn results,
        // both under the same game id.
        if (game.getCoreAchievements() != null) {
            AchievementManager.getInstance().setProgressPerGame(game.getGameId(), game.getCoreAchievements());
        }

        GenericTurnResults genericTurnResults = (GenericTurnResults) bridgeData.getResults();
        if (genericTurnResults != null) {
            ArrayList<AchievementWithProgressDto> achievementProgressFromUnity = genericTurnResults.getCoreAchievements();
            AchievementManager.getInstance().setProgressPerGame(game.getGameId(), achievementProgressFromUnity);
        }
        bridgeData.setConfig(configBuilder.build());

        boolean soundEffectVolume = Preferences.getInstance().isSoundEnabled();
        boolean musicVolume = Preferences.getInstance().isSoundEnabled();
        config.setSoundSettings(soundEffectVolume, musicVolume);

        config.setStartGameContext(game.getStartContext());

        config.setCurrentTurnIndex(game.getCurrentTurn());

        config.setUseSplitView(Config.isLargeTablet());

        // Both the unread count and the unread messages come from the chat room for this opponent
        // and game.
        config.setUnReadMessageCount(ChatManager.getInstance().getRoomForOpponentAndGameId(game.getOpponentUserId(), game.getGameId()).getUnreadCount());

        config.setUnreadMessages(ChatManager.getInstance().getRoomForOpponentAndGameId(game.getOpponentUserId(), game.getGameId()).getUnreadBridgeMessages());

        bridge.sendBridgeData(bridgeData);

        // The end-of-turn overlay is hidden when it is the user's turn and the status is 1 or 3.
        if (game.getCurrentPlayerId() == Preferences.getInstance().getUserId()
                && (game.getStatus() == 3 || game.getStatus() == 1)) {
            EndOfTurnOverlayFragment.hide();
        }

        Application.getAnalytics().log(Analytics.GAME_turn_started);

        onGameLoaded();
    }

    /**
     * Asks for an interrupt only while a game is loaded.
     */
    @Override
    public void pause() {
        if (game != null) {
            requestInterrupt();
        }
    }

    /* Tutorial ---------------------------------------------------------------------------------------------------------------- */

    @Override
    public void startTutorialGame() {

        // The start command goes through enqueue, so it waits for the bridge. The skip overlay
        // needs an activity and the A/B flag. Skip leaves without the exit extra; continue only
        // hides the overlay. The start is logged either way.
        enqueue(new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_START_TUTORIAL));
        if (activity == null) {
            return;
        }
        if(Application.getInstance().getABTestManager().PROMPT_SKIP_TUTORIAL.getValue()) {
            activity.setOverlay(new UnityOverlayView(this.activity, R.layout.skip_tutorial).
                    setOnClick(R.id.skipTutorialButton, new Runnable() {
                        @Override
                        public void run() {
                            Application.getAnalytics().log(Analytics.HELP_tutorial_skip);
                            Application.getAnalytics().log(Analytics.HELP_tutorial_skip_shown, new Params().put("action", "skip"));
                            BridgeGameController.this.doDismissUnity(false);
                        }
                    }).
                    setOnClick(R.id.showTutorialButton, new Runnable() {
                        @Override
                        public void run() {
                            BridgeGameController.this.activity.hideOverlay();
                            Application.getAnalytics().log(Analytics.HELP_tutorial_skip_shown, new Params().put("action", "continue"));
                        }
                    }));
            activity.showOverlay();
        }

        Application.getAnalytics().log(Analytics.HELP_tutorial_start);
    }

    /**
     * The idle screen is requested before the dialog. Yes confirms locally and on the server, then
     * loads the game again. No declines, posts the end-turn commands and leaves the game view.
     * Without an activity, nothing beyond the idle screen happens.
     */
    @Override
    public void showConfirmGameDialog(final Game game) {

        showIdleScreen();

        long userId = Preferences.getInstance().getUserId();
        String message = Application.getContext().getResources().getString(R.string.confirm_challenge, game.getOpponentName(userId));

        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getCheckedActivity());
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.dismiss();
                            game.confirmGame();
                            GameManager.confirmGame(game);
                            load(game);
                        }
                    });

            builder.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    game.declineGame();
                    sendResignOrDecline(game);
                    dialog.dismiss();
                    doDismissUnity();
                }
            });
            getCheckedActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "ignoring showConfirmGameDialog");
        }
    }

    /**
     * Same as showSinglePlayer.
     */
    @Override
    public void onShowWorld() {
        singlePlayerController.showSinglePlayer();
    }

    /**
     * Shares the last completed level: its metadata gives a brag image, which is downloaded,
     * decoded into a bitmap and passed to ViralityManager with the caption and level name. With no
     * completed level, only an error is logged. Download failures are ignored.
     */
    @Override
    public void onPictureBrag() {
        final Level currentLevel = SinglePlayerManager.getLastLevelCompleted();

        if (currentLevel == null) {
            Timber.e("Null current level, but I'm trying to brag");
            return;
        }
        SinglePlayerLevelMetaData data = currentLevel.getMetadataAs(SinglePlayerLevelMetaData.class);
        final SinglePlayerLevelMetaData finalData = Application.getInstance().getSinglePlayerLevelMetaData(data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContentDownloaderFactory.contentDownloader(finalData.getBragImage()).acquire(new ContentDownloader.ContentDownloadListener() {
                    @Override
                    public void onReceived(File contentFile) {
                        Bitmap bragPic = BitmapFactory.decodeFile(contentFile.getAbsolutePath());
                        ViralityManager.sharePhoto(new Picture(Application.getInstance().getStringProcessor().process(Settings.getMutableString(R.string.single_player_photo_share_caption)), bragPic, "wordly_photo_share.png"), currentLevel.getName(), activity);
                    }

                    @Override
                    public void onDownloading() {}

                    @Override
                    public void onFailure() {}
                });
            }
        });
    }

    /** END COMMANDS -------------------------------------------------------------------------------------------------------------------*/

    /* Send Data to Singleton Classes -------------------------------------------------------------------------------------------------- */

    public void sendInventoryToUnity() {
        // Sends the full current inventory inside an otherwise empty config; it is dropped when
        // the bridge is not ready. Purchases and inventory events both end up here.
        if (!isBridgeReady) return;

        // COMMAND_UNITY_UPDATE_INVENTORY
        BridgeData<GenericTurnResults, GenericTurnConfig> setInventoryMessage = new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_UPDATE_INVENTORY);
        setInventoryMessage.setConfig(new GenericTurnConfig());

        List<InventoryLineItem> newInventory = InventoryManager.getInstance().getCommodities();
        Inventory inventoryDto = new Inventory();
        inventoryDto.setLineItems(newInventory);
        setInventoryMessage.getConfig().setInventory(inventoryDto);

        bridge.sendBridgeData(setInventoryMessage);
    }

    /**
     * The settings config comes from TurnConfigBuilder with app and sound settings only. It does
     * not depend on the open game, and it is dropped when the bridge is not ready.
     */
    public void sendUpdateSettings() {
        if (!isBridgeReady) return;

        BridgeData updateSettingsMessage = new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_UPDATE_SETTINGS);
        updateSettingsMessage.setConfig(new TurnConfigBuilder().setAppSettings().setSoundSettings().build());

        bridge.sendBridgeData(updateSettingsMessage);
    }
    /**
     * Works only in test mode with a ready bridge. The flag flips after each send, so calls
     * alternate between show and dismiss.
     */
    public void toggleHarness() {
        if (!isBridgeReady || !Config.isTestMode()) return;
        BridgeData toggleHarnessMessage = new BridgeData((harnessShowing) ? BridgeData.BridgeMessage.COMMAND_UNITY_DISMISS_HARNESS : BridgeData.BridgeMessage.COMMAND_UNITY_SHOW_HARNESS);
        bridge.sendBridgeData(toggleHarnessMessage);
        harnessShowing = !harnessShowing;
    }

    /**
     * Sends the unread count and the unread messages for the open game's chat room as a
     * CHAT_UPDATE message; it is dropped when the bridge is not ready.
     */
    public void sendChat() {
        if (!isBridgeReady) return;
        ChatRoom chatRoom = ChatManager.getInstance().getRoomForGameSummary(game);

        BridgeData<GenericTurnResults, GenericTurnConfig> bridgeData = new BridgeData<GenericTurnResults, GenericTurnConfig>(BridgeData.BridgeMessage.COMMAND_UNITY_CHAT_UPDATE);
        GenericTurnConfig config = new GenericTurnConfig();
        config.setUnReadMessageCount(chatRoom.getUnreadCount());
        config.setUnreadMessages(chatRoom.getUnreadBridgeMessages());
        bridgeData.setConfig(config);
        bridge.sendBridgeData(bridgeData);
    }


    /** Private Methods -------------------------------------------------------------------------------------------------- */

    private void doInterruptTurn(GenericTurnConfig config, Map<String, JsonElement> state, GenericTurnResults results) {
        // Single-player interrupts go to their controller. In multiplayer, state is saved unless
        // preventInterruptSave is set or the game is being reloaded. For example, after
        // loadGameById("g1") with g1 open, interrupts are ignored until load clears
        // currentlyLoading. A finished game is never saved.
        if (mode == GameMode.SinglePlayer) {
            singlePlayerController.onInterruptTurn(config, state, results);
            return;
        }

        if (!preventInterruptSave && (currentlyLoading == null || game == null || !currentlyLoading.equals(game.getGameId()))) {
            // This is a multiplayer game.
            if (game != null && game.isGameOver()) {
                Timber.d("Not persisting state for completed game");
            } else {
                GameManager.saveGame(config, state, results, false, null);
            }
        } else {
            Timber.d("ignoring interrupt for game we are currently trying to reload");
        }
    }

    /**
     * Leaves the game view without the exit extra.
     */
    private void doDismissUnity() {
        doDismissUnity(false);
    }

    /**
     * @param confirmingNoMoreGames - when {@code true} on large tablets, the home intent carries the exit extra
     */
    private void doDismissUnity(boolean confirmingNoMoreGames) {
        // Posts the home intent with REORDER_TO_FRONT, hides both overlays, clears the game, tells
        // a ready bridge it will be dismissed, then shows the idle screen. After this, callbacks
        // that check for a game do nothing until another load.
        final Intents.Builder builder = new Intents.Builder("home.VIEW");
        if (Config.isLargeTablet() && confirmingNoMoreGames) {
            builder.add("home.EXIT", Boolean.valueOf(true));
        }
        final Intent intent = builder.toIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        handler.post(new Runnable() {
            @Override
            public void run() {
                intentHandler.handleIntent(intent);
            }
        });

        EndOfTurnOverlayFragment.hide();
        try {
            getCheckedActivity().hideOverlay();
        } catch (BaseFragment.FragmentException e) {
            //Intentional
        }

        game = null;

        if (isBridgeReady) {
            bridge.sendBridgeData(new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_WILL_DISMISS_UNITY));
        }

        showIdleScreen();
    }

    /**
     * Marks the turn locally, attaches achievement progress, turns the results into commands, and
     * submits them by one of three routes: a local game is reloaded from storage, a phantom game
     * is posted through phantomController, and any other game is posted to the server. The
     * completion step runs after the local and server routes, and for phantoms only on success.
     */
    protected void playTurn(@NotNull final GenericTurnConfig config, @NotNull final GenericTurnResults results) {
        if (game == null) {
            return;
        }

        game.setLastTurnDate(new Date());
        game.setStatus(results.getDeviceGameStatus().getMappedStatus());
        game.setWinningPlayerId(results.getWinningPlayerId());

        results.setCoreAchievements(new CoreAchievementsDto(AchievementManager.getInstance().getProgressPerGame(config.getGameId())));

        // The commands returned here are the ones sent for phantom and server turns.
        final List<Command> commands = GameManager.playTurn(game, config, results);
        // Runs the end-of-round flow on handler, then shows the end-of-game overlay for a finished
        // game that is not a tournament. If the game was cleared in the meantime, a network toast
        // is shown instead.
        final Runnable completionRunnable = new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        FlowManager.execute(Flow.InjectionPoint.UnityGameFragmentOnEndRound, null, activity);
                    }
                });
                if (game == null) {
                    SafeToast.show(R.string.having_some_network_issues_, Toast.LENGTH_LONG);
                    return;
                }
                try {
                    getCheckedActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (game != null && game.isGameOver() && !game.isTournament()) {
                                EndOfTurnOverlayFragment.show(EndOfTurnOverlayFragment.OverlayType.END_OF_GAME, game);
                            }
                        }
                    });
                } catch (BaseFragment.FragmentException e) {
                    //Intentional
                }
            }
        };

        // The stored copy is expected to hold the state after the turn; if it is missing, an error
        // toast is shown and an interrupt is requested.
        if (config.isLocalGame()) {
            Game updatedGame = Application.getStorage().get(config.getGameId(), Game.class);

            if (updatedGame != null) {
                load(updatedGame);
            } else {
                SafeToast.show(R.string.error_loading_game, Toast.LENGTH_SHORT);
                pause();
            }
        } else {
            // The stored phantom is deleted before posting, and this route returns early, so
            // completion depends on the listener's onSuccess. phantomController must have been set
            // by loadPhantomGameById.
            if (game.isPhantom()) {
                String gameId = game.getGameId();
                Application.getStorage().delete(gameId, Game.class);

                TurnCreateRequest request = new TurnCreateRequest(config.getGameId(), commands, game.getVersion());
                Enums.StartContext startContext = game.getStartContext();
                PhantomUserType phantomUserType = game.getPhantomUserType();
                String userId = game.getPhantomUserId();

                PhantomController.CreatePhantomGameRequestListener listener = new PhantomController.CreatePhantomGameRequestListener() {
                    @Override
                    public void onSuccess() {
                        completionRunnable.run();
                    }

                    @Override
                    public void onFailure() {

                    }
                };

                phantomController.postPhantomGameEndOfFirstTurn(request, startContext, phantomUserType, userId, listener);
                return;
            }

            // The server response is handled with autoLoad false and useCommands true. Inventory
            // is adjusted right away, and the completion step below runs without waiting for the
            // response.
            SpinnerHelper.showSpinner(activity, R.string.playingturn);

            TurnCreateRequest request = new TurnCreateRequest(config.getGameId(), commands, game.getVersion());

            onAdjustInventory(results);
            APIAsyncClient.run(request.toAPIRequest(), getLoadGameHandler(false, true));
        }
        completionRunnable.run();
    }

    /**
     * Posts the end-turn commands for a resigned or declined game with a handler that does not
     * autoload. MINIGOLF also returns to the idle screen.
     */
    protected void sendResignOrDecline(@NotNull Game game) {

        final List<Command> commands = new CommandBuilder().endTurn(game);

        TurnCreateRequest request = new TurnCreateRequest(game.getGameId(), commands, game.getVersion());
        APIAsyncClient.run(request.toAPIRequest(), getLoadGameHandler(false));

        if (Config.GAME == Enums.Games.MINIGOLF) {
            showIdleScreen();
        }
    }


    /**
     * The open game doubles as its summary and is null when no game is loaded.
     */
    @Override
    @Nullable
    public GenericGameSummary getGameSummary() {
        return game;
    }

    /**
     * Each call sets up and loads an interstitial when an activity exists. A repeated request for
     * the id already loading is dropped; otherwise the game is fetched with autoLoad true.
     */
    @Override
    public void loadGameById(final String gameId) {
        if (activity != null) {
            CyderoClient.setupSharedClientWithInterstitialAdActivity(activity);
            CyderoClient.loadInterstitialAd();
        }

        if (gameId.equals(currentlyLoading)) {
            return;
        }
        currentlyLoading = gameId;
        APIAsyncClient.run(new GameGetRequest(gameId).toAPIRequest(), getLoadGameHandler(true));
    }

    /**
     * Stores the controller used later by playTurn. Interrupt saving is blocked for the whole
     * load. A stored Game is used first; otherwise a stored GameGetResponse is converted, saved
     * under the same id as a Game so the next call takes the first branch, and loaded. With
     * neither, an error is logged and an interrupt is requested.
     */
    public void loadPhantomGameById(final String phantomId, final PhantomController phantomController) {
        this.phantomController = phantomController;

        if (phantomId.equals(currentlyLoading)) {
            return;
        }
        currentlyLoading = phantomId;
        preventInterruptSave = true;

        Game storedGame = Application.getStorage().get(phantomId, Game.class);
        if (storedGame != null) {
            load(storedGame);
            return;
        }

        GameGetResponse phantomResponse = Application.getStorage().get(phantomId, GameGetResponse.class);
        if (phantomResponse != null) {
            GameGetResponseToPhantomGameConverter tempConverter = new GameGetResponseToPhantomGameConverter();
            Game phantomGame = tempConverter.evaluate(phantomResponse);
            Application.getStorage().put(phantomId, phantomGame);
            load(phantomGame);
        } else {
            Timber.e("Phantom game not found in coherent storage.");
            pause();
        }
    }

    /**
     * Compares the game from a network response with the cached copy and loads or resends accordingly.
     * @param responseGame the game from the network response
     * @param autoLoad whether to load the resulting game
     */
    private void checkCache(@NotNull Game responseGame, boolean autoLoad) {
        // The response game becomes current before the comparison. With no cached copy, the
        // response is stored and loaded. A cached version 5 against a response version 4 keeps the
        // cache: queued commands are resent at version 4 if it is really the user's turn, else the
        // cache is loaded with fresh players. A cached version 3 against version 5 loads the
        // response.
        this.game = responseGame;
        onGameLoaded();

        TypedAsyncHttpResponseHandler<GameGetResponse> apiHandler = getLoadGameHandler(autoLoad);

        Game cachedGame = Application.getStorage().get(responseGame.getGameId(), Game.class);
        if (cachedGame == null) {
            //We could not find the game in the storage
            //Store the game info from the network response.
            Application.getStorage().put(responseGame.getGameId(), responseGame);
            SpinnerHelper.hideSpinner();

            if (autoLoad) {
                load(responseGame);
            }
        } else if (cachedGame.getVersion() >= responseGame.getVersion() && !cachedGame.isOnlySummary()) {
            //Local storage has most recent version, post commands that are waiting to be sent if that is the case.
            if (cachedGame.isWaitingToBeSent() && cachedGame.isReallyYourTurn(Preferences.getInstance().getUserId())) {
                String gameId = responseGame.getGameId();
                List<Command> cachedCommands = cachedGame.getCommands();
                long versionNumber = responseGame.getVersion();

                APIAsyncClient.run(new TurnCreateRequest(gameId, cachedCommands, versionNumber).toAPIRequest(), apiHandler);

            } else if (autoLoad) {
                //if the game is not waiting to be sent, only update the players, and keep the "core" in cache.
                cachedGame.setPlayers(responseGame.getPlayers());
                load(cachedGame);
            }
        } else if (autoLoad) {
            //The stored version is older than the network version.
            load(responseGame);
        }
    }

    /**
     * Handler that does not do the follow-up of a submitted turn.
     */
    @NotNull private TypedAsyncHttpResponseHandler<GameGetResponse> getLoadGameHandler(boolean autoLoad) {
        return getLoadGameHandler(autoLoad, false);
    }

    /**
     * Builds the response handler shared by game fetches and turn posts. autoLoad is passed
     * through to checkCache; useCommands marks a response to a turn submitted by playTurn.
     */
    @NotNull private TypedAsyncHttpResponseHandler<GameGetResponse> getLoadGameHandler(final boolean autoLoad, final boolean useCommands) {
        return new TypedAsyncHttpResponseHandler<GameGetResponse>(new TypeToken<APIResponse<GameGetResponse>>() {
        }) {

            @Override
            public void onSuccess(int i, APIResponse<GameGetResponse> response) {
                SpinnerHelper.hideSpinner();
                // Interrupt saves are blocked as soon as any response arrives, until load lowers
                // the flag again.
                preventInterruptSave = true;
                final Game responseGame = handleLoadGameResponse(response);
                if(responseGame != null) {
                    BridgeGameController.this.game = responseGame;
                    if(responseGame.isTournament()) {
                        final TournamentController controller = TournamentController.getInstance();
                        controller.fetchTournamentWithId(responseGame.getTournamentId(), new TournamentController.TournamentGetListener() {
                            @Override
                            public void onReceive(@Nullable TournamentDto tournament) {
                                // A newer response may have replaced the game while the tournament
                                // was being fetched; such a stale reply is ignored.
                                if (BridgeGameController.this.game != responseGame) {
                                    return;
                                }
                                if (tournament == null) {
                                    SafeToast.show(R.string.tournament_expired, Toast.LENGTH_LONG);
                                    doDismissUnity(false);
                                } else {
                                    onDataLoad();
                                }
                            }
                        });
                    } else {
                        // Not a tournament
                        onDataLoad();
                    }
                }

            }

            @Override
            public void onFailure(APIResponse<GameGetResponse> apiResponse) {
                SpinnerHelper.hideSpinner();
                if (apiResponse != null) {
                    APIError error = apiResponse.getError();
                    if (error != null) {
                        // 25009: tournament unavailable, 6003: game not playable
                        if (error.getCode() == 25009) {
                            SafeToast.show(R.string.tournament_expired, Toast.LENGTH_LONG);
                            doDismissUnity(false);
                        } else if (error.getCode() == 6003) {
                            SafeToast.show(R.string.game_not_playable, Toast.LENGTH_LONG);
                            doDismissUnity(false);
                        } else {
                            doDismissUnity(false);
                        }
                        return;
                    }
                }
                super.onFailure(apiResponse);
            }

            // Transport errors show a network toast and leave the game view without the exit
            // extra.
            @Override
            public void onError(Throwable error) {
                SpinnerHelper.hideSpinner();
                SafeToast.show(R.string.having_some_network_issues_, Toast.LENGTH_LONG);
                doDismissUnity(false);
            }

            // Reads the controller's game field, which onSuccess has just set. For submitted
            // turns, large tablets also refresh the game list, and SKEEBALL loads the game again
            // after checkCache.
            public void onDataLoad() {
                checkCache(game, autoLoad);
                if(useCommands) {
                    if(Config.isLargeTablet()){
                        GameListManager.getInstance().update();
                    }
                    if(Config.GAME == Enums.Games.SKEEBALL) {
                        load(game);
                    }
                }
            }
        };
    }

    /**
     * Converts the response into a Game. A missing response, missing data or missing game shows an
     * error toast, requests an interrupt and returns null, which makes onSuccess stop.
     */
    @Nullable
    private Game handleLoadGameResponse(@Nullable APIResponse<GameGetResponse> response) {
        SpinnerHelper.hideSpinner();
        if (response != null) {
            GameGetResponse gameGetResponse = response.getData();
            if (gameGetResponse != null && gameGetResponse.getGame() != null) {
                return new GameGetResponseToGameConverter().evaluate(gameGetResponse);
            }
        }
        // Otherwise, bail out
        SafeToast.show(R.string.error_loading_game, Toast.LENGTH_SHORT);
        pause();
        return null;
    }

    /**
     * The failure notice carries only the URL and commodity key, with no content path.
     */
    private void sendBridgeMessageForContentDownloadFailure(DownloadContentDto downloadContentDto) {
        // send bridge message
        BridgeData<GenericTurnResults, DownloadedContentDto> toUnity = createBridgeDataForContentDownloadCompletion(downloadContentDto);
        bridge.sendBridgeData(toUnity);
    }

    /**
     * Adds the absolute path of the downloaded file to the shared completion message.
     */
    private void sendBridgeMessageForContentDownloadSuccess(DownloadContentDto downloadContentDto, File contentFile) {
        // send bridge message
        BridgeData<GenericTurnResults, DownloadedContentDto> toUnity = createBridgeDataForContentDownloadCompletion(downloadContentDto);
        toUnity.getConfig().setContentPath(contentFile.getAbsolutePath());
        bridge.sendBridgeData(toUnity);
    }

    /**
     * Common completion message for every download outcome. The first DownloadedContentDto
     * argument is null here and filled in only by the success path.
     */
    private BridgeData<GenericTurnResults, DownloadedContentDto> createBridgeDataForContentDownloadCompletion(DownloadContentDto downloadContentDto) {
        BridgeData<GenericTurnResults, DownloadedContentDto> toUnity = new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_FINISHED_DOWNLOADING_CONTENT);
        String url = downloadContentDto.getContentUrl();
        CommodityKey key = downloadContentDto.getContentCommodityKey();
        toUnity.setConfig(new DownloadedContentDto(null, url, key));
        return toUnity;
    }

    /**
     * Selects whether bridge callbacks are handled by this controller's multiplayer code or by
     * singlePlayerController.
     */
    public static enum GameMode {
        Multiplayer,
        SinglePlayer
    }

    /**
     * Throws instead of returning null, so callers put the UI steps in one try block and skip them
     * all when no activity is set.
     */
    @NotNull private OverlayableActivity getCheckedActivity() throws BaseFragment.FragmentException {
        if (activity == null) {
            throw new BaseFragment.FragmentException();
        }
        return activity;
    }

    /**
     * Registers with the event bus only on the step from zero to one; the post-increment compares
     * the old count.
     */
    private void registerForEvents() {
        if (notificationRegistrationRetainCount++ == 0) {
            Application.getEventBus().register(this);
        }
    }

    /**
     * Unregisters only when the pre-decremented count reaches zero.
     */
    private void unregisterForEvents() {
        if (--notificationRegistrationRetainCount == 0) {
            Application.getEventBus().unregister(this);
        }
    }

    /**
     * Every inventory event resends the whole inventory; it is dropped when the bridge is not
     * ready.
     */
    @EventBusCallable public void onEventAsync(InventoryManager.InventoryEvent event) {
        sendInventoryToUnity();
    }

    /**
     * Only completion events for goal-type achievements that carry an achievement reach the
     * bridge.
     */
    @EventBusCallable public void onEventAsync(AchievementManager.AchievementEvent event) {
        // 200: goal completed
        if (event.event == AchievementManager.ACHIEVEMENT_EVENT_COMPLETED && event.achievement != null && event.achievement.getType() == Enums.AchievementType.Goal) {
            sendAchievementComplete(event.achievement);
        }
    }

    /**
     * Empty marker posted by onGameSceneLoaded; only its type is meaningful to subscribers.
     */
    public static class SceneLoadedEvent { }
}
