/*
 * Shows the home screen's game list. It fills one shared list with game summaries and suggested
 * users, drives an adapter over that list, and turns taps on header buttons, list rows and menu
 * items into intents for other screens. update() starts two independent fetches, and each marks
 * one slot of a two-flag array; only when both have reported, by success or failure, does
 * updateComplete clear the updating flag and redraw on the UI thread. Lifecycle methods set up the
 * game controller, the purchasing managers, the banner and event-bus registration, and they toggle
 * the paused flag that holds back the game-over screen. Loading a game registers a listener on the
 * game controller, and the target screen starts only when that controller reports the game loaded.
 */
package com.renvifen.core.modules.home.gamelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.cydero.core.EventBusCallable;
import com.cydero.viewutils.adapters.ModelDrivenBaseAdapter;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.CyderoClient;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.GameController;
import com.renvifen.core.modules.game.GameCreatePrompt;
import com.renvifen.core.modules.game.V2GameController;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.home.AbstractHomeActivity;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.api.SuggestedUsersManager;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteFragment;
import com.renvifen.core.modules.invite.InviteContext;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.notification.LocalNotificationController;
import com.renvifen.core.modules.notification.NotificationController;
import com.renvifen.core.modules.notification.model.LocalNotificationType;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.social.Picture;
import com.renvifen.core.social.aid.AidInboxFragment;
import com.renvifen.core.social.aid.AidInboxManager;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.views.ShadeViewPromptController;
import com.renvifen.core.widgets.EnergyMeterView;
import com.renvifen.jarcore.ads.controller.AdController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * One instance receives pull-to-refresh callbacks, per-row actions from the list entries, and load
 * callbacks from the game controller.
 */
public class GameListFragment extends BaseFragment implements PullToRefreshAttacher.OnRefreshListener, GameListEntryView.OnGameListEntryActionListener, GameController.LoadGameListener {
    /**
     * Keys that pair header buttons with click listeners; getHeaderMap and buildActionListenerMap
     * map them to listeners that are handed to the two header views.
     */
    public static final String ACTION_LISTENER_SETTINGS = "settings";
    public static final String ACTION_LISTENER_NEW_GAME = "new game";
    public static final String ACTION_LISTENER_ACHIEVEMENT = "achievement";
    public static final String ACTION_LISTENER_HELP = "help";
    public static final String ACTION_LISTENER_SHARE = "share";
    public static final String ACTION_LISTENER_STORE = "store";
    public static final String ACTION_LISTENER_FACEBOOK = "facebook";
    public static final String ACTION_LISTENER_BONUS = "bonus";
    public static final String ACTION_ENERGY = "energy";
    public static final String ACTION_LISTENER_SINGLE_PLAYER = "singleplayer";
    public static final String ACTION_LISTENER_TOURNAMENTS = "tournaments";
    public static final String ACTION_LISTENER_STANDINGS = "standings";
    public static final String ACTION_LISTENER_STATS = "stats";

    public static final long NUDGE_TIMEOUT = DateUtils.DAY_IN_MILLIS;
    /**
     * Used by onNudge to turn milliseconds left into whole minutes, then whole hours.
     */
    private static final long MILLISECONDS_PER_MINUTE = 60 * 1000;
    private static final int MINUTES_PER_HOUR = 60;
    /**
     * Passed as the return action extra when the Facebook button opens the multi-invite screen.
     */
    public static final int RETURN_TO_GAME_LIST = 100;
    /**
     * Request code for the game-over screen started in showEndOfGameOverlay.
     */
    public static final int GAME_LIST_ADAPTER_REQUEST_CODE = 2;

    private static final String TAG = GameListFragment.class.getCanonicalName();
    private ListView listView;
    /**
     * Backing list of the adapter, holding both game summaries and suggested users; onViewCreated
     * wraps it in a synchronized list, and the fetch callbacks add to it and remove from it.
     */
    List<GameListEntry> gameList;
    /**
     * Cached summaries last put into gameList, kept so that onGetGames can remove exactly those
     * before it adds the live list.
     */
    List<GenericGameSummary> cachedGames;
    protected AbstractHomeActivity activity;
    private GameListHeaderView headerView;
    private ModelDrivenBaseAdapter adapter;
    GameListAttachedHeaderView attachedHeaderView;
    Map<String, OnClickListener> listenerMap = new HashMap<String, OnClickListener>();
    private GenericPurchasingManager purchasingManager;
    private CyderoPurchasingManager cyderoManager;
    static GameListFragment instance;
    /**
     * Game whose game-over screen was held back while the tablet drawer was closed; onResume
     * replays it and then clears it.
     */
    private GenericGameSummary queuedGameOver;
    /**
     * True between onPause and onResume; while it is set, showEndOfGameOverlay drops a request
     * without queuing it.
     */
    private boolean paused;
    private MoPubView mopubBanner;
    RelativeLayout homeBannerLayout;
    RelativeLayout homeLayout;
    View gameListFragmentShade;
    /**
     * Created lazily by getShadeViewPromptController over homeLayout; set back to null by
     * killOverlayAndShades and destroyed in onDestroy.
     */
    private ShadeViewPromptController shadeViewPromptController = null;
    /**
     * Chosen in onViewCreated from the API version; onResume also registers this fragment on it as
     * a load listener.
     */
    private GameController gameController;
    /**
     * Cap on finished games shown; populateGamesList drops each finished game after the tenth.
     */
    protected static final int MAXIMUM_COMPLETED_GAMES = 10;
    /**
     * Guards update against overlapping runs: set when an update starts, cleared only in
     * updateComplete once both fetches have reported, and read by onGameLoaded to skip a redraw
     * during a refresh.
     */
    private boolean updating;
    /**
     * Set when a game-over screen is started; while it is true, showEndOfGameOverlay opens no
     * other one.
     */
    private boolean isGameOverShown;

    /**
     * Each header listener opens a screen by action name through Intents.Builder and the cached
     * activity field, so it needs onViewCreated to have set that field; several also log an
     * analytics event.
     */
    protected final OnClickListener settingsListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.Builder builder = new Intents.Builder("settings.VIEW");
            activity.startActivity(builder.toIntent());
            Application.getAnalytics().log(Analytics.MENU_settings, new Params().put("device", Build.MODEL));
        }
    };

    protected final OnClickListener newGameListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.Builder builder = new Intents.Builder("newGameMenu.VIEW");
            activity.startActivity(builder.toIntent());
        }
    };

    protected final OnClickListener achievementsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.Builder builder = new Intents.Builder("achievements.VIEW");
            activity.startActivity(builder.toIntent());
        }
    };

    protected final OnClickListener storeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The menu tap is logged before the store starts, and a store-shown event tagged with
            // source home is logged after.
            Application.getAnalytics().log(Analytics.MENU_store);
            Intents.Builder builder = new Intents.Builder("store.VIEW");
            activity.startActivity(builder.toIntent());
            Application.getAnalytics().log(Analytics.PURCH_store_shown, new Params().put("source", "home"));
        }
    };

    protected final OnClickListener bonusRollsListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the incentivized invite screen in the dice invite context.
            Intents.Builder builder = new Intents.Builder("incentivizedInvite.VIEW")
                    .add("inviteContext", InviteContext.DiceInviteThing);
            activity.startActivity(builder.toIntent());

            Application.getAnalytics().log(Analytics.MENU_free_currency);
        }
    };

    protected final OnClickListener helpListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.Builder builder = new Intents.Builder("help.VIEW");
            activity.startActivity(builder.toIntent());
            Application.getAnalytics().log(Analytics.MENU_help);
        }
    };

    protected final OnClickListener shareListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.MENU_share);
            // The Picture bundles the share message text, the promo image and the file-name
            // resources for the general share.
            Picture picture = new Picture(R.string.share_message, R.drawable.promo_facebook_photo_share, R.string.general_share_filename);
            ViralityManager.generalShare(activity, picture);
        }
    };

    protected final OnClickListener facebookListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.MENU_facebook);

            // Users already authenticated go straight to the invite screen; others connect first
            // and reach it only through onConnect, and a cancel only logs.
            if (FacebookHelper.getInstance().isAuthenticated()) {
                navigateToInvite();
            } else {
                FacebookConnectHelper.connect(activity, new FacebookConnectHelper.OnConnectListener() {
                    @Override
                    public void onConnect() {
                        // The options menu is rebuilt after connecting; if the fragment is no
                        // longer attached, only an error is logged, and navigation still goes
                        // ahead.
                        try {
                            getCheckedActivity().invalidateOptionsMenu();
                        } catch(BaseFragment.FragmentException e) {
                            Timber.e("ERROR");
                        }
                        navigateToInvite();
                    }

                    @Override
                    public void onCancel() {
                        Timber.d("Connect canceled");
                    }
                }, ConnectContext.INVITE_FRIENDS);
            }
        }

        // Opens the multi-invite screen in Facebook mode, with incentives disabled and
        // RETURN_TO_GAME_LIST as the return action.
        private void navigateToInvite() {
            Intents.Builder builder = new Intents.Builder("incentivizedMultiInvite.VIEW").add("inviteContext", InviteContext.MainMenu);
            builder.add("inviteType", IncentivizedMultiInviteFragment.InviteType.FACEBOOK);
            builder.add("return.action", RETURN_TO_GAME_LIST);
            builder.add("disableIncentives", true);
            activity.startActivity(builder.toIntent());
        }
    };

    protected final OnClickListener inboxListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Application.getAnalytics().log(Analytics.MENU_facebook);
            // Opens the aid inbox with main menu as the surfaced-from extra; onOptionsItemSelected
            // calls this listener with a null view, which onClick never reads.
            Intents.Builder builder = new Intents.Builder("aidInbox.VIEW")
                    .add("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom", AidInboxFragment.SurfacedFrom.MAIN_MENU);
            activity.startActivity(builder.toIntent());
        }
    };

    protected final OnClickListener energyListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // After fast track starts, the view is disabled so repeated taps do nothing;
            // onWindowFocusChanged enables the energy meter again when the window regains focus.
            if(view.isEnabled()) {
                // Uses both purchasing managers created in onResume; the handler starts whatever
                // intent fast track hands it and reports the intent as handled.
                FastTrack.doFastTrack(activity, purchasingManager, cyderoManager, new IntentHandler() {
                    @Override
                    public boolean handleIntent(Intent intent) {
                        activity.startActivity(intent);
                        return true;
                    }
                }, FastTrack.FastTrackLayout.UI_PRESENTATION_MINI_STORE, Enums.IapContext.FAST_TRACK_OPTION_5);
                view.setEnabled(false);
            }
        }
    };

    protected final OnClickListener singlePlayerListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Starts the game screen with the single-player flag and no game id.
            Intents.Builder builder = new Intents.Builder("game.VIEW");
            builder.add("game.isSinglePlayer", true);
            activity.startActivity(builder.toIntent());
        }
    };

    protected final OnClickListener tournamentsListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Runs the tournament-button flow step before opening the tabbed tournament screen;
            // standingsListener runs the same step before opening standings.
            FlowManager.execute(Flow.InjectionPoint.HomeActivityTournamentButtonPressed, null, activity);
            Intents.Builder builder = new Intents.Builder("tournamentV2Tabbed.VIEW");
            activity.startActivity(builder.toIntent());
        }
    };

    private final OnClickListener standingsListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            FlowManager.execute(Flow.InjectionPoint.HomeActivityTournamentButtonPressed, null, activity);
            Intents.Builder builder = new Intents.Builder("standings.VIEW");
            activity.startActivity(builder.toIntent());
        }
    };

    /**
     * Uses getCheckedActivity rather than the cached activity field, and when the fragment is
     * detached it logs the FragmentException and opens nothing.
     */
    private OnClickListener statsButtonListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.Builder builder = new Intents.Builder("stats.VIEW");
            try {
                getCheckedActivity().startActivity(builder.toIntent());
            } catch (FragmentException e) {
                Application.getAnalytics().log(e);
                Timber.e(e, "FragmentException");
            }
        }
    };

    /**
     * Runs the plus-button flow step and then opens the new-game menu; in listenerMap it takes the
     * place of newGameListener under the new game key.
     */
    private OnClickListener plusButtonListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            FlowManager.execute(Flow.InjectionPoint.HomeActivityPlusButtonPressed, null, getActivity());
            Intents.Builder builder = new Intents.Builder("newGameMenu.VIEW");
            try {
                getCheckedActivity().startActivity(builder.toIntent());
            } catch (FragmentException e) {
                Application.getAnalytics().log(e);
                Timber.e(e, "FragmentException");
            }
        }
    };

    /**
     * Opting in to the options menu is what makes onCreateOptionsMenu and onPrepareOptionsMenu run
     * for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Registers on the event bus here and unregisters in onDestroyView; the attached-header map is
     * filled before inflation so that onViewCreated can hand it over.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        registerForEvents();
        buildActionListenerMap();
        return inflater.inflate(R.layout.home_gamelist_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The static reference is what killOverlayAndShades reads its activity and shade
        // controller from, and the game list the flow's + steps work on.
        instance = this;

        try {
            // Without a host activity none of the setup below happens; onAction checks adapter for
            // null to cover this case.
            activity = (AbstractHomeActivity) getCheckedActivity();
        } catch (FragmentException e) {
            Timber.e("Unattached activity");
            return;
        }

        // API versions above 2 use the bridge controller, and version 2 or below uses the V2
        // controller; both come from getInstance.
        if (Config.API_VERSION > 2) {
            gameController = BridgeGameController.getInstance();
        } else {
            gameController = V2GameController.getInstance();
        }

        Application.getAnalytics().log(Analytics.MENU_show);
        listView = (ListView) view.findViewById(R.id.gameList);

        // Synchronized wrappers, because the callbacks in update add and remove entries on the
        // same list the adapter is built over.
        gameList = Collections.synchronizedList(new ArrayList<GameListEntry>());
        cachedGames = Collections.synchronizedList(new ArrayList<GenericGameSummary>());

        // The scrolling header gets the twelve-entry map from getHeaderMap, while the attached
        // header further down gets only the three entries from buildActionListenerMap.
        headerView = (GameListHeaderView) getLayoutInflater(savedInstanceState).inflate(R.layout.home_gamelist_header, null, false);
        headerView.fillData(getHeaderMap());
        // The adapter holds gameList itself, so list changes show up after notifyDataSetChanged.
        adapter = GameListAdapterFactory.newInstance(activity, headerView, gameList, this);
        // Registers the list for pull-to-refresh, which calls onRefreshStarted and so update.
        if (getActivity() instanceof AbstractHomeActivity) {
            ((AbstractHomeActivity) getActivity()).getPullToRefreshAttacher().addRefreshableView(listView, this);
        }
        listView.setAdapter(adapter);

        // The first load starts before the attached header and banner views are looked up.
        update();

        attachedHeaderView = (GameListAttachedHeaderView) view.findViewById(R.id.attachedHeaderView);
        attachedHeaderView.fillAttachedHeader(listenerMap);

        mopubBanner = (MoPubView) view.findViewById(R.id.mopubBanner);
        homeLayout = (RelativeLayout) view.findViewById(R.id.homeBaseLayout);
        homeBannerLayout = (RelativeLayout) view.findViewById(R.id.homeBannerLayout);
        gameListFragmentShade = view.findViewById(R.id.gameListFragmentShade);

        // With ads on, the placeholder banner from the layout is removed and its layout params are
        // reused for the placed banner; with ads off, the placeholder is destroyed and the banner
        // area is hidden.
        if (AdController.adsEnabled()) {
            ViewGroup.LayoutParams layoutParams = mopubBanner.getLayoutParams();
            homeBannerLayout.removeView(mopubBanner);
            CyderoClient.placeBanner(getActivity(), homeBannerLayout, layoutParams);
        } else {
            mopubBanner.destroy();
            homeBannerLayout.setVisibility(View.GONE);
        }

        // If this is at launch on a large tablet, we need to handle an onNewIntent immediately to pass along a tournament invite.
        if (Config.isLargeTablet() && getActivity() != null && getActivity().getIntent() != null) {
            onNewIntent(getActivity().getIntent());
        }
    }

    /**
     * Builds a new map on each call. NEW_GAME maps to newGameListener here but to
     * plusButtonListener in listenerMap, and the stats key is not included.
     */
    private Map<String, OnClickListener> getHeaderMap() {
        Map<String, OnClickListener> map = new HashMap<String, OnClickListener>();
        map.put(ACTION_LISTENER_ACHIEVEMENT, achievementsListener);
        map.put(ACTION_LISTENER_BONUS, bonusRollsListener);
        map.put(ACTION_LISTENER_FACEBOOK, facebookListener);
        map.put(ACTION_LISTENER_HELP, helpListener);
        map.put(ACTION_LISTENER_NEW_GAME, newGameListener);
        map.put(ACTION_LISTENER_SETTINGS, settingsListener);
        map.put(ACTION_LISTENER_STORE, storeListener);
        map.put(ACTION_LISTENER_SHARE, shareListener);
        map.put(ACTION_ENERGY, energyListener);
        map.put(ACTION_LISTENER_SINGLE_PLAYER, singlePlayerListener);
        map.put(ACTION_LISTENER_TOURNAMENTS, tournamentsListener);
        map.put(ACTION_LISTENER_STANDINGS, standingsListener);
        return map;
    }

    /**
     * Calls made while an update is running return at once. The list is cleared right away; the
     * game fetch may first deliver cached games and then live games that replace them, while
     * suggested users are appended on their own.
     */
    public void update() {
        if (updating) {
            return;
        }
        updating = true;
        gameList.clear();

        // One flag per fetch: index 0 for games, index 1 for suggested users. For example, if
        // games arrive first the flags become {true, false} and nothing else happens; if the users
        // fetch then fails, they become {true, true} and updateComplete runs.
        final boolean[] loaded = new boolean[2];
        GameDataSource.getGames(new GameDataSource.OnGetGamesListener() {
            @Override
            public void onGetGames(List<GenericGameSummary> games) {
                // Removes the entries added by onCachedGames so the live summaries do not appear
                // next to their cached copies.
                gameList.removeAll(cachedGames);
                populateGamesList(games);
                loaded[0] = true;

                if (loaded[0] && loaded[1]) {
                    updateComplete();
                }
            }

            @Override
            public void onCachedGames(List<GenericGameSummary> games) {
                // Cached games are used only while nothing has been added yet; if suggested users
                // arrived first, the cached games are skipped.
                if (gameList.isEmpty()) {
                    cachedGames = games;
                    populateGamesList(cachedGames);
                }
            }
            
            @Override
            public void onFailure() {
                // A failed game fetch still counts as loaded, so the refresh indicator is cleared.
                loaded[0] = true;

                if (loaded[0] && loaded[1]) {
                    updateComplete();
                }
            }
        });

        SuggestedUsersManager.getInstance().fetchSuggestedUsers(new GameDataSource.OnGetSuggestedUsersListener() {
            @Override
            public void onSuggestedUsers(List<SuggestedUser> suggestedUsers) {
                gameList.addAll(suggestedUsers);
                loaded[1] = true;

                if (loaded[0] && loaded[1]) {
                    updateComplete();
                }
            }

            @Override
            public void onFailure() {
                loaded[1] = true;

                if (loaded[0] && loaded[1]) {
                    updateComplete();
                }
            }
        });

        // Tournament data is refreshed at the same time but takes no part in the completion check.
        if (TournamentController.tournamentsEnabled()) {
            TournamentController.getInstance().populateFromServer(true);
        }
    }

    /**
     * Keeps every active game and the first ten finished ones, in input order. For example, with
     * 12 finished games the counter reaches 11 and then 12 on the last two, so both are skipped,
     * while active games that come after them are still kept.
     */
    private void populateGamesList(List<GenericGameSummary> games) {
        List<GenericGameSummary> gamesToShow = new ArrayList<GenericGameSummary>();
        int numCompletedGames = 0;
        for (GenericGameSummary gameSummary : games) {
            numCompletedGames += gameSummary.isGameOver() ? 1 : 0;
            if (numCompletedGames > MAXIMUM_COMPLETED_GAMES && gameSummary.isGameOver()) {
                continue;
            }
            gamesToShow.add(gameSummary);
        }
        // Game-over checks run over the kept games only, before they are added to gameList;
        // showEndOfGameOverlay posts to the UI thread, so any screen opens later.
        for (GenericGameSummary game : gamesToShow) {
            if (game.shouldShowEndOfGameOverlay()) {
                showEndOfGameOverlay(game);
            }
        }
        gameList.addAll(gamesToShow);
    }

    /**
     * Clears updating on the calling thread, then redraws and ends the pull-to-refresh indicator
     * on the UI thread.
     */
    private void updateComplete() {
        updating = false;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                activity.getPullToRefreshAttacher().setRefreshComplete();
            }
        });
    }

    /**
     * The checks run when the posted runnable runs, not when it is posted. On a large tablet with
     * a sliding drawer, a drawer known to be closed queues the game for onResume; while the
     * fragment is paused, the request is dropped.
     */
    private void showEndOfGameOverlay(final GenericGameSummary game) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isGameOverShown && shouldShowEndOfGameOverlayForGameSummary(game)) {
                    if (Config.isLargeTablet() && Config.useSlidingDrawer()) {
                        HomeTabletActivity tablet = HomeTabletActivity.getInstance();
                        Boolean drawerOpen = tablet == null ? null : tablet.isDrawerOpen();
                        // Only an explicit false queues the game; null means there is no tablet
                        // activity, and the check falls through.
                        if (drawerOpen != null && drawerOpen == false) {
                            queuedGameOver = game;
                            return;
                        }
                    }
                    if (paused) {
                        return;
                    }
                    isGameOverShown = true;
                    Intents.Builder builder = new Intents.Builder("gameOver.VIEW");
                    builder.add("game.id", game.getGameId());
                    activity.startActivityForResult(builder.toIntent(), GAME_LIST_ADAPTER_REQUEST_CODE);
                }
            }
        });
    }

    /**
     * Tournament games and games whose status is 2 get no game-over screen.
     */
    private boolean shouldShowEndOfGameOverlayForGameSummary(@NotNull final GenericGameSummary summary) {
        return !summary.isTournament() && (summary.getStatus() != 2);
    }

    /**
     * Restores the map if it was set to null; the three puts overwrite earlier values, so repeated
     * calls leave the same three entries.
     */
    private void buildActionListenerMap() {
        if (listenerMap == null) {
            listenerMap = new HashMap<String, OnClickListener>();
        }

        listenerMap.put(ACTION_LISTENER_ACHIEVEMENT, achievementsListener);
        listenerMap.put(ACTION_LISTENER_NEW_GAME, plusButtonListener);
        listenerMap.put(ACTION_LISTENER_STATS, statsButtonListener);
    }

    /**
     * Does nothing until onViewCreated has built the adapter; chat-change and new-turn actions
     * reload the list, and all other actions are ignored.
     */
    @Override
    public void onAction(String action, Bundle data) {
        if (adapter == null) {
            return;
        }

        if ("com.renvifen.core.chat.CHAT_CHANGE_EVENT".equals(action) || "com.renvifen.core.push.NEW_TURN".equals(action)) {
            update();
        }
    }

    /**
     * The purchasing managers are created fresh on each resume because onPause destroys them; the
     * queued game-over is replayed only after paused is cleared, so that showEndOfGameOverlay does
     * not drop it.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // The cast assumes the host is a BaseActivity.
        Application.getEventBus().post(new MainMenuShownEvent((BaseActivity)getActivity()));
        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        purchasingManager.initialize(activity, activity, new DefaultPurchasingListener());
        cyderoManager = new CyderoPurchasingManager();
        cyderoManager.initialize(activity, activity, new DefaultPurchasingListener());
        if (queuedGameOver != null) {
            showEndOfGameOverlay(queuedGameOver);
            queuedGameOver = null;
        }
        // Lets onGameLoaded redraw the rows whenever the controller loads a game.
        gameController.registerLoadGameListener(this);
        NotificationController.clearNotifications();
        LocalNotificationController controller = new LocalNotificationController();
        // Clears any pending currency-recharge notification now that the main menu is visible.
        controller.dismiss(getActivity(), LocalNotificationType.CurrencyRecharge);

        try {
            ViralityManager.showViralityPromptIfAppropriate(getCheckedActivity());
        } catch (FragmentException e) {
            Timber.e(e, "Failed to get checked activity");
        }

        // Posts a sale event for other subscribers when the store reports something on sale.
        if (StoreHelper.isAnythingOnSale()) {
            Application.getEventBus().post(new StoreOnSaleEvent());
        }
    }

    /**
     * Carries the activity that showed the main menu to bus subscribers; as a non-static inner
     * class it also refers to this fragment.
     */
    public class MainMenuShownEvent {

        private BaseActivity activity;

        public MainMenuShownEvent(BaseActivity activity) {
            this.activity = activity;
        }

        public BaseActivity getActivity() {
            return activity;
        }

    }

    /**
     * Relies on onResume having set both purchasing managers.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        purchasingManager.destroy();
        cyderoManager.destroy();
    }

    @Override
    public void onDestroyView() {
        unregisterForEvents();
        super.onDestroyView();
    }

    /**
     * Tears down the banners and the shade controller; the null checks cover an onViewCreated that
     * returned early and a shade controller that was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CyderoClient.removeBanner(homeBannerLayout);
        if (mopubBanner != null) {
            mopubBanner.destroy();
        }
        if (homeBannerLayout != null) {
            homeBannerLayout.removeAllViews();
        }
        if (shadeViewPromptController != null) {
            shadeViewPromptController.destroy();
        }
    }

    /**
     * Handles two independent extras: a sender id with a name opens a create-game prompt for that
     * friend, and a tournament invite flag opens a yes or later dialog. One intent can trigger
     * both.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // A missing sender id reads as 0, which is treated as absent.
        if (intent != null && intent.getLongExtra("social.senderId", 0) != 0 && intent.getStringExtra("social.senderName") != null) {
            String senderName = intent.getStringExtra("social.senderName");
            long senderId = intent.getLongExtra("social.senderId", 0);
            GameCreatePrompt.getDefaultCreatePrompt(getActivity(), senderId, senderName, Enums.StartContext.FriendJoinPush).show();
        }

        if (intent != null && intent.getBooleanExtra("tournament.invite", false)) {
            try {
                // This local variable shadows the field, so the dialog uses the activity attached
                // right now; if the fragment is detached, the dialog is skipped silently.
                final Activity activity = getCheckedActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TournamentController.getInstance().enterTournament((BaseActivity) activity, Enums.StartContext.TournamentDeepLink);

                    }
                })
                        .setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        }).setTitle(R.string.tournament_challenge_title);
                // invite.text fills the message template; if the extra is missing, null is passed
                // to the format.
                builder.setMessage(activity.getString(R.string.tournament_challenge_message_template, intent.getStringExtra("invite.text")));
                builder.show();
            } catch (FragmentException e) {

            }
        }
    }

    /**
     * In SKEEBALL, a tap on a game with status 2 or 6 does nothing. On a large tablet, the
     * controller's current game is compared by id and version before anything is loaded.
     */
    @Override
    public void onPlay(GenericGameSummary game) {
        if (Config.GAME == Enums.Games.SKEEBALL && (game.getStatus() == 2 || game.getStatus() == 6)) {
            return;
        }

        GenericGameSummary currentGameSummary = gameController.getGameSummary();
        if (Config.isLargeTablet() && currentGameSummary != null && currentGameSummary.getGameId().equals(game.getGameId()) && currentGameSummary.getVersion() == game.getVersion()) {
            // We're already playing this game, leave it be.
        } else {
            if (game == null) {
                Timber.e("Unexpected null game in onClick");
                return;
            }
            loadGame(game);
        }
    }


    /**
     * A positive remaining time shows how long until the next nudge, in whole hours if there is at
     * least one, otherwise in whole minutes; zero or less sends the nudge. For example, 5,400,000
     * ms is 90 minutes, so "1 hour"; 1,800,000 ms gives 0 hours, so "30 minutes".
     */
    @Override
    public void onNudge(GenericGameSummary game, long nudgeRemaining) {
        if (nudgeRemaining > 0) {
            // Integer division truncates, so 59 seconds left shows as 0 minutes.
            int minutesRemaining = (int) (nudgeRemaining / MILLISECONDS_PER_MINUTE);
            int hoursRemaining = minutesRemaining / MINUTES_PER_HOUR;

            Resources resources = Application.getContext().getResources();
            String timeRemaining;
            if (hoursRemaining > 0) {
                timeRemaining = resources.getQuantityString(R.plurals.hour, hoursRemaining, hoursRemaining);
            } else {
                timeRemaining = resources.getQuantityString(R.plurals.minute, minutesRemaining, minutesRemaining);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(resources.getString(R.string.nudge_can_nudge_in_x, timeRemaining)).setCancelable(true).setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            GameDataSource.nudge(game, activity);
            // Stamps the summary with the current time once the nudge request has been made.
            game.setLastNudge(new Date(new Date().getTime()));
        }
    }

    /**
     * Creates a game against this summary's opponent, with the stored user id used to pick the
     * other side, and loads it as a non-local game once it is created; a failed creation is
     * ignored.
     */
    @Override
    public void onRematch(final GenericGameSummary game) {
        Media.play(R.raw.new_game_click);

        CreateGameDataSource.createGame(game.getOpponentUserId(prefs.getUserId()), true, new CreateGameDataSource.GameCreateListener() {
            @Override
            public void onGameCreated(@NotNull String gameId) {
                loadGame(gameId, false);
            }

            @Override
            public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
            }

        }, Enums.StartContext.RematchList);
    }

    @Override
    public void onEnterTournament(GenericGameSummary game) {
        TournamentController.getInstance().enterTournament(activity, Enums.StartContext.TournamentMainMenu);
    }

    /**
     * Deletes only after confirmation, then calls update to rebuild the list; if a refresh is
     * already running, that call returns without reloading.
     */
    @Override
    public void onDelete(final GenericGameSummary game) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.game_list_remove_game_prompt).setCancelable(true).setPositiveButton(R.string.game_list_remove_game_confirmation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                GameDataSource.deleteGame(game, true);
                update();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Same flow as a rematch but against a suggested user, with an unknown start context.
     */
    @Override
    public void onStartGame(SuggestedUser suggestedUser) {
        CreateGameDataSource.createGame(suggestedUser.getId(), true, new CreateGameDataSource.GameCreateListener() {
            @Override
            public void onGameCreated(@NotNull String gameId) {
                loadGame(gameId, false);
            }

            @Override
            public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {
            }

        }, Enums.StartContext.Unknown);
    }


    @Override
    public void onEnterTournament(SuggestedUser suggestedUser) {
        TournamentController.getInstance().enterTournament(activity, Enums.StartContext.TournamentMainMenu);
    }

    /**
     * Phantom games only show an information dialog; any other game passes its id and its local,
     * tournament and finished flags on.
     */
    protected void loadGame(GenericGameSummary game) {
        if (game.isPhantom()) {
            new AlertDialog.Builder(activity).setTitle(R.string.game_list_phantom_dialog_title).setMessage(R.string.game_list_phantom_dialog_message).setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            String gameId = game.getGameId();
            loadGame(gameId, game.isLocal(), game.isTournament(), game.isGameOver());
        }
    }

    /**
     * Used for newly created games, which are treated as neither tournament nor finished.
     */
    protected void loadGame(String gameId, boolean isLocal) {
        loadGame(gameId, isLocal, false, false);
    }

    /**
     * Picks the target screen. Local games open the game screen at once without waiting for the
     * controller; active tournament games add the tournament flag; finished tournament games go to
     * a post-game screen chosen by game, except DICE on a large tablet, which reopens the game
     * screen as a tournament.
     */
    protected void loadGame(String gameId, boolean isLocal, boolean isTournament, boolean isGameOver) {
        if (Config.isLargeTablet()) {
            BridgeGameController.getInstance().requestInterrupt();
        }
        Intents.Builder builder = new Intents.Builder("game.VIEW");
        builder.add("game.id", gameId);
        if (isLocal) {
            builder.add("game.isLocal", true);
            activity.startActivity(builder.toIntent());
            return;
        } else if (isTournament && isGameOver == false) {
            builder.add("game.isTournament", true);
        } else if (isTournament && isGameOver) {
            if (Config.GAME == Enums.Games.DICE && Config.isLargeTablet()) {
                builder.add("game.isTournament", true);
            } else if (Config.GAME == Enums.Games.SKEEBALL) {
                builder = new Intents.Builder("tournamentsV2PostGame.VIEW");
            } else {
                builder = new Intents.Builder("postGame.VIEW");
            }
            // A replaced builder loses the earlier id extra, so the id is added again in every
            // finished-tournament branch.
            builder.add("game.id", gameId);
        }
        final Intent intent = builder.toIntent();

        // On load it starts the prepared intent and unregisters itself; each of its three
        // callbacks sets CanStartGameList back to true.
        GameController.LoadGameListener listener = new GameController.LoadGameListener() {
            @Override
            public void onGameLoaded() {
                activity.startActivity(intent);
                gameController.unregisterLoadGameListener(this);
                CreateGameDataSource.CanStartGameList = true;
            }

            @Override
            public void onTurnPosted() {
                CreateGameDataSource.CanStartGameList = true;
            }

            @Override
            public void onFailedToLoad(FailureReason reason) {
                SafeToast.show(R.string.an_error_occurred_please_try_again, Toast.LENGTH_SHORT);
                adapter.notifyDataSetChanged();
                CreateGameDataSource.CanStartGameList = true;
            }
        };

        // Registered before loadGameById so that a load finishing during that call is not missed.
        gameController.registerLoadGameListener(listener);
        gameController.loadGameById(gameId);
    }

    @Override
    public void onRefreshStarted(View view) {
        update();
    }

    /**
     * Resets any overlay on the stored instance's activity, then removes and destroys the shade
     * controller; because getShadeViewPromptController creates one when none exists, there is
     * always a controller to act on, and the next use builds a fresh one.
     */
    void killOverlayAndShades() {
        OverlayManager overlay = OverlayManager.getOverlay(instance.getActivity());
        if (overlay != null) {
            overlay.reset();
        }
        ShadeViewPromptController shadePromptController = instance.getShadeViewPromptController();
        shadePromptController.removeShades();
        shadePromptController.destroy();
        shadeViewPromptController = null;
    }

    /**
     * Creates the controller lazily over homeLayout with the prompt shade color, so homeLayout
     * must already have been found in onViewCreated.
     */
    ShadeViewPromptController getShadeViewPromptController() {
        if (shadeViewPromptController == null) {
            int shadeColor = Application.getContext().getResources().getColor(R.color.prompt_shade_color);
            shadeViewPromptController = new ShadeViewPromptController(homeLayout, shadeColor);
        }
        return shadeViewPromptController;
    }

    /**
     * The aid inbox item is visible only when the aid-requesting setting is on.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gamelist_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_aid_inbox);
        if (menuItem != null) {
            menuItem.setVisible(Settings.getMutableBoolean(R.bool.aid_requesting_enabled));
        }
    }

    /**
     * Shows the claim version of the achievements icon while any achievement is ready; the
     * achievement event handler invalidates the menu so this runs again.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_achievements);
        if (AchievementManager.getInstance().countReadyForCompletion() > 0) {
            item.setIcon(R.drawable.main_menu_icon_awards_claim);
        } else {
            item.setIcon(R.drawable.main_menu_icon_awards);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_achievements) {
            Intents.Builder builder = new Intents.Builder("achievements.VIEW");
            try {
                getCheckedActivity().startActivity(builder.toIntent());
            } catch (FragmentException e) {
                Application.getAnalytics().log(e);
                Timber.e(e, "FragmentException");
            }

            return true;
        } else if (item.getItemId() == R.id.menu_aid_inbox) {
            // Reuses the inbox click listener with a null view.
            inboxListener.onClick(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    @EventBusCallable
    public void onEventAsync(InventoryManager.InventoryEvent event) {
        ModelDrivenBaseAdapter currentAdapter = adapter;
    }

    /**
     * Rebuilds the options menu on the main thread whenever the aid inbox changes.
     */
    @EventBusCallable
    public void onEventMainThread(AidInboxManager.AidInboxChangeEvent event) {
        activity.invalidateOptionsMenu();
    }

    public GameListHeaderView getGameListHeaderView() {
        return headerView;
    }

    /**
     * In WORDWARS only, enables again the energy meter that energyListener disabled, once the
     * window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && Config.GAME == Enums.Games.WORDWARS && activity != null) {
            EnergyMeterView energyView = (EnergyMeterView) activity.findViewById(R.id.energy_meter);
            if (energyView != null) {
                energyView.setEnabled(true);
            }
        }
    }

    /**
     * Redraws the rows when a game loads, except during an update, whose completion redraws
     * anyway.
     */
    @Override
    public void onGameLoaded() {
        if (!updating) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onTurnPosted() {
        // unnecessary
    }

    @Override
    public void onFailedToLoad(FailureReason failureReason) {
        //unnecessary
    }

    /**
     * Rebuilds the options menu so onPrepareOptionsMenu can swap the achievements icon; a detached
     * fragment ignores the event.
     */
    @EventBusCallable
    public void onEventMainThread(AchievementManager.AchievementEvent event) {
        try {
            getCheckedActivity().invalidateOptionsMenu();
        } catch(FragmentException e) {

        }
    }
}
