/*
 * Keeps a process-wide cache of the user's achievements fetched from the server, answers screen
 * queries by filtering that cache, and applies gameplay progress to it. Fetches start in
 * populateFromServer and land in the shared achievementResponseHandler, which swaps in the new
 * cache, stamps lastUpdate and posts an AchievementEvent; update decides when a fetch is due.
 * track feeds each progress report into the active goals and meta achievements, using metricByGame
 * to sum counts per (metric, game) pair and posting cross-game progress to the server. Completions
 * and currency unlocks credit local inventory, log analytics and post to the server, whose reply
 * again replaces the cache through the same handler.
 */
package com.renvifen.core.modules.achievements;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.achievements.datasource.AchievementFilterBuilder;
import com.renvifen.core.modules.achievements.datasource.AchievementUnlockWithCurrencyPostRequestDto;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.achievements.datasource.V4AchievementCompletePostRequestDto;
import com.renvifen.core.modules.achievements.datasource.V4AchievementGetRequestDto;
import com.renvifen.core.modules.achievements.datasource.V4AchievementProgressPostRequestDto;
import com.renvifen.core.modules.achievements.datasource.V4AchievementResponseDto;
import com.renvifen.core.modules.achievements.datasource.V4AchievementUserProgress;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class AchievementManager {
    private static final String TAG = AchievementManager.class.getCanonicalName();
    public static final String ACHIEVEMENT_CHANGE_EVENT = "com.renvifen.core.modules.achievements.ACHIEVEMENT_CHANGE_EVENT";
    public static final String ACHIEVEMENT_JSON = "achievement.json";
    /**
     * Upper bound on how many goals getActiveGoals returns, the daily goal included.
     */
    private static final int ACTIVE_GOALS = 3;
    public static final String ACHIEVEMENT_EVENT = "achievement.event";
    public static final int ACHIEVEMENT_EVENT_COMPLETED = 200;
    private static AchievementManager instance;
    /**
     * Age after which update refetches even without force: 1000 * 60 * 30 = 1,800,000 ms, thirty
     * minutes.
     */
    public static final long CACHE_TIMEOUT  = 1000 * 60 * 30;

    /**
     * Lazily creates the shared instance on first call, which also starts a server fetch when
     * achievements are enabled.
     */
    public static AchievementManager getInstance() {
        if (instance == null) {
            instance = new AchievementManager();
        }

        return instance;
    }


    /**
     * Last server response; null until the first successful reply is stored by
     * achievementResponseHandler.onSuccess, so queries made before then see no achievements.
     */
    private V4AchievementResponseDto cache;
    /**
     * Wall-clock millis of the last successful reply; update measures cache expiry from it and
     * populateFromServer uses it to let a long-pending fetch be retried.
     */
    private long lastUpdate;
    /**
     * Set when a fetch is sent and cleared by each of the three callbacks of
     * achievementResponseHandler.
     */
    private boolean populateInProgress;
    /**
     * Running per-game totals keyed by metric without prefix, then by game id; every access
     * synchronizes on this map itself.
     */
    private final Map<String, HashMap<String, Integer>> metricByGame;

    /**
     * Construction starts a fetch straight away when achievements are enabled, so creating an
     * instance sends a network request.
     */
    public AchievementManager() {
        this.populateInProgress = false;
        this.metricByGame = new HashMap<>();

        if (achievementsEnabled()) {
            populateFromServer();
        }
    }

    /**
     * Only the DICE value of Config.GAME turns achievements off; every other value enables them.
     */
    public static boolean achievementsEnabled() {
        switch (Config.GAME) {
            case DICE:
                return false;

            default:
                return true;
        }
    }

    /**
     * Refetches when there is no cache, when forced, or when the cache is older than
     * CACHE_TIMEOUT; without stored credentials nothing is fetched at all, even when forced.
     */
    public void update(boolean forceRefresh) {
        if(!Preferences.haveCredentials()){
            Timber.d("Skipping achievement update without credentials");
            return;
        }

        if (cache == null || forceRefresh) {
            populateFromServer();
        } else {
            // With lastUpdate at 0 and now at 1,900,000 ms the difference exceeds 1,800,000, so it
            // refetches; at 1,000,000 ms the cache is kept.
            if (new Date().getTime() - lastUpdate > CACHE_TIMEOUT) {
                populateFromServer();
            }
        }

    }

    /**
     * True both before any fetch and when the server returned an empty achievement list.
     */
    public boolean isEmpty() {
        if (cache == null) {
            return true;
        }

        return cache.getAchievements().size() == 0;
    }

    /**
     * Applies one progress report to the active goals plus, when the cache has data, the meta
     * achievements; only achievements whose unprefixed metric equals the report's metric are
     * changed.
     */
    public void track(ProgressDto progress) {
        ArrayList<AchievementWithProgressDto> achievementsToTrack = new ArrayList<>();
        achievementsToTrack.addAll(getActiveGoals());
        if (!isEmpty()) {
            achievementsToTrack.addAll(getMetaAchievements());
        }

        boolean anyComplete = false;

        // Computed once before the loop, so every INCREMENT per-game achievement on this metric
        // gets the same running total; it is 0 when no active goal uses the metric.
        int progressPerGame = trackMetricProgressPerGame(progress);

        for (AchievementWithProgressDto achievement : achievementsToTrack) {
            if (achievement.getMetricWithoutPrefix().equals(progress.getMetric())) {
                // Per-game and untracked achievements take absolute values: INCREMENT uses the
                // accumulated per-game sum, SET uses the report's quantity, and the boolean from
                // setProgress signals completion.
                if (achievement.getTrackingMethod() == Enums.AchievementTrackingMethod.ClientTracksPerGame ||
                    achievement.getTrackingMethod() == Enums.AchievementTrackingMethod.None) {
                    boolean complete = false;

                    if (achievement.getIncrementMode() == Enums.AchievementIncrementMode.INCREMENT) {
                        complete = achievement.setProgress(progressPerGame);
                    } else if (achievement.getIncrementMode() == Enums.AchievementIncrementMode.SET) {
                        complete = achievement.setProgress(progress.getQuantity());
                    }

                    if (complete) {
                        notifyAchievementComplete(achievement);
                        anyComplete = true;
                        // Completion clears the stored total for this metric and game, so the next
                        // report for that game starts counting from its own quantity.
                        removeByGameMetric(progress);
                    }
                } else if (achievement.getTrackingMethod() == Enums.AchievementTrackingMethod.ClientTracksCrossGame) {
                    if (achievement.getIncrementMode() == Enums.AchievementIncrementMode.INCREMENT) {
                        achievement.addProgress(progress.getQuantity());
                        //TODO do we need to pop an alert here? do we check for completion here?
                    } else if (achievement.getIncrementMode() == Enums.AchievementIncrementMode.SET) {
                        achievement.setProgress(progress.getQuantity());
                    }
                    recordCrossGameProgress(achievement.getId(), progress.getQuantity());
                } else {
                    // no op for achievements that aren't tracked by us
                    Timber.d("Not tracking metric %s for achievement %s with method %s", progress.getMetric(), achievement.getId(), achievement.getTrackingMethod().name());
                }
            }
        }

        // A completion already posted its own completed event, so the generic change event goes
        // out only when nothing completed.
        if (!anyComplete) {
            notifyAchievementDataChanged();
        }
    }

    /**
     * Filters the cache down to MetaAchievement entries; track calls this only after isEmpty
     * confirms there is a cache.
     */
    public ArrayList<AchievementWithProgressDto> getMetaAchievements() {
        return new AchievementFilterBuilder().setType(Enums.AchievementType.MetaAchievement).filter(cache);
    }

    /**
     * Returns a list of achievements that fit the following criteria:
     * - The active goals
     * - One for each non-goal metric
     * - Prefer incomplete, othwerwise return complete
     */
    public ArrayList<AchievementWithProgressDto> getShowableAchievements() {
        // Maps "metric_without_prefix" to achievement object
        Map<String, AchievementWithProgressDto> historyMetric = new HashMap<>();
        ArrayList<AchievementWithProgressDto> showableAchievements;
        ArrayList<AchievementWithProgressDto> achievements = getAllAchievements();

        // Sorting first means each metric keeps the first achievement in sort order whose status
        // is not Complete, or the last one if all are Complete.
        Collections.sort(achievements);

        for (AchievementWithProgressDto achievement : achievements) {
            if (achievement.getType() == Enums.AchievementType.Goal) {
                continue;
            }

            String achievementMetric = achievement.getMetricWithoutPrefix();

            // For one metric sorted as [A Complete, B Incomplete, C Incomplete], A is replaced by
            // B and B then stays; for [A Complete, B Complete], B is kept.
            if (historyMetric.containsKey(achievementMetric)) {
                if (historyMetric.get(achievementMetric).getStatus() == Enums.AchievementStatus.Complete) {
                    historyMetric.put(achievementMetric, achievement);
                }
            } else {
                historyMetric.put(achievementMetric, achievement);
            }
        }

        showableAchievements = new ArrayList<>();
        showableAchievements.addAll(getActiveGoals());
        // Goals were skipped above, so the only goals in the result are the active ones; the
        // history part follows HashMap order and is not sorted.
        showableAchievements.addAll(historyMetric.values());

        return showableAchievements;
    }

    /**
     * Has side effects: every goal marked ClientMarkedReadyForCompletion is set to Complete and
     * passed to recordAchievementCompletion, which credits rewards and notifies the server, so a
     * second call no longer finds those goals; the active goals are then appended and the whole
     * list sorted.
     */
    public ArrayList<AchievementWithProgressDto> getCompletedAndActiveGoals() {
        ArrayList<AchievementWithProgressDto> completedGoals = new ArrayList<>();
        List<AchievementWithProgressDto> completedServerGoals;

        if (cache == null) {
            Timber.d("No achievement data");
            return completedGoals;
        }

        completedServerGoals = new AchievementFilterBuilder().setType(Enums.AchievementType.Goal).setStatus(Enums.AchievementStatus.ClientMarkedReadyForCompletion).filter(cache);
        Collections.sort(completedServerGoals);

        for (AchievementWithProgressDto serverGoal : completedServerGoals) {
            serverGoal.setStatus(Enums.AchievementStatus.Complete);
            completedGoals.add(serverGoal);
        }

        recordAchievementCompletion(completedGoals);

        completedGoals.addAll(getActiveGoals());

        Collections.sort(completedGoals);

        return completedGoals;
    }

    /**
     * Builds up to ACTIVE_GOALS goals with at most one per metric: first the earliest-sorted
     * incomplete daily goal that has not expired, then incomplete default-scope goals in sort
     * order.
     */
    public ArrayList<AchievementWithProgressDto> getActiveGoals() {
        Map<String, AchievementWithProgressDto> activeGoals = new HashMap<>();
        AchievementFilterBuilder hasGoals = new AchievementFilterBuilder().setType(Enums.AchievementType.Goal);

        // Returns early when the cache holds no goals at all, before the scoped filters are built.
        if (hasGoals.filter(cache).isEmpty()) {
            Timber.d("No goals!");
            return new ArrayList<>();
        }

        // Grab a daily goal
        // We only have at most one daily goal
        List<AchievementWithProgressDto> dailyGoals = new AchievementFilterBuilder().setScope(Enums.AchievementScope.Daily).setStatus(Enums.AchievementStatus.Incomplete).setType(Enums.AchievementType.Goal).filter(cache);
        if (dailyGoals.isEmpty()) {
            Timber.d("No incomplete daily goals");
        }

        Collections.sort(dailyGoals);

        for (AchievementWithProgressDto dailyGoal : dailyGoals) {
            if (dailyGoal.getStatus() == Enums.AchievementStatus.Incomplete) {
                // A null validTo means no expiry; an expired daily goal is skipped and the next
                // one in sort order is tried, and the loop stops at the first one taken.
                if (dailyGoal.getValidTo() == null || dailyGoal.getValidTo().after(new Date())) {
                    activeGoals.put(dailyGoal.getMetricWithoutPrefix(), dailyGoal);
                    break;
                }
            }
        }

        // Grab the remaining user goals
        List<AchievementWithProgressDto> userGoals = hasGoals.setScope(Enums.AchievementScope.Default).setStatus(Enums.AchievementStatus.Incomplete).filter(cache);
        Collections.sort(userGoals);

        for (AchievementWithProgressDto achievement : userGoals) {
            if (activeGoals.size() >= ACTIVE_GOALS) {
                break;
            }

            String metric = achievement.getMetricWithoutPrefix();
            // A default goal sharing a metric with the daily goal or an earlier pick is skipped:
            // with a daily goal on wins and default goals on wins, kills, coins, the result is
            // daily wins, kills and coins.
            if (activeGoals.containsKey(metric)) {
                continue;
            }

            activeGoals.put(metric, achievement);

            if (activeGoals.size() == ACTIVE_GOALS) {
                break;
            }
        }

        ArrayList<AchievementWithProgressDto> forDisplay = new ArrayList<>();
        forDisplay.addAll(activeGoals.values());
        // Map order is arbitrary, so the picked goals are sorted again for display.
        Collections.sort(forDisplay);

        return forDisplay;
    }

    public ArrayList<AchievementWithProgressDto> getAllAchievements() {
        return new AchievementFilterBuilder().filter(cache);
    }

    public ArrayList<AchievementWithProgressDto> getClientTracksPerGameAchievements() {
        return new AchievementFilterBuilder().setTrackingMethod(Enums.AchievementTrackingMethod.ClientTracksPerGame).filter(cache);
    }

    /**
     * Counts only within getShowableAchievements, so a ready achievement not picked for its metric
     * there is not counted.
     */
    public int countReadyForCompletion() {
        int completableAchievements = 0;

        for (AchievementWithProgressDto achievement : getShowableAchievements()) {
            if (achievement.getStatus() != Enums.AchievementStatus.ReadyForCompletion) {
                continue;
            }

            completableAchievements++;
        }

        return completableAchievements;
    }

    /**
     * Without a cache a new object is returned on each call, so changes made to it are not kept.
     */
    public V4AchievementUserProgress getUserAchievements() {
        if (cache == null) {
            return new V4AchievementUserProgress();
        }

        return cache.getUserAchievements();
    }

    /**
     * Wraps a single achievement in a list for the batch overload.
     */
    public void recordAchievementCompletion(AchievementWithProgressDto achievement) {
        ArrayList<AchievementWithProgressDto> achievements = new ArrayList<>();
        achievements.add(achievement);
        recordAchievementCompletion(achievements);
    }

    // Assumes all achievements passed in share a status of
    // ClientMarkedReadyForCompletion
    public void recordAchievementCompletion(List<AchievementWithProgressDto> achievements) {
        // An empty list returns before reading user totals, adjusting inventory or sending any
        // request.
        if (achievements.size() == 0) {
            return;
        }

        ArrayList<Integer> achievementIds = new ArrayList<>();
        // Star totals start from the cached user progress and each reward quantity is added to
        // both: 10 in inventory with rewards of 5 and 3 gives 18.
        int netStars = getUserAchievements().getStarsInInventory();
        int totalEarnedStars = getUserAchievements().getTotalStarsEarned();

        for (AchievementWithProgressDto achievement : achievements) {
            achievementIds.add(achievement.getId());
            netStars += achievement.getRewardQuantity();
            totalEarnedStars += achievement.getRewardQuantity();

            InventoryLineItem item = new InventoryLineItem();
            item.setQuantity(achievement.getRewardQuantity());
            item.setCommodityId(achievement.getRewardCommodityId());
            // Each reward is credited to local inventory immediately, before the server has
            // replied.
            InventoryManager.getInstance().adjustLocalInventory(item);

            Params params = new Params().put("Type", achievement.getInternalMetric())
                    .put("Description", achievement.getTitle())
                    .put("Number", achievement.getMetricQuantity())
                    .put("RewardQuantity", achievement.getRewardQuantity());

            Application.getAnalytics().log(Analytics.CYDERO_achievement_claimed, params);
        }

        // Written back to the cached user progress once after the loop, so the totals reflect the
        // whole batch.
        getUserAchievements().setStarsInInventory(netStars);
        getUserAchievements().setTotalStarsEarned(totalEarnedStars);

        // API Call to tell the server we completed it
        V4AchievementCompletePostRequestDto request = new V4AchievementCompletePostRequestDto(achievementIds);
        // The reply goes to the shared handler, which replaces the cache; InventoryManager is then
        // asked to repopulate.
        APIAsyncClient.run(request.toAPIRequest(), achievementResponseHandler);
        InventoryManager.getInstance().populate(true);
    }

    /**
     * Collects the current progress of only the cross-game achievements into one request keyed by
     * achievement id; other tracking methods are skipped.
     */
    private void recordCrossGameProgress(List<AchievementWithProgressDto> achievements) {
        SparseIntArray progress = new SparseIntArray();
        for (AchievementWithProgressDto achievement : achievements) {
            if (achievement.getTrackingMethod() != Enums.AchievementTrackingMethod.ClientTracksCrossGame) {
                continue;
            }
            progress.put(achievement.getId(), achievement.getMetricProgress());
        }

        V4AchievementProgressPostRequestDto request = new V4AchievementProgressPostRequestDto(progress);
        APIAsyncClient.run(request.toAPIRequest(), achievementResponseHandler);
    }

    /**
     * Sends one achievement's reported quantity; a zero quantity returns without a request.
     */
    private void recordCrossGameProgress(int achievementId, int progress) {
        SparseIntArray progressArray = new SparseIntArray();
        if (progress == 0) {
            return;
        }
        progressArray.put(achievementId, progress);
        V4AchievementProgressPostRequestDto request = new V4AchievementProgressPostRequestDto(progressArray);
        APIAsyncClient.run(request.toAPIRequest(), achievementResponseHandler);
    }

    /**
     * A fetch is skipped only while one is marked in progress and lastUpdate is under an hour old,
     * 1000 * 60 * 60 = 3,600,000 ms; with lastUpdate two hours old, a pending fetch no longer
     * blocks a new request.
     */
    private void populateFromServer() {
        long checkAgainMillis = 1000 * 60 * 60;
        if (populateInProgress && new Date().getTime() - lastUpdate < checkAgainMillis) {
            return;
        }

        populateInProgress = true;

        APIAsyncClient.run(new V4AchievementGetRequestDto().toAPIRequest(), achievementResponseHandler);
    }

    /**
     * Adds the report's quantity to the stored total for its (metric, game) pair and returns the
     * new total; a null report, or a metric that no active goal uses, returns 0 and stores
     * nothing.
     */
    private int trackMetricProgressPerGame(ProgressDto progress) {
        if (progress == null) {
            return 0;
        }
        boolean found = false;
        for (AchievementWithProgressDto goal : getActiveGoals()) {
            found = progress.getMetric().equals(goal.getMetricWithoutPrefix());
            if (found) {
                break;
            }
        }

        // If no active goal uses this metric then don't bother caching,
        // this also prevents history for tracking metrics we're not about to show
        if (!found) {
            return 0;
        }

        synchronized (metricByGame) {
            if (!metricByGame.containsKey(progress.getMetric())) {
                metricByGame.put(progress.getMetric(), new HashMap<String, Integer>());
            }

            HashMap<String, Integer> byGame = metricByGame.get(progress.getMetric());

            // The first report for a game stores and returns its quantity; later ones add to it,
            // so 3 stored plus 2 reported stores and returns 5.
            Integer existingVal = byGame.get(progress.getGameId());
            if (existingVal == null) {
                byGame.put(progress.getGameId(), progress.getQuantity());
                return progress.getQuantity();
            }

            int newVal = existingVal + progress.getQuantity();

            byGame.put(progress.getGameId(), newVal);

            return newVal;
        }
    }

    /**
     * Drops only the stored total for the report's game under its metric, leaving the totals of
     * other games intact.
     */
    public void removeByGameMetric(ProgressDto progress) {
        synchronized (metricByGame) {
            if (metricByGame.containsKey(progress.getMetric())) {
                HashMap<String, Integer> byGame = metricByGame.get(progress.getMetric());
                if (byGame != null) {
                    byGame.remove(progress.getGameId());
                }
            }
        }
    }

    // If we are for game <G>, and achievement metric = progress metric
    // we want to ask the progress map for the progress for that (metric, <G>)
    @NotNull
    public ArrayList<AchievementWithProgressDto> getProgressPerGame(String currentGame) {
        // Returns the per-game-tracked achievements whose metric has a positive stored total for
        // currentGame, each with that total written into it as its progress.
        ArrayList<AchievementWithProgressDto> retVal = new ArrayList<>();

        synchronized (metricByGame) {
            if (metricByGame.size() == 0) {
                return retVal;
            }

            // Map achievements by metric
            ArrayList<AchievementWithProgressDto> activeGoals = getClientTracksPerGameAchievements();
            Map<String, AchievementWithProgressDto> achievementsByMetric = new HashMap<>();
            for (AchievementWithProgressDto goal : activeGoals) {
                // When several achievements share a metric, only the last one put is kept, so at
                // most one achievement per metric is returned.
                achievementsByMetric.put(goal.getMetricWithoutPrefix(), goal);
            }

            for (String metric : achievementsByMetric.keySet()) {
                // No progress metric to know we don't recognize this metric
                if (!metricByGame.containsKey(metric)) {
                    continue;
                }

                // Do we have any progress for this game?
                HashMap<String, Integer> byGame = metricByGame.get(metric);
                if (!byGame.containsKey(currentGame)) {
                    continue;
                }

                int progress = byGame.get(currentGame);
                // Zero and negative totals are left out of the result.
                if (progress > 0) {
                    AchievementWithProgressDto achievement = achievementsByMetric.get(metric);
                    achievement.setProgress(progress);
                    retVal.add(achievement);
                }
            }
        }
        return retVal;
    }

    // Loads the given per-game progress into the in-memory progress map
    public void setProgressPerGame(String currentGame, List<AchievementWithProgressDto> achievements) {
        if (achievements == null) {
            return;
        }

        synchronized (metricByGame) {
            for (AchievementWithProgressDto achievement : achievements) {
                String metric = achievement.getMetricWithoutPrefix();

                HashMap<String, Integer> byGame = metricByGame.get(metric);
                if (byGame == null) {
                    byGame = new HashMap<>();
                    metricByGame.put(metric, byGame);
                }

                // Overwrites any stored total for this game with the achievement's progress, so a
                // later track call continues counting from the loaded value.
                byGame.put(currentGame, achievement.getMetricProgress());
            }
        }
    }

    /**
     * Posts an event built with the no-argument constructor, so its event field is 0 and its
     * achievement null.
     */
    private void notifyAchievementDataChanged() {
        Application.getEventBus().post(new AchievementEvent());
    }

    /**
     * Posts ACHIEVEMENT_EVENT_COMPLETED, 200, carrying the completed achievement.
     */
    private void notifyAchievementComplete(AchievementWithProgressDto achievement) {
        Application.getEventBus().post(new AchievementEvent(ACHIEVEMENT_EVENT_COMPLETED, achievement));
    }

    /**
     * Asks for confirmation, checks the local currency balance, then sends an unlock request while
     * a spinner shows; on success the price is debited and the reward credited locally before the
     * shared handler replaces the cache.
     */
    public void completeAchievementWithCurrency(final Context dialogContext, final AchievementWithProgressDto achievement) {
        new AlertDialog.Builder(dialogContext)
                .setTitle(R.string.achievements_skip_title)
                .setMessage(Application.getContext().getString(R.string.achievements_skip_message, achievement.getPrice(), Config.CURRENCY.getName(achievement.getPrice())))
                .setCancelable(true)
                .setNegativeButton(R.string.general_cancel, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        trackPurchaseAchievement(achievement, false, false);
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.general_ok, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        // The balance check reads local inventory; a price greater than the held
                        // quantity stops here with a toast and no request.
                        if (achievement.getPrice() > InventoryManager.getInstance().getQuantity(Config.CURRENCY.getCommodityKey())) {
                            SafeToast.show(Application.getContext().getString(R.string.achievements_unable_to_debit_cost, Config.CURRENCY.getName(100)), Toast.LENGTH_SHORT);
                            trackPurchaseAchievement(achievement, true, false);
                            return;
                        }

                        final ProgressDialog loadingDialog = new ProgressDialog(dialogContext);
                        // Cancelling the spinner only logs analytics; nothing here stops the
                        // request already sent.
                        loadingDialog.setCancelable(true);
                        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                trackPurchaseAchievement(achievement, false, false);
                            }
                        });
                        loadingDialog.setIndeterminate(true);
                        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        loadingDialog.setMessage(Application.getContext().getString(R.string.achievements_skip_completing));
                        loadingDialog.show();

                        APIAsyncClient.run(new AchievementUnlockWithCurrencyPostRequestDto(achievement.getId()).toAPIRequest(), new AchievementResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, APIResponse<V4AchievementResponseDto> response) {
                                loadingDialog.dismiss();

                                InventoryLineItem costChange = new InventoryLineItem();
                                costChange.setCommodityId(Config.CURRENCY.getCommodityId());
                                // The price is negated, so a price of 50 makes a line item of -50
                                // for the currency.
                                costChange.setQuantity(-achievement.getPrice());
                                InventoryManager.getInstance().adjustLocalInventory(costChange);

                                InventoryLineItem achievementRewardUpdate = new InventoryLineItem();
                                achievementRewardUpdate.setCommodityId(achievement.getRewardCommodityId());
                                achievementRewardUpdate.setQuantity(achievement.getRewardQuantity());
                                InventoryManager.getInstance().adjustLocalInventory(achievementRewardUpdate);

                                InventoryManager.getInstance().populate(true);

                                // Hands the reply to the shared handler, so the cache is replaced
                                // and a change event posted as after any fetch.
                                achievementResponseHandler.onSuccess(statusCode, response);

                                trackPurchaseAchievement(achievement, true, false);
                            }

                            @Override
                            public void onFailure(APIResponse<V4AchievementResponseDto> response) {
                                loadingDialog.dismiss();
                                // The shared handler shows a toast when the server's error code
                                // reports that the cost could not be debited.
                                achievementResponseHandler.onFailure(response);
                                trackPurchaseAchievement(achievement, true, false);
                            }

                            @Override
                            public void onError(Throwable t) {
                                // On a transport error only the spinner is dismissed; no analytics
                                // are logged and the handler state is not touched.
                                loadingDialog.dismiss();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Logs one skip-goal analytics event with the caller's flags plus price, current currency
     * balance and the goal's description, type and quantity.
     */
    private void trackPurchaseAchievement(AchievementWithProgressDto achievement, boolean clickedYes, boolean success) {
        Application.getAnalytics().log(Analytics.ACHIEVEMENT_skip_goal,
                new Params().put("Accept", clickedYes)
                        .put("Success", success)
                        .put("Price", achievement.getPrice())
                        .put("CurrencyHeld", InventoryManager.getInstance().getQuantity(Config.CURRENCY.getCommodityKey()))
                        .put("Description", achievement.getDescription())
                        .put("Type", achievement.getType().getValue())
                        .put("Quantity", achievement.getMetricQuantity()));
    }

    /**
     * Passes the Gson type token for responses carrying V4AchievementResponseDto to the base
     * handler.
     */
    private static class AchievementResponseHandler extends TypedAsyncHttpResponseHandler<V4AchievementResponseDto> {
        private static final TypeToken<APIResponse<V4AchievementResponseDto>> TOKEN = new TypeToken<APIResponse<V4AchievementResponseDto>>(){};

        private AchievementResponseHandler() {
            super(TOKEN);
        }
    }

    /**
     * Shared by fetch, completion and progress requests, so a successful reply to any of them
     * replaces the whole cache.
     */
    private AchievementResponseHandler achievementResponseHandler = new AchievementResponseHandler() {
        @Override
        public void onSuccess(int statusCode, APIResponse<V4AchievementResponseDto> response) {
            populateInProgress = false;

            // Save off existing "ready for completion" achievements
            AchievementFilterBuilder readyForCompletionFilterBuilder = new AchievementFilterBuilder()
                    .setType(Enums.AchievementType.Goal)
                    .setStatus(Enums.AchievementStatus.ClientMarkedReadyForCompletion);
            // Ready-for-completion goals are collected from the old cache before it is overwritten
            // on the next line.
            List<AchievementWithProgressDto> readyForCompletionAchievements = readyForCompletionFilterBuilder.filter(cache);

            cache = response.getData();

            // Only re-save ready for completion achievements if we're tracking them
            // in the old cache
            if (!readyForCompletionAchievements.isEmpty()) {
                // Clearing the status leaves a filter on the Goal type only.
                readyForCompletionFilterBuilder.setStatus(null);
                List<AchievementWithProgressDto> allAchievements = readyForCompletionFilterBuilder.filter(cache);

                for (AchievementWithProgressDto achievement : allAchievements) {
                    // Look up the matching achievement object from the old cache, or null
                    AchievementWithProgressDto savedAchievement = FP.find(FP.CHARACTERISTIC_PREDICATE_FUNCTION.evaluate(achievement), readyForCompletionAchievements);

                    if (savedAchievement != null && savedAchievement.getStatus() == Enums.AchievementStatus.Incomplete) {
                        savedAchievement.setStatus(Enums.AchievementStatus.ClientMarkedReadyForCompletion);
                    }
                }
            }


            // Stamped after the swap; update and populateFromServer measure the cache's age from
            // here.
            lastUpdate = (new Date()).getTime();

            notifyAchievementDataChanged();
        }

        @Override
        public void onFailure(APIResponse<V4AchievementResponseDto> response) {
            // In the event the request fails, we preserve the existing cache
            populateInProgress = false;

            if (response != null) {
                APIError error = response.getError();
                // 26005: cost cannot be debited
                if (error != null && error.getCode() == 26005) {
                    SafeToast.show(R.string.achievements_unable_to_debit_cost, Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            // A transport error also leaves the existing cache in place.
            populateInProgress = false;
        }
    };

    /**
     * Posted on the event bus; the no-argument form leaves event at 0 and achievement null, while
     * track posts the other form with ACHIEVEMENT_EVENT_COMPLETED and the completed achievement.
     */
    public static class AchievementEvent {
        public int event;
        @Nullable
        public AchievementWithProgressDto achievement;

        public AchievementEvent() {

        }

        public AchievementEvent(int event, AchievementWithProgressDto achievement) {
            this.event = event;
            this.achievement = achievement;
        }
    }

}
