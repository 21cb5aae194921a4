/*
 * Runs the single-player game lifecycle across three parties: server-side level and world state
 * via SinglePlayerManager, a versioned blob store holding the saved game, and the bridge game
 * controller that displays turns. Starting a game resolves the next level and fetches its saved
 * blob, or creates a new game and writes it, then newTurn queues a new-turn or restore-turn
 * message. Turn completion updates the shared game held by SinglePlayerManager, writes it back
 * using its stored version, and loops into newTurn. Game completion posts a level status and parks
 * the game in pendingEndOfGame, which the next showSinglePlayer displays. Blob versions travel as
 * numeric etags, parsed by the nested listener class.
 */
package com.renvifen.core.modules.singleplayer;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.internal.util.Predicate;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvifen.bridge.Bridge;
import com.renvifen.bridge.BridgeData;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.blobs.BlobManager;
import com.renvifen.core.modules.blobs.BlobRequestListener;
import com.renvifen.core.modules.blobs.TypedBlobRequestListener;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.game.CreateGameDto;
import com.renvifen.core.modules.game.api.v3.CustomStatistic;
import com.renvifen.core.modules.game.api.v3.GameGetResponse;
import com.renvifen.core.modules.game.api.v3.GameGetResponseHandler;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.GenericTurnConfig;
import com.renvifen.core.modules.game.api.v3.GenericTurnResults;
import com.renvifen.core.modules.game.api.v3.StatisticCondition;
import com.renvifen.core.modules.game.api.v3.TurnConfigBuilder;
import com.renvifen.core.modules.newGameMenu.api.v3.GameCreateRequest;
import com.renvifen.core.modules.phantom.datasource.CreatePhantomActionPostRequest;
import com.renvifen.core.modules.phantom.datasource.PhantomGameStartInitData;
import com.renvifen.core.modules.phantom.datasource.PhantomUserActionType;
import com.renvifen.core.modules.singleplayer.model.Level;
import com.renvifen.core.modules.singleplayer.model.LevelStatus;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerGame;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerTurnConfig;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerTurnConfigBuilder;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerWorldConfig;
import com.renvifen.core.modules.stats.v3.StatPostRequest;
import com.renvifen.core.util.Preferences;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class SinglePlayerController {

  /**
   * Ignores both outcomes; used for blob deletes whose result nothing here acts on.
   */
  public static final BlobRequestListener NOOP_BLOB_REQUEST_LISTENER = new BlobRequestListener() {
    @Override
    public void onBlobRequestFailed(@NotNull BlobManager.BlobRequestFailedReason failureReason, byte[] headers, String key) {
    }

    @Override
    public void onBlobRequestSuccessful(@NotNull byte[] content, String key) {
    }
  };

  /**
   * Set by processCompletedGame's level callbacks and consumed by exactly one later
   * showSinglePlayer call, which shows the end screen, stores the game, and clears this field.
   */
  private SinglePlayerGame pendingEndOfGame;

  /**
   * Progress callbacks invoked around network steps, with a localized message when a step starts.
   */
  public interface Loading {
    void onLoadingStarted(String message);

    void onLoadingStopped();
  }

  /**
   * Starts as a no-op so the many unchecked listener calls work before setListener is called.
   */
  private Loading listener = new Loading() {
    @Override
    public void onLoadingStarted(String message) {
    }

    @Override
    public void onLoadingStopped() {
    }
  };

  private Gson serializer = JsonParser.getSerializingInstance();
  private BlobManager blobManager = new BlobManager();

  public SinglePlayerController(Bridge bridge) {

  }

  /**
   * A turn that is not the last gets a full save (blob write, then next turn) and a nudge
   * broadcast. A final turn is updated locally with refresh false, so no blob write or new turn is
   * queued before processCompletedGame posts the level result.
   */
  public void onEndTurn(final GenericTurnConfig config, final GenericTurnResults results) {
    if (!results.getDeviceGameStatus().isGameOver()) {
      processCompletedTurn(SinglePlayerManager.getGame(), config, results);
      LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcast(new Intent("com.renvifen.core.modules.notifications.SINGLE_PLAYER_NUDGE"));
    } else {
      processCompletedTurn(SinglePlayerManager.getGame(), config, results, false);
      processCompletedGame(SinglePlayerManager.getGame(), config, results);
    }
  }

  /**
   * Snapshots an interrupted turn (config, results or an empty results object, and state) into the
   * game's bridge JSON, so newTurn can resume it with a restore-turn message. Does nothing when no
   * game is held.
   */
  public void onInterruptTurn(GenericTurnConfig config, Map<String, JsonElement> gameState, GenericTurnResults results) {
    SinglePlayerGame game = SinglePlayerManager.getGame();
    if (game == null) {
      return;
    }
    if (results == null) {
      results = new GenericTurnResults();
    }
    BridgeData bridgeData = new BridgeData();
    bridgeData.setConfig(config);
    bridgeData.setResults(results);
    bridgeData.setState(gameState);

    game.setJsonBridgeData(bridgeData.toString());
    SinglePlayerManager.setGame(game);
  }

  /**
   * Each line item with a nonzero quantity is applied to the inventory, tagged with the current
   * level's blob key. Null or empty lists return early, before the game lookup.
   */
  public void onAdjustInventory(GenericTurnResults results) {
    List<InventoryLineItem> inventoryCollected = results.getInventoryCollected();
    if (inventoryCollected == null || inventoryCollected.isEmpty()) {
      return;
    }

    SinglePlayerGame game = SinglePlayerManager.getGame();
    if (game == null) {
      Timber.e("ignoring inventory for null SP game");
      return;
    }

    for (InventoryLineItem lineItem : inventoryCollected) {
      if (lineItem.getQuantity() != 0) {
        InventoryManager.getInstance().adjustInventory(lineItem, game.getLevel().getBlobKey());
      }
    }
  }

  /**
   * Starts immediately only when the cached next level already has the requested id and status.
   * Otherwise it posts the status first. Both success and failure then start the game, and a
   * missing next level falls back to the world screen.
   */
  public void onCreateGame(CreateGameDto createGameDto) {

    Level nextLevel = SinglePlayerManager.getNextLevel();
    if (nextLevel != null && nextLevel.getStatus() == createGameDto.getStartLevelRequest().getStatus() && nextLevel.getId() == createGameDto.getStartLevelRequest().getLevelId()) {
      startSinglePlayerGame();
    } else {
      listener.onLoadingStarted(Application.getContext().getString(R.string.singleplayer_starting_game));
      SinglePlayerManager.postLevelStatus(createGameDto.getStartLevelRequest().getLevelId(), createGameDto.getStartLevelRequest().getStatus(), new SinglePlayerManager.LevelRequestListener() {
        @Override
        public void onLevelRequestSuccessful(Level nextLevel) {
          listener.onLoadingStopped();
          startSinglePlayerGame();
        }

        @Override
        public void onLevelRequestNoNextLevel() {
          listener.onLoadingStopped();
          showSinglePlayer();
        }

        @Override
        public void onLevelRequestFailed(Level nextLevelFromServer) {
          listener.onLoadingStopped();
          startSinglePlayerGame();
        }
      });
    }
  }

  /**
   * Resigning sends a Started level back to Unlocked and any other status to Complete; for
   * example, a Restarted level becomes Complete. The game is cleared only on success, after the
   * returned level's blob is deleted. Every outcome ends on the world screen.
   */
  public void onShowResignDialog() {
    final SinglePlayerGame game = SinglePlayerManager.getGame();
    if (game == null) {
      return;
    }

    LevelStatus status = game.getLevel().getStatus() == LevelStatus.Started ? LevelStatus.Unlocked : LevelStatus.Complete;
    SinglePlayerManager.postLevelStatus(game.getLevel().getId(), status, new SinglePlayerManager.LevelRequestListener() {
      @Override
      public void onLevelRequestSuccessful(Level nextLevel) {
        BlobManager.getInstance().delete(nextLevel.getBlobKey(), NOOP_BLOB_REQUEST_LISTENER);
        SinglePlayerManager.setGame(null);
        showSinglePlayer();
      }

      @Override
      public void onLevelRequestNoNextLevel() {
        showSinglePlayer();
      }

      @Override
      public void onLevelRequestFailed(@Nullable Level nextLevelFromServer) {
        showSinglePlayer();
      }
    });
  }

  /**
   * Requires a next level. A held game that no longer matches it is discarded, then the level blob
   * is fetched. The listener decides whether the local or the remote game wins, then newTurn
   * queues the turn and loading is stopped.
   */
  public void startSinglePlayerGame() {

    Level level = SinglePlayerManager.getNextLevel();
    if (level == null) {
      Timber.e("No next level");
      return;
    }

    final SinglePlayerGame game = SinglePlayerManager.getGame();
    // Example: held game on level 5 with statusVersion 2, next level 5 with statusVersion 3; the
    // held game is dropped and the fetch below goes out without a version.
    if (game != null && (game.getLevel().getId() != level.getId() || game.getLevel().getStatusVersion() != level.getStatusVersion())) {
      SinglePlayerManager.setGame(null);
    }

    SinglePlayerBlobRequestListener listener = new SinglePlayerBlobRequestListener() {
      @Override
      public void onBlobRequestSuccessful(SinglePlayerGame remoteGame, long version) {
        /*
          if the last currentgame is the same as the retrieved game and the states are equal, we'll just trust the existing game object
          if the last currentgame is the same as the retrieved game and the states are not equal, the retrieved game must be newer and we should use it
          if the last currentgame does not exist the retrieved game must be newer we should use it
        */
        if (remoteGame != null && (game == null || game.getVersion() != remoteGame.getVersion() || game.getCurrentTurn() != remoteGame.getCurrentTurn())) {
          // A remote game saved under an older status version of the level is stale. Its blob is
          // deleted and the current game, possibly null, is kept, so newTurn may create a fresh
          // game.
          if (remoteGame.getLevel().getStatusVersion() != level.getStatusVersion()) {
            BlobManager.getInstance().delete(level.getBlobKey(), NOOP_BLOB_REQUEST_LISTENER);
          } else {
            // The parsed etag becomes the version sent with the next conditional write in
            // processCompletedTurn.
            remoteGame.setVersion(version);
            SinglePlayerManager.setGame(remoteGame);
          }
        }
        newTurn();
        if (SinglePlayerController.this.listener != null) {
          SinglePlayerController.this.listener.onLoadingStopped();
        }
      }

      @Override
      public void onBlobRequestFailed(BlobManager.BlobRequestFailedReason reason, SinglePlayerGame remoteGame, long version) {
        // A game body returned with a failure is still adopted with its version, and play
        // continues through newTurn with whatever game is held.
        if (remoteGame != null) {
          remoteGame.setVersion(version);
          SinglePlayerManager.setGame(remoteGame);
        }
        Timber.w("Error loading blob: %s", reason.name());

        newTurn();
        if (SinglePlayerController.this.listener != null) {
          SinglePlayerController.this.listener.onLoadingStopped();
        }
      }

      // Reached when an etag is not numeric; no turn is queued, only loading stops.
      @Override
      public void onBlobError() {
        if (SinglePlayerController.this.listener != null) {
          SinglePlayerController.this.listener.onLoadingStopped();
        }
      }
    };

    // The flow injection point runs before any blob request is made.
    FlowManager.execute(Flow.InjectionPoint.SinglePlayerControllerGameCreated, null, null);

    if (game != null) {
      // The held game's version goes along as a string, since the local copy was kept as matching
      // this level.
      blobManager.fetchFromServer(level.getBlobKey(), game.getVersion() + "", listener);
    } else {
      blobManager.fetchFromServer(level.getBlobKey(), listener);
    }
  }


  /**
   * Branches in priority order: a pending end-of-game result, then loading the world when none is
   * cached (re-entering this method on success), then sending the world screen with the next
   * level.
   */
  public void showSinglePlayer() {
    BridgeGameController.getInstance().setMode(BridgeGameController.GameMode.SinglePlayer);

    if (pendingEndOfGame != null) {
      showEndOfGame(pendingEndOfGame);
      // Stored only after the end screen is requested; clearing the field means the next call
      // shows the world instead.
      Application.getStorage().put("sp-last-level-completed", pendingEndOfGame);
      pendingEndOfGame = null;
      return;
    }

    SinglePlayerWorld world = SinglePlayerManager.getWorld();
    if (world == null) {
      listener.onLoadingStarted(Application.getContext().getString(R.string.singleplayer_loading));
      SinglePlayerManager.getNextLevelFromServer();
      SinglePlayerManager.getWorldFromServer(new SinglePlayerManager.WorldRequestListener() {
        @Override
        public void onWorldRequestSuccessful() {
          listener.onLoadingStopped();
          showSinglePlayer();
        }

        @Override
        public void onWorldRequestFailed() {
          listener.onLoadingStopped();
        }
      });
    } else {
      Level level = SinglePlayerManager.getNextLevel();
      BridgeData bridgeData = new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_SHOW_SINGLE_PLAYER);

      SinglePlayerWorldConfig config = new SinglePlayerWorldConfig();
      // Recent unlocks are attached to the world and then cleared in the manager, so they are sent
      // once.
      world.setRecentUnlocks(SinglePlayerManager.getRecentUnlocks());
      SinglePlayerManager.setRecentUnlocks(null);
      // The new-user flag is set from whether a flow is currently running.
      config.setNewUser(FlowManager.isFlowRunning());
      config.setWorld(world);
      config.setBundleUrl(Application.getInstance().getStringProcessor().process("unity-content://"));
      config.setAppSettings(Application.getInstance().getAppSettings());
      config.setNextLevel(level);
      bridgeData.setConfig(config);
      BridgeGameController.getInstance().enqueue(bridgeData);
    }
  }

  /**
   * Refreshes the world before showing results, but sends either way, using whatever world is
   * cached after the request. sendToUnity sends nothing when no world is available.
   */
  private void showEndOfGame(final SinglePlayerGame game) {
    listener.onLoadingStarted(Application.getContext().getString(R.string.singleplayer_completing));
    SinglePlayerManager.getWorldFromServer(new SinglePlayerManager.WorldRequestListener() {
      @Override
      public void onWorldRequestSuccessful() {
        listener.onLoadingStopped();
        sendToUnity(game);
      }

      @Override
      public void onWorldRequestFailed() {
        listener.onLoadingStopped();
        sendToUnity(game);
      }

      private void sendToUnity(SinglePlayerGame game) {
        SinglePlayerWorld world = SinglePlayerManager.getWorld();
        Level level = game.getLevel();
        Level nextLevel = SinglePlayerManager.getNextLevel();
        if (world == null) {
          return;
        }
        BridgeData bridgeData = new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_SHOW_SINGLE_PLAYER);
        SinglePlayerWorldConfig config = new SinglePlayerWorldConfig();
        config.setCurrentGame(game);
        config.setLevel(level);
        config.setNextLevel(nextLevel);
        config.setWorld(world);
        config.setBundleUrl(Application.getInstance().getStringProcessor().process("unity-content://"));
        config.setDeviceGameStatus(game.getDeviceGameStatus());
        TurnConfigBuilder builder = new TurnConfigBuilder(config);
        builder.setAllCoreFields();
        // The builder was given a SinglePlayerWorldConfig, and its built result is cast back to
        // that type for the bridge message.
        bridgeData.setConfig((SinglePlayerWorldConfig) builder.build());
        BridgeGameController.getInstance().enqueue(bridgeData);
      }
    });
  }

  /**
   * Chooses the bridge message from the held game. With no game, it creates one and writes a blob;
   * that path re-enters here on success. With saved bridge JSON, it resumes from the snapshot.
   * Otherwise, it builds a new-turn config from the game. The null-level case only logs before
   * continuing.
   */
  private void newTurn() {
    Level currentLevel = SinglePlayerManager.getNextLevel();
    if (currentLevel == null) {
      Timber.e("No current level");
    }
    SinglePlayerGame currentGame = SinglePlayerManager.getGame();
    if (currentGame == null) {
      createGameAndPutBlob(currentLevel);
      return;
    }
    BridgeData bridgeData;
    if (currentGame.getJsonBridgeData() != null) {
      Type bridgeDataType = new TypeToken<BridgeData<GenericTurnResults, SinglePlayerTurnConfig>>() {
      }.getType();
      bridgeData = BridgeData.fromString(currentGame.getJsonBridgeData(), bridgeDataType);
      // Config alone means a turn was prepared but not played, so a new turn is sent. Config with
      // state means mid-turn, so a restore is sent. Any other mix keeps the message parsed from
      // the JSON.
      if (bridgeData.getConfig() != null && bridgeData.getState() == null && bridgeData.getResults() == null) {
        bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_NEW_TURN);
      } else if (bridgeData.getConfig() != null && bridgeData.getState() != null) {
        bridgeData.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_RESTORE_TURN);
      }
      // Unlike the else branch, build() is not called; bridgeData keeps the parsed config object
      // that was handed to the builder.
      SinglePlayerTurnConfigBuilder builder = new SinglePlayerTurnConfigBuilder((SinglePlayerTurnConfig) bridgeData.getConfig());
      builder.setBundleUrl().setLevel(currentGame.getLevel()).setAllCoreFields();
    } else {
      bridgeData = new BridgeData(BridgeData.BridgeMessage.COMMAND_UNITY_NEW_TURN);
      SinglePlayerTurnConfigBuilder builder = new SinglePlayerTurnConfigBuilder(currentGame);
      bridgeData.setConfig((SinglePlayerTurnConfig) builder.setBundleUrl().setAllCoreFields().build());
    }
    BridgeGameController.getInstance().setMode(BridgeGameController.GameMode.SinglePlayer);
    BridgeGameController.getInstance().enqueue(bridgeData);
  }

  /**
   * Asks the server to start a game with no opponent and builds a fresh game for the level, using
   * the returned addons as state. It writes that game as a new blob, with no version, and then
   * continues with newTurn.
   */
  private void createGameAndPutBlob(final Level level) {
    CreatePhantomActionPostRequest request = new CreatePhantomActionPostRequest(PhantomUserActionType.GameStartInit);
    request.setData(new PhantomGameStartInitData(new GameCreateRequest()));
    request.setNoOpponent();
    listener.onLoadingStarted(Application.getContext().getString(R.string.singleplayer_starting_game));
    APIAsyncClient.run(request, new GameGetResponseHandler() {
      @Override
      public void onSuccess(int i, GameGetResponse gameGetResponse) {
        final SinglePlayerGame game = SinglePlayerGame.createGameForLevel(level);
        game.setState(gameGetResponse.getAddons());
        blobManager.putToServer(game.getBlobKey(), serializer.toJson(game), null, new SinglePlayerBlobRequestListener() {
          @Override
          public void onBlobRequestSuccessful(SinglePlayerGame remoteGame, long version) {
            game.setVersion(version);
            SinglePlayerManager.setGame(game);
            listener.onLoadingStopped();
            newTurn();
          }

          @Override
          public void onBlobRequestFailed(BlobManager.BlobRequestFailedReason reason, SinglePlayerGame remoteGame, long version) {
            // A version of -1 means the failure carried no etag; with no version or no remote body
            // there is nothing to adopt, so it stops.
            if (version < 0 || remoteGame == null) {
              listener.onLoadingStopped();
              return;
            }

            // Example: a remote game with status 3 and statusVersion 4, against a local
            // statusVersion of 4, is adopted. A remote game with any other status, or a lower
            // statusVersion, leaves the new local game in place, carrying the returned version.
            if (remoteGame.getStatus() == 3 && remoteGame.getLevel().getStatusVersion() >= game.getLevel().getStatusVersion()) {
              remoteGame.setVersion(version);
              SinglePlayerManager.setGame(remoteGame);
            } else {
              game.setVersion(version);
              SinglePlayerManager.setGame(game);
            }
            listener.onLoadingStopped();
            newTurn();
          }

          @Override
          public void onBlobError() {
            listener.onLoadingStopped();
          }
        });
      }

      @Override
      public void onFailure(APIError e) {
        listener.onLoadingStopped();
      }

      @Override
      public void onError() {
        listener.onLoadingStopped();
      }
    });
  }

  /**
   * Default overload saves to the blob and queues the next turn.
   */
  private void processCompletedTurn(SinglePlayerGame game, GenericTurnConfig config, GenericTurnResults results) {
    processCompletedTurn(game, config, results, true);
  }

  /**
   * Applies inventory, marks the last game as single-player, and clears the turn snapshot so
   * newTurn will not restore it. It then records winner, turn index, state, and status, and swaps
   * whose turn it is. With refresh false, it stops after storing the game locally.
   */
  private void processCompletedTurn(@Nullable SinglePlayerGame game, GenericTurnConfig config, GenericTurnResults results, boolean refresh) {
    onAdjustInventory(results);
    Application.getStorage().put("lastPlayedGameIsMultiplayer", false);

    if (game == null) { //sanity check
      Timber.e("Ignoring turn completion with no current game");
      return;
    }

    game.setJsonBridgeData(null);
    // A win records the user as winner. A loss, rejection, or resignation records the local
    // opponent id. Any other status leaves the winner unchanged.
    if (results.getDeviceGameStatus() == Enums.DeviceGameStatus.DEVICE_WON) {
      game.setWinningPlayerId(Preferences.getInstance().getUserId());
    } else if (results.getDeviceGameStatus() == Enums.DeviceGameStatus.DEVICE_LOST || results.getDeviceGameStatus() == Enums.DeviceGameStatus.DEVICE_REJECTED || results.getDeviceGameStatus() == Enums.DeviceGameStatus.DEVICE_RESIGNED) {
      game.setWinningPlayerId(SinglePlayerManager.IOS_LOCAL_OPPONENT_ID);
    }

    // Example: a config turn index of 4 makes currentTurn 5.
    game.setCurrentTurn(config.getCurrentTurnIndex() + 1);
    // The next state is taken from the "Copy" entry of the results' update map; the raw Map cast
    // skips generic checks.
    game.setState((Map) results.getUpdateGameState().get("Copy"));
    game.setLastTurnDescription(results.getLastTurnDescription());
    game.setLastTurnDate(new Date());
    game.setStatus(results.getDeviceGameStatus().getMappedStatus());

    //iterate through players and set current values
    long endingPlayerId = game.getCurrentPlayerId();
    for (GenericPlayer player : game.getPlayers()) {
      if (player.getUserId() == endingPlayerId) {
        player.setScores(results.getScores());
        player.calculateScore();
        player.setPlayersTurn(false);
        if (player.getUserId() == Preferences.getInstance().getUserId()) {
          List<CustomStatistic> stats = CustomStatistic.getStatisticsForPredicate(results.getCustomStatistics(), new Predicate<CustomStatistic>() {
            @Override
            public boolean apply(CustomStatistic stat) {
              return stat.getCondition() == StatisticCondition.TurnOver;
            }
          });
          if (!stats.isEmpty()) {
            APIAsyncClient.run(new StatPostRequest(stats), DefaultHttpResponseHandler.INSTANCE);
          }
          player.setCustomStatistics(CustomStatistic.aggregateStatistics(player.getCustomStatistics(), results.getCustomStatistics()));
        }
      } else {
        game.setCurrentPlayerId(player.getPlayerId());
        player.setScores(results.getOpponentScores());
        player.calculateScore();
        player.setPlayersTurn(true);
      }
    }

    SinglePlayerManager.setGame(game);

    if (!refresh) {
      return;
    }

    listener.onLoadingStarted(Application.getContext().getString(R.string.singleplayer_saving));
    // Conditional write: the held version is sent as the etag string, so the store can report a
    // conflict if the blob changed.
    blobManager.putToServer(game.getBlobKey(), game, "" + game.getVersion(), new SinglePlayerBlobRequestListener() {
      @Override
      public void onBlobRequestSuccessful(SinglePlayerGame remoteGame, long version) {
        listener.onLoadingStopped();
        if (remoteGame == null) {
          remoteGame = game;
        }
        remoteGame.setVersion(version);
        SinglePlayerManager.setGame(remoteGame);
        newTurn();
      }

      @Override
      public void onBlobRequestFailed(BlobManager.BlobRequestFailedReason reason, SinglePlayerGame remoteGame, long version) {
        // On conflict the server copy and its version replace the local game. Other failures keep
        // the local game. Both paths still queue the next turn.
        if (reason == BlobManager.BlobRequestFailedReason.CONFLICT) {
          remoteGame.setVersion(version);
          SinglePlayerManager.setGame(remoteGame);
        }
        Timber.d("Blob write failed.");
        listener.onLoadingStopped();
        newTurn();
      }

      @Override
      public void onBlobError() {
        listener.onLoadingStopped();
      }
    });
  }

  private void processCompletedGame(final SinglePlayerGame game, GenericTurnConfig config, GenericTurnResults results) {
    // A win always completes the level. A loss completes it only when the level was Restarted and
    // otherwise unlocks it again; for example, a loss on a Started level gives Unlocked.
    LevelStatus newStatus = results.getDeviceGameStatus() == Enums.DeviceGameStatus.DEVICE_WON ? LevelStatus.Complete : game.getLevel().getStatus() == LevelStatus.Restarted ? LevelStatus.Complete : LevelStatus.Unlocked;

    // Shared fallback. With no next level, the level blob is deleted. On failure, a world refresh
    // is requested. Both set pendingEndOfGame so the next showSinglePlayer shows the result.
    final SinglePlayerManager.LevelRequestListener failureCaseListener = new SinglePlayerManager.LevelRequestListener() {
      @Override
      public void onLevelRequestSuccessful(Level nextLevel) {
      }

      @Override
      public void onLevelRequestNoNextLevel() {
        blobManager.delete(game.getLevel().getBlobKey(), NOOP_BLOB_REQUEST_LISTENER);
        pendingEndOfGame = game;
      }

      @Override
      public void onLevelRequestFailed(@Nullable Level level) {
        SinglePlayerManager.getWorldFromServer();
        pendingEndOfGame = game;
      }
    };

    // Runs after the next-level fetch; every outcome ends with pendingEndOfGame set, either
    // directly or through the fallback.
    final SinglePlayerManager.LevelRequestListener nextLevelListener = new SinglePlayerManager.LevelRequestListener() {
      @Override
      public void onLevelRequestSuccessful(Level nextLevel) {
        pendingEndOfGame = game;
      }

      @Override
      public void onLevelRequestNoNextLevel() {
        failureCaseListener.onLevelRequestNoNextLevel();
      }

      @Override
      public void onLevelRequestFailed(@Nullable Level nextLevelFromServer) {
        failureCaseListener.onLevelRequestFailed(nextLevelFromServer);
      }
    };

    SinglePlayerManager.LevelRequestListener endOfGameListener = new SinglePlayerManager.LevelRequestListener() {
      @Override
      public void onLevelRequestSuccessful(final Level nextLevel) {
        // Because && binds tighter than ||, Win statistics count only when the device won, while
        // GameOver and GameComplete always count.
        List<CustomStatistic> stats = CustomStatistic.getStatisticsForPredicate(game.getHumanPlayer().getCustomStatistics(), new Predicate<CustomStatistic>() {
          @Override
          public boolean apply(CustomStatistic stat) {
            return stat.getCondition() == StatisticCondition.GameOver ||
                    stat.getCondition() == StatisticCondition.GameComplete ||
                    game.getDeviceGameStatus() == Enums.DeviceGameStatus.DEVICE_WON && stat.getCondition() == StatisticCondition.Win;
          }
        });
        if (!stats.isEmpty()) {
          APIAsyncClient.run(new StatPostRequest(stats), DefaultHttpResponseHandler.INSTANCE);
        }

        // The blob deleted is the one keyed by the level returned from the status post, before the
        // game is cleared and the next level is fetched.
        blobManager.delete(nextLevel.getBlobKey(), NOOP_BLOB_REQUEST_LISTENER);
        SinglePlayerManager.setGame(null);
        listener.onLoadingStopped();
        SinglePlayerManager.getNextLevelFromServer(nextLevelListener);
      }

      @Override
      public void onLevelRequestNoNextLevel() {
        blobManager.delete(game.getLevel().getBlobKey(), NOOP_BLOB_REQUEST_LISTENER);
        SinglePlayerManager.setGame(null);
        listener.onLoadingStopped();
        failureCaseListener.onLevelRequestNoNextLevel();
      }

      @Override
      public void onLevelRequestFailed(@Nullable Level currentLevel) {
        // The game and its blob are left as they are here; only the fallback runs.
        listener.onLoadingStopped();
        failureCaseListener.onLevelRequestFailed(currentLevel);
      }
    };

    listener.onLoadingStarted(Application.getContext().getString(R.string.singleplayer_completing));
    SinglePlayerManager.postLevelStatus(game.getLevel().getId(), newStatus, endOfGameListener);
    // Sent as soon as the status post is issued, without waiting for its response.
    LocalBroadcastManager.getInstance(Application.getContext()).sendBroadcast(new Intent("com.renvifen.core.modules.notifications.SINGLE_PLAYER_REENGAGE"));
  }

  /**
   * Turns string etags into numeric versions. A success etag is parsed as a long, a failure with
   * no etag reports -1, and any non-numeric etag routes to onBlobError.
   */
  private static abstract class SinglePlayerBlobRequestListener extends TypedBlobRequestListener<SinglePlayerGame> {
    private static final Type TYPE = new TypeToken<SinglePlayerGame>() {
    }.getType();

    private SinglePlayerBlobRequestListener() {
      super(TYPE);
    }

    @Override
    public void onTypedRequestSuccessful(SinglePlayerGame item, String etag) {
      try {
        onBlobRequestSuccessful(item, Long.parseLong(etag));
      } catch (NumberFormatException e) {
        onBlobError();
      }
    }

    @Override
    public void onTypedRequestFailed(BlobManager.BlobRequestFailedReason failureReason, SinglePlayerGame item, String etag) {
      if (etag == null) {
        onBlobRequestFailed(failureReason, item, -1);
      } else {
        try {
          onBlobRequestFailed(failureReason, item, Long.parseLong(etag));
        } catch (NumberFormatException e) {
          onBlobError();
        }
      }
    }

    public abstract void onBlobRequestFailed(BlobManager.BlobRequestFailedReason failureReason, SinglePlayerGame item, long etag);

    public abstract void onBlobRequestSuccessful(SinglePlayerGame item, long etag);
  }

  /**
   * Replaces the loading callbacks for all later steps, including requests already in flight,
   * since callbacks read this field when they fire.
   */
  public void setListener(Loading listener) {
    this.listener = listener;
  }
}
