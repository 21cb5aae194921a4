/*
 * Declares types that expose an identification value, and supplies a function that turns a value
 * into a predicate matching Identifiables whose identification equals that value.
 */
package com.cydero.functional;

import com.android.internal.util.Predicate;

/**
 * Something with an identification.
 */
public interface Identifiable<T> {
    T getIdentification();

    /** Maps a value to the predicate "identification equals value". */
    @SuppressWarnings("rawtypes")
    Function<Object, Predicate> IDENTIFICATION_EQUALS_VALUE_PREDICATE_FUNCTION = new Function<Object, Predicate>() {
        @Override
        public Predicate evaluate(final Object value) {
            return new Predicate<Identifiable<?>>() {
                @Override
                public boolean apply(Identifiable<?> identifiable) {
                    // A null Identifiable never matches, and a null value matches identifiables
                    // whose identification is null.
                    return identifiable != null && (value == null ? identifiable.getIdentification() == null : value.equals(identifiable.getIdentification()));
                }
            };
        }
    };
}
