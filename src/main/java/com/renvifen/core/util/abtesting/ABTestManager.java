/*
 * Stores each A/B test's chosen value as text in one private SharedPreferences file, keyed by the
 * test's name, and declares the app's tests. Every declared test has a single variant of weight 1,
 * so any fresh draw returns that one value.
 */
package com.renvifen.core.util.abtesting;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvifen.core.Application;

/**
 * Centralized storage for all the ABTests in the system.
 * <p/>
 */
public class ABTestManager {

    private static final String TAG = ABTestManager.class.getCanonicalName();

    private static final String AB_STORE = "ab_store";
    /**
     * These are instance fields, so each ABTestManager object builds its own test objects; they
     * still share stored assignments because storage is keyed by name.
     */
    public ABTest<Boolean> PROMPT_SKIP_TUTORIAL = new BooleanABTest(
            "ab_prompt_skip_tutorial_enabled",
            "_hadSkipTutorialPrompt",
            new TestVariant<Boolean>(
                    false,
                    1d));
    public ABTest<Boolean> NUX_ENABLED = new BooleanABTest(
            "ab_nux_enabled",
            "_hadNux",
            new TestVariant<Boolean>(
                    true,
                    1d));
    public ABTest<Boolean> GUEST_MODE_AVAILABLE = new BooleanABTest(
            "ab_guest_mode_available",
            "_hadGuestModeAvailable",
            new TestVariant<Boolean>(
                    true,
                    1d));

    public static void persistAssignment(ABTest test, String encodedVal) {
        SharedPreferences prefs = Application.getContext().getSharedPreferences(AB_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(test.getName(), encodedVal);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getAssignment already sees the value.
        editor.apply();
    }

    public static String getAssignment(ABTest test) {
        SharedPreferences prefs = Application.getContext().getSharedPreferences(AB_STORE, Context.MODE_PRIVATE);
        // A missing key returns the empty string, which the subclasses' restoreAssignment treats
        // as no assignment.
        return prefs.getString(test.getName(), "");
    }

    /**
     * Clearing every key makes each test draw and persist a fresh variant on its next getValue.
     */
    public static void resetABStore() {
        SharedPreferences prefs = Application.getContext().getSharedPreferences(AB_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }
}
