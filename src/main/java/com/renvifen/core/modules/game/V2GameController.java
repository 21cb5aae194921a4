/*
 * Keeps one shared dice game controller that loads, creates and advances games over the async API,
 * and reconciles each server copy with the copy in local storage. Requests go out through
 * APIAsyncClient and come back to one of two handlers. Each handler builds a DiceGame with
 * gameFromResponse and passes it to setGame. setGame runs checkCache, which keeps whichever copy
 * of the game, or of each player's state, has the higher version. It then stores the result in the
 * shared game field and calls the inherited onGameLoaded. Responses to posted turns are also
 * written to storage by save before setGame runs.
 */
package com.renvifen.core.modules.game;

import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.ads.CyderoClient;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.chat.ChatManager;
import com.renvifen.core.modules.game.api.v2.TurnCreateRequest;
import com.renvifen.core.modules.game.api.v2.V2GameGetRequest;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.modules.home.gamelist.GameListManager;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceState;
import com.renvifen.core.modules.newGameMenu.api.v2.Message;
import com.renvifen.core.modules.newGameMenu.api.v2.V2GameCreateRequest;
import com.renvifen.core.modules.game.api.v2.V2GameGetResponse;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class V2GameController extends GameController {
    /**
     * Created on the first getInstance call and then shared by every caller, including each game
     * fragment that registers a listener.
     */
    private static V2GameController instance;
    private static final String TAG = V2GameController.class.getCanonicalName();

    /**
     * The game currently shown, or null until a load succeeds or setGame is called. It is assigned
     * only in setGame, so it always holds checkCache's output.
     */
    private DiceGame game;

    public static V2GameController getInstance() {
        if (instance == null) {
            instance = new V2GameController();
        }
        return instance;
    }

    /*******************************************************************************
     * Public API
     ******************************************************************************/

    @Override
    @Nullable
    public GenericGameSummary getGameSummary() {
        // Returns null before any game has been set.
        return game;
    }

    @Override
    public void loadGameById(String id) {
        // Nothing is returned here; the result reaches loadGameHandler asynchronously, so callers
        // wait for a listener callback.
        V2GameGetRequest gameRequest = new V2GameGetRequest(id);
        APIAsyncClient.run(gameRequest.toAPIRequest(), loadGameHandler);
    }

    public void rematch() {
        V2GameCreateRequest rematchRequest = new V2GameCreateRequest();
        rematchRequest.setAllowDuplicate(true);
        long opponentId;
        // The opponent is whichever player is not the signed-in user. If player1 holds the user's
        // id, player2's id is sent. This needs a current game, because game is read without a null
        // check.
        if (game.getPlayer1().getUserId() == (Preferences.getInstance().getUserId())) {
            opponentId = game.getPlayer2().getUserId();
        } else {
            opponentId = game.getPlayer1().getUserId();
        }
        rematchRequest.setOpponentUserId(opponentId);
        // The new game comes back through the same handler as a plain load, so it replaces the
        // current game and its chat.
        APIAsyncClient.run(rematchRequest.toAPIRequest(), loadGameHandler);
    }

    public void playTurn(DiceState newState){
        TurnCreateRequest turnCreateRequest = new TurnCreateRequest(game, newState);
        APIAsyncClient.run(turnCreateRequest.toAPIRequest(), newTurnHandler);
        // The stored summary for this game is removed as soon as the request is sent, before any
        // response arrives.
        deleteSummary();
    }

    public void forfeit(long version) {
        // A resign turn carries no new state. The caller passes the state version instead of it
        // being read from the game.
        TurnCreateRequest turnCreateRequest = new TurnCreateRequest(game, null);
        turnCreateRequest.setResigned(true);
        turnCreateRequest.setStateVersion(version);
        APIAsyncClient.run(turnCreateRequest.toAPIRequest(), newTurnHandler);
    }

    public void decline() {
        // Unlike forfeit, no state version is set on a decline.
        TurnCreateRequest turnCreateRequest = new TurnCreateRequest(game, null);
        turnCreateRequest.setDeclined(true);
        APIAsyncClient.run(turnCreateRequest.toAPIRequest(), newTurnHandler);
    }

    public void setVersion(long version) {
        // Does nothing when no game is loaded.
        if (game != null) {
            game.setVersion(version);
        }
    }

    /*******************************************************************************
     * API Methods
     ******************************************************************************/

    private TypedAsyncHttpResponseHandler<V2GameGetResponse> loadGameHandler = new TypedAsyncHttpResponseHandler<V2GameGetResponse>(
            new TypeToken<APIResponse<V2GameGetResponse>>() {}) {
        @Override
        public void onSuccess(APIResponse<V2GameGetResponse> response) {
            // A response with no data, or with no usable game, goes to onFailure, which reports an
            // API_ERROR carrying the response's error.
            if(response.getData() == null) {
                onFailure(response);
                return;
            }

            DiceGame game = gameFromResponse(response);

            if (game == null) {
                onFailure(response);
                return;
            }
            // A loaded game is reconciled and shown but not saved here, unlike a posted turn in
            // newTurnHandler.
            setGame(game);

            // The messages bundled with the game are converted to chat messages and handed to the
            // room for this opponent and game id.
            ArrayList<ChatMessage> transformed = new ArrayList<>();
            for (Message message : response.getData().getMessages()) {
                transformed.add(message.build());
            }

            ChatManager.getInstance().getRoomForOpponentAndGameId(
                    game.getOpponentId(), game.getGameId()).onMessagesLoaded(transformed);

        }

        @Override
        public void onFailure(APIResponse<V2GameGetResponse> data) {
            onFailedToLoad(new FailureReason(FailureReason.FailureType.API_ERROR, data.getError()));
        }

        @Override
        public void onError(Throwable error) {
            // Transport failures carry no API error, only the NETWORK_ERROR type.
            onFailedToLoad(new FailureReason(FailureReason.FailureType.NETWORK_ERROR, null));
        }
    };

    private TypedAsyncHttpResponseHandler<V2GameGetResponse> newTurnHandler = new TypedAsyncHttpResponseHandler<V2GameGetResponse>(
            new TypeToken<APIResponse<V2GameGetResponse>>() {}) {
        @Override
        public void onSuccess(APIResponse<V2GameGetResponse> response) {
            final DiceGame game = gameFromResponse(response);
            if (game == null) {
                onFailure(response);
                return;
            }
            // save runs before setGame, so its game-over check compares against the previously
            // stored copy before checkCache reads storage again.
            save(game);
            setGame(game);
            // Unlike a plain load, a posted turn also fires onTurnPosted and then refreshes the
            // game list.
            V2GameController.this.onTurnPosted();

            GameListManager.getInstance().update();
        }

        @Override
        public void onFailure(APIResponse<V2GameGetResponse> data) {
            if(data != null && data.getError() != null) {
                // HTTP 409 Conflict, or error code 666, is handled as the local state being out of
                // sync. The server's game in the response is saved and shown, and onTurnPosted is
                // not called.
                if(data.getError().getHttpCode() == 409 || data.getError().getCode() == 666) {
                    SafeToast.show(R.string.game_state_out_of_sync_updating_from_server, Toast.LENGTH_SHORT);
                    DiceGame game = gameFromResponse(data);
                    save(game);
                    setGame(game);
                    GameListManager.getInstance().update();
                } else {
                    APIError error = data.getError();
                    onFailedToLoad(new FailureReason(FailureReason.FailureType.API_ERROR, error));
                }
            } else {
                // A failure with no response or no error object is reported as OTHER.
                onFailedToLoad(new FailureReason(FailureReason.FailureType.OTHER, null));
            }
        }

        @Override
        public void onError(Throwable error) {
            onFailedToLoad(new FailureReason(FailureReason.FailureType.NETWORK_ERROR, null));
            // The failure is reported first, then the base handler's own onError runs.
            super.onError(error);
        }
    };

    /*******************************************************************************
     * Private Methods
     ******************************************************************************/

    @Nullable
    private DiceGame gameFromResponse(APIResponse<V2GameGetResponse> response) {
        if (response != null && response.getData() != null) {
            DiceGame g = response.getData().getGame();
            // The bonus roll count, and for tournament games the projected score and prompt, live
            // beside the game in the payload and are copied onto it.
            g.setBonusRollCount(response.getData().getBonusRollCount());

            if (g.isTournament()) {
                g.setProjectedScore(response.getData().getProjectedScore());
                g.setProjectedScoreText(response.getData().getPrompt());
            }

            // The active player's in-progress turn is reset: nothing pending, move 0, state
            // version 0, five zeroed dice values and no rolls. The turn therefore starts from a
            // clean state instead of a partial one.
            DiceState activePlayerState = g.getActivePlayer().getState();
            if (activePlayerState != null) {
                activePlayerState.setNeedsToPlay(false);
                activePlayerState.setMove(0);
                activePlayerState.setStateVersion(0L);
                activePlayerState.setCurrentTurn(new int[5]);
                activePlayerState.getRolls().clear();
            }
            // The inactive player's state only has its needs-to-play flag cleared.
            DiceState inactivePlayerState = g.getInactivePlayer().getState();
            if (inactivePlayerState != null) {
                inactivePlayerState.setNeedsToPlay(false);
            }

            return g;
        }
        return null;
    }

    /**
     * This method checks to see if we have a more up-to-date version of the game
     * stored in the database.
     * <p>
     * If we have a local game, we always just pass it through.
     * <p>
     * If we have a cached version of the server game version,
     * and that is at least as new as the version from the server,
     * then we can return that as the trusted version of the game.
     */
    private DiceGame checkCache(DiceGame serverGame) {
        if (serverGame.isLocal()) {
            return serverGame;
        }

        // The turn count is read from player1's state only, and stays 0 when that state is absent.
        int serverTurnCount = 0;
        if (serverGame.getPlayer1().getState() != null) {
            serverTurnCount = serverGame.getPlayer1().getState().getTurnCount();
        }

        DiceGame cachedGame = Application.getStorage().get(serverGame.getGameId(), DiceGame.class);
        DiceGame returnGame = serverGame;

        // With no stored copy, the server game is used as it is. An interstitial is still
        // precached when the next tournament turn is an ad turn.
        if (cachedGame == null) {
            // We don't have one in the db so we can't hold it back
            if (AdController.adsEnabled() && serverGame.isTournament() && isTournamentAdTurn(serverTurnCount, true)) {
                CyderoClient.latePrecacheInterstitialAd();
            }
            return returnGame;
        }

        // The game-wide version is compared first. Cached 7 against server 7 keeps the cached
        // copy; cached 6 against server 7 moves on to the per-player merge.
        if (cachedGame.getVersion() >= serverGame.getVersion()) {
            //cached game is at least as new, we should use that
            returnGame = cachedGame;

        } else {
            // Acceptance only moves forward: once the cached copy is accepted, the server copy is
            // marked accepted too.
            if (cachedGame.isGameAccepted()) {
                serverGame.setGameAccepted(true);
            }
            // If player1's cached state is at least as new as the server's, the cached player
            // replaces the server's but keeps the server's rolled dice. A finished turn that is
            // not waiting to play clears its roll set and resets the rolled index to 0. Otherwise
            // the cached index carries over.
            if (cachedGame.getPlayer1().getStateVersion() >= serverGame.getPlayer1().getStateVersion()) {
                DicePlayer player1 = cachedGame.getPlayer1();
                DiceState player1State = player1.getState();
                if (player1State != null && player1State.isTurnOver() && !player1State.isNeedsToPlay()) {
                    player1State.clearDieRollSet();
                    serverGame.setRolledDiceIndex(0);
                } else {
                    serverGame.setRolledDiceIndex(cachedGame.getRolledDiceIndex());
                }
                player1.setState(player1State);
                player1.setRolledDice(serverGame.getPlayer1().getRolledDice());
                serverGame.setPlayer1(player1);
            }
            // Player2 gets the same merge. When both branches run, player2's choice of rolled dice
            // index is the one that remains.
            if (cachedGame.getPlayer2().getStateVersion() >= serverGame.getPlayer2().getStateVersion()) {
                DicePlayer player2 = cachedGame.getPlayer2();
                DiceState player2State = player2.getState();
                if (player2State != null && player2State.isTurnOver() && !player2State.isNeedsToPlay()) {
                    player2State.clearDieRollSet();
                    serverGame.setRolledDiceIndex(0);
                } else {
                    serverGame.setRolledDiceIndex(cachedGame.getRolledDiceIndex());
                }
                player2.setState(player2State);
                player2.setRolledDice(serverGame.getPlayer2().getRolledDice());
                serverGame.setPlayer2(player2);
            }
            if (cachedGame.isUsedBonusRoll()) {
                // We know we used a bonus roll if the cached game has that setting
                // Force it over
                serverGame.setUsedBonusRoll(true);
            }
            returnGame = serverGame;
        }

        // cachedGame cannot be null here, because the null case returned above. Games with status
        // 2 are excluded from the game-over analytic.
        if (returnGame.getGameOverDate() != null && cachedGame.getGameOverDate() == null) {
            // Only log the game-over analytic if the game wasn't over before
            if (serverGame.getStatus() != 2) {
                Application.getAnalytics().log(Analytics.GAME_gameover);
                LimitedEvent.occur("GAME_COMPLETED");
            }
        }

        // The bonus roll count always comes from the server copy, even when the cached copy wins.
        returnGame.setBonusRollCount(serverGame.getBonusRollCount());

        // The ad check below uses the turn count of the returned game, not the server's count read
        // earlier.
        int turnCount = 0;
        if (returnGame.getPlayer1().getState() != null) {
            turnCount = returnGame.getPlayer1().getState().getTurnCount();
        }

        // Precache an interstitial if the next turn is an ad turn
        if (AdController.adsEnabled() && serverGame.isTournament() && isTournamentAdTurn(turnCount, true)) {
            CyderoClient.latePrecacheInterstitialAd();
        }

        return returnGame;
    }

    public boolean isAdTurn() {
        // The current turn number itself is checked (isNext false). This needs a loaded game.
        if (AdController.adsEnabled() && game.getPlayer1() != null && game.getPlayer1().getState() != null) {
            return isTournamentAdTurn(game.getPlayer1().getState().getTurnCount(), false);
        }
        return false;
    }

    /**
     * Reads a comma-separated list of turn numbers from settings. With "3,6" and turnCount 5,
     * isNext true checks 6 and returns true, while isNext false checks 5 and returns false. Each
     * element must be a plain integer with no spaces, or Integer.valueOf throws
     * NumberFormatException.
     */
    public static boolean isTournamentAdTurn(int turnCount, boolean isNext) {
        int nextTurn = isNext ? turnCount+1 : turnCount;

        String adTurnsStringList = Settings.getMutableString(R.string.tournament_turns_to_show_ads);
        String[] adTurns = adTurnsStringList.split(",");
        for (String element : adTurns) {
            int checkTurn = Integer.valueOf(element).intValue();
            if (checkTurn == nextTurn) {
                return true;
            }
        }
        return false;
    }

    public void save(final DiceGame serverGame) {
        // A local game is flagged random. It is rewritten only when a copy is already stored under
        // its id, and then under that copy's game id.
        if (serverGame.isLocal()) {
            serverGame.setRandom(true);
            DiceGame existingGame = Application.getStorage().get(serverGame.getId(), DiceGame.class);
            if (existingGame != null) {
                serverGame.setGameId(existingGame.getGameId());
                Application.getStorage().put(serverGame.getGameId(), serverGame);
            }
        } else {
            // Only tally if the game previously wasn't over
            DiceGame cachedGame = Application.getStorage().get(serverGame.getGameId(), DiceGame.class);
            // For a server game, the game-over date moving from absent to present logs completion
            // once. Tournament games also log an end event.
            if (cachedGame != null) {
                if (cachedGame.getGameOverDate() == null && serverGame.getGameOverDate() != null) {
                    if (serverGame.getStatus() != 2) {
                        Application.getAnalytics().log(Analytics.GAME_gameover);
                        LimitedEvent.occur("GAME_COMPLETED");

                        if (serverGame.isTournament()) {
                            TournamentDto t = TournamentController.getInstance().getCurrentTournament();
                            // The device player is the slot holding the signed-in user's id. Its
                            // score and five-of-a-kind count go into the event.
                            DicePlayer player = serverGame.getPlayer1().getUserId() == Preferences.getInstance().getUserId() ?
                                    serverGame.getPlayer1() : serverGame.getPlayer2();
                            DiceGame.GamePlayers gp = serverGame.getPlayer1().getUserId() == Preferences.getInstance().getUserId() ?
                                    DiceGame.GamePlayers.PLAYER1 : DiceGame.GamePlayers.PLAYER2;

                            Params params = new Params()
                                    .put("5_of_a_kind", serverGame.getNumberOf5ofaKind(gp))
                                    .put("total_score", player.getScore());

                            // Tournament id and type are added only when a current tournament is
                            // known.
                            if(t != null) {
                                params.put("tournament_id", t.getId())
                                        .put("type", t.getType().getValue());
                            }

                            Application.getAnalytics().log(Analytics.CYDERO_TournamentGameEnd, params);
                        }
                    }
                }
                // The old copy is deleted before the new one is put under the same game id.
                Application.getStorage().delete(cachedGame.getGameId(), DiceGame.class);
            }
            Application.getStorage().put(serverGame.getGameId(), serverGame);
        }
    }

    private void deleteSummary() {
        // Needs a current game, since its id is read without a null check.
        Application.getStorage().delete(game.getGameId(), DiceGameSummary.class);
    }

    public DiceGame getGame() {
        return game;
    }

    /**
     * This method uses the checkCache() method to see if there is a local version
     * of this game that is more up-to-date, then sets the result as the game.
     */
    public void setGame(DiceGame game) {
        this.game = checkCache(game);
        // onGameLoaded runs after the field is set, so a listener calling getGame sees the
        // reconciled game.
        onGameLoaded();
    }

    public void reload() {
        // Local games have no server copy, so only server games are fetched again.
        if (game == null || game.isLocal()) {
            return;
        }
        loadGameById(game.getGameId());
    }

    public void save() {
        if (game != null) {
            save(game);
        }
    }
}
