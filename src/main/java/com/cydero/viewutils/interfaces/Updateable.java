package com.cydero.viewutils.interfaces;

import java.util.List;

/**
 * Told the current selection whenever it changes.
 */
public interface Updateable<T> {
    void update(List<? extends T> list);
}
