/*
 * Keeps an Integer test's assignment in the store as decimal text, and reports it as an int
 * analytics property when a property name was given.
 */
package com.renvifen.core.util.abtesting;

import com.renvifen.core.Application;

public class IntegerABTest extends ABTest<Integer> {

    public IntegerABTest(String name, TestVariant<Integer>... variants) {
        super(name, variants);
    }

    public IntegerABTest(String name, String analyticsProperty, TestVariant<Integer>... variants) {
        super(name, analyticsProperty, variants);
    }

    @Override
    public void recordAnalyticsProperty(TestVariant<Integer> variant) {
        if (analyticsProperty != null) {
            Application.getAnalytics().setProperty(analyticsProperty, variant.getValue().intValue());
        }
    }

    @Override
    public void persistAssignment(TestVariant<Integer> variation) {
        String serialized = "" + variation.getValue();
        this.writeToStore(serialized);
    }

    @Override
    public TestVariant<Integer> restoreAssignment() {
        String serialized = this.readFromStore();
        if (serialized == null || serialized.length() == 0) return null;
        // Stored text that is not a decimal integer, such as "true" left under the same test name,
        // makes Integer.valueOf throw NumberFormatException.
        Integer deserialized = Integer.valueOf(serialized);
        return new TestVariant<>(deserialized);
    }
}
