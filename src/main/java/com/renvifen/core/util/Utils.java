/*
 * Static helpers for Android views and screen metrics, plus array, list, comparator and
 * weighted-random utilities. Screen density is read once from the application context and cached
 * in a static field for later dp conversions.
 */
package com.renvifen.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Display;
import android.view.View;

import com.cydero.functional.Function;
import com.renvifen.core.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

public class Utils {
    private static final String TAG = Utils.class.getCanonicalName();

    /**
     * Null until the first getDensity call fills it, and kept from then on.
     */
    private static Float density = null;

    private static float getDensity() {
        if (density == null) {
            density = Application.getContext().getResources().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * <p/>
     * Convert DIP units to Pixels
     *
     * @param dip the dip
     * @return the pixel count, rounded
     */
    public static int pixelsFromDp(final int dip) {
        // Adding 0.5 before the cast rounds to the nearest value for non-negative input: density
        // 1.5 and 15 dp give 22.5 + 0.5, which casts to 23.
        return (int) (getDensity() * dip + 0.5f);
    }

    @NotNull
    public static <T> List<T> concatenateLists(@NotNull final List<T> listOne, @NotNull final List<T> listTwo) {
        // The list is sized to the combined length up front, and listOne's elements come before
        // listTwo's.
        final List<T> list = new ArrayList<T>(listOne.size() + listTwo.size());
        list.addAll(listOne);
        list.addAll(listTwo);
        return list;
    }

    public static int getScreenHeight(final Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Display.getSize is used from API 13 on; older devices fall back to getHeight, and
        // likewise getWidth below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            return size.y;
        } else {
            return display.getHeight();
        }
    }

    public static int getScreenWidth(final Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            return size.x;
        } else {
            return display.getWidth();
        }
    }

    public static void setClickMap(final View root, final Map<Integer, View.OnClickListener> clicks) {
        for (Map.Entry<Integer, View.OnClickListener> entry : clicks.entrySet()) {
            View v = root.findViewById(entry.getKey());
            // Ids with no matching view under root are skipped without error.
            if (v != null)
                v.setOnClickListener(entry.getValue());
        }
    }

    public static void setBackgroundMaintainPadding(final View view, final int resId) {
        int t = view.getPaddingTop();
        int b = view.getPaddingBottom();
        int l = view.getPaddingLeft();
        int r = view.getPaddingRight();
        // Setting a background resource can replace the view's padding with the drawable's own, so
        // the four values are read first and restored afterwards.
        view.setBackgroundResource(resId);
        view.setPadding(l, t, r, b);
    }

    public static <T> T[] concat(T[] aF, T[] aS) {
        // copyOf keeps aF's runtime component type and pads it out with nulls, which arraycopy
        // then fills with aS.
        T[] nA = Arrays.copyOf(aF, aF.length + aS.length);
        System.arraycopy(aS, 0, nA, aF.length, aS.length);
        return nA;
    }

    public static int[] concat(int[] aF, int[] aS) {
        int[] nA = Arrays.copyOf(aF, aF.length + aS.length);
        System.arraycopy(aS, 0, nA, aF.length, aS.length);
        return nA;
    }

    public static String formatBytes(final long bytes) {
        if (bytes < 1000) {
            // Decimal units with integer division, so values truncate: 1999 gives "1 KB" and
            // 1500000 gives "1 MB".
            return String.format("%d B", bytes);
        } else if (bytes < 1000 * 1000) {
            return String.format("%d KB", bytes / 1000);
        } else if (bytes < 1000 * 1000 * 1000) {
            return String.format("%d MB", bytes / (1000 * 1000));
        } else {
            return String.format("%d GB", bytes / (1000 * 1000 * 1000));
        }
    }

    public static boolean onWifi() {
        ConnectivityManager connManager
                = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    public static <T> int multiDimensionalCompare(
            final T lhs, final T rhs, final Comparator<T>... dimensions) {

        // Comparators run in order and the first non-zero result decides. With none given, or when
        // all return 0, the result is 0.
        for (Comparator<T> comparator : dimensions) {
            int result = comparator.compare(lhs, rhs);
            if (result != 0) {
                return result;
            }
        }

        return 0;
    }


    /**
     * Picks an integer in min..max inclusive, with probability in proportion to its weight. The
     * weights are summed, a point is drawn in [0, sum), and the loop subtracts each weight from
     * min upward until the point drops below zero. With weights 1, 2, 1 for 1..3 and a point of
     * 2.5, it falls to 1.5 and then -0.5, so 2 is returned.
     */
    public static int random(final int min, final int max, final Function<Integer, Integer> weight) {

        double sum = 0;
        for (int i = min; i <= max; i++) {
            sum += weight.evaluate(i);
        }

        final Random random = new Random();
        double rand = random.nextDouble() * sum;

        // Walk the weights until the random point falls inside one
        int res = min - 1;
        while ((rand -= weight.evaluate(++res)) >= 0) {
        }
        return res;

    }
}
