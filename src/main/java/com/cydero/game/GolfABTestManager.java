/*
 * Subclasses the A/B test manager and, in its constructor, pins three inherited tests to one
 * Boolean variant each.
 */
package com.cydero.game;

import com.renvifen.core.util.abtesting.ABTestManager;
import com.renvifen.core.util.abtesting.TestVariant;

public class GolfABTestManager extends ABTestManager {
    private static final String TAG = GolfABTestManager.class.getCanonicalName();

    public GolfABTestManager() {
        // Each variant list has one entry, so none of these tests offers an alternative value.
        this.PROMPT_SKIP_TUTORIAL.setVariantList(
                new TestVariant<Boolean>(false, 1d)
        );

        this.NUX_ENABLED.setVariantList(
                new TestVariant<Boolean>(true, 1d)
        );

        this.GUEST_MODE_AVAILABLE.setVariantList(
                new TestVariant<Boolean>(false, 1d)
        );
    }
}
