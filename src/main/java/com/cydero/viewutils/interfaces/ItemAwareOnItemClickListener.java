package com.cydero.viewutils.interfaces;

import android.view.View;
import android.widget.AdapterView;

/**
 * An item click listener that also gets the typed item.
 */
public interface ItemAwareOnItemClickListener<Item> {
    void onItemClick(AdapterView<?> parent, View view, int position, long id, Item item);
}
