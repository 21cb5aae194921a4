/*
 * Implements UnityPlayerWrapper with every method empty: lifecycle, configuration, focus and
 * message calls have no effect, and both getters return null.
 */
package com.renvifen.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

public class NoOpUnityPlayer implements UnityPlayerWrapper {

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void quit() {

    }

    @Override
    public View getView(Activity activity) {
        // Callers get no view here and must check for null before adding it to a layout.
        return null;
    }

    @Override
    public void configurationChanged(Configuration newConfig) {

    }

    @Override
    public void windowFocusChanged(boolean focused) {

    }

    @Override
    public void unitySendMessage(String gameObject, String methodName, String message) {

    }

    @Override
    public Activity getCurrentActivity() {
        // No activity is tracked, so this is always null.
        return null;
    }
}
