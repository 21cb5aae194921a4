/*
 * Serves the home game list from local storage and keeps it in step with the v3 server. getGames
 * scans stored Game objects on a new thread, hands them to the listener through onCachedGames,
 * then posts the versions of non-local games. The response handler deletes hidden games, merges
 * shown games into storage and into its own list, attaches stored users to players, pushes unread
 * counts to ChatManager, and finishes with onGetGames. A listener therefore sees onCachedGames
 * first, then either onGetGames or onFailure. Deleting, nudging and suggested-user lookups are
 * served here too, each sending one request.
 */
package com.renvifen.core.modules.home.api.v3;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.game.api.v3.SuggestedUsersRequest;
import com.renvifen.core.modules.game.api.v3.UserSuggestionType;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.api.v2.GameVersion;
import com.renvifen.core.modules.home.api.v3.requests.GameListRequest;
import com.renvifen.core.modules.home.api.v3.requests.HideGameRequest;
import com.renvifen.core.modules.home.api.v3.requests.NudgeRequest;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class V3GameDataSource implements GameDataSource.GenericGameDataSource {
    private static final String TAG = V3GameDataSource.class.getCanonicalName();

    @Override
    @Nullable
    public GenericGameSummary getGameSummary(String gameId) {
        // The game is looked up by id as a Game, and the annotation allows a null result when
        // nothing is stored.
        return Application.getStorage().get(gameId, Game.class);
    }

    @Override
    public void deleteGame(GenericGameSummary gameSummary, boolean serverToo) {
        // The local copy is removed whether or not serverToo is set, and the server request is
        // sent without waiting on its result.
        Application.getStorage().delete(gameSummary.getGameId(), Game.class);
        if (serverToo) {
            APIAsyncClient.run(new HideGameRequest(gameSummary), DefaultHttpResponseHandler.INSTANCE);
        }
    }

    public List<Game> getCachedGames() {
        // Unlike getGames, this returns the stored list as read, with no skipping of null entries.
        return Application.getStorage().getAll(Game.class);
    }

    @Override
    public void getGames(final GameDataSource.OnGetGamesListener listener) {
        // The storage scan and request start run on a new thread rather than on the caller's.
        new Thread() {
            public void run() {
                ArrayList<GameVersion> versions = new ArrayList<>();
                List<GenericGameSummary> cachedGames = new ArrayList<>();
                for (Game game : Application.getStorage().getAll(Game.class)) {
                    if (game == null) {
                        continue;
                    }
                    cachedGames.add(game);
                    if (!game.isLocal()) {
                        versions.add(new GameVersion(game.getGameId(), game.getVersion()));
                    }
                }

                // The listener gets the stored games before any network reply; later changes go
                // only to the copy passed to the handler.
                listener.onCachedGames(cachedGames);

                // Only non-local games are sent to the server
                APIAsyncClient.run(new GameListRequest(versions), gameListResponseHandler(listener, new ArrayList<>(cachedGames)));
            }
        }.start();
    }

    @Override
    public void nudge(GenericGameSummary gameSummary, TypedAsyncHttpResponseHandler<JsonElement> handler) {
        // The request is sent first, and the nudge date is written locally at once rather than
        // after the server answers.
        APIAsyncClient.run(new NudgeRequest(gameSummary.getGameId()).toAPIRequest(), handler);

        // Update local storage with last nudge date
        Game game = Application.getStorage().get(gameSummary.getGameId(), Game.class);
        // When the game is not stored, neither storage nor the passed summary gets a nudge date.
        if (game != null) {
            Date lastNudge = new Date();
            game.setLastNudge(lastNudge);
            Application.getStorage().put(game.getGameId(), game);
            gameSummary.setLastNudge(lastNudge);
        }
    }

    @Override
    public void nudge(SuggestedGame game, TypedAsyncHttpResponseHandler<JsonElement> handler) {
        // A Game holding only the id is enough for the other overload, which looks up the stored
        // game by that id; the date set on this temporary object is then dropped.
        Game fakeSummary = new Game();
        fakeSummary.setGameId(game.getId());
        nudge(fakeSummary, handler);
    }

    /**
     * cachedGames is the handler's own copy of the stored games that getGames handed to the
     * listener, so the listener's list is not changed afterwards.
     */
    private TypedAsyncHttpResponseHandler<GameListResponse> gameListResponseHandler(final GameDataSource.OnGetGamesListener listener, final List<GenericGameSummary> cachedGames) {
        // The anonymous TypeToken subclass keeps the full generic response type so Gson can decode
        // it.
        return new TypedAsyncHttpResponseHandler<GameListResponse>(new TypeToken<APIResponse<GameListResponse>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<GameListResponse> response) {
                // A null list of games to show means nothing new; hideGameIds combined with cachedGames
                // determine what to display, so return early in that case.

                if (response == null ||
                        response.getData() == null ||
                        response.getData().getUsers() == null) {
                    // With no users map, hidden ids and shown games in the response are ignored
                    // too, and the listener gets the stored list unchanged.
                    listener.onGetGames(cachedGames);
                    return;
                }

                // Remove games from storage
                List<String> gamesToRemove = response.getData().getHideGameIds();
                // Each hidden id is removed from storage and from the list; the list removal goes
                // through Game.equals against a Game built from the id alone.
                if (gamesToRemove != null) {
                    for (String id : gamesToRemove) {
                        Application.getStorage().delete(id, Game.class);
                        cachedGames.remove(new Game(id));
                    }
                }

                // Hidden ids are already applied at this point, so a reply with hides but no show
                // list still updates storage and the list.
                if (response.getData().getShowGames() == null) {
                    listener.onGetGames(cachedGames);
                    return;
                }

                List<Game> newGames = response.getData().getShowGames();

                // Update users with latest data
                for (User user : response.getData().getUsers().values()) {
                    // Users are stored before the games are handled so the player loop further
                    // down can read them back by id.
                    Application.getStorage().put(user.getUserId(), user);
                }

                for (Game game : newGames) {
                    // This per-game count is set again, with a missing count read as 0, in the
                    // loop over all cached games below.
                    game.setUnreadMessageCount(response.getData().getMessageCounts().get(game.getGameId()));

                    Game localGame = Application.getStorage().get(game.getGameId(), Game.class);

                    if (localGame == null) { // This is a new game
                        // A game not in storage is appended to the list and stored as
                        // summary-only.
                        cachedGames.add(game);

                        game.setOnlySummary(true);
                        Application.getStorage().put(game.getGameId(), game);
                    } else { // Game exists locally
                        // Only a stored status of 3 moving to a status other than 3, 1 or -1 flags
                        // the overlay: stored 3 and fresh 2 flags it, stored 3 and fresh 1 does
                        // not.
                        if ((localGame.getStatus() == 3)
                                && (game.getStatus() != 3)
                                && (game.getStatus() != 1)
                                && (game.getStatus() != -1)) {
                            Application.getAnalytics().log(Analytics.GAME_gameover);
                            // Besides the analytics event, the completion is recorded as a limited
                            // event under "GAME_COMPLETED".
                            LimitedEvent.occur("GAME_COMPLETED");
                            game.setShowEndOfGameOverlay(true);
                        }

                        // Replace the cached copy with the fresh one, moving it to the end of the list
                        cachedGames.remove(game);
                        cachedGames.add(game);

                        // Preserve the old id and persist the fresher copy
                        game.setId(localGame.getId());
                        game.setOnlySummary(true); // At this point, the summary is all we care about
                        Application.getStorage().put(game.getGameId(), game);
                    }
                }

                // Update games with messages received
                for (GenericGameSummary gameSummary : cachedGames) {
                    // The cast holds because every entry came either from stored Game objects or
                    // from the response's Game list.
                    Game game = (Game) gameSummary;
                    // Local games are not on the server, so they have no count: they read as 0.
                    Integer count = response.getData().getMessageCounts().get(game.getGameId());
                    game.setUnreadMessageCount(count == null ? 0 : count);
                    // A player whose user is not in storage is logged and skipped; the game still
                    // stays in the list.
                    for (GenericPlayer gPlayer : game.getPlayers()) {
                        Long userId = gPlayer.getUserId();
                        User user = Application.getStorage().get(userId, User.class);
                        if (user == null) {
                            Timber.e("No user for player with userId %d in game %s", userId, game.getGameId());
                        } else {
                            game.addUser(userId, user);
                        }
                    }
                }

                // Now update ChatManager with unread message counts
                for (GenericGameSummary game : cachedGames) {
                    // This runs after the loop above, so each chat room gets the count with a
                    // missing value already read as 0.
                    ChatManager.getInstance().getRoomForGameSummary(game).setUnreadCount(game.getUnreadMessageCount());
                }

                // The final list has hidden games removed, new games appended, and updated games
                // moved to the end.
                listener.onGetGames(cachedGames);
            }

            @Override
            public void onFailure(APIResponse<GameListResponse> errorResponse) {
                // A server error reply and a thrown error both reach the listener as the same
                // onFailure.
                listener.onFailure();
            }

            @Override
            public void onError(Throwable error) {
                listener.onFailure();
            }
        };
    }

    public void getSuggestedUsers(UserSuggestionType type, GameDataSource.OnGetSuggestedUsersListener listener) {
        APIAsyncClient.run(new SuggestedUsersRequest(type).toAPIRequest(), getSuggestedUsersHandler(listener));
    }

    private TypedAsyncHttpResponseHandler getSuggestedUsersHandler(final GameDataSource.OnGetSuggestedUsersListener listener) {
        return new TypedAsyncHttpResponseHandler<ArrayList<SuggestedUser>>(new TypeToken<APIResponse<ArrayList<SuggestedUser>>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<ArrayList<SuggestedUser>> response) {
                // The decoded list is handed straight to the listener without further checks.
                listener.onSuggestedUsers(response.getData());
            }

            @Override
            public void onFailure(APIResponse<ArrayList<SuggestedUser>> response) {
                listener.onFailure();
            }

            @Override
            public void onError(Throwable error) {
                listener.onFailure();
            }
        };
    }
}
