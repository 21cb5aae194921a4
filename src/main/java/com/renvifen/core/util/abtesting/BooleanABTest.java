/*
 * Keeps a Boolean test's assignment in the store as the text "true" or "false", and reports it as
 * a boolean analytics property when a property name was given.
 */
package com.renvifen.core.util.abtesting;

import com.renvifen.core.Application;

public class BooleanABTest extends ABTest<Boolean> {

    private static final String TAG = BooleanABTest.class.getCanonicalName();

    public BooleanABTest(String name, TestVariant<Boolean>... variants) {
        super(name, variants);
    }

    public BooleanABTest(String name, String analyticsProperty, TestVariant<Boolean>... variants) {
        super(name, analyticsProperty, variants);
    }

    @Override
    public void recordAnalyticsProperty(TestVariant<Boolean> variant) {
        if (analyticsProperty != null) {
            Application.getAnalytics().setProperty(analyticsProperty, variant.getValue().booleanValue());
        }
    }

    @Override
    public void persistAssignment(TestVariant<Boolean> variation) {
        String serialized = "" + variation.getValue();
        this.writeToStore(serialized);
    }

    @Override
    public TestVariant<Boolean> restoreAssignment() {
        String serialized = this.readFromStore();
        if (serialized == null || serialized.length() == 0) return null;
        // Boolean.parseBoolean gives true only for "true" in any case; any other stored text
        // restores as false.
        Boolean deserialized = Boolean.parseBoolean(serialized);
        // The restored variant is a new object with the default weight 1, not one of the
        // configured variants; only its value is used.
        return new TestVariant<>(deserialized);
    }
}
