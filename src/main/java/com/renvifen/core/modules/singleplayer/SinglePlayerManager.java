/*
 * Static entry point for single-player state. It fetches the world and levels from the server
 * through APIAsyncClient, caches the results in Application.getStorage() under the sp-* keys, and
 * answers lookups from the cached world. Each level call wraps the caller's listener in one that
 * updates storage first. getLevelResponseHandler reduces success, failure and transport errors to
 * three listener outcomes. resetLevel chains a game removal, a next-level fetch and a blob
 * deletion. Lookups such as findLevelForId only see data once getWorldFromServer has stored a
 * world.
 */
package com.renvifen.core.modules.singleplayer;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.blobs.BlobManager;
import com.renvifen.core.modules.blobs.BlobRequestListener;
import com.renvifen.core.modules.singleplayer.model.Level;
import com.renvifen.core.modules.singleplayer.model.LevelStatus;
import com.renvifen.core.modules.singleplayer.model.Map;
import com.renvifen.core.modules.singleplayer.model.RecentUnlocks;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerGame;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class SinglePlayerManager {
    private static final String TAG = SinglePlayerManager.class.getCanonicalName();
    /**
     * Public key; the stored value is read back as a SinglePlayerGame, not a Level.
     */
    public static final String LAST_LEVEL_COMPLETED = "sp-last-level-completed";
    private static final String WORLD = "sp-world";
    private static final String GAME = "sp-game";
    private static final String CURRENT_LEVEL = "sp-current-level";
    private static final String NEXT_LEVEL = "sp-next-level";
    private static final String RECENT_UNLOCKS = "sp-recent-unlocks";

    public static final int IOS_LOCAL_OPPONENT_ID = -5678;

    /**
     * Derived from the stored game rather than the CURRENT_LEVEL key, so it returns null whenever
     * no game is stored.
     */
    @Nullable public static Level                getCurrentLevel()     { SinglePlayerGame game = getGame(); return (game == null) ? null : game.getLevel(); }
    @Nullable public static Level                getNextLevel()        { return Application.getStorage().get(NEXT_LEVEL, Level.class); }
    @Nullable public static Level                getLastLevelCompleted() { SinglePlayerGame g = Application.getStorage().get(LAST_LEVEL_COMPLETED, SinglePlayerGame.class); return (g == null) ? null : g.getLevel(); }
    @Nullable public static SinglePlayerWorld    getWorld()            { return Application.getStorage().get(WORLD, SinglePlayerWorld.class); }
    public static void                           setWorld(SinglePlayerWorld world) { Application.getStorage().put(WORLD, world); }
    @Nullable public static SinglePlayerGame     getGame()             { return Application.getStorage().get(GAME, SinglePlayerGame.class); }
    /**
     * Passing null deletes the entry instead of storing null, and getCurrentLevel then reports no
     * level.
     */
    public static void                           setGame(SinglePlayerGame game) { if (game == null) Application.getStorage().delete(GAME, SinglePlayerGame.class); else Application.getStorage().put(GAME, game); }

    /**
     * No-op listener; the world is still cached by the response handler.
     */
    public static void getWorldFromServer() { getWorldFromServer(new WorldRequestListener() {
        @Override public void onWorldRequestFailed() {}
        @Override public void onWorldRequestSuccessful() {}
    });}
    public static void getWorldFromServer(WorldRequestListener worldListener) {
        APIAsyncClient.run(new GetWorldRequestDto().toAPIRequest(),getWorldResponseHandler(worldListener));
    }
    /**
     * No-op listener; the wrapper in the overload below still updates the NEXT_LEVEL cache and the
     * analytics property.
     */
    public static void getNextLevelFromServer() { getNextLevelFromServer(new LevelRequestListener() {
        @Override public void onLevelRequestSuccessful(Level level) {}
        @Override public void onLevelRequestNoNextLevel() {}
        @Override public void onLevelRequestFailed(@Nullable Level level) {}
    });}
    /**
     * GetLevelRequestDto's no-argument form targets the "next" level path.
     */
    public static void getNextLevelFromServer(@NotNull final LevelRequestListener nextLevelListener) {
        APIAsyncClient.run(new GetLevelRequestDto().toAPIRequest(), getLevelResponseHandler(new LevelRequestListener() {
            @Override
            public void onLevelRequestSuccessful(Level level) {
                Application.getStorage().put(NEXT_LEVEL, level);
                // Expects a non-null level, because the handler sends a null payload to
                // onLevelRequestNoNextLevel instead.
                Application.getAnalytics().setProperty("_singlePlayerNextLevel", level.getName());
				nextLevelListener.onLevelRequestSuccessful(level);
            }

            @Override
            public void onLevelRequestNoNextLevel() {
                // Clears both the cache and the analytics property, so neither keeps a stale
                // level.
                Application.getStorage().delete(NEXT_LEVEL, Level.class);
                Application.getAnalytics().setProperty("_singlePlayerNextLevel", null);
				nextLevelListener.onLevelRequestNoNextLevel();
            }

            @Override
            public void onLevelRequestFailed(@Nullable Level level) {
				Timber.e("Failed to get next level.");
				nextLevelListener.onLevelRequestFailed(level);
            }
        }));
    }
    public static void postLevelStatus(int id, LevelStatus status, String commodityPriceId, final LevelRequestListener listener) {
        APIAsyncClient.run(new LevelPostRequestDto(id, status, commodityPriceId).toAPIRequest(), getLevelResponseHandler(new LevelRequestListener() {
            @Override
            public void onLevelRequestSuccessful(Level level) {
                // The returned level is written under both keys, so after a status change the
                // current and next level entries hold the same level.
                Application.getStorage().put(CURRENT_LEVEL, level);
                Application.getStorage().put(NEXT_LEVEL, level);
                listener.onLevelRequestSuccessful(level);
            }

            @Override
            public void onLevelRequestNoNextLevel() {
                Timber.e("Received unexpected empty success from level status transition");
                listener.onLevelRequestNoNextLevel();
            }

            @Override
            public void onLevelRequestFailed(@Nullable Level level) {
                // A failure response can still carry a level. When it does, storage is updated as
                // on success before the caller hears of the failure.
                if (level != null) {
                    Application.getStorage().put(NEXT_LEVEL, level);
                    Application.getStorage().put(CURRENT_LEVEL, level);
                }
                listener.onLevelRequestFailed(level);

                Timber.e("Level transition request failed");
            }
        }));
    }
    /**
     * Sends no commodity price id.
     */
    public static void postLevelStatus(int id, LevelStatus status, final LevelRequestListener listener) {
        postLevelStatus(id, status, null, listener);
    }


    private static TypedAsyncHttpResponseHandler<SinglePlayerWorld> getWorldResponseHandler(@NotNull final WorldRequestListener listener) {
        return new TypedAsyncHttpResponseHandler<SinglePlayerWorld>(new TypeToken<APIResponse<SinglePlayerWorld>>(){}) {
            @Override
            public void onSuccess(int statusCode, APIResponse<SinglePlayerWorld> response) {
                // The cast succeeds because SinglePlayerWorld implements Serializable.
                Application.getStorage().put(WORLD, (Serializable) response.getData());
                listener.onWorldRequestSuccessful();
            }

            @Override
            public void onFailure(APIResponse<SinglePlayerWorld> response) {
                Timber.e("Failed to fetch single player world.");
                // onFailure and onError report the same outcome, so world listeners cannot tell a
                // server rejection from a transport error.
                listener.onWorldRequestFailed();
            }

            @Override
            public void onError(Throwable t) {
                Timber.e(t, "Error fetching single player world data");
                listener.onWorldRequestFailed();
            }
        };
    }

    private static TypedAsyncHttpResponseHandler<Level> getLevelResponseHandler(@NotNull final LevelRequestListener listener) {
        return new TypedAsyncHttpResponseHandler<Level>(new TypeToken<APIResponse<Level>>(){}) {
            @Override
            public void onSuccess(int statusCode, APIResponse<Level> response) {
                // A successful response with empty data is treated as no next level, never as
                // success with a null level.
                if (response.getData() == null) {
					Timber.w("No level available.");
					listener.onLevelRequestNoNextLevel();
                    return;
                }

				listener.onLevelRequestSuccessful(response.getData());
            }

            @Override
            public void onFailure(APIResponse<Level> response) {
                Level level = response.getData();

                // A failure without a level body is also reported as no next level; only a failure
                // that carries a level reaches onLevelRequestFailed.
                if (level == null) {
					listener.onLevelRequestNoNextLevel();
                } else {
					listener.onLevelRequestFailed(level);
                }
            }

            @Override
            public void onError(Throwable t) {
                Timber.e(t, "Error making level transition");

				// Transport errors have no level, so the listener always gets null here.
				listener.onLevelRequestFailed(null);
            }
        };
    }

    /**
     * Removing the game first means getCurrentLevel returns null even if the later steps fail.
     */
    public static void resetLevel(final ResetLevelListener listener) {
        // remove game
        setGame(null);

        // fetch the latest level, then remove its blob
        getNextLevelFromServer(new LevelRequestListener() {
            @Override
            public void onLevelRequestSuccessful(Level level) {
                // The fetch above has already replaced NEXT_LEVEL with this level before its blob
                // is deleted.
                new BlobManager().delete(level.getBlobKey(), new BlobRequestListener() {
                    @Override
                    public void onBlobRequestSuccessful(@NotNull byte[] blob, String key) {
                        listener.onReset();
                    }

                    @Override
                    public void onBlobRequestFailed(@NotNull BlobManager.BlobRequestFailedReason reason, @Nullable byte[] blob, String key) {
                        listener.onFailedToReset();
                    }
                });
            }

            @Override
            public void onLevelRequestNoNextLevel() { listener.onReset(); }

            @Override
            public void onLevelRequestFailed(@Nullable Level level) {
                listener.onFailedToReset();
            }
        });
    }

    public static RecentUnlocks getRecentUnlocks() {
        return Application.getStorage().get(RECENT_UNLOCKS, RecentUnlocks.class);
    }

    public static void setRecentUnlocks(RecentUnlocks recentUnlocks) {
        if(recentUnlocks == null) {
            Application.getStorage().delete(RECENT_UNLOCKS, RecentUnlocks.class);
        } else {
            Application.getStorage().put(RECENT_UNLOCKS, recentUnlocks);
        }
    }

    public static List<Map> findMapsForCommodity(final StoreCommodity commodity) {
        SinglePlayerWorld world = getWorld();
        // Null means no world is cached, which differs from an empty list meaning no map matched.
        if (world == null) return null;

        // Filters the flattened tree, so nested maps can match as well as top-level ones.
        return FP.filter(new Predicate<Map>() {
            @Override
            public boolean apply(Map map) { return map.getCommodityId() == commodity.getCommodityId(); }
        }, findMapsForMaps(world.getMaps()));
    }

    /**
     * Depth-first pre-order flatten: for top-level [A, C] where A holds [B], the result is [A, B,
     * C]. A null list yields an empty one, which ends the recursion at leaves.
     */
    private static List<Map> findMapsForMaps(List<Map> maps) {
        List<Map> result = new ArrayList<Map>();
        if (maps == null) return result;

        for (Map map : maps) {
            result.add(map);
            result.addAll(findMapsForMaps(map.getMaps()));
        }

        return result;
    }

    @Nullable
    public static Level findLevelForId(final int levelId) {
        final SinglePlayerWorld world = getWorld();
        if (world == null) return null;

        // Searches levels from every map at every depth, in the order produced by
        // findLevelsForMaps.
        return FP.find(new Predicate<Level>() {
            @Override
            public boolean apply(Level level) {
                return level.getId() == levelId;
            }
        }, findLevelsForMaps(world.getMaps()));
    }

    /**
     * Each map adds its own levels before those of its child maps; for example, A with levels [1,
     * 2] and child B with [3] gives [1, 2, 3].
     */
    private static List<Level> findLevelsForMaps(List<Map> maps) {
        List<Level> result = new ArrayList<Level>();
        if (maps == null) return result;

        for (Map map : maps) {
            result.addAll(map.getLevels());
            result.addAll(findLevelsForMaps(map.getMaps()));
        }

        return result;
    }

    /**
     * onLevelRequestFailed may receive the level from a failure body, or null after a transport
     * error.
     */
    public interface LevelRequestListener {
        void onLevelRequestSuccessful(Level result);
        void onLevelRequestNoNextLevel();
        void onLevelRequestFailed(@Nullable Level level);
    }

    public interface WorldRequestListener {
        void onWorldRequestSuccessful();
        void onWorldRequestFailed();
    }

    /**
     * Outcome of resetLevel: onReset after the blob is deleted or when there is no next level,
     * onFailedToReset otherwise.
     */
    public interface ResetLevelListener {
        void onReset();
        void onFailedToReset();
    }
}
