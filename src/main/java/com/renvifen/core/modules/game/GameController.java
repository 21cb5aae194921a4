package com.renvifen.core.modules.game;

import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the game on screen and tells registered listeners when it loads, when a turn is posted or
 * when loading fails.
 */
public abstract class GameController {

    public interface LoadGameListener {
        void onGameLoaded();

        void onTurnPosted();

        void onFailedToLoad(FailureReason reason);
    }

    private final List<LoadGameListener> loadGameListeners = new ArrayList<>();

    public abstract GenericGameSummary getGameSummary();

    public abstract void loadGameById(String gameId);

    public void registerLoadGameListener(LoadGameListener listener) {
        if (!loadGameListeners.contains(listener)) {
            loadGameListeners.add(listener);
        }
    }

    public void unregisterLoadGameListener(LoadGameListener listener) {
        loadGameListeners.remove(listener);
    }

    // Listeners may unregister themselves while being told, so a copy is walked.
    protected void onGameLoaded() {
        for (LoadGameListener listener : new ArrayList<>(loadGameListeners)) {
            listener.onGameLoaded();
        }
    }

    protected void onTurnPosted() {
        for (LoadGameListener listener : new ArrayList<>(loadGameListeners)) {
            listener.onTurnPosted();
        }
    }

    protected void onFailedToLoad(FailureReason reason) {
        for (LoadGameListener listener : new ArrayList<>(loadGameListeners)) {
            listener.onFailedToLoad(reason);
        }
    }
}
