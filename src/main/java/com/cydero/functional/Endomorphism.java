package com.cydero.functional;

/**
 * A function from a type to itself.
 */
public interface Endomorphism<T> extends Function<T, T> {
}
