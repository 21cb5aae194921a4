package com.cydero.functional;

import com.android.internal.util.Predicate;

/**
 * A function defined only where apply is true.
 */
public interface PartialFunction<A, B> extends Function<A, B>, Predicate<A> {
}
