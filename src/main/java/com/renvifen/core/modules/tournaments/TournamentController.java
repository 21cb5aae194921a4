/*
 * Holds the app's in-memory tournament state and runs the flow for entering a tournament.
 * populateFromServer fetches the tournament list, splits it into standard and championship lists
 * when leveled tournaments are enabled, and loads the player's history; the lookups then read
 * those lists. Lookups return nothing until the player passes an entry gate based on first login
 * and completed games. Entering a tournament goes through several steps in order: pick the current
 * tournament, honour a free entry, possibly offer a subscription purchase, check the currency
 * balance, confirm, create the game, deduct the cost locally and open the game screen.
 * Leaderboards, prize-screen data, invites and promos are served from the same cached tournaments.
 */
package com.renvifen.core.modules.tournaments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.internal.util.Predicate;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.functional.Identifiable;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.OnCompleteListener;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.batching.BatchedRequestDto;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.promo.ExceptionPromo;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.promo.PromoMessage;
import com.renvifen.core.modules.promo.PromoResponseAction;
import com.renvifen.core.modules.promo.PromoStep;
import com.renvifen.core.modules.promo.PromoStepCompleteHandler;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardEntry;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardsBuddiesGetRequest;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardsGetResponse;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardsGlobalGetRequest;
import com.renvifen.core.modules.tournaments.datasource.LeaderboardsLeveledGetRequest;
import com.renvifen.core.modules.tournaments.datasource.StandingsDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentGetRequest;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryGetRequest;
import com.renvifen.core.modules.tournaments.datasource.TournamentHistoryGetResponse;
import com.renvifen.core.modules.tournaments.datasource.TournamentInvitePostRequest;
import com.renvifen.core.modules.tournaments.datasource.TournamentPrizeCategory;
import com.renvifen.core.modules.tournaments.datasource.TournamentsGetRequest;
import com.renvifen.core.modules.tournaments.datasource.TournamentsGetResponse;
import com.renvifen.core.modules.tournaments.v2.TournamentPrizeFragment;
import com.renvifen.core.modules.tournaments.v2.TournamentPrizeHeader;
import com.renvifen.core.modules.tournaments.v2.TournamentPrizeSection;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.PurchasePromptDialogBuilder;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * A single shared instance from getInstance holds all the tournament state. Asynchronous response
 * callbacks replace its lists, so a lookup only sees the data of the last fetch that has
 * completed.
 */
public class TournamentController {
    /**
     * Created lazily by the synchronized getInstance. None of the other members are synchronized.
     */
    private static TournamentController instance;
    /**
     * Storage key for the Date of the last fetch. Because the value is persisted, the five-minute
     * throttle in populateFromServer(boolean) still applies after the process restarts.
     */
    private static final String TOURNAMENT_LAST_POPULATED_KEY = "tournamentLastPopulated";
    /**
     * 5 * 60 * 1000 = 300000 ms. A non-forced fetch is skipped if the last one was no older than
     * this.
     */
    private static final long LOAD_INTERVAL_MS = 5 * 60 * 1000;
    /**
     * LimitedEvent key that counts how often the subscription prompt has been shown.
     * shouldShowSubscriptionAlert reads the count and showTournamentSubscriptionAlert increments
     * it.
     */
    public static final String LIMITED_EVENT_SUBSCRIPTION_PROMPT = "tournament.subscription.prompt";
    private static final String TAG = TournamentController.class.getCanonicalName();

    /**
     * Read once when the class initializes and never reassigned here, so a later change to the
     * preference is not seen by this class. It defaults to true when the preference is absent.
     * While it is true, entry needs the minimum number of completed games.
     */
    private static boolean isFirstLogin = Preferences.getBoolean("FirstLoginForGame", true);

    /**
     * Shared throttle stamp. The tournament fetch callbacks and the history listener in
     * populateFromServer write it, and getTournamentHistory reads it to decide whether to hit the
     * network.
     */
    private Date lastPopulated;
    /**
     * Standard tournaments when leveled tournaments are enabled. Otherwise it holds every
     * tournament the server returned.
     */
    private List<TournamentDto> tournamentList = new ArrayList<>();
    /**
     * Filled only by the leveled branch of populateFromServer. Otherwise it stays as it was.
     */
    private List<TournamentDto> championshipTournamentList = new ArrayList<>();
    /**
     * Replaced by the history listener in populateFromServer. getTournamentHistory treats a null
     * value as an empty list.
     */
    private List<TournamentHistoryDto> tournamentHistoryList = new ArrayList<>();

    /**
     * Entry threshold taken from resources when the instance is constructed.
     * isTournamentEntryAllowed compares it with the completed-game count.
     */
    private int minimumCompletedGames = Application.getContext().getResources().getInteger(R.integer.tournaments_minimum_completed_games);

    public static synchronized @NotNull TournamentController getInstance() {
        if (instance == null) {
            instance = new TournamentController();
        }
        return instance;
    }

    /**
     * Static resource flag, independent of any fetched data or entry gate.
     */
    public static boolean tournamentsEnabled() {
        return Application.getContext().getResources().getBoolean(R.bool.tournaments_enabled);
    }

    /**
     * Reports only whether a TournamentGetRequest is running, which is the single-tournament
     * request used by getRemoteTournamentById. It does not cover the list fetch in
     * populateFromServer.
     */
    public boolean isUpdating() {
        return APIAsyncClient.isRunning(TournamentGetRequest.class);
    }

    /**
     * Tries the candidates in order of precedence: an enterable championship, then an enterable
     * standard tournament, then any current championship, then any current standard tournament.
     * The first match wins. Every step returns null while the entry gate is closed, so the whole
     * method does too.
     */
    public @Nullable TournamentDto getCurrentTournament() {
        TournamentDto currentTournament = getCurrentEnterableTournament();
        if (currentTournament != null) {
            return currentTournament;
        }

        // The predicate is built with the present moment, so results can change between calls as
        // tournaments open and close.
        Predicate<TournamentDto> currentTournamentEvaluator = TournamentDto.getIsCurrentTournamentDtoPredicate(new Date());
        currentTournament = findFirstTournamentSatisfyingPredicateIfAllowed(currentTournamentEvaluator, championshipTournamentList);
        if (currentTournament != null) {
            return currentTournament;
        }

        return findFirstTournamentSatisfyingPredicateIfAllowed(currentTournamentEvaluator, tournamentList);
    }

    /**
     * Championship tournaments take precedence over standard ones when both are current and
     * enterable.
     */
    public @Nullable TournamentDto getCurrentEnterableTournament() {
        Predicate<TournamentDto> tournamentRollDtoEvaluator = TournamentDto.getIsCurrentAndEnterableTournamentDtoPredicate(new Date());
        TournamentDto currentTournament = findFirstTournamentSatisfyingPredicateIfAllowed(tournamentRollDtoEvaluator, championshipTournamentList);
        if (currentTournament != null) {
            return currentTournament;
        }
        return findFirstTournamentSatisfyingPredicateIfAllowed(tournamentRollDtoEvaluator, tournamentList);
    }

    /**
     * Looks only at standard tournaments, matching ones that are enterable now or will become
     * enterable later.
     */
    public @Nullable TournamentDto getNextEnterableTournament(){
        Predicate<TournamentDto> tournamentRollDtoEvaluator = TournamentDto.getIsOrWillBeEnterableTournamentDtoPredicate(new Date());
        return findFirstTournamentSatisfyingPredicateIfAllowed(tournamentRollDtoEvaluator, tournamentList);
    }

    /**
     * The same check as getNextEnterableTournament, applied to the championship list.
     */
    public @Nullable TournamentDto getNextEnterableChampionshipTournament(){
        Predicate<TournamentDto> tournamentRollDtoEvaluator = TournamentDto.getIsOrWillBeEnterableTournamentDtoPredicate(new Date());
        return findFirstTournamentSatisfyingPredicateIfAllowed(tournamentRollDtoEvaluator, championshipTournamentList);
    }

    // returns null while tournament entry is not yet allowed for this player
    private @Nullable TournamentDto findFirstTournamentSatisfyingPredicateIfAllowed(final Predicate<TournamentDto> predicate, final List<TournamentDto> dtos) {
        // Every predicate-based lookup passes through this gate, so a player still in the
        // first-login period sees no tournament at all.
        if (!isTournamentEntryAllowed()) return null;
        return FP.find(predicate, dtos);
    }

    /**
     * Open once the first-login flag is false. Otherwise it opens when GAME_COMPLETED reaches the
     * threshold: with a minimum of 3, a count of 2 gives false and a count of 3 gives true.
     */
    private boolean isTournamentEntryAllowed() {
        return !isFirstLogin || LimitedEvent.getCount("GAME_COMPLETED") >= minimumCompletedGames;
    }

    /**
     * Returns the first championship entry without any date check or entry gate. When the list is
     * empty it starts a throttled fetch and returns null, so the caller has to ask again after the
     * fetch completes.
     */
    public @Nullable TournamentDto getChampionshipTournament() {
        if (championshipTournamentList.isEmpty()) {
            populateFromServer(false);
            return null;
        }
        return championshipTournamentList.get(0);
    }

    /**
     * A forced call skips the throttle. A non-forced call first reloads lastPopulated from
     * storage, replacing the in-memory value.
     */
    public void populateFromServer(boolean forceUpdate) {
        if (forceUpdate) {
            populateFromServer();
            return;
        }

        Date now = new Date();
        lastPopulated = Application.getStorage().get(TOURNAMENT_LAST_POPULATED_KEY, Date.class);
        // Example: a last fetch 240000 ms ago is within 300000 ms and is skipped; one 360000 ms
        // ago triggers a fetch. A missing stamp always triggers one.
        if (lastPopulated == null || now.getTime() - lastPopulated.getTime() > LOAD_INTERVAL_MS) {
            populateFromServer();
        }
    }

    /**
     * Fetches the tournament list by one of two routes depending on the leveled setting. In both
     * cases it also starts a forced history fetch; the two requests run independently.
     */
    public void populateFromServer() {
        // A mutable setting, so the route can differ between calls. Switching it off leaves
        // championshipTournamentList as it was.
        if (Settings.getMutableBoolean(R.bool.leveled_tournaments_enabled)) {
            List<TournamentsGetRequest.TournamentRequestHolder> requestedTournaments = new ArrayList<>();
            // Each holder asks for one subtype together with the number of games the settings
            // require for it.
            requestedTournaments.add(new TournamentsGetRequest.TournamentRequestHolder(Enums.TournamentType.LEVELED,
                            Enums.TournamentSubType.STANDARD,
                            Settings.getMutableInt(R.integer.standard_tournament_games_required)
                    )
            );
            requestedTournaments.add(new TournamentsGetRequest.TournamentRequestHolder(Enums.TournamentType.LEVELED,
                            Enums.TournamentSubType.CHAMPIONSHIP,
                            Settings.getMutableInt(R.integer.championship_tournament_games_required)
                    )
            );
            TournamentsGetRequest request = new TournamentsGetRequest(requestedTournaments);
            APIAsyncClient.run(request, new TournamentsResponseHandler() {

                @Override
                public void onSuccess(int statusCode, APIResponse<TournamentsGetResponse> response) {
                    // The timestamp is stored on every successful response, even when the payload
                    // is null.
                    lastPopulated = new Date();
                    Application.getStorage().put(TOURNAMENT_LAST_POPULATED_KEY, lastPopulated);

                    TournamentsGetResponse data = response.getData();
                    // Both lists are cleared before the payload is checked, so a null payload
                    // leaves both empty.
                    championshipTournamentList.clear();
                    tournamentList.clear();
                    if (data != null) {
                        List<TournamentDto> tournamentDtoList = data.getItems();
                        // Groups the items by subtype in a raw Map. Items whose subtype is neither
                        // CHAMPIONSHIP nor STANDARD are not kept in either list.
                        Map tournamentPartition = FP.partition(TournamentDto.TOURNAMENT_DTO_TOURNAMENT_SUB_TYPE_FUNCTION, tournamentDtoList);

                        // A subtype missing from the partition becomes a new empty list rather
                        // than null, so later iteration and lookups stay valid.
                        championshipTournamentList = tournamentPartition.containsKey(Enums.TournamentSubType.CHAMPIONSHIP) ? (List<TournamentDto>) tournamentPartition.get(Enums.TournamentSubType.CHAMPIONSHIP) : new ArrayList<TournamentDto>();
                        tournamentList = tournamentPartition.containsKey(Enums.TournamentSubType.STANDARD) ? (List<TournamentDto>) tournamentPartition.get(Enums.TournamentSubType.STANDARD) : new ArrayList<TournamentDto>();
                        // Images are prefetched only for championship tournaments, using the URLs
                        // in their metadata.
                        for (TournamentDto dto : championshipTournamentList) {
                            preFetchChampionshipTournamentImage(dto);
                        }
                        // Promo loading is started for both lists after they have been reassigned,
                        // so the new tournaments are used.
                        TournamentController.this.cachePromoMessages(championshipTournamentList);
                        TournamentController.this.cachePromoMessages(tournamentList);
                    }
                }
            });
        } else {
            // Legacy route: the lists are not cleared. On a null payload the previous
            // tournamentList stays, and the championship list is never touched.
            APIAsyncClient.run(new TournamentsGetRequest(), new TournamentsResponseHandler() {

                @Override
                public void onSuccess(int statusCode, APIResponse<TournamentsGetResponse> response) {
                    lastPopulated = new Date();
                    Application.getStorage().put(TOURNAMENT_LAST_POPULATED_KEY, lastPopulated);

                    TournamentsGetResponse data = response.getData();
                    if (data != null) {
                        tournamentList = data.getItems();
                        TournamentController.this.cachePromoMessages(tournamentList);
                    }
                }
            });
        }

        // The history listener is also called with an empty list when the request fails (see
        // getTournamentHistory). In that case this still stores an empty history and a fresh
        // stamp.
        getTournamentHistory(new TournamentHistoryListener() {
            @Override
            public void onReceive(List<TournamentHistoryDto> history) {
                tournamentHistoryList = history;
                lastPopulated = new Date();
                Application.getStorage().put(TOURNAMENT_LAST_POPULATED_KEY, lastPopulated);
            }
        }, true);
    }

    /**
     * Requests each tournament's promo only to load it ahead of time; the results are only logged.
     * A promo id of 0 is skipped, so those tournaments trigger no request.
     */
    private void cachePromoMessages(List<TournamentDto> list){
        for(final TournamentDto tournamentDto : list){
            if(tournamentDto.getPromoId() == 0) continue;

            PromoController.getPromo(tournamentDto.getPromoId(), new PromoController.PromoGetListener() {
                @Override
                public void onPromoLoaded(@NotNull PromoMessage promo) {
                    Timber.d("loaded promo with PromoId: %d", promo.getPromoId());
                }

                @Override
                public void onPromoFailed() {
                    Timber.e("failed to load promo with PromoId: %d", tournamentDto.getPromoId());
                }
            });
        }
    }


    /**
     * Builds and shows a play/cancel dialog. The message is formatted from the prize description,
     * the entry cost (0 when there is no cost) and the currency name chosen by quantity. Both
     * buttons log analytics with that cost.
     */
    public void showTournamentConfirmationDialog(final Activity activity, final Enums.StartContext startContext, final TournamentDto currentTournament, final TournamentListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.tournament_confirmation_title));
        final int myEntryCost = currentTournament.getMyEntryCost() == null ? 0 : currentTournament.getMyEntryCost().getQuantity();
        builder.setMessage(activity.getString(R.string.tournament_confirmation_message,
                currentTournament.getPrizeDescription(),
                myEntryCost,
                Config.CURRENCY.getName(myEntryCost)
        ));
        builder.setPositiveButton(activity.getString(R.string.play), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The spinner is shown before the asynchronous start. startTournamentGame hides it
                // on each of its paths.
                SpinnerHelper.showSpinner(activity);
                Params params = new Params().put("price", myEntryCost);
                Application.getAnalytics().log(Analytics.TOURNAMENT_enterconfirm_accept, params);
                // startTournamentGame looks up getCurrentTournament again at click time instead of
                // using the currentTournament passed to this dialog.
                TournamentController.this.startTournamentGame(startContext, listener);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Params params = new Params().put("price", myEntryCost);
                Application.getAnalytics().log(Analytics.TOURNAMENT_enterconfirm_cancel, params);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Turns each outcome of canEnterTournament into UI: an unavailable dialog, a direct start, a
     * confirmation dialog, or a purchase prompt. Every successful start opens the game screen
     * through getIntentsBuilder.
     */
    public void enterTournament(final BaseActivity activity, final Enums.StartContext startContext) {
        // Captured when the method is called and used only to fill the confirmation dialog.
        final TournamentDto currentTournament = getCurrentTournament();
        enterTournament(activity, new CanEnterTournamentHandler() {
            @Override
            public void onNoTournamentAvailable() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.tournament_unavailable_title).setMessage(R.string.tournament_unavailable_message);
                builder.show();
            }

            @Override
            public void onTournamentFree() {
                // A free entry starts the game right away, without a confirmation dialog.
                SpinnerHelper.showSpinner(activity);
                startTournamentGame(startContext, new TournamentListener() {
                    @Override
                    public void onTournamentGameCreated(String gameId) {
                        activity.startActivity(getIntentsBuilder(gameId).toIntent());
                    }
                });
            }

            @Override
            public void onSufficientCurrency(int balance, int grandPrize) {
                showTournamentConfirmationDialog(activity, startContext, currentTournament, new TournamentListener() {
                    @Override
                    public void onTournamentGameCreated(String gameId) {
                        activity.startActivity(getIntentsBuilder(gameId).toIntent());
                    }
                });
            }

            @Override
            public void onInsufficientCurrency(int difference) {
                final GenericPurchasingManager purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
                final CyderoPurchasingManager cyderoManager = new CyderoPurchasingManager();
                // Both managers are initialized only when fast track is enabled, because only that
                // path uses them.
                if (FastTrack.isFastTrackEnabled()) {
                    purchasingManager.initialize(activity, activity, new DefaultPurchasingListener());
                    cyderoManager.initialize(activity, activity, new DefaultPurchasingListener());
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getString(R.string.tournament_insufficient_currency,
                                difference * -1,
                                Config.CURRENCY.getName(difference * -1)
                        )
                );
                builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        IntentHandler o = new IntentHandler() {
                            @Override
                            public boolean handleIntent(Intent intent) {
                                activity.startActivity(intent);
                                return true;
                            }
                        };
                        // Short-circuit: if fast track is off, doFastTrack is not called and the
                        // store opens. If fast track is on but doFastTrack returns false, the
                        // store opens as a fallback.
                        if (!FastTrack.isFastTrackEnabled() || !FastTrack.doFastTrack(activity, purchasingManager, cyderoManager, o, null, Enums.IapContext.TOURNAMENT)) {
                            final Intents.Builder intentsBuilder = new Intents.Builder("store.VIEW");
                            activity.startActivity(intentsBuilder.toIntent());
                        }
                    }
                });
                builder.setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the default purchasing manager is destroyed here. Nothing is
                        // destroyed after the OK button.
                        purchasingManager.destroy();
                    }
                });
                builder.show();
            }
        });
    }

    public void enterTournament(BaseActivity activity, CanEnterTournamentHandler canEnterTournamentHandler) {
        canEnterTournament(activity, canEnterTournamentHandler);
    }

    /**
     * Checks the outcomes in order: no enterable tournament, then free entry, then the
     * subscription prompt, then the currency balance. The first two return without showing the
     * prompt.
     */
    private void canEnterTournament(final BaseActivity activity, final CanEnterTournamentHandler canEnterTournamentHandler) {
        final TournamentDto currentTournament = getCurrentTournament();
        if (currentTournament == null || !currentTournament.isEnterable()) {
            canEnterTournamentHandler.onNoTournamentAvailable();
            return;
        }

        if (currentTournament.hasFreeEntry()) {
            canEnterTournamentHandler.onTournamentFree();
            return;
        }

        // Built before the prompt but used only once the prompt has been dismissed or skipped.
        final InventoryManager.GetQuantityHandler getCurrencyCommodityHandler = new InventoryManager.GetQuantityHandler() {

            @Override
            public void onSuccess(int quantity) {
                // With 100 in inventory and a cost of 40, the balance is 60, so
                // onSufficientCurrency is called. Its first argument is the cost (40), not the
                // balance.
                int cost = currentTournament.getMyEntryCost() == null ? 0 : currentTournament.getMyEntryCost().getQuantity();
                int balance = quantity - cost;
                if (balance >= 0) {
                    canEnterTournamentHandler.onSufficientCurrency(currentTournament.getMyEntryCost() == null ? 0 : currentTournament.getMyEntryCost().getQuantity(), currentTournament.getGrandPrize());
                } else {
                    // A negative value is passed on. A cost of 50 against 30 in inventory gives
                    // -20.
                    canEnterTournamentHandler.onInsufficientCurrency(balance);
                }
            }

            @Override
            public void onMissingInventory() {

            }

            @Override
            public void onMissingCommodity() {
                // A missing currency commodity counts as a zero balance, so only a free
                // (zero-cost) entry passes.
                onSuccess(0);
            }
        };

        // Dismissing or skipping the prompt continues to the balance check. A successful purchase
        // instead goes straight to the free-entry path.
        showTournamentSubscriptionAlert(activity, new SubscriptionPromptHandler() {
            @Override
            public void onDismiss() {
                InventoryManager.getInstance().getQuantityWithHandler(Config.CURRENCY.getCommodityKey(), getCurrencyCommodityHandler);
            }

            @Override
            public void onSuccessfulPurchase() {
                // The free entry is set only on the local DTO. getCurrentTournament is looked up
                // again here, so the change lands on whichever tournament is current now.
                TournamentDto tournament = getCurrentTournament();
                if (tournament != null) {
                    tournament.setHasFreeEntry(true);
                }
                canEnterTournamentHandler.onTournamentFree();
            }
        });
    }

    /**
     * The count is incremented each time the prompt is shown, so 0 means it was never shown. The
     * first two showings are unconditional. The third depends on sinceInterval with 1, and every
     * later one on sinceInterval with 7.
     */
    private boolean shouldShowSubscriptionAlert() {
        int numOccurrences = LimitedEvent.getCount(LIMITED_EVENT_SUBSCRIPTION_PROMPT);

        switch (numOccurrences) {
            case 0:
            case 1:
                return true;
            case 2:
                return LimitedEvent.sinceInterval(LIMITED_EVENT_SUBSCRIPTION_PROMPT, 1);
            default:
                return LimitedEvent.sinceInterval(LIMITED_EVENT_SUBSCRIPTION_PROMPT, 7);
        }
    }

    /**
     * Shows the subscription purchase prompt when shouldShowSubscriptionAlert allows it, otherwise
     * calls onDismiss right away. Each exit reports to exactly one handler callback, except a
     * cancelled purchase, which reports to none.
     */
    private void showTournamentSubscriptionAlert(final BaseActivity activity, final SubscriptionPromptHandler handler) {
        if (!shouldShowSubscriptionAlert()) {
            handler.onDismiss();
            return;
        }
        // Counted before the commodity fetch. If no tournament-entry items are found, the showing
        // still counts even though no dialog appears.
        LimitedEvent.occur(LIMITED_EVENT_SUBSCRIPTION_PROMPT);
        // Both the default manager and a per-commodity manager report to this listener. After
        // onCancel no handler callback runs, so the entry flow ends there.
        final GenericPurchasingListener purchasingListener = new GenericPurchasingListener() {

            @Override
            public void onSuccess(List<StoreCommodity> items) {
                handler.onSuccessfulPurchase();
            }

            @Override
            public void onCancel() {
                //the user opted not to make the purchase
            }

            @Override
            public void onError() {
                handler.onDismiss();
            }

            @Override
            public void onPurchasingSupported(boolean supported) {
                // When purchasing is not supported, the flow falls through to the balance check as
                // if the prompt had been declined.
                if (!supported) {
                    handler.onDismiss();
                }
            }
        };
        final GenericPurchasingManager purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        // The default manager is initialized before the dialog exists, because the non-matching
        // branch in onCommoditySelect reuses it without initializing it again.
        purchasingManager.initialize(activity, activity, purchasingListener);

        //retrieve the available tournament entry items
        List<StoreCommodity> availableTournamentPurchases = new CommodityFetcher().withCommodityCategoryKeys(CommodityCategoryKey.TournamentEntries).get();
        // With nothing to sell, no dialog is shown and the flow continues straight to the balance
        // check.
        if (availableTournamentPurchases.isEmpty()) {
            handler.onDismiss();
            return;
        }

        // The subtitle shows the price, prefixed with "$" unless the setting
        // ab_iap_show_dollar_sign is false (its default is true). A price of 4.99 gives "$4.99" or
        // "4.99".
        final PurchasePromptDialogBuilder fBuilder = new PurchasePromptDialogBuilder(activity) {
            @Override
            public String getSubtitle(StoreCommodity commodity) {
                boolean showDollarSign = Settings.getBoolean("ab_iap_show_dollar_sign", true);
                String dollarSign = showDollarSign ? "$" : "";
                return String.format("%s%s", dollarSign, commodity.getPrice());
            }
        };
        fBuilder.setStoreCommodities(availableTournamentPurchases);
        fBuilder.setTitle(R.string.tournament_confirmation_subscription_title);
        fBuilder.setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.onDismiss();
            }
        });
        fBuilder.setOnCommoditySelectListener(new PurchasePromptDialogBuilder.OnCommoditySelectListener() {
            @Override
            public void onCommoditySelect(StoreCommodity commodity) {
                // The manager is chosen per commodity. When it is a CyderoPurchasingManager, it is
                // initialized with the shared listener just before purchasing. Any other result is
                // ignored and the default manager, initialized earlier, makes the purchase.
                final GenericPurchasingManager commodityPurchasingManager = GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(commodity);
                if (commodityPurchasingManager instanceof CyderoPurchasingManager) {
                    commodityPurchasingManager.initialize(activity, activity, purchasingListener);
                    commodityPurchasingManager.purchase(commodity);
                } else {
                    purchasingManager.purchase(commodity);
                }
            }
        });

        // The dialog is created and shown inside runOnUiThread on the given activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = fBuilder.create();
                dialog.show();
            }
        });
    }

    /**
     * Returns a listener that opens the created game from a fragment, passing true as the second
     * argument to the fragment's startActivity.
     */
    public TournamentListener getNavigatingListener(final BaseFragment fragment) {
        return new TournamentListener() {
            @Override
            public void onTournamentGameCreated(String gameId) {
                fragment.startActivity(getIntentsBuilder(gameId).toIntent(), true);
            }
        };
    }

    /**
     * The game screen is addressed by the action "game.VIEW", with the game id and a tournament
     * flag set to true.
     */
    public Intents.Builder getIntentsBuilder(String gameId) {
        Intents.Builder b = new Intents.Builder("game.VIEW");
        b.add("game.id", gameId);
        b.add("game.isTournament", true);
        return b;
    }

    /**
     * Goes to the network when forced, when nothing has been stamped yet, or when the stamp is
     * older than 300000 ms. Otherwise it answers synchronously from the cached history. This
     * method never writes lastPopulated itself.
     */
    public void getTournamentHistory(final TournamentHistoryListener listener, boolean forceRefresh) {
        Date now = new Date();
        if (forceRefresh || lastPopulated == null || (now.getTime() - lastPopulated.getTime() > LOAD_INTERVAL_MS)) {
            APIAsyncClient.run(new TournamentHistoryGetRequest(), new TypedAsyncHttpResponseHandler<TournamentHistoryGetResponse>(new TypeToken<APIResponse<TournamentHistoryGetResponse>>() {
            }) {
                @Override
                public void onSuccess(int statusCode, APIResponse<TournamentHistoryGetResponse> response) {
                    // A null response or null data is handled as a failure, and failures and
                    // errors all report an empty list. The listener is therefore called once per
                    // network attempt.
                    if (response == null) {
                        onFailure(response);
                        return;
                    }
                    TournamentHistoryGetResponse data = response.getData();
                    if (data == null) {
                        onFailure(response);
                        return;
                    }

                    listener.onReceive(data.getHistory());
                }

                @Override
                public void onError(Throwable e) {
                    // Thrown errors go through the same path as failures, giving an empty list.
                    onFailure(null);
                }

                @Override
                public void onFailure(APIResponse<TournamentHistoryGetResponse> response) {
                    listener.onReceive(new ArrayList<TournamentHistoryDto>());
                }
            });

        } else {
            if (tournamentHistoryList == null) {
                listener.onReceive(new ArrayList<TournamentHistoryDto>());
            } else {
                listener.onReceive(tournamentHistoryList);
            }
        }
    }

    /**
     * Requests one page of the global leaderboard for the tournament. The listener is called only
     * on success, with the response data as returned, which may be null.
     */
    public void getTournamentLeaderboardGlobal(TournamentDto tournament, Long page, Long perPage, final LeaderboardsListener listener) {
        LeaderboardsGlobalGetRequest request = new LeaderboardsGlobalGetRequest(tournament.getId(), page, perPage);
        APIAsyncClient.run(request, new LeaderboardResponseHandler() {
            @Override
            public void onSuccess(int statusCode, APIResponse<LeaderboardsGetResponse> response) {
                listener.onReceive(response.getData());
            }

            @Override
            public void onFailure(APIResponse<LeaderboardsGetResponse> response) {
            }
        });
    }

    /**
     * Only onSuccess is overridden here. Failure handling is whatever LeaderboardResponseHandler
     * inherits.
     */
    public void getTournamentLeaderboardBuddies(final TournamentDto tournament, final LeaderboardsListener listener) {
        LeaderboardsBuddiesGetRequest request = new LeaderboardsBuddiesGetRequest(tournament.getId());
        APIAsyncClient.run(request, new LeaderboardResponseHandler() {
            @Override
            public void onSuccess(int statusCode, APIResponse<LeaderboardsGetResponse> response) {
                listener.onReceive(response.getData());
            }
        });
    }

    /**
     * Builds the prize-screen data from the cached tournament plus three leaderboard requests sent
     * as one batch. Each request fills its own entry in a shared map, and the batch completion
     * assembles the result. If the id is not cached, it returns without calling the listener.
     */
    public void getTournamentPrizeFragmentDataForTournamentId(final String tournamentId, final TournamentPrizeFragment.Data.Listener listener) {
        final TournamentDto tournament = getTournamentById(tournamentId);
        if (tournament == null) {
            return;
        }

        // The header is made from the player's prize category text, high score and level, read
        // before any request is sent.
        final String playerRank = TournamentPrizeCategory.getTournamentPrizeCategoryForTournament(tournament).getText();
        StandingsDto standings = tournament.getStandings();
        int highScore = standings.getPlayerHighScore();
        int level = tournament.getLevel();
        final TournamentPrizeHeader.Data tournamentPrizeHeaderData = new TournamentPrizeHeader.Data(playerRank, highScore, level);

        final String leaderboardId = tournament.getLeaderboardId();

        // Filled by the per-request handlers in tournamentPrizeAPIRequest. Any category that did
        // not respond successfully stays absent and later reads as null.
        final Map<TournamentPrizeCategory, TournamentPrizeSection.Data> tournamentPrizeCategoryDataMap = new HashMap<>();

        BatchedRequestDto batchedRequestDto = new BatchedRequestDto();
        // Each category is paired with its score threshold and prize list. The handler for each
        // request captures these values when the request is built.
        int score = standings.getGrandPrizeScore();
        List<TournamentCommodity> tournamentCommodityList = tournament.getGrandPrizes();
        APIRequest apiRequest = tournamentPrizeAPIRequest(TournamentPrizeCategory.GRAND_PRIZE, tournamentId, leaderboardId, score, tournamentCommodityList, tournamentPrizeCategoryDataMap);
        batchedRequestDto.addRequest(apiRequest);

        score = standings.getPlaceScore();
        tournamentCommodityList = tournament.getPlacePrizes();
        apiRequest = tournamentPrizeAPIRequest(TournamentPrizeCategory.WINNERS_CIRCLE, tournamentId, leaderboardId, score, tournamentCommodityList, tournamentPrizeCategoryDataMap);
        batchedRequestDto.addRequest(apiRequest);

        score = standings.getPlaceScore();
        tournamentCommodityList = tournament.getHonorableMentionPrizes();
        apiRequest = tournamentPrizeAPIRequest(TournamentPrizeCategory.HONORABLE_MENTION, tournamentId, leaderboardId, score, tournamentCommodityList, tournamentPrizeCategoryDataMap);
        batchedRequestDto.addRequest(apiRequest);

        BatchedRequest batchedRequest = new BatchedRequest(batchedRequestDto, new OnCompleteListener() {
            @Override
            public void onSuccess() {

                TournamentPrizeSection.Data grandPrizeData = tournamentPrizeCategoryDataMap.get(TournamentPrizeCategory.GRAND_PRIZE);
                TournamentPrizeSection.Data winnersCircleData = tournamentPrizeCategoryDataMap.get(TournamentPrizeCategory.WINNERS_CIRCLE);
                TournamentPrizeSection.Data honorableMentionData = tournamentPrizeCategoryDataMap.get(TournamentPrizeCategory.HONORABLE_MENTION);
                TournamentPrizeFragment.Data fragmentData = new TournamentPrizeFragment.Data(tournamentPrizeHeaderData, grandPrizeData, winnersCircleData, honorableMentionData);

                listener.onReceiveData(fragmentData);
            }

            @Override
            public void onError(Throwable error) {
                // An error is treated like completion. The data is built from whichever sections
                // arrived, and missing ones are passed as null.
                onSuccess();
            }

            // On failure the listener receives nothing.
            @Override
            public void onFailure(int code) {

            }
        });
        // Sent by enqueueing straight on the shared HTTP client rather than through
        // APIAsyncClient.run.
        APIAsyncClient.HTTP_CLIENT.enqueue(batchedRequest);
    }

    /**
     * Turns one leaderboard request into an APIRequest whose handler writes that category's
     * section into the shared map. Because the map is keyed by category, each of the three
     * requests writes to a different key.
     */
    private APIRequest tournamentPrizeAPIRequest(final TournamentPrizeCategory tournamentPrizeCategory, final String tournamentId, final String leaderboardId, final int score, final List<TournamentCommodity> commodities, final Map<TournamentPrizeCategory, TournamentPrizeSection.Data> tournamentPrizeCategoryDataMap) {
        LeaderboardsLeveledGetRequest request = new LeaderboardsLeveledGetRequest(tournamentId, tournamentPrizeCategory, leaderboardId);
        APIRequest apiRequest = request.toAPIRequest();
        apiRequest.setHttpResponseHandler(new LeaderboardResponseHandler() {
            @Override
            public void onSuccess(int statusCode, APIResponse<LeaderboardsGetResponse> response) {
                LeaderboardsGetResponse data = response.getData();
                TournamentPrizeSection.Data tournamentPrizeSectionData = tournamentPrizeSectionDataForLeaderboardsGetResponse(tournamentPrizeCategory, data, score, commodities);
                tournamentPrizeCategoryDataMap.put(tournamentPrizeCategory, tournamentPrizeSectionData);
            }
        });
        return apiRequest;
    }

    /**
     * The entries are avatar URLs of the returned leaderboard rows. The remaining count is the
     * total minus the rows returned: 57 total with 10 returned gives 47.
     */
    private TournamentPrizeSection.Data tournamentPrizeSectionDataForLeaderboardsGetResponse(TournamentPrizeCategory tournamentPrizeCategory, LeaderboardsGetResponse data, int score, List<TournamentCommodity> commodities) {
        List<LeaderboardEntry> list = data.getLeaderboard();
        List entries = FP.map(LeaderboardEntry.GET_AVATAR_URL_FUNCTION, list);

        List commodityKeyQuantityPairs = FP.map(TournamentCommodity.GET_COMMODITY_KEY_QUANTITY_PAIR_FUNCTION, commodities);
        int numRemainingOtherLeaderboardEntries = data.getTotalEntries() - entries.size();

        return new TournamentPrizeSection.Data(tournamentPrizeCategory, entries, numRemainingOtherLeaderboardEntries, score, commodityKeyQuantityPairs);

    }

    /**
     * Skips the free, subscription and balance checks and the confirmation dialog, and creates the
     * game for the current tournament straight away.
     */
    public void startTournamentGameWithoutPrompt(final Activity activity, final Enums.StartContext startContext){
        startTournamentGame(startContext, new TournamentListener() {
            @Override
            public void onTournamentGameCreated(String gameId) {
                activity.startActivity(getIntentsBuilder(gameId).toIntent());
            }
        });
    }

    /**
     * Creates a game for the tournament that is current at call time, paying its entry cost if it
     * has one.
     */
    private void startTournamentGame(final Enums.StartContext startContext, final TournamentListener tournamentListener) {

        final TournamentDto tournamentDto = getCurrentTournament();
        // Without a current tournament it hides the spinner and returns without calling the
        // listener or logging analytics.
        if (tournamentDto == null) {
            SpinnerHelper.hideSpinner();
            return;
        }

        final TournamentCommodity myEntryCost = tournamentDto.getMyEntryCost();

        // A tournament without an entry cost sends quantity 0 and a null key.
        CreateGameDataSource.createTournamentGame(
                tournamentDto.getId(),
                startContext,
                myEntryCost == null ? 0 : myEntryCost.getQuantity(),
                myEntryCost == null ? null : myEntryCost.getKey(),
                new CreateGameDataSource.GameCreateListener() {
                    @Override
                    public void onGameCreated(@NotNull String gameId) {
                        SpinnerHelper.hideSpinner();
                        // After the game is created, the entry cost is deducted locally as a
                        // negative line item (a cost of 50 becomes -50), and then a forced
                        // inventory refresh is requested. The commodity id is set only when the
                        // cost is paid in the configured currency.
                        TournamentCommodity entryCost = tournamentDto.getMyEntryCost();
                        if (entryCost != null) {
                            InventoryManager inventoryManager = InventoryManager.getInstance();
                            InventoryLineItem inventoryLineItem = new InventoryLineItem();

                            if (Config.CURRENCY.getCommodityKey().equals(entryCost.getKey())) {
                                inventoryLineItem.setCommodityId(Config.CURRENCY.getCommodityId());
                            }
                            inventoryLineItem.setCommodityKey(entryCost.getKey());
                            inventoryLineItem.setQuantity(entryCost.getQuantity() * -1);
                            inventoryManager.adjustLocalInventory(inventoryLineItem);
                            inventoryManager.populate(true);
                        }
                        tournamentListener.onTournamentGameCreated(gameId);
                    }

                    @Override
                    public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason gameNotCreatedReason) {
                        SpinnerHelper.hideSpinner();
                    }
                });

        // Logged right after the creation request is issued, whatever its outcome. The balance
        // comes from the local inventory, which is read here, outside the creation callback.
        InventoryLineItem roll = InventoryManager.getInstance().getCommodity(Config.CURRENCY.getCommodityKey());
        int rollBalance = roll == null ? 0 : roll.getQuantity();
        Params params = new Params();
        params.put("price", tournamentDto.getMyEntryCost() != null ? tournamentDto.getMyEntryCost().getQuantity() : 0);
        params.put("start context", startContext.getValue());
        params.put("tournament_id", tournamentDto.getId());
        params.put("type", tournamentDto.getType().getValue());
        params.put("roll_balance", rollBalance);
        Application.getAnalytics().log(Analytics.CYDERO_TournamentGameStart, params);

    }

    /**
     * Fetches one tournament by id. A failure reports null. The result is not added to the cached
     * lists, so getTournamentById still will not find it.
     */
    public void getRemoteTournamentById(String tournamentId, final TournamentGetListener listener) {
        APIAsyncClient.run(new TournamentGetRequest(tournamentId).toAPIRequest(), new TypedAsyncHttpResponseHandler<TournamentDto>(new TypeToken<APIResponse<TournamentDto>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<TournamentDto> response) {
                listener.onReceive(response.getData());
            }

            @Override
            public void onFailure(APIResponse<TournamentDto> response) {
                listener.onReceive(null);
            }
        });
    }

    /**
     * Searches in order: standard tournaments, then championships, then the tournaments inside
     * history entries. The first match wins, and null means no cached copy.
     */
    public @Nullable TournamentDto getTournamentById(String tournamentId) {
        Predicate<Identifiable<String>> idMatches = Identifiable.IDENTIFICATION_EQUALS_VALUE_PREDICATE_FUNCTION.evaluate(tournamentId);
        TournamentDto tournamentDto = FP.find(idMatches, tournamentList);
        if (tournamentDto != null) {
            return tournamentDto;
        }
        tournamentDto = FP.find(idMatches, championshipTournamentList);
        if (tournamentDto != null) {
            return tournamentDto;
        }
        // This local variable shadows the field of the same name and holds only the tournaments
        // from history.
        List<TournamentDto> tournamentList = FP.map(new Function<TournamentHistoryDto, TournamentDto>() {
            @Override
            public @NotNull TournamentDto evaluate(@NotNull TournamentHistoryDto object) {
                return object.getTournament();
            }
        }, tournamentHistoryList);
        return FP.find(idMatches, tournamentList);
    }


    /**
     * Answers synchronously when a cached copy exists. Otherwise it answers later from the
     * network, possibly with null.
     */
    public void fetchTournamentWithId(String tournamentId, TournamentGetListener listener) {
        TournamentDto dto = getTournamentById(tournamentId);
        if (dto != null) {
            listener.onReceive(dto);
            return;
        }

        getRemoteTournamentById(tournamentId, listener);
    }

    public @Nullable
    TournamentHistoryDto getTournamentHistoryById(String tournamentId) {
        // Matches the history entries' own ids, not the ids of the tournaments nested inside them.
        Predicate<Identifiable<String>> idMatches = Identifiable.IDENTIFICATION_EQUALS_VALUE_PREDICATE_FUNCTION.evaluate(tournamentId);
        return FP.find(idMatches, tournamentHistoryList);
    }

    /**
     * The logged count is the caller-supplied totalInvited, not the size of the id list.
     */
    public void invite(String tournamentId, List<Long> facebookIds, int totalInvited) {
        Application.getAnalytics().log(Analytics.TOURNAMENT_invite_tournamentfriend, new Params().put("NumberOfLeaderboardFriends", totalInvited));
        APIAsyncClient.run(new TournamentInvitePostRequest(facebookIds, tournamentId), DefaultHttpResponseHandler.INSTANCE);
    }

    /**
     * Every entry is marked invited before the request is sent, regardless of whether it succeeds.
     * count is passed through to the analytics log.
     */
    public void inviteAll(String tournamentId, List<LeaderboardEntry> leaderboardBuddies, int count) {
        List<Long> ids = new ArrayList<>();
        for (LeaderboardEntry leaderboardEntry : leaderboardBuddies) {
            leaderboardEntry.setInvited(true);
            ids.add(leaderboardEntry.getUserId());
        }
        invite(tournamentId, ids, count);
    }

    /**
     * Logs an error and returns when no cached tournament matches. Only cached tournaments can run
     * their promo.
     */
    public void runPromoForTournamentWithId(final Activity activity, @NotNull String tournamentId) {
        final TournamentDto tournamentDto = getTournamentById(tournamentId);
        if (tournamentDto == null) {
            Timber.e("no tournament with tournamentId %s", tournamentId);
            return;
        }

        runPromoForTournament(activity, tournamentDto);
    }

    /**
     * Loads the tournament's promo and, on the activity's UI thread, gives each step a completion
     * handler before running it. The handler runs every response action whose key matches the
     * step's response key. Promo exceptions are caught, and when promo loading fails nothing
     * happens.
     */
    protected void runPromoForTournament(final Activity activity, @NotNull final TournamentDto tournamentDto) {
        PromoController.getPromo(tournamentDto.getPromoId(), new PromoController.PromoGetListener() {
            @Override
            public void onPromoLoaded(@NotNull final PromoMessage promo) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<PromoStep> steps = promo.getSteps();
                        try {
                            // The try encloses the whole loop, so an ExceptionPromo from one step
                            // stops the steps after it.
                            for (final PromoStep step : steps) {
                                step.setStepCompleteHandler(new PromoStepCompleteHandler() {
                                    @Override
                                    public void stepComplete(Activity activity) { }

                                    @Override
                                    public void stepComplete(Activity activity, String responseKey) {
                                        // All actions with an equal key run in list order. An
                                        // exception in one action does not stop the rest.
                                        for (PromoResponseAction responseAction : promo.getResponses()) {
                                            if (responseAction.getResponseKey().equals(responseKey)) {
                                                try {
                                                    responseAction.run(activity);
                                                } catch (ExceptionPromo exceptionPromo) {

                                                }
                                            }
                                        }
                                    }
                                });
                                promo.runStep(step, activity);
                            }
                        } catch (ExceptionPromo exceptionPromo) { }
                    }
                });

            }

            @Override
            public void onPromoFailed() { }
        });
    }

    public interface InviteBuddyListener {
        void invite(long userId);

        void invite(List<Long> userIds);
    }

    public interface TournamentGetListener {
        void onReceive(@Nullable TournamentDto tournamentDto);
    }

    public interface LeaderboardsListener {
        void onReceive(LeaderboardsGetResponse data);
    }

    /**
     * Outcomes reported by canEnterTournament. Either a single outcome is reported, or the
     * subscription purchase path reports onTournamentFree.
     */
    public interface CanEnterTournamentHandler {
        void onTournamentFree();

        /**
         * cost is the entry quantity, 0 when the tournament has no entry cost.
         */
        void onSufficientCurrency(int cost, int grandPrize);

        /**
         * Negative: it is the balance minus the cost, so a shortfall of 20 arrives as -20.
         */
        void onInsufficientCurrency(int difference);

        void onNoTournamentAvailable();
    }

    public interface SubscriptionPromptHandler {
        void onDismiss();

        void onSuccessfulPurchase();
    }

    public interface TournamentHistoryListener {
        void onReceive(List<TournamentHistoryDto> tournamentHistoryDtoList);
    }

    public interface EnterTournamentListener {
        void onEnterCurrentTournament();
    }

    public enum LeaderboardType {
        GLOBAL,
        BUDDY
    }

    /**
     * Fixes the Gson response type in a static field, so anonymous subclasses only need to
     * override callbacks.
     */
    private static abstract class TournamentsResponseHandler
            extends TypedAsyncHttpResponseHandler<TournamentsGetResponse> {
        /**
         * The anonymous TypeToken subclass keeps the full generic type at runtime, which a plain
         * class literal would lose.
         */
        private final static Type TYPE = new TypeToken<APIResponse<TournamentsGetResponse>>() {
        }.getType();

        public TournamentsResponseHandler() {
            super(TYPE);
        }
    }

    /**
     * The same pattern for leaderboard responses, shared by the global, buddies and prize-section
     * requests.
     */
    private static abstract class LeaderboardResponseHandler
            extends TypedAsyncHttpResponseHandler<LeaderboardsGetResponse> {
        private final static Type TYPE = new TypeToken<APIResponse<LeaderboardsGetResponse>>() {
        }.getType();

        public LeaderboardResponseHandler() {
            super(TYPE);
        }
    }

    //pre-fetch the grand prize images of a championship tournament if available
    private void preFetchChampionshipTournamentImage(final TournamentDto tournament) {
        // Null tournaments are ignored. Metadata must be a JSON object, and each image entry must
        // be a primitive. Each image URL is fetched only if it is not already in the disk cache.
        if (tournament != null) {
            JsonElement metadata = tournament.getMetadata();
            if (metadata != null && metadata.isJsonObject()) {
                JsonElement foregroundImage = ((JsonObject) metadata).get("grand_prize_foreground_image");
                if (foregroundImage != null && foregroundImage.isJsonPrimitive()) {
                    String fgUrl = foregroundImage.getAsString();
                    if (!Avatars.isInDiskCache(fgUrl)) {
                        Avatars.fetch(fgUrl);
                    }
                }

                JsonElement backgroundImage = ((JsonObject) metadata).get("grand_prize_background_image");
                if (backgroundImage != null && backgroundImage.isJsonPrimitive()) {
                    String bgUrl = backgroundImage.getAsString();
                    if (!Avatars.isInDiskCache(bgUrl)) {
                        Avatars.fetch(bgUrl);
                    }
                }
            }
        }
    }

}
