/*
 * Adapts the Unity engine's player to the UnityPlayerWrapper interface. getView creates and
 * initialises a player for the given activity and returns its view, and the lifecycle methods
 * forward pause, resume, quit, configuration and focus events to that player. The player sits in a
 * static field, so every instance shares it and each getView call replaces it. Lifecycle calls
 * made before any getView are ignored by the null checks. Message sending and the current-activity
 * lookup use UnityPlayer's static members and need no player.
 */
package com.cydero.game;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.renvifen.unity.UnityPlayerWrapper;

/**
 * An implementation of {@link UnityPlayerWrapper} for cases where a physical Unity Player is
 * present.
 */
public class RealUnityPlayer implements UnityPlayerWrapper {
    private final static String TAG = RealUnityPlayer.class.getCanonicalName();

    private static UnityPlayer player;

    @Override
    public View getView(final Activity activity) {
        player = new UnityPlayer(activity);
        // Reads "gles_mode" from the player's own settings and uses 1 when the key is absent; the
        // value is passed straight to init.
        int glesMode = player.getSettings().getInt("gles_mode", 1);
        player.init(glesMode, false);
        // Reports focus right after init, so the player starts as though its window already has
        // focus.
        player.windowFocusChanged(true);
        return player.getView();
    }

    @Override
    public Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void quit() {
        if (player != null) {
            player.quit();
        }
    }

    @Override
    public void unitySendMessage(String gameObject, String methodName, String message) {
        UnityPlayer.UnitySendMessage(gameObject, methodName, message);
    }

    @Override
    public void configurationChanged(Configuration config) {
        if (player != null) {
            player.configurationChanged(config);
        }
    }

    @Override
    public void windowFocusChanged(boolean hasFocus) {
        if (player != null) {
            player.windowFocusChanged(hasFocus);
        }
    }
}
