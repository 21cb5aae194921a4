/*
 * Adapts Unity's player to the core UnityPlayerWrapper interface. getView creates and initialises
 * the player and stores it in a static field that every other instance method reads. Lifecycle
 * forwarding (pause, resume, quit, configuration and focus changes) is skipped while that field is
 * null, so these calls are harmless before getView. Messaging and the current activity go through
 * UnityPlayer's static members and do not need a player.
 */
package com.cydero.minigolf.free;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.renvifen.core.modules.game.unity.UnityPlayerWrapper;

public class RealUnityPlayer implements UnityPlayerWrapper {

    /**
     * Static, so it is shared by every instance; each getView call replaces it with a new player.
     */
    private static UnityPlayer player;
    private static final String TAG = RealUnityPlayer.class.getCanonicalName();

    @Override
    public View getView(Activity activity) {
        player = new UnityPlayer(activity);
        // Reads gles_mode from the new player's own settings and defaults to 1 when the key is
        // absent.
        int glesMode = player.getSettings().getInt("gles_mode", 1);
        // Passed as init's second argument, so 8888 true colour is always off.
        boolean trueColor8888 = false;
        player.init(glesMode, trueColor8888);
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
        // Static Unity call, so it runs even if getView was never called.
        UnityPlayer.UnitySendMessage(gameObject, methodName, message);
    }

    @Override
    public void configurationChanged(Configuration newConfig) {
        if (player != null) {
            player.configurationChanged(newConfig);
        }
    }

    @Override
    public void windowFocusChanged(boolean hasFocus) {
        if (player != null) {
            player.windowFocusChanged(hasFocus);
        }
    }
}
