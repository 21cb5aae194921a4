package com.cydero.functional;

/**
 * A function of two arguments.
 */
public interface BinaryOperator<A, B, C> {
    C evaluate(A first, B second);
}
