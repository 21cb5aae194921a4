package com.cydero.viewutils.interfaces;

/**
 * Decides whether an item passes a filter constraint.
 */
public interface FilterFunction<Item> {
    boolean filter(Item item, CharSequence constraint);
}
