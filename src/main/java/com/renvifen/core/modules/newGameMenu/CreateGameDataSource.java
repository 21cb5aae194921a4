/*
 * Starts new games on the server through static helpers that build a create request for the
 * configured API version (2 or 3), send it with APIAsyncClient and hand the reply to a typed
 * response handler. Each handler turns the reply into either a game id or a GameNotCreatedReason
 * for the caller's listener; for bot challenges it yields a Game plus an opponent instead of an
 * id. The random and plain createGame overloads share the static canStartGame flag. They return at
 * once while it is false and clear it before sending, and the v2, v3 and phantom handlers set it
 * back when a reply or error arrives. Tournament, phantom and bot challenge creation skip that
 * check.
 */
package com.renvifen.core.modules.newGameMenu;

import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.game.GameGetResponseToGameConverter;
import com.renvifen.core.modules.game.V2GameController;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.V2GameCreateRequest;
import com.renvifen.core.modules.game.api.v2.V2GameGetResponse;
import com.renvifen.core.modules.newGameMenu.api.v3.GameCreateRequest;
import com.renvifen.core.modules.phantom.datasource.CreatePhantomActionPostRequest;
import com.renvifen.core.modules.phantom.datasource.PhantomGameStartInitData;
import com.renvifen.core.modules.phantom.datasource.PhantomUserActionType;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.util.Config;

import org.jetbrains.annotations.NotNull;

public class CreateGameDataSource {

    /**
     * Why a game could not be created; each constant carries a fixed integer from 0 to 5 that
     * getValue returns.
     */
    public enum GameNotCreatedReason {
        UNKNOWN(0),
        USER_NOT_FOUND(1),
        DUPLICATE(2),
        DOESNT_HAVE_GAME(3),
        WAITING_FOR_OPPONENT(4),
        NETWORK_ERROR(5);

        private int value;

        GameNotCreatedReason(int value) {
            this.value=value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The v2, v3 and phantom handlers call one of these per reply, and onGameCreated always gets a
     * non-null game id.
     */
    public interface GameCreateListener{
        void onGameCreated(@NotNull String gameId);
        void onGameNotCreated(GameNotCreatedReason reason);
    }

    /**
     * Used by createBotChallengeGame; success hands over the converted Game and the player chosen
     * as the challenged opponent.
     */
    public interface BotChallengeGameCreateListener{
        void onGameCreated(Game game, GenericPlayer challengeOpponent);
        void onGameNotCreated(GameNotCreatedReason reason);
    }

    private static final String TAG = CreateGameDataSource.class.getCanonicalName();
    /**
     * True when no guarded request is in flight. createRandomGame and the createGame overloads
     * clear it before sending, and the v2, v3 and phantom handlers set it back on every outcome;
     * the bot challenge handler leaves it alone.
     */
    private static boolean canStartGame = true;
    public static boolean CanStartGameList = true;

    /**
     * Asks the server for a game against a random opponent; a call made while a guarded request is
     * pending is dropped silently and its listener is never called.
     */
    public static void createRandomGame(final GameCreateListener listener) {
        if (!canStartGame) return;
        canStartGame = false;

        // Only versions 2 and 3 send anything; the v2 path reports through getV2NewGameHandler,
        // the v3 path through getNewGameHandler.
        if(Config.API_VERSION == 2) {
            V2GameCreateRequest request = V2GameCreateRequest.randomGame();
            request.setStartContext(Enums.StartContext.Random);
            APIAsyncClient.run(request.toAPIRequest(), getV2NewGameHandler(listener));
        } else if(Config.API_VERSION == 3) {
            GameCreateRequest request = GameCreateRequest.randomGame();
            request.setStartContext(Enums.StartContext.Random);
            APIAsyncClient.run(request.toAPIRequest(), getNewGameHandler(listener));
        }
    }

    /**
     * Starts a game against a known user id. allowDuplicate reaches only the v2 request; the v3
     * request never receives it.
     */
    public static void createGame(long userId, boolean allowDuplicate, final GameCreateListener listener, Enums.StartContext startContext) {
        if (!canStartGame) return;
        canStartGame = false;

        if(Config.API_VERSION == 2) {
            V2GameCreateRequest request = new V2GameCreateRequest(userId);
            request.setAllowDuplicate(allowDuplicate);
            request.setStartContext(startContext);
            APIAsyncClient.run(request.toAPIRequest(), getV2NewGameHandler(listener));
        } else if(Config.API_VERSION == 3) {
            GameCreateRequest request = new GameCreateRequest(userId);
            request.setStartContext(startContext);
            APIAsyncClient.run(request.toAPIRequest(), getNewGameHandler(listener));
        }
    }

    /**
     * Same as the user-id overload, but the opponent is addressed by a match id string.
     */
    public static void createGame(String matchId, boolean allowDuplicate, final GameCreateListener listener, Enums.StartContext startContext) {
        if (!canStartGame) return;
        canStartGame = false;

        if(Config.API_VERSION == 2) {
            V2GameCreateRequest request = new V2GameCreateRequest(matchId);
            request.setAllowDuplicate(allowDuplicate);
            request.setStartContext(startContext);
            APIAsyncClient.run(request.toAPIRequest(), getV2NewGameHandler(listener));
        } else if(Config.API_VERSION == 3) {
            GameCreateRequest request = new GameCreateRequest(matchId);
            request.setStartContext(startContext);
            APIAsyncClient.run(request.toAPIRequest(), getNewGameHandler(listener));
        }
    }

    /**
     * Tutorial variant keyed by match id. Under v2 the request is always marked as a tutorial
     * game, isTutorialGame goes to setFembotLove and tutorialType is unused. Under v3 tutorialType
     * is sent and isTutorialGame goes to setFembotLust. isTutorialRandom goes to setRandom in
     * both.
     */
    public static void createGame(String matchId, boolean allowDuplicate, final GameCreateListener listener, boolean isTutorialGame, boolean isTutorialRandom, Enums.TutorialType tutorialType, Enums.StartContext startContext) {
        if (!canStartGame) return;
        canStartGame = false;

        if(Config.API_VERSION == 2) {
            V2GameCreateRequest request = new V2GameCreateRequest(matchId);
            request.setAllowDuplicate(allowDuplicate);
            request.setStartContext(startContext);
            request.setTutorialGame(true);
            request.setFembotLove(isTutorialGame);
            request.setRandom(isTutorialRandom);
            APIAsyncClient.run(request.toAPIRequest(), getV2NewGameHandler(listener));
        } else if(Config.API_VERSION == 3) {
            GameCreateRequest request = new GameCreateRequest(matchId);
            request.setStartContext(startContext);
            request.setTutorialType(tutorialType);
            request.setFembotLust(isTutorialGame);
            request.setRandom(isTutorialRandom);
            APIAsyncClient.run(request.toAPIRequest(), getNewGameHandler(listener));
        }
    }

    /**
     * Same tutorial variant keyed by user id, with the same per-version mapping of the flags.
     */
    public static void createGame(long userId, boolean allowDuplicate, final GameCreateListener listener, boolean isTutorialGame, boolean isTutorialRandom, Enums.TutorialType tutorialType, Enums.StartContext startContext) {
        if (!canStartGame) return;
        canStartGame = false;

        if(Config.API_VERSION == 2) {
            V2GameCreateRequest request = new V2GameCreateRequest(userId);
            request.setAllowDuplicate(allowDuplicate);
            request.setStartContext(startContext);
            request.setTutorialGame(true);
            request.setFembotLove(isTutorialGame);
            request.setRandom(isTutorialRandom);
            APIAsyncClient.run(request.toAPIRequest(), getV2NewGameHandler(listener));
        } else if(Config.API_VERSION == 3) {
            GameCreateRequest request = new GameCreateRequest(userId);
            request.setStartContext(startContext);
            request.setTutorialType(tutorialType);
            request.setFembotLust(isTutorialGame);
            request.setRandom(isTutorialRandom);
            APIAsyncClient.run(request.toAPIRequest(), getNewGameHandler(listener));
        }
    }

    /**
     * Uses the configured currency's commodity key when the caller gives none.
     */
    public static void createTournamentGame(String tournamentId, Enums.StartContext startContext, int wager, final GameCreateListener listener) {
        createTournamentGame(tournamentId, startContext, wager, Config.CURRENCY.getCommodityKey(), listener);
    }

    /**
     * Tournament entry neither consults nor clears canStartGame, so it can run alongside another
     * create call. The v2 request carries only the tournament id and wager; commodityKey is sent
     * only under v3.
     */
    public static void createTournamentGame(String tournamentId, Enums.StartContext startContext, int wager, CommodityKey commodityKey, final GameCreateListener listener) {
        if(Config.API_VERSION == 2) {
            V2GameCreateRequest request = V2GameCreateRequest.tournamentGame(tournamentId, wager);
            request.setStartContext(startContext);
            APIAsyncClient.run(request.toAPIRequest(), getV2NewGameHandler(listener));
        } else if(Config.API_VERSION == 3) {
            GameCreateRequest request = GameCreateRequest.tournamentGame(tournamentId, wager, commodityKey);
            request.setStartContext(startContext);
            APIAsyncClient.run(request.toAPIRequest(), getNewGameHandler(listener));
        }
    }

    /**
     * Wraps a v3 GameCreateRequest that holds only the start context as the data of a
     * GameStartInit phantom action, and sends that action itself rather than a converted request,
     * whatever Config.API_VERSION is. The start context, phantom type and id also go to the
     * handler so they can be stamped onto the returned game.
     */
    public static void createPhantomGame(final Enums.StartContext startContext, final String challengePhantomUserId, final PhantomUserType phantomUserType, final GameCreateListener listener) {
        GameCreateRequest request = new GameCreateRequest();
        request.setStartContext(startContext);
        CreatePhantomActionPostRequest<PhantomGameStartInitData> createPhantomActionPostRequest = new CreatePhantomActionPostRequest<PhantomGameStartInitData>(PhantomUserActionType.GameStartInit);
        createPhantomActionPostRequest.setData(new PhantomGameStartInitData(request));
        createPhantomActionPostRequest.setPhantomUserId(challengePhantomUserId);
        createPhantomActionPostRequest.setPhantomUserType(phantomUserType);
        APIAsyncClient.run(createPhantomActionPostRequest, getNewPhantomGameHandler(startContext, phantomUserType, challengePhantomUserId, listener));
    }

    /**
     * Always builds a v3 request with setFembotLust and setRandom both true and the given tutorial
     * type. The reply is converted to a full Game by getNewBotChallengeGameHandler rather than
     * reduced to an id.
     */
    public static void createBotChallengeGame(final Enums.TutorialType tutorialType, Enums.StartContext startContext, final BotChallengeGameCreateListener listener) {
        GameCreateRequest request = new GameCreateRequest(null);
        request.setStartContext(startContext);
        request.setTutorialType(tutorialType);
        request.setFembotLust(true);
        request.setRandom(true);
        APIAsyncClient.run(request.toAPIRequest(), getNewBotChallengeGameHandler(listener));
    }

    /**
     * Rejected outright under v2. Passing null picks the String matchId overload, because a long
     * parameter cannot take null. The call therefore goes through the canStartGame guard and the
     * tutorial path with the BotChallengeRequested context.
     */
    public static void createBotInitiatedGameWithTutorialType(final Enums.TutorialType tutorialType, GameCreateListener listener) {
        if(Config.API_VERSION == 2) {
            throw new IllegalStateException("No bot initiated games in v2");
        }
        createGame(null,
            true,
            listener,
            true,
            true,
            tutorialType,
            Enums.StartContext.BotChallengeRequested);
    }

    /**
     * Handler for v2 replies. On success and failure it resets canStartGame before calling the
     * listener, so the flag is already free when the listener runs.
     */
    private static TypedAsyncHttpResponseHandler<V2GameGetResponse> getV2NewGameHandler(final GameCreateListener listener) {
        return new TypedAsyncHttpResponseHandler<V2GameGetResponse>(new TypeToken<APIResponse<V2GameGetResponse>>() {}) {
            @Override
            public void onSuccess(APIResponse<V2GameGetResponse> response) {
                canStartGame = true;
                // A 202 status is reported as WAITING_FOR_OPPONENT, and no game is stored.
                if (response.getStatusCode() == 202) {
                    listener.onGameNotCreated(GameNotCreatedReason.WAITING_FOR_OPPONENT);
                } else {
                    // The bonus roll count arrives beside the game in the response, so it is
                    // copied onto the DiceGame before the game is handed to V2GameController; the
                    // listener then gets only the id.
                    DiceGame game = response.getData().getGame();
                    game.setBonusRollCount(response.getData().getBonusRollCount());
                    V2GameController.getInstance().setGame(game);
                    listener.onGameCreated(response.getData().getGame().getGameId());
                }
            }

            @Override
            public void onError(Throwable error) {
                // Here the listener runs before the flag is reset, so a guarded create call made
                // from inside onGameNotCreated is ignored.
                listener.onGameNotCreated(GameNotCreatedReason.NETWORK_ERROR);
                canStartGame = true;
            }

            @Override
            public void onFailure(APIResponse<V2GameGetResponse> response) {
                canStartGame = true;

                // A missing response or missing error body counts as NETWORK_ERROR. Otherwise the
                // HTTP code decides: 409 gives DUPLICATE and 404 gives USER_NOT_FOUND.
                if (response != null && response.getError() != null) {
                    if (response.getError().getHttpCode() == 409) {
                        listener.onGameNotCreated(GameNotCreatedReason.DUPLICATE);
                    } else if (response.getError().getHttpCode() == 404) {
                        listener.onGameNotCreated(GameNotCreatedReason.USER_NOT_FOUND);
                    } else {
                        // Tournament entry errors
                        switch (response.getError().getCode()){
                            // These error codes also show a short toast before the listener gets
                            // UNKNOWN; any other code goes straight to UNKNOWN.
                            case 25001:
                            case 25002:
                            case 25003:
                            case 25004:
                                Toast.makeText(Application.getContext(), R.string.tournament_cannot_enter, Toast.LENGTH_SHORT).show();
                                break;
                        }
                        listener.onGameNotCreated(GameNotCreatedReason.UNKNOWN);
                    }
                } else {
                    listener.onGameNotCreated(GameNotCreatedReason.NETWORK_ERROR);
                }
            }
        };
    }

    /**
     * Handler for v3 replies. Unlike the v2 handler it stores nothing locally, and it maps
     * failures by the API error code instead of the HTTP status.
     */
    private static TypedAsyncHttpResponseHandler<GameGetResponse> getNewGameHandler(final GameCreateListener listener) {
        return new TypedAsyncHttpResponseHandler<GameGetResponse>(new TypeToken<APIResponse<GameGetResponse>>() {}) {
            @Override
            public void onSuccess(APIResponse<GameGetResponse> response) {
                canStartGame = true;
                if (response.getStatusCode() == 202) {
                    listener.onGameNotCreated(GameNotCreatedReason.WAITING_FOR_OPPONENT);
                } else {
                    // The id is reached through three nullable steps. If any step is null, the
                    // success is handled as a failure, so a body with no error gives the listener
                    // UNKNOWN.
                    GameGetResponse gameGetResponse = response.getData();
                    Game game = null;
                    if (gameGetResponse != null) {
                        game = gameGetResponse.getGame();

                        String gameId = null;
                        if (game != null) {
                            gameId = game.getGameId();
                        }

                        if (gameId != null) {
                            listener.onGameCreated(gameId);
                            return;
                        }
                    }
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(APIResponse<GameGetResponse> response) {
                canStartGame = true;
                if (response != null && response.getError() != null) {
                    // Example: error code 5104 gives DUPLICATE, 5101 gives USER_NOT_FOUND and 5006
                    // gives DOESNT_HAVE_GAME. Any other code, or a response without an error,
                    // gives UNKNOWN.
                    switch(response.getError().getCode()) {
                        case 5101:
                            listener.onGameNotCreated(GameNotCreatedReason.USER_NOT_FOUND);
                            break;
                        case 5104:
                            listener.onGameNotCreated(GameNotCreatedReason.DUPLICATE);
                            break;
                        case 5006:
                            listener.onGameNotCreated(GameNotCreatedReason.DOESNT_HAVE_GAME);
                            break;
                        default:
                            listener.onGameNotCreated(GameNotCreatedReason.UNKNOWN);
                    }
                } else {
                    listener.onGameNotCreated(GameNotCreatedReason.UNKNOWN);
                }
            }

            @Override
            public void onError(Throwable error) {
                // Transport errors map to UNKNOWN here, not to NETWORK_ERROR as in the v2 handler,
                // and the flag is reset after the listener runs.
                listener.onGameNotCreated(GameNotCreatedReason.UNKNOWN);
                canStartGame = true;
            }
        };
    }

    /**
     * Handler for phantom game replies. It has no 202 branch, so a created game needs a non-null
     * id in the body.
     */
    private static TypedAsyncHttpResponseHandler<GameGetResponse> getNewPhantomGameHandler(final Enums.StartContext startContext, final PhantomUserType phantomUserType, final String phantomUserId, final GameCreateListener listener) {
        return new TypedAsyncHttpResponseHandler<GameGetResponse>(new TypeToken<APIResponse<GameGetResponse>>() {}) {
            @Override
            public void onSuccess(APIResponse<GameGetResponse> response) {
                canStartGame = true;
                GameGetResponse gameGetResponse = response.getData();
                Game game = null;
                if (gameGetResponse != null) {
                    game = gameGetResponse.getGame();
                    String gameId = null;
                    if (game != null) {
                        gameId = game.getGameId();
                    }

                    if (gameId != null) {
                        // The context, phantom type and id supplied at request time are stamped
                        // onto the game. The whole response is then cached in application storage
                        // under the game id before the listener is told.
                        game.setStartContext(startContext);
                        game.setPhantomUserType(phantomUserType);
                        game.setPhantomUserId(phantomUserId);
                        Application.getStorage().put(gameId, gameGetResponse);
                        listener.onGameCreated(response.getData().getGame().getGameId());
                        return;
                    }
                }
                onFailure(response);
            }

            @Override
            public void onFailure(APIResponse<GameGetResponse> response) {
                canStartGame = true;
                // Same error-code mapping as getNewGameHandler.
                if (response != null && response.getError() != null) {
                    switch(response.getError().getCode()) {
                        case 5101:
                            listener.onGameNotCreated(GameNotCreatedReason.USER_NOT_FOUND);
                            break;
                        case 5104:
                            listener.onGameNotCreated(GameNotCreatedReason.DUPLICATE);
                            break;
                        case 5006:
                            listener.onGameNotCreated(GameNotCreatedReason.DOESNT_HAVE_GAME);
                            break;
                        default:
                            listener.onGameNotCreated(GameNotCreatedReason.UNKNOWN);
                    }
                } else {
                    listener.onGameNotCreated(GameNotCreatedReason.UNKNOWN);
                }
            }

            @Override
            public void onError(Throwable error) {
                listener.onGameNotCreated(GameNotCreatedReason.UNKNOWN);
                canStartGame = true;
            }
        };
    }

    /**
     * Handler for bot challenge replies; it never touches canStartGame, which
     * createBotChallengeGame also leaves alone.
     */
    private static TypedAsyncHttpResponseHandler<GameGetResponse> getNewBotChallengeGameHandler(final BotChallengeGameCreateListener botChallengeGameCreateListener) {
        return new TypedAsyncHttpResponseHandler<GameGetResponse>(new TypeToken<APIResponse<GameGetResponse>>() {}) {
            @Override
            public void onSuccess(APIResponse<GameGetResponse> response) {
                if (response.getStatusCode() == 202) {
                    botChallengeGameCreateListener.onGameNotCreated(GameNotCreatedReason.WAITING_FOR_OPPONENT);
                } else {
                    GameGetResponse gameGetResponse = response.getData();
                    GameGetResponseToGameConverter gameConverter = new GameGetResponseToGameConverter();
                    Game game = null;
                    if (gameGetResponse != null) {
                        // GameGetResponseToGameConverter turns the response into a full Game; a
                        // null result or a null id falls through to onFailure.
                        game = gameConverter.evaluate(gameGetResponse);
                        String gameId = null;
                        if (game != null) {
                            gameId = game.getGameId();
                        }

                        if (gameId != null) {
                            // Picks the opponent from the first two players: if player 0 has the
                            // turn, player 1 is the challenged one, otherwise player 0 itself.
                            // Example: players [A(turn), B] give B, and [A, B(turn)] give A. A
                            // game whose player 0 has the turn needs at least two players here.
                            GenericPlayer localPlayer = game.getPlayers().get(0);
                            GenericPlayer challengedPlayer = localPlayer.isPlayersTurn()? game.getPlayers().get(1) : localPlayer;
                            botChallengeGameCreateListener.onGameCreated(game, challengedPlayer);
                            return;
                        }
                    }
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(APIResponse<GameGetResponse> response) {
                // Same code mapping as the other v3 handlers.
                if (response != null && response.getError() != null) {
                    switch(response.getError().getCode()) {
                        case 5101:
                            botChallengeGameCreateListener.onGameNotCreated(GameNotCreatedReason.USER_NOT_FOUND);
                            break;
                        case 5104:
                            botChallengeGameCreateListener.onGameNotCreated(GameNotCreatedReason.DUPLICATE);
                            break;
                        case 5006:
                            botChallengeGameCreateListener.onGameNotCreated(GameNotCreatedReason.DOESNT_HAVE_GAME);
                            break;
                        default:
                            botChallengeGameCreateListener.onGameNotCreated(GameNotCreatedReason.UNKNOWN);
                    }
                } else {
                    botChallengeGameCreateListener.onGameNotCreated(GameNotCreatedReason.UNKNOWN);
                }
            }

            @Override
            public void onError(Throwable error) {
                // Transport errors report UNKNOWN.
                botChallengeGameCreateListener.onGameNotCreated(GameNotCreatedReason.UNKNOWN);
            }
        };
    }
}
