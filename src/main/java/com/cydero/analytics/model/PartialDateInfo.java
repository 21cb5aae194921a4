package com.cydero.analytics.model;

import java.util.Calendar;

/**
 * A date whose parts may be unknown; -1 (or any value below 1) marks a missing part.
 */
public class PartialDateInfo {
    private final int year;
    private final int month;
    private final int day;

    private PartialDateInfo(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static PartialDateInfo yearMonthDay(int year, int month, int day) {
        return new PartialDateInfo(year, month, day);
    }

    /**
     * Whole years from this date to today, or -1 when the year is unknown. An unknown month or
     * day counts as already passed this year.
     */
    public long age() {
        if (year < 1) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        long age = now.get(Calendar.YEAR) - year;
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (month > 0 && (thisMonth < month || (thisMonth == month && day > 0 && now.get(Calendar.DAY_OF_MONTH) < day))) {
            age--;
        }
        return age;
    }

    /**
     * ISO 8601 with the known parts, e.g. "1990-05-17", "1990-05" or "--05-17".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(year > 0 ? String.format("%04d", year) : "-");
        if (month > 0) {
            sb.append(String.format("-%02d", month));
            if (day > 0) {
                sb.append(String.format("-%02d", day));
            }
        }
        return sb.toString();
    }
}
