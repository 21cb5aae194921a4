/*
 * Holds a three-part major.minor.hotfix version, parsed from a dotted string or given as numbers,
 * and prints it back in the same dotted form.
 */
package com.renvifen.core.util;

import com.cydero.functional.Endomorphism;

public class AppVersion {
    private static final String TAG = AppVersion.class.getCanonicalName();

    private int major;
    private int minor;
    private int hotfix;

    /**
     * Missing parts stay 0, so "2.5" gives 2.5.0. Parts past the third are ignored, and a
     * non-numeric part throws NumberFormatException.
     */
    public AppVersion(String aVersion) {
        String[] values = aVersion.split("\\.");
        if (values.length > 0) {
            major = Integer.parseInt(values[0], 10);
        }
        if (values.length > 1) {
            minor = Integer.parseInt(values[1], 10);
        }
        if (values.length > 2) {
            hotfix = Integer.parseInt(values[2], 10);
        }
    }

    public AppVersion(int aMajor, int aMinor, int aHotfix) {
        major = aMajor;
        minor = aMinor;
        hotfix = aHotfix;
    }

    @Override
    public String toString() {
        return "" + major + "." + minor + "." + hotfix;
    }

    /**
     * Drops the hotfix part, mapping 3.4.7 to a new 3.4.0.
     */
    public static final Endomorphism<AppVersion> MAJOR_MINOR = new Endomorphism<AppVersion>() {
        @Override
        public AppVersion evaluate(AppVersion input) {
            return new AppVersion(input.major, input.minor, 0);
        }
    };
}
