/*
 * Keeps one GameContext per Player constant, each holding its own Api value, plus one logger
 * shared by all of them. The no-argument getInstance returns the context for ME.
 */
package com.renvifen.jarcore;

import com.renvifen.jarcore.util.log.ILogger;

import timber.log.Timber;

public class GameContext {
    private static final String TAG = GameContext.class.getCanonicalName();

    private Api api = null;
    private GameContext() {

    }
    public static GameContext getInstance(Player player) {
        return player.INST;
    }
    public static GameContext getInstance() {
        return Player.ME.INST;
    }
    public enum Player {
        ME,
        OPPONENT,
        OPPONENT_2,
        OPPONENT_3,
        OPPONENT_N;
        /**
         * Built once per constant during enum initialisation; the outer class can read this
         * private field because the enum is nested in it.
         */
        private final GameContext INST = new GameContext();
    }
    /**
     * Replaces any previous Api on this context only; getApi returns null until this is called.
     */
    public void setApi(int version, String game) {
        api = new Api(version, game);
    }
    public Api getApi() {
        return api;
    }

    /**
     * Lines go to Timber under the caller's tag.
     */
    public ILogger log() {
        return LOGGER;
    }

    /**
     * One static instance is shared by every context. The tag is set just before each line, and
     * the message is passed as a "%s" argument so that percent signs in it are not read as format
     * codes.
     */
    private static final ILogger LOGGER = new ILogger() {
        @Override
        public void d(String tag, String message) {
            Timber.tag(tag);
            Timber.d("%s", message);
        }

        @Override
        public void v(String tag, String message) {
            Timber.tag(tag);
            Timber.v("%s", message);
        }

        @Override
        public void e(String tag, String message) {
            Timber.tag(tag);
            Timber.e("%s", message);
        }
    };

    /**
     * A non-static inner class, so each Api is tied to the GameContext that created it in setApi.
     */
    public class Api {
        public final int version;
        public final String game;
        public Api(int version, String game) {
            this.version = version;
            this.game = game;
        }
    }
}
