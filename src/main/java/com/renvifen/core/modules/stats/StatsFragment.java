/*
 * Shows one player's game statistics (games played, win ratio, wins, losses, ties, forfeits and a
 * list of named game-specific values) and lets the device's own user buy a stats reset. When the
 * host activity's intent is handled, onNewIntent builds the list of user ids and resolves their
 * User records. fetchStats then either reuses an in-memory Stats younger than five minutes or
 * sends a v2 or v3 request, depending on Config.API_VERSION. Both response handlers cache the
 * result, let prepareStats overlay the locally known name and picture, and pass it to loadStats,
 * which fills the views or blanks them on any failure. The loading and animation flags together
 * decide whether animateIn may run, and a successful reset purchase forces a fresh fetch.
 */
package com.renvifen.core.modules.stats;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.stats.v2.V2StatsGetRequest;
import com.renvifen.core.modules.stats.v2.V2StatsGetResponse;
import com.renvifen.core.modules.stats.v2.V2UsersStats;
import com.renvifen.core.modules.stats.v3.Stats;
import com.renvifen.core.modules.stats.v3.StatsGetRequest;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.v2.LevelBadgeImageView;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.widgets.FontTextView;
import com.renvifen.core.widgets.ScalingTextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class StatsFragment extends BaseFragment {
    private static final String TAG = StatsFragment.class.getCanonicalName();
    /**
     * Five minutes; fetchStats sends a new request for cached stats older than this.
     */
    private static final long FETCH_INTERVAL_MS = 300000L;
    /**
     * Created lazily by getTypeTokenLongJsonElement and shared by every instance, so Gson gets the
     * generic response type without a new token per fragment.
     */
    private static TypeToken<APIResponse<HashMap<Long, JsonElement>>> typeTokenLongJsonElement;
    private Preferences prefs;
    /**
     * Ids of the users whose stats may be shown, built in onNewIntent with no duplicates; the
     * entry at userIndex is the user currently displayed.
     */
    private List<Long> userIds = new ArrayList<Long>();
    /**
     * Index into userIds of the displayed user; onNewIntent resets it to 0, and every lookup in
     * the handlers, loadStats and prepareStats goes through it.
     */
    private int userIndex;
    /**
     * Keyed by user id; a value is null when that user was not found in local storage, so readers
     * check before use.
     */
    private HashMap<Long, User> users = new HashMap<Long, User>();
    private TextView wins, losses, gamesPlayed, winRatio, ties, forfeits;
    private ScalingTextView titlePlayerName;
    private ImageView profilePicture;
    private ListView statsListView;
    /**
     * Rows for the adapter; each Pair must hold a String name and an Integer value, because
     * getView casts them to those types.
     */
    private ArrayList<Pair> statsArray = new ArrayList<Pair>();
    private StatsListAdapter statsListAdapter;
    private RelativeLayout bannerRelativeLayout, profilePictureRelativeLayout;
    private LevelBadgeImageView levelBadgeImageView;
    /**
     * Set while an in or out animation runs and cleared when the profile picture animation ends;
     * together with isLoadingFromServer it stops animations from overlapping.
     */
    private Boolean isAnimationInProgress = false;
    /**
     * True from the moment a server request is sent until loadStats runs, so the view does not
     * animate in while a load is pending.
     */
    private Boolean isLoadingFromServer = false;
    private FontTextView noStatsAvailableTextView;
    /**
     * The last Stats read from or written to the in-memory store for the displayed user.
     */
    private Stats cachedStats;
    private NumberFormat formatter;
    private TextView resetButton;
    private boolean showOpponentStats;
    private GenericPurchasingManager purchasingManager;
    private @Nullable String gameId;
    /**
     * Handles the v3 stats call, whose data is a map from user id to raw JSON stats.
     */
    private TypedAsyncHttpResponseHandler<HashMap<Long, JsonElement>> statsGetResponseHandler = new TypedAsyncHttpResponseHandler<HashMap<Long, JsonElement>>(getTypeTokenLongJsonElement()) {
        @Override
        public void onSuccess(APIResponse<HashMap<Long, JsonElement>> response) {
            HashMap<Long, JsonElement> statsHash = response.getData();
            if (statsHash != null) {
                // The entry is looked up for whichever user is at userIndex when the response
                // arrives.
                long userId = userIds.get(userIndex);
                JsonElement json = statsHash.get(userId);
                // A missing entry and an explicit JSON null both mean no stats and produce blank
                // fields.
                if (json == null || json.isJsonNull()) {
                    loadStats(null);
                    return;
                }

                Stats stats = JsonParser.getDeserializingInstance().fromJson(json, Stats.class);
                // Game-specific values are parsed from the same JSON by Application and attached
                // apart from the common fields.
                stats.setGameSpecificStats(Application.getInstance().getStatsForJson(json));

                //Cache the stats
                stats.setLastFetched(new Date());
                // fetchStats compares the timestamp set above with FETCH_INTERVAL_MS; storing it
                // by user id lets a later fetch for the same user skip the network for five
                // minutes.
                cachedStats = stats;
                Application.getStorage().putInMemoryOnly(userId, cachedStats);

                // prepareStats runs before loadStats so that a locally updated name and picture
                // replace the server values before they are shown.
                prepareStats(stats);
                loadStats(stats);
            } else {
                loadStats(null);
            }
        }
        @Override
        public void onFailure(APIResponse<HashMap<Long, JsonElement>> response) {
            loadStats(null);
        }

        @Override
        public void onError(Throwable error) {
            loadStats(null);
        }
    };

    /**
     * Handles the v2 stats call; each V2UsersStats is converted to the common Stats type, so the
     * code after the handlers does not depend on the API version.
     */
    private TypedAsyncHttpResponseHandler<V2StatsGetResponse> v2StatsGetResponseHandler = new TypedAsyncHttpResponseHandler<V2StatsGetResponse>(getTypeTokenStatsGetResponse()) {
        @Override
        public void onSuccess(APIResponse<V2StatsGetResponse> response) {
            V2StatsGetResponse body = response.getData();
            if (body != null) {
                long userId = userIds.get(userIndex);
                V2UsersStats usersStats = body.getStats().get(userId);
                if (usersStats != null) {
                    Stats stats = usersStats.toStats();
                    cachedStats = stats;

                    //Cache the stats
                    cachedStats.setLastFetched(new Date());
                    Application.getStorage().putInMemoryOnly(userId, cachedStats);

                    prepareStats(stats);
                    loadStats(stats);
                    return;
                }
            }
            // Reached when the body or this user's entry is missing, and shows blank stats.
            loadStats(null);
        }
        @Override
        public void onFailure(APIResponse<V2StatsGetResponse> response) {
            loadStats(null);
        }

        @Override
        public void onError(Throwable error) {
            loadStats(null);
        }
    };

    /**
     * Offers a reset only when a ResetStats commodity is available, then asks for confirmation,
     * showing its price, before it starts the purchase.
     */
    private View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final StoreCommodity resetCommodity = new CommodityFetcher().withCommodityKeys(CommodityKey.ResetStats).getSingle();
            if (resetCommodity == null)
            {
                Timber.w("No reset commodity found");
                return;
            }

           try {
                 // If getCheckedActivity throws FragmentException, no dialog is shown and the
                 // error is logged.
                 new AlertDialog.Builder(getCheckedActivity())
                    .setTitle(R.string.reset_stats)
                    .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // This only starts the purchase; the refetch happens later in
                            // purchasingListener.onSuccess.
                            purchasingManager.purchase(resetCommodity);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setMessage(getResources().getString(R.string.reset_stats_message, resetCommodity.getPriceText()))
                    .show();
              } catch (FragmentException e) {
                 Timber.e(e, "TEXT");
             }
        }
    };

    /**
     * A purchasing listener so we can take action when the user performs a stats reset
     */
    private final GenericPurchasingListener purchasingListener = new GenericPurchasingListener()
    {
        @Override
        public void onCancel()
        {
            // No action
        }

        @Override
        public void onError()
        {
            // No action
        }

        @Override
        public void onSuccess(List<StoreCommodity> commodities)
        {
            // Only the first purchased commodity is checked; if it is the reset, the device user's
            // stats are fetched with forceFetch, which bypasses the memory cache.
            if (commodities.get(0).getCommodityKey().equals(CommodityKey.ResetStats))
            {
                fetchStats(Preferences.getInstance().getUserId(), true);
            }
        }

        @Override
        public void onPurchasingSupported(boolean isSupported)
        {
            // No action
        }
    };

    public StatsFragment() {
    }

    /**
     * When true, onNewIntent reverses userIds, so the id added last is fetched first instead of
     * the intent's user.
     */
    public StatsFragment(boolean showOpponentStats) {
        this.showOpponentStats = showOpponentStats;
    }

    /**
     * Creates the token on the first call and returns the same instance afterwards.
     */
    public static TypeToken<APIResponse<HashMap<Long, JsonElement>>> getTypeTokenLongJsonElement() {
        if (typeTokenLongJsonElement == null) {
            typeTokenLongJsonElement = new TypeToken<APIResponse<HashMap<Long, JsonElement>>>() {
            };
        }
        return typeTokenLongJsonElement;
    }

    private static TypeToken<APIResponse<V2StatsGetResponse>> typeTokenStatsGetResponse;

    public static TypeToken<APIResponse<V2StatsGetResponse>> getTypeTokenStatsGetResponse() {
        if (typeTokenStatsGetResponse == null) {
            typeTokenStatsGetResponse = new TypeToken<APIResponse<V2StatsGetResponse>>() {
            };
        }
        return typeTokenStatsGetResponse;
    }

    /**
     * Relies on purchasingManager, which onCreateView assigns first; prefs and formatter are set
     * here because onNewIntent and loadStats use them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = Preferences.getInstance();
        formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);

        Activity activity = getActivity();
        if (activity != null) {
            // The host activity is cast to BaseActivity, so it must be one.
            purchasingManager.initialize(activity, (BaseActivity)activity, purchasingListener);

            Intent intent = activity.getIntent();
            if (intent != null) {
                // The intent that launched the activity is processed here, once the views exist.
                onNewIntent(intent);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Grab the ids of the relevant users from the Extras bundle.
        userIds.clear();
        users.clear();
        // Without a "user.id" extra, the device user is shown.
        long id = intent.getLongExtra("user.id", prefs.getUserId());
        userIds.add(id);
        userIndex = 0;

        // Always include the current user.
        if (!userIds.contains(prefs.getUserId())) {
            // Example: intent user 42 and device user 7 give [42, 7]; if the intent names 7, the
            // list stays [7].
            userIds.add(prefs.getUserId());
        }

        //if we're passing in a game id, we can load the opponent info as well
        gameId = intent.getStringExtra("game.id");

        // Include the opponent of a non-tournament game.
        if (gameId != null) {
            // Only a non-tournament game found in local storage adds an opponent; the stored game
            // type depends on the API version.
            long opponentId;

            if (Config.API_VERSION == 2) {
                DiceGame game = Application.getStorage().get(gameId, DiceGame.class);

                if (game != null && !game.isTournament()) {
                    opponentId = game.getOpponentUserId();
                    if (!userIds.contains(opponentId)) {
                        userIds.add(opponentId);
                    }
                }
            } else {
                Game game = Application.getStorage().get(gameId, Game.class);

                if (game != null && !game.isTournament())
                {
                    opponentId = game.getOpponentUserId();
                    if (!userIds.contains(opponentId)) {
                        userIds.add(opponentId);
                    }
                }
            }
        }

        //If this view is opened from an opponent's profile pic, then show opponent's profile pic first.
        //the following code reverses the order if that is the case.
        if (showOpponentStats) {
            // Example: [42, 7, 99] becomes [99, 7, 42], so 99 is fetched first while userIndex
            // stays 0.
            Collections.reverse(userIds);
        }

        // Set the users in the hashmap.
        usersFromIds();

        // Fetch stats using the "first" userId in the list (look at the reversed list if we have it).
        long userIdToFetch = userIds.get(0);
        // userIndex is 0 here, so this is the same user that the handlers and loadStats later
        // read.
        fetchStats(userIdToFetch, false);
    }

    /**
     * Populate the users HashMap based on the userIds list
     */
    private void usersFromIds() {
        User user;
        for (Long userId : userIds) {
            // The device user comes from prefs and every other user from storage, keyed by the id
            // as a string; a user absent from storage is put in as null.
            if (userId == prefs.getUserId()) {
                user = prefs.getDeviceUser();
            } else {
                user = Application.getStorage().get(String.valueOf(userId), User.class);
            }
            users.put(userId, user);
        }
    }

    /**
     * Fetch the Stats from the memory cache or a remote source
     * @param userId the id we wish to fetch stats for
     * @param forceFetch whether or not to force an update from the server
     */
    private void fetchStats(long userId, boolean forceFetch) {
        Date now = new Date();

        //Try to get stats from memory cache first.
        cachedStats = Application.getStorage().get(userId, Stats.class);

        //If there's no cached value, or the last fetched date is out of bounds
        if (forceFetch || cachedStats == null || (now.getTime() - cachedStats.getLastFetched().getTime()) > FETCH_INTERVAL_MS) {
            showSpinner();
            // The flag stays set until a handler calls loadStats, which keeps animateInIfPossible
            // from animating meanwhile.
            isLoadingFromServer = true;

            if (Config.API_VERSION == 2) {
                APIAsyncClient.run(new V2StatsGetRequest(userId).toAPIRequest(), v2StatsGetResponseHandler);
            } else {
                APIAsyncClient.run(new StatsGetRequest(userId).toAPIRequest(), statsGetResponseHandler);
            }
        } else {
            if (cachedStats != null) {
                // Cached stats go through prepareStats again so that recent local profile changes
                // still show.
                prepareStats(cachedStats);
            }
            loadStats(cachedStats);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs a tournament standings analytics event whenever tournaments are enabled.
        if (TournamentController.tournamentsEnabled()) {
            Application.getAnalytics().log(Analytics.TOURNAMENT_standings_stats);
        }

        View view = inflater.inflate(R.layout.stats_fragment, null, false);

        // Assigned here because onViewCreated, which runs after onCreateView, initializes it;
        // onDestroyView destroys it.
        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();

        //Initialize UI elements
        profilePicture = (ImageView) view.findViewById(R.id.profilePicture);
        titlePlayerName = (ScalingTextView) view.findViewById(R.id.playerName);
        gamesPlayed = (TextView) view.findViewById(R.id.gamesPlayed);
        winRatio = (TextView) view.findViewById(R.id.winRatio);
        wins = (TextView) view.findViewById(R.id.wins);
        losses = (TextView) view.findViewById(R.id.losses);
        ties = (TextView) view.findViewById(R.id.ties);
        forfeits = (TextView) view.findViewById(R.id.forfeits);

        statsListView = (ListView) view.findViewById(R.id.statsListView);
        statsListAdapter = new StatsListAdapter();
        statsListView.setAdapter(statsListAdapter);

        bannerRelativeLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayoutRibbon);
        profilePictureRelativeLayout = (RelativeLayout) view.findViewById(R.id.profilePictureRelativeLayout);
        noStatsAvailableTextView = (FontTextView) view.findViewById(R.id.noStatsAvailableFontTextView);
        resetButton = (TextView) view.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(resetListener);

        // Only SKEEBALL builds bind the level badge; elsewhere it stays null and loadStats skips
        // it.
        if (Config.GAME == Enums.Games.SKEEBALL) {
            levelBadgeImageView = (LevelBadgeImageView) view.findViewById(R.id.levelBadgeImageView);
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (purchasingManager != null)
        {
            purchasingManager.destroy();
        }
    }

    /**
     * The actual method used to update the UI with the View
     */
    private void loadStats(Stats stats) {
        // The spinner is hidden on every path, whether the data came from the cache or from a
        // handler.
        hideSpinner();

        if (stats == null) {
            // The null path blanks every field but still shows the displayed user's name and
            // avatar from the users map, and hides the reset button.
            setBlankStats();
            User user = users.get(userIds.get(userIndex));
            String displayText = user != null ? user.getName() : "";
            if (stats != null && stats.getGameSpecificStats() != null && stats.getGameSpecificStats().getSubtitle() != null)
                displayText += ("\n" + stats.getGameSpecificStats().getSubtitle());
            titlePlayerName.setText(displayText);
            if (user != null) {
                Avatars.setAvatar(profilePicture,
                        user.getPictureUrlLarge(),
                        userIds.get(userIndex));
            }
            // Cleared before animateInIfPossible, which returns without animating while a load is
            // flagged.
            isLoadingFromServer = false;
            resetButton.setVisibility(View.GONE);
            animateInIfPossible();

            if (levelBadgeImageView != null && user != null) {
                levelBadgeImageView.setLevel(users.get(userIds.get(userIndex)).getLevel());
            }
            return;
        }

        // The adapter reads statsArray through the outer field, so the field must be replaced
        // before notifyDataSetChanged.
        statsArray = stats.getStatsArray();

        //Notify of our data change to the statsListAdapter
        statsListAdapter.notifyDataSetChanged();

        //Set our username and subtitle
        String displayText = (stats.getName());
        if (stats.getGameSpecificStats() != null && stats.getGameSpecificStats().getSubtitle() != null)
        {
            displayText += ("\n" + stats.getGameSpecificStats().getSubtitle());
        }
        titlePlayerName.setText(displayText);


        //Set general stats
        setFieldToFormattedNumber(gamesPlayed, stats.getGamesCompleted());

        if (levelBadgeImageView != null && users.get(userIds.get(userIndex)) != null) {
            levelBadgeImageView.setLevel(users.get(userIds.get(userIndex)).getLevel());
        }

        // Example: 7 wins out of 9 completed games gives 77.8, shown as "78%"; zero completed
        // games shows "0%" instead of dividing by zero.
        float winPercentage = stats.getGamesCompleted() > 0 ? (((float) stats.getWins() / (float) stats.getGamesCompleted()) * 100.0f) : 0;
        winRatio.setText(String.format("%.0f%%", winPercentage));
        setFieldToFormattedNumber(wins, stats.getWins());
        setFieldToFormattedNumber(losses, stats.getLosses());
        setFieldToFormattedNumber(ties, stats.getTies());
        setFieldToFormattedNumber(forfeits, stats.getResigns());

        Avatars.setAvatar(profilePicture, stats.getPictureUrlLarge(), userIds.get(userIndex));
        isLoadingFromServer = false;
        final StoreCommodity resetCommodity = new CommodityFetcher().withCommodityKeys(CommodityKey.ResetStats).getSingle();

        // Reset is offered only on the device user's own stats and only when the commodity exists.
        if (
            userIds.get(userIndex) == Preferences.getInstance().getUserId() &&
            resetCommodity != null
        ) {
            resetButton.setVisibility(View.VISIBLE);
        } else {
            resetButton.setVisibility(View.GONE);
        }

        animateInIfPossible();

    }


    /**
     * Animates the fragment in if it isn't currently animating or loading
     */
    public void animateInIfPossible(){
        // isAnimationInProgress is cleared only by the end callback of the profile picture
        // animation, so a call during an animation or a pending load is dropped, not queued.
        if( !isAnimationInProgress && !isLoadingFromServer ) {
            animateIn();
        } else {
           return;
        }
    }
    /**
     * Animates the fragment out if it isn't currently animating or loading
     */
    public void animateOutIfPossible(){
        if( !isAnimationInProgress && !isLoadingFromServer ) {
            animateOut();
        } else {
           return;
        }
    }

    /**
     * Helper function to do number formatting and field setting
     */
    private void setFieldToFormattedNumber(TextView field, double number) {
        // Grouping is on, so 12345 shows as "12,345" in a locale that uses commas; whole numbers
        // show no fraction digits.
        field.setText(formatter.format(number));
    }

    /**
     * Before we set the actual stats to the screen we sometimes need to check the user's
     * prefs to see if their info has been updated on the device. This allows us to update those
     * fields as if we had just fetched from the server.
     */
    private void prepareStats(Stats stats) {
        // For the device user, prefs supply the name and picture; for another user, the cached
        // User's display name and pictures are used; for an unknown user, the server values stay.
        if (userIds.get(userIndex) == prefs.getUserId()) {
            stats.setPictureUrlMedium(prefs.getMediumUrl());
            stats.setPictureUrlLarge(prefs.getMediumUrl());
            stats.setName(prefs.getName());
        } else if (users.get(userIds.get(userIndex)) != null) {
            stats.setPictureUrlMedium(users.get(userIds.get(userIndex)).getPictureUrlMedium());
            stats.setPictureUrlLarge(users.get(userIds.get(userIndex)).getPictureUrlLarge());
            stats.setName(users.get(userIds.get(userIndex)).getDisplayName());
        }
    }

    /**
     * Slides items off the screen and into the realms that some people call "animationville"
     */
    private void animateOut() {
        // Cleared again only when the profile picture animation ends, through the listener below.
        isAnimationInProgress = true;
        Animation profilePictureAnimationOut = AnimationUtils.loadAnimation(Application.getContext(), R.anim.stats_avatar_out);
        Animation statsListAnimationOut = AnimationUtils.loadAnimation(Application.getContext(), R.anim.stats_list_out);
        Animation ribbonAnimationOut = AnimationUtils.loadAnimation(Application.getContext(), R.anim.stats_ribbon_out);
        Animation statsFontAnimationOut = AnimationUtils.loadAnimation(Application.getContext(), R.anim.stats_fade_out);

        statsListView.startAnimation(statsListAnimationOut);
        profilePictureRelativeLayout.startAnimation(profilePictureAnimationOut);
        bannerRelativeLayout.startAnimation(ribbonAnimationOut);
        wins.startAnimation(statsFontAnimationOut);
        losses.startAnimation(statsFontAnimationOut);
        gamesPlayed.startAnimation(statsFontAnimationOut);
        winRatio.startAnimation(statsFontAnimationOut);
        ties.startAnimation(statsFontAnimationOut);
        forfeits.startAnimation(statsFontAnimationOut);
        // The no-stats text and profile picture are hidden at once, not when the animation
        // finishes.
        noStatsAvailableTextView.setVisibility(ViewGroup.INVISIBLE);
        profilePictureRelativeLayout.setVisibility(View.INVISIBLE);

        profilePictureAnimationOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation Animation) {
                isAnimationInProgress = false;
            }

            public void onAnimationRepeat(Animation Animation) {

            }

            public void onAnimationStart(Animation Animation) {

            }
        });
    }

    /**
     * Slides items onto the screen slowly to maximize suspense
     */
    private void animateIn() {
        isAnimationInProgress = true;
        Animation profilePictureAnimationIn = AnimationUtils.loadAnimation(Application.getContext(), R.anim.stats_avatar_in);
        Animation statsListAnimationIn = AnimationUtils.loadAnimation(Application.getContext(), R.anim.stats_list_in);
        Animation ribbonAnimationIn = AnimationUtils.loadAnimation(Application.getContext(), R.anim.stats_ribbon_in);
        Animation statsFontAnimationIn = AnimationUtils.loadAnimation(Application.getContext(), R.anim.stats_fade_in);

        // Made visible first, because animateOut leaves it invisible.
        profilePictureRelativeLayout.setVisibility(View.VISIBLE);
        profilePictureRelativeLayout.startAnimation(profilePictureAnimationIn);
        bannerRelativeLayout.startAnimation(ribbonAnimationIn);
        wins.startAnimation(statsFontAnimationIn);
        losses.startAnimation(statsFontAnimationIn);
        gamesPlayed.startAnimation(statsFontAnimationIn);
        winRatio.startAnimation(statsFontAnimationIn);
        ties.startAnimation(statsFontAnimationIn);
        forfeits.startAnimation(statsFontAnimationIn);

        // With no rows, the no-stats text animates in instead of the list.
        if( statsArray.isEmpty() ){
            noStatsAvailableTextView.setVisibility(ViewGroup.VISIBLE);
            noStatsAvailableTextView.startAnimation(statsFontAnimationIn);
        }
        else {
            statsListView.startAnimation(statsListAnimationIn);
        }

        profilePictureAnimationIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation Animation) {
                isAnimationInProgress = false;
            }

            public void onAnimationRepeat(Animation Animation) {

            }

            public void onAnimationStart(Animation Animation) {

            }
        });
    }

    /**
     * Shows blank stats when no stats are available
     */
    private void setBlankStats() {
        // Every numeric field shows "-" and the picture falls back to the unknown_user drawable;
        // the rows are cleared in place and the list is refreshed.
        wins.setText("-");
        ties.setText("-");
        losses.setText("-");
        forfeits.setText("-");
        gamesPlayed.setText("-");
        titlePlayerName.setText("");
        winRatio.setText("-");
        profilePicture.setImageResource(R.drawable.unknown_user);
        statsArray.clear();
        statsListAdapter.notifyDataSetChanged();
    }

    /**
     * Private class which we use to load all of the stats in
     */
    private class StatsListAdapter extends BaseAdapter {


        /**
         * Inflates rows with the application context, not the activity's.
         */
        private LayoutInflater inflater = LayoutInflater.from(Application.getContext());

        @Override
        public int getCount() {
            return statsArray.size();
        }

        @Override
        public Object getItem(int position) {
            return statsArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row returns 0.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // No row is ever enabled, so rows cannot be selected or clicked.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list passes one and inflates a new one otherwise.
            convertView = (convertView == null ? inflater.inflate(R.layout.stats_list_item, null) : convertView);

            // Example: with three rows, row 0 gets the top box, row 2 the bottom box and row 1 the
            // middle one; a single row is position 0 and gets the top box.
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.stats_box_top);
            } else if (position == statsArray.size() - 1) {
                convertView.setBackgroundResource(R.drawable.stats_box_bottom);
            } else {
                convertView.setBackgroundResource(R.drawable.stats_box_rows);
            }

            // These casts need the String and Integer pair that loadStats takes from
            // stats.getStatsArray().
            String detailName = (String) (((Pair) getItem(position)).first);
            Integer detailValue = (Integer) (((Pair) getItem(position)).second);

            FontTextView statsListItemName = (FontTextView) convertView.findViewById(R.id.statsListItemName);
            FontTextView statsListItemValue = (FontTextView) convertView.findViewById(R.id.statsListItemValue);

            statsListItemName.setText(detailName);
            // The Integer is unboxed and widened to double for formatting, so a null value would
            // throw.
            setFieldToFormattedNumber(statsListItemValue, detailValue);

            return convertView;
        }

    }
}
