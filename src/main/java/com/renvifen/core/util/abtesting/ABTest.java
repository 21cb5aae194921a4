/*
 * Picks one of several weighted values for a named experiment and keeps that choice across calls
 * and restarts. getValue first asks the subclass to restoreAssignment from the store. Only when
 * nothing is stored does it draw a variant by weight, hand it to persistAssignment and
 * recordAnalyticsProperty, and return its value. Subclasses turn values to and from text and pass
 * that text through writeToStore and readFromStore, which key it by the test's name.
 */
package com.renvifen.core.util.abtesting;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.Nullable;

/**
 * Simple AB Testing interface.
 * <p/>
 * Supports weighted variants. The chosen variant is persisted, so later calls restore the same assignment.
 */
public abstract class ABTest<T> {

    private static final String TAG = ABTest.class.getCanonicalName();

    protected String analyticsProperty;
    private String name;
    private List<TestVariant<T>> variantList = new ArrayList<>();
    /**
     * Sum of all variant weights, rebuilt by setVariantList; chooseVariant scales its random draw
     * by it.
     */
    private double totalWeight;

    public ABTest(String name, TestVariant<T>... variants) {
        if (variants == null) return;
        this.setVariantList(variants);
        this.name = name;
    }

    public ABTest(String name, String analyticsProperty, TestVariant<T>... variants) {
        this(name, variants);
        this.analyticsProperty = analyticsProperty;
    }

    public void setVariantList(TestVariant<T>... variants) {
        // Resetting the sum and the list first makes a second call replace the variants rather
        // than add to them.
        totalWeight = 0;
        variantList.clear();
        for (TestVariant<T> variant : variants) {
            totalWeight += variant.getWeight();
            variantList.add(variant);
        }
    }

    public String getName() {
        return this.name;
    }

    public T getValue() {
        TestVariant<T> value;

        // restore
        value = restoreAssignment();
        // A restored assignment returns without recording the analytics property again, so the
        // property is set only when a variant is first chosen.
        if (value != null) return value.getValue();

        // if there's nothing in the store, pick a weighted random variant
        value = chooseVariant();

        // persist
        persistAssignment(value);
        recordAnalyticsProperty(value);

        return value.getValue();
    }

    public abstract void recordAnalyticsProperty(TestVariant<T> variant);

    @Nullable
    public String getAnalyticsProperty() {
        return analyticsProperty;
    }

    public abstract void persistAssignment(TestVariant<T> variation);

    public abstract TestVariant<T> restoreAssignment();

    protected void writeToStore(String encodedValue) {
        ABTestManager.persistAssignment(this, encodedValue);
    }

    protected String readFromStore() {
        return ABTestManager.getAssignment(this);
    }

    private TestVariant<T> chooseVariant() {
        Random rng = new Random();
        // Walks cumulative weights: with weights 1 and 3, totalWeight is 4 and r falls in [0, 4);
        // r below 1 picks the first variant, otherwise the second.
        double r = rng.nextDouble() * totalWeight;
        double upperBound = 0;
        for (TestVariant<T> variant : this.variantList) {
            upperBound = upperBound + variant.getWeight();
            if (r < upperBound) {
                return variant;
            }
        }
        // Reached only when no bound exceeds r, such as when every weight is 0 and r is 0; an
        // empty list throws IndexOutOfBoundsException here.
        return this.variantList.get(0);
    }
}
