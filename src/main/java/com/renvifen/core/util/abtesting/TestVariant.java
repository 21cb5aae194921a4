/*
 * Pairs a test value with a relative weight; weights are compared only with each other, so weights
 * 1 and 3 split draws 25% and 75%.
 */
package com.renvifen.core.util.abtesting;

public class TestVariant<T> {

    private static final String TAG = TestVariant.class.getCanonicalName();

    private T value;
    private double weight;

    public TestVariant(T value, double weight) {
        this.value = value;
        this.weight = weight;
    }

    public TestVariant(T value) {
        this(value, 1d);
    }

    public double getWeight() {
        return weight;
    }

    public T getValue() {
        return value;
    }
}
