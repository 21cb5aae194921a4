/*
 * Shows a toast for a string or string resource, but only when called on the main looper thread;
 * null text and calls from any other thread are logged with Timber and dropped, not queued. The
 * resource overloads resolve text through the application context and all end up in show(String,
 * int).
 */
package com.renvifen.core.util;

import android.os.Looper;
import android.widget.Toast;

import com.renvifen.core.Application;

import timber.log.Timber;

public class SafeToast {
    private static final String TAG = SafeToast.class.getCanonicalName();

    public static void show(final String text, final int duration) {
        if (text == null) {
            Timber.w("Ignoring null toast");
            return;
        }
        final Looper mainLooper = Looper.getMainLooper();
        if (Looper.myLooper() == mainLooper) {
            Toast.makeText(Application.getContext(), text, duration).show();
        } else {
            Timber.d("Not showing toast: %s", text);
        }
    }
    
    public static void show(final int id, final int duration) {
        final String text = Application.getContext().getString(id);
        show(text, duration);
    }

    public static void showLong(int id, Object... args) {
        // The args fill the resource's format placeholders before the resolved text is handed to
        // show.
        String text = Application.getContext().getString(id, args);
        show(text, Toast.LENGTH_LONG);
    }

    public static void showShort(int id, Object... args) {
        String text = Application.getContext().getString(id, args);
        show(text, Toast.LENGTH_SHORT);

    }
}
