/*
 * Wraps a millisecond count, either given directly or parsed from colon-separated text, and
 * formats it back as h:mm:ss. It travels in a Parcel as a single long and is also Serializable.
 */
package com.renvifen.core.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.io.Serializable;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an interval of time
 */
public class Duration implements Parcelable, Serializable {
    private static final String TAG = Duration.class.getCanonicalName();
    private static final int SEXAGESIMAL_BASE = 60;

    /**
     * The string constructor accumulates into this field from its default of 0.
     */
    private long durationInMs;

    public static final Duration MINUTE = new Duration(DateUtils.MINUTE_IN_MILLIS);

    /**
     * Each constant is built from the one above, so their declaration order matters. HOUR is
     * 3,600,000 ms, DAY is 86,400,000 ms and WEEK is 604,800,000 ms.
     */
    public static final Duration HOUR = new Duration(Duration.MINUTE.durationInMs * SEXAGESIMAL_BASE);

    public static final Duration DAY = new Duration(Duration.HOUR.durationInMs * 24);

    public static final Duration WEEK = new Duration(Duration.DAY.durationInMs * 7);

    public Duration(long durationInMs) {
        this.durationInMs = durationInMs;
    }

    /**
     * Parses colon-separated durations such as "hh:mm:ss", optionally prefixed with days as "d.hh:mm:ss"
     */
    public Duration(@NotNull String duration) {
        // Example: "1.02:30:15" splits into "1.02", "30" and "15". That gives 86,400,000 +
        // 7,200,000 + 1,800,000 + 15,000, for a total of 95,415,000 ms.
        String[] components = duration.split(":");

        for (int i = 0; i < components.length; i++) {
            String digit = components[i];
            // Only the first component can carry days. A lone "1.5" therefore means 1 day plus 5
            // seconds, not 1.5 seconds.
            if (i == 0 && digit.contains(".")) {
                String[] days = digit.split("\\.");

                durationInMs += DAY.durationInMs * Integer.parseInt(days[0], 10);

                digit = days[1];
            }

            // Each component is weighted by 60 raised to its distance from the last one, so
            // "mm:ss" treats the first part as minutes. The double result is truncated to long by
            // the compound assignment.
            durationInMs += Double.parseDouble(digit) * Math.pow(SEXAGESIMAL_BASE, (components.length - i - 1)) * DateUtils.SECOND_IN_MILLIS;
        }
    }

    public long getDurationInMs() {
        return durationInMs;
    }

    @Override
    public String toString() {
        // Sub-second milliseconds are dropped. For example, 95,415,000 ms gives 95,415 s, which
        // yields 15 seconds, 30 minutes and 26 hours, printed as "26:30:15".
        long seconds = durationInMs / 1000;

        final int secondComponent = (int) (seconds % SEXAGESIMAL_BASE);

        seconds -= secondComponent;
        final int minuteComponent = (int) ((seconds / SEXAGESIMAL_BASE) % SEXAGESIMAL_BASE);

        seconds -= minuteComponent * SEXAGESIMAL_BASE;
        // Hours are not wrapped into days, so durations over 24 hours print with large hour
        // counts.
        final int hourComponent = (int) (seconds / Math.pow(SEXAGESIMAL_BASE, 2));

        return String.format(Locale.US, "%d:%02d:%02d", hourComponent, minuteComponent, secondComponent);
    }

    public static Creator<Duration> CREATOR = new Creator<Duration>() {

        @Override
        @Nullable
        public Duration createFromParcel(Parcel source) {
            // Reads the single long written by writeToParcel; both sides must keep this one-field
            // layout.
            return new Duration(source.readLong());
        }

        @Override
        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(durationInMs);
    }
}
