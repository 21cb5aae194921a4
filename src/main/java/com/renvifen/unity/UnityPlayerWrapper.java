/*
 * Declares the calls through which Android code drives a Unity player: getting its view and
 * current activity, forwarding lifecycle, configuration and focus events, sending messages to game
 * objects, and quitting.
 */
package com.renvifen.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

public interface UnityPlayerWrapper {

    View getView(Activity android);

    Activity getCurrentActivity();

    void pause();

    void resume();

    void unitySendMessage(String gameObject, String methodName, String message);

    void quit();

    void configurationChanged(Configuration newConfig);

    void windowFocusChanged(boolean hasFocus);

}
