package com.cydero.viewutils.interfaces;

/**
 * A view that shows an item.
 */
public interface Populatable<Item> {
    void setItem(Item item);
}
