package com.cydero.viewutils.interfaces;

import android.view.View;

/**
 * A click listener that also gets the item and the whole item view holding the clicked view.
 */
public interface ItemAwareOnClickListener<Item> {
    void onClick(Item item, View view, View parent);
}
