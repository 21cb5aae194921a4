/*
 * Static helpers for views, location, threads and screen size. getLocation keeps the last fix it
 * found in a static field and returns that fix when the platform has none.
 */
package com.cydero.ads.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Utils {

    /**
     * Last non-null fix seen by getLocation; it stays null until a fix has been found.
     */
    private static Location location;

    /**
     * Does nothing when the view is null, has no parent, or its parent is not a ViewGroup.
     */
    public static void tryRemoveViewFromParent(@Nullable View view) {
        ViewParent viewParent = null;
        if (view != null) {
            viewParent = view.getParent();
        }
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ((ViewGroup)viewParent).removeView(view);
        }
    }

    @Nullable
    public static Location getLocation(@NotNull Context context) {
        // Get the location manager
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // The true argument limits the list to enabled providers, and only the first provider in
        // that list is asked for a fix.
        List<String> providers = locationManager.getProviders(true);
        if (providers.size() > 0) {
            Location last = locationManager.getLastKnownLocation(providers.get(0));
            // A null result keeps the earlier cached fix, so the result may be old, and it is null
            // only when no fix has ever been found.
            if (last != null) { location = last; }
        }
        return location;
    }

    public static boolean isOnUiThread() {
        // Compares the main looper's thread with the caller's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isTablet(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Dividing pixels by physical dots per inch gives inches; e.g. 1080 by 1920 px at 440
            // dpi gives about 2.45 by 4.36 in.
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            // squared screen diagonal in inches; a tablet has a diagonal of at least 6 inches
            float diagonalSquared = screenWidth * screenWidth + screenHeight * screenHeight;
            // For that example the sum is about 6.0 + 19.0 = 25.0, which is below 36, so the
            // device counts as a phone. Comparing squares means no square root is needed.
            return diagonalSquared >= 36.0;
        } catch(Throwable t) {
            // Any failure while reading the display metrics is treated as "not a tablet".
            return false;
        }
    }

}
