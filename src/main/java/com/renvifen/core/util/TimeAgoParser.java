/*
 * Turns the time between now and a Date into English text such as "5 minutes ago", with an
 * optional cap that adds an "over " prefix. Both getFrom overloads work out the whole seconds
 * elapsed by the system clock and pass them to intervalToTimeAgo. That method picks a unit by
 * threshold and adds a singular or plural suffix.
 */
package com.renvifen.core.util;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public final class TimeAgoParser {
    /**
     * Unit sizes are in seconds and held as doubles, so dividing a long second count by them gives
     * a fraction for ceil and floor to round.
     */
    public static final double MINUTE = 60;
    public static final double HOUR = MINUTE * 60;
    public static final double DAY = HOUR * 24;
    public static final double WEEK = DAY * 7;

    private static final String UNDER_MINUTE = "less than a minute ago";
    private static final String MINUTE_AGO = " minute ago";
    private static final String MINUTES_AGO = " minutes ago";
    private static final String HOUR_AGO = " hour ago";
    private static final String HOURS_AGO = " hours ago";
    private static final String DAY_AGO = " day ago";
    private static final String DAYS_AGO = " days ago";
    private static final String WEEK_AGO = " week ago";
    private static final String WEEKS_AGO = " weeks ago";
    private static final String SOME_TIME_AGO = "some time ago";

    private TimeAgoParser() {
    }

    /**
     * Parses a date into user-friendly time ago display text. Caps off
     * beyond the given timespan, prefixing the capped text with "over ".
     */
    public static
    @NotNull
    String getFrom(final @NotNull Date theDate, final double capAtSeconds) {
        final long nowTimeInMilliseconds = new Date().getTime();
        final long thenTimeInMilliseconds = theDate.getTime();
        final long differenceInMilliseconds = nowTimeInMilliseconds - thenTimeInMilliseconds;
        // Integer division truncates, so 1999 ms counts as 1 second. A future date gives a
        // negative count, which falls into the under-a-minute text.
        final long differenceInSeconds = differenceInMilliseconds / 1000;

        String prefix = "";
        long timeWindow = differenceInSeconds;
        // With a cap of 3 * HOUR (10800) and a gap of 20000 s, the whole-second cap replaces the
        // gap and the result is "over 3 hours ago".
        if (differenceInSeconds > capAtSeconds) {
            prefix = "over ";
            timeWindow = (long) Math.floor(capAtSeconds);
        }

        return prefix + intervalToTimeAgo(timeWindow);
    }

    /**
     * Parses a date into user-friendly time ago display text.
     */
    public static String getFrom(final Date theDate) {
        long nowTimeInMilliseconds = new Date().getTime();
        long thenTimeInMilliseconds;
        try {
            thenTimeInMilliseconds = theDate.getTime();
        } catch (NullPointerException npe) {
            // Date is null. Prime this comparison with the epoch zero.
            thenTimeInMilliseconds = new Date(0).getTime();
        }
        long differenceInMilliseconds = nowTimeInMilliseconds - thenTimeInMilliseconds;
        long differenceInSeconds = differenceInMilliseconds / 1000;
        return intervalToTimeAgo(differenceInSeconds);
    }

    private static String intervalToTimeAgo(final long differenceInSeconds) {
        // Minutes and days round up while hours round down: 61 s gives "2 minutes ago", 7199 s
        // gives "1 hour ago", and 90000 s (25 hours) gives "2 days ago".
        if (differenceInSeconds < MINUTE) {
            return UNDER_MINUTE;
        } else if (differenceInSeconds < HOUR) {
            int minutes = (int) Math.ceil(differenceInSeconds / MINUTE);
            return minutes == 1 ? minutes + MINUTE_AGO : minutes + MINUTES_AGO;
        } else if (differenceInSeconds < DAY) {
            int hours = (int) Math.floor(differenceInSeconds / HOUR);
            return hours == 1 ? hours + HOUR_AGO : hours + HOURS_AGO;
        } else if (differenceInSeconds < 14 * DAY) {
            int days = (int) Math.ceil(differenceInSeconds / DAY);
            return days == 1 ? days + DAY_AGO : days + DAYS_AGO;
        } else {
            int weeks = (int) Math.ceil(differenceInSeconds / WEEK);
            return weeks == 1 ? weeks + WEEK_AGO : weeks + WEEKS_AGO;
        }
    }
}
