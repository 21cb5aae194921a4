/*
 * Serves the dice game list from stored summaries and a game-list request, and handles deleting
 * and nudging games. getGames first reports the stored summaries to the listener, then sends the
 * version of each non-local game to the server. The response handler merges the shown games into a
 * copy of the in-memory list on a new thread, stores summaries and opponents, deletes hidden
 * games, sorts, updates chat unread counts and reports the result. The volatile cachedGames list
 * is swapped for a new list rather than edited in place.
 */
package com.renvifen.core.modules.home.api.v2;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.Function;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.api.v2.requests.GameDeleteRequest;
import com.renvifen.core.modules.home.api.v2.requests.GameListRequest;
import com.renvifen.core.modules.home.api.v2.requests.NudgeRequest;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class V2GameDataSource implements GameDataSource.GenericGameDataSource {

    private static final String TAG = V2GameDataSource.class.getCanonicalName();
    /**
     * The last list reported to a listener; the response thread copies it before merging, so a
     * list already handed out is not changed by the merge.
     */
    private volatile List<GenericGameSummary> cachedGames = new ArrayList<>();
    private Preferences prefs;

    /**
     * Builds the opponent User from the logged-in user's side: the ID comes from the player
     * objects, so player1 must be set, while names and pictures come from the summary's separate
     * opponent fields.
     */
    private static Function<DiceGameSummary, User> UserForDiceGameSummaryFunction
            = new Function<DiceGameSummary, User>() {
        @NotNull
        @Override
        public User evaluate(@NotNull DiceGameSummary gameSummary) {
            User user = new User();
            user.setUserId(gameSummary.getOpponentUserId(Preferences.getInstance().getUserId()));
            user.setDisplayName(gameSummary.getOpponentDisplayName());
            user.setName(gameSummary.getOpponentName());
            user.setPictureUrlMedium(gameSummary.getOpponentPictureUrlMedium());
            user.setPictureUrlSmall(gameSummary.getOpponentPictureUrlSmall());
            return user;
        }
    };

    public V2GameDataSource() {
        prefs = Preferences.getInstance();
    }

    @Override
    public void deleteGame(GenericGameSummary genericGameSummary, boolean deleteOnServer) {
        // Removes the stored record matching the runtime type under the game ID; with
        // deleteOnServer false only local storage changes, as for games the server reports as
        // hidden.
        if (genericGameSummary instanceof DiceGame) {
            Application.getStorage().delete(genericGameSummary.getGameId(), DiceGame.class);
        }
        if (genericGameSummary instanceof DiceGameSummary) {
            Application.getStorage().delete(genericGameSummary.getGameId(), DiceGameSummary.class);
        }
        if ( deleteOnServer ) {
            APIAsyncClient.run(new GameDeleteRequest(prefs.getUserId(), genericGameSummary.getGameId()), DefaultHttpResponseHandler.INSTANCE);
        }
    }

    @Override
    public void getGames(GameDataSource.OnGetGamesListener listener) {
        // Rebuilt from storage on every call, so only stored summaries appear in the first report.
        final List<GenericGameSummary> cachedGames = new ArrayList<>();
        ArrayList<GameVersion> gameVersions = new ArrayList<>();
        List<DiceGameSummary> storedDiceGameSummaries = Application.getStorage().getAll(DiceGameSummary.class);
        for (DiceGameSummary gameSummary : storedDiceGameSummaries) {
            cachedGames.add(gameSummary);
            // Summaries whose opponent ID is the local marker stay in the list but are left out of
            // the versions sent to the server.
            if (!gameSummary.isLocal()) {
                gameVersions.add(new GameVersion(gameSummary.getGameId(), gameSummary.getVersion()));
            }
        }
        // Set before the request runs, because the response handler merges into this list.
        this.cachedGames = cachedGames;
        listener.onCachedGames(cachedGames);

        GameListRequest request = new GameListRequest(prefs.getUserId(), gameVersions);
        // The listener gets onCachedGames first and later either onGetGames or onFailure.
        APIAsyncClient.run(request.toAPIRequest(), createGetGameHandler(listener));
    }

    private TypedAsyncHttpResponseHandler<GameListResponse> createGetGameHandler(final GameDataSource.OnGetGamesListener listener) {
        return new TypedAsyncHttpResponseHandler<GameListResponse>(new TypeToken<APIResponse<GameListResponse>>(){}) {
            @Override
            public void onSuccess(int statusCode, final APIResponse<GameListResponse> response) {
                // A response without data counts as a failure, like onFailure and onError.
                if (response != null && response.getData() != null) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The merge, storage writes and chat updates run on a separate thread,
                            // so onGetGames is called from that thread, not the one that delivered
                            // the response.
                            final List<GenericGameSummary> cachedGames = new ArrayList<>(V2GameDataSource.this.cachedGames);
                            Map<String, DiceGameSummary> allGameSummaries = new HashMap<>(response.getData().getShowGames().size());
                            Map<String, User> allUsers = new HashMap<>(response.getData().getShowGames().size());
                            for (DiceGameSummary gs : response.getData().getShowGames()) {
                                // contains and remove use DiceGameSummary.equals, which matches
                                // server games by game ID, so a fresh summary replaces its stale
                                // copy.
                                if (cachedGames.contains(gs)) {
                                    cachedGames.remove(gs);
                                    cachedGames.add(gs);
                                } else {
                                    cachedGames.add(gs);
                                }
                                // The stored copy, read before the new data is written, tells
                                // whether this update is the one that ended the game.
                                DiceGameSummary cachedDiceGameSummary = Application.getStorage().get(gs.getGameId(), DiceGameSummary.class);
                                // Cleared for every shown game, so the overlay flag is true only
                                // in the update where the game-over date first appears.
                                gs.setShowEndOfGameOverlay(false);
                                if (cachedDiceGameSummary != null) {
                                    // The stored IDs are copied onto the fresh summary, so the
                                    // entry written below uses the stored game ID as its key.
                                    gs.setId(cachedDiceGameSummary.getId());
                                    gs.setGameId(cachedDiceGameSummary.getGameId());
                                    // A game is newly finished when the server now has a game-over
                                    // date and the stored copy did not; a stored null date and a
                                    // fresh date trigger this once, and the next refresh sees both
                                    // set.
                                    if (gs.getGameOverDate() != null && cachedDiceGameSummary.getGameOverDate() == null) {
                                        // Status 2 maps to a rejected request in
                                        // getDeviceGameStatus, so it gets no overlay, analytics
                                        // event or completion count, but its local game is still
                                        // deleted.
                                        if (gs.getStatus() != 2) {
                                            gs.setShowEndOfGameOverlay(true);
                                            Application.getAnalytics().log(Analytics.GAME_gameover);
                                            LimitedEvent.occur("GAME_COMPLETED");
                                        }
                                        DiceGame localGame = Application.getStorage().get(gs.getGameId(), DiceGame.class);
                                        if (localGame != null) {
                                            Application.getStorage().delete(localGame.getGameId(), DiceGame.class);
                                        }
                                    }
                                }
                                // Games in one map and opponent users in another, keyed by their
                                // IDs as strings.
                                allGameSummaries.put(gs.getGameId(), gs);
                                User user = UserForDiceGameSummaryFunction.evaluate(gs);
                                // Two games against one opponent leave a single user entry, the
                                // last one written.
                                allUsers.put("" + user.getUserId(), user);
                            }
                            // Written in two bulk calls after the loop rather than once per game.
                            Application.getStorage().putAll(allGameSummaries);
                            Application.getStorage().putAll(allUsers);

                            // Hidden games leave storage and the list but are not deleted on the
                            // server; removal matches by game ID through equals.
                            for (DiceGameSummary diceGameSummary : response.getData().getHideGames()) {
                                deleteGame(diceGameSummary, false);
                                cachedGames.remove(diceGameSummary);
                            }

                            // Orders by DiceGameSummary.compareTo: entries with no last move date
                            // first, then most recent move first, ties broken by player 2's name
                            // ignoring case.
                            Collections.sort(cachedGames);

                            // Unread chat counts come from the shown games only.
                            for (GenericGameSummary summary : response.getData().getShowGames()) {
                                ChatManager.getInstance().getRoomForGameSummary(summary)
                                        .setUnreadCount(summary.getUnreadMessageCount());
                            }

                            // Swapped in before the listener call, so the next merge starts from
                            // this list.
                            V2GameDataSource.this.cachedGames = cachedGames;
                            listener.onGetGames(cachedGames);
                        }
                    })).start();
                } else {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure(APIResponse<GameListResponse> response) {
                listener.onFailure();
            }

            @Override
            public void onError(Throwable error) {
                listener.onFailure();
            }
        };
    }

    @Override
    public void nudge(GenericGameSummary summary, TypedAsyncHttpResponseHandler<JsonElement> responseHandler) {
        // The request is sent without waiting, and the stored nudge date is set to now whatever
        // the response turns out to be.
        NudgeRequest req = new NudgeRequest(summary.getGameId());
        APIAsyncClient.run(req.toAPIRequest(), responseHandler);
        // Update the local DGS with the new nudge date
        DiceGameSummary localGameSummary = Application.getStorage().get(summary.getGameId(), DiceGameSummary.class);
        // Only a summary already in storage is updated; the passed summary gets the same date only
        // in that case.
        if (localGameSummary != null) {
            Date now = new Date();
            localGameSummary.setLastNudge(now);
            Application.getStorage().put(localGameSummary.getGameId(), localGameSummary);
            summary.setLastNudge(now);
        }
    }

    @Override
    public void nudge(SuggestedGame suggestedGame, TypedAsyncHttpResponseHandler<JsonElement> typedAsyncHttpResponseHandler) {
        // A summary holding just the suggested game's ID is enough, since nudge reads only the
        // game ID and sets the nudge date on it.
        nudge(new DiceGameSummary(suggestedGame.getId()), typedAsyncHttpResponseHandler);
    }

    @Nullable
    @Override
    public GenericGameSummary getGameSummary(String gameId) {
        // Reads storage only and returns null when no summary is stored for the game ID.
        return Application.getStorage().get(gameId, DiceGameSummary.class);
    }
}
