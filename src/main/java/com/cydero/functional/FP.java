/*
 * Gathers generic helpers that treat functions and predicates as values. Constants supply
 * identity, constant functions, equality predicates and numeric addition. Static methods map,
 * filter, find, fold, group and combine them. Each collection method walks its input once in
 * iteration order and builds a fresh ArrayList or LinkedHashMap, so output order follows input
 * order. The combinators return anonymous objects that keep references to their arguments and
 * evaluate them anew on each call.
 */
package com.cydero.functional;

import android.util.Pair;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small functional helpers over collections. Results are new lists and maps; inputs are not changed.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class FP {
    private FP() {
    }

    // Returns its argument unchanged, the neutral element for composeFunctions.
    public static final Endomorphism IDENTITY_FUNCTION = new Endomorphism() {
        @Override
        public Object evaluate(Object input) {
            return input;
        }
    };

    /** Maps a value to the function that always returns it. */
    public static final Function<Object, Function> CONSTANT_FUNCTION = new Function<Object, Function>() {
        @Override
        public Function evaluate(final Object value) {
            // The returned function ignores its input. For example, CONSTANT_FUNCTION.evaluate(5)
            // gives a function that returns 5 for any argument.
            return new Function() {
                @Override
                public Object evaluate(Object input) {
                    return value;
                }
            };
        }
    };

    /** Maps a value to the predicate that is true only for values equal to it. */
    public static final Function<Object, Predicate<Object>> CHARACTERISTIC_PREDICATE_FUNCTION = new Function<Object, Predicate<Object>>() {
        @Override
        public Predicate<Object> evaluate(final Object value) {
            return new Predicate<Object>() {
                @Override
                public boolean apply(Object o) {
                    // Equality that handles null: a null value matches only null; otherwise equals
                    // decides, with value as the receiver.
                    return value == null ? o == null : value.equals(o);
                }
            };
        }
    };

    public static final BinaryOperator<Number, Number, Number> ADDITION_BINARY_OPERATOR = new BinaryOperator<Number, Number, Number>() {
        @Override
        public Number evaluate(Number a, Number b) {
            // Picks the widest kind present: any Double or Float gives a double sum, else any Long
            // gives a long sum, else an int sum. For example, Integer 2 plus Long 3 gives Long 5,
            // and 2 plus 1.5f gives Double 3.5. int sums wrap on overflow as Java int arithmetic
            // does.
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return a.doubleValue() + b.doubleValue();
            }
            if (a instanceof Long || b instanceof Long) {
                return a.longValue() + b.longValue();
            }
            return a.intValue() + b.intValue();
        }
    };

    public static <A, B> List<B> map(Function<? super A, ? extends B> function, Iterable<? extends A> items) {
        List<B> result = new ArrayList<B>();
        for (A item : items) {
            result.add(function.evaluate(item));
        }
        return result;
    }

    // Arrays.asList wraps the array as a list view, then the Iterable overload builds the new
    // list.
    public static <A, B> List<B> map(Function<? super A, ? extends B> function, A[] items) {
        return map(function, Arrays.asList(items));
    }

    public static <T> List<T> filter(Predicate<? super T> predicate, Iterable<? extends T> items) {
        List<T> result = new ArrayList<T>();
        for (T item : items) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** The first item that passes, or null. */
    public static <T> T find(Predicate<? super T> predicate, Iterable<? extends T> items) {
        for (T item : items) {
            if (predicate.apply(item)) {
                return item;
            }
        }
        // A matching null item also returns null, so a null result cannot tell a null match from
        // no match.
        return null;
    }

    public static <T> T find(Predicate<? super T> predicate, T[] items) {
        return find(predicate, Arrays.asList(items));
    }

    /** Maps the items on which the function is defined, dropping the others. */
    public static <A, B> List<B> partialMap(PartialFunction<? super A, ? extends B> function, Iterable<? extends A> items) {
        // The partial function serves as both its own domain predicate and its mapping.
        return partialMap(function, function, items);
    }

    public static <A, B> List<B> partialMap(Predicate<? super A> domain, Function<? super A, ? extends B> function, Iterable<? extends A> items) {
        // Filters before mapping, so the function is never called outside its domain; this builds
        // two lists.
        return map(function, filter(domain, items));
    }

    /** a -> (f(a), g(a)) */
    public static <A, B, C> Function<A, Pair<B, C>> functionalSplit(final Function<? super A, ? extends B> f, final Function<? super A, ? extends C> g) {
        return new Function<A, Pair<B, C>>() {
            @Override
            public Pair<B, C> evaluate(A input) {
                // Evaluates f before g on the same input, and each call makes a new Pair.
                return new Pair<B, C>(f.evaluate(input), g.evaluate(input));
            }
        };
    }

    /** (a, c) -> (f(a), c) */
    public static <A, B, C> Function<Pair<A, C>, Pair<B, C>> injectFirst(final Function<? super A, ? extends B> f) {
        return new Function<Pair<A, C>, Pair<B, C>>() {
            @Override
            public Pair<B, C> evaluate(Pair<A, C> input) {
                // Only the first component is transformed; the second passes through as is.
                return new Pair<B, C>(f.evaluate(input.first), input.second);
            }
        };
    }

    /** f after g: a -> f(g(a)) */
    public static <A, B, C> Function<A, C> composeFunctions(final Function<? super B, ? extends C> f, final Function<? super A, ? extends B> g) {
        return new Function<A, C>() {
            @Override
            public C evaluate(A input) {
                // g runs first and its result feeds f, as in mathematical composition order.
                return f.evaluate(g.evaluate(input));
            }
        };
    }

    public static <T> Predicate<T> conjunctionPredicate(Predicate<? super T>... predicates) {
        // Arrays.asList is a view, so the varargs array backs the predicate for as long as the
        // predicate lives.
        return FP.<T>conjunctionPredicate(Arrays.asList(predicates));
    }

    public static <T> Predicate<T> conjunctionPredicate(final Collection<? extends Predicate<? super T>> predicates) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T t) {
                // Stops at the first false; an empty collection yields true.
                for (Predicate<? super T> p : predicates) {
                    if (!p.apply(t)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    public static <T> Predicate<T> disjunctionPredicate(Predicate<? super T>... predicates) {
        return FP.<T>disjunctionPredicate(Arrays.asList(predicates));
    }

    public static <T> Predicate<T> disjunctionPredicate(final Collection<? extends Predicate<? super T>> predicates) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T t) {
                // Stops at the first true; an empty collection yields false.
                for (Predicate<? super T> p : predicates) {
                    if (p.apply(t)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    // Holds the collection by reference, so later changes to it change the predicate's answers.
    public static <T> Predicate<T> isInCollectionPredicate(final Collection<?> collection) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T t) {
                return collection.contains(t);
            }
        };
    }

    /** Left fold: operator(...operator(operator(initial, x1), x2)..., xn). */
    public static <A, B> A foldl(BinaryOperator<A, ? super B, A> operator, A initial, Iterable<? extends B> items) {
        // With no items the initial value is returned unchanged. For example, folding
        // ADDITION_BINARY_OPERATOR over 1, 2, 3 from 0 gives ((0+1)+2)+3 = 6.
        A accumulator = initial;
        for (B item : items) {
            accumulator = operator.evaluate(accumulator, item);
        }
        return accumulator;
    }

    /** Groups the items by the function's value, keeping their order. */
    public static <K, T> Map<K, List<T>> partition(Function<? super T, ? extends K> function, Iterable<? extends T> items) {
        // LinkedHashMap keeps groups in the order each key first appears. For example, grouping 1,
        // 2, 3, 4 by x % 2 gives key 1 with [1, 3], then key 0 with [2, 4].
        Map<K, List<T>> result = new LinkedHashMap<K, List<T>>();
        for (T item : items) {
            K key = function.evaluate(item);
            // get returns null only for a key not yet seen, since every stored list is non-null; a
            // null key is accepted by LinkedHashMap.
            List<T> list = result.get(key);
            if (list == null) {
                list = new ArrayList<T>();
                result.put(key, list);
            }
            list.add(item);
        }
        return result;
    }

    /** Applies the function to every value of the map: a new map with the same keys. */
    public static <K, V, W> Map<K, W> applyCosliceMorphism(Function<? super V, ? extends W> function, Map<K, ? extends V> map) {
        // Keeps the input map's iteration order and its keys, and replaces each value with the
        // function's result.
        Map<K, W> result = new LinkedHashMap<K, W>();
        for (Map.Entry<K, ? extends V> e : map.entrySet()) {
            result.put(e.getKey(), function.evaluate(e.getValue()));
        }
        return result;
    }
}
