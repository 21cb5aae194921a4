/*
 * Binds click listeners to child views of a row view by view id, either plain OnClickListeners or
 * item-aware ones that also receive the row's item and the whole row view.
 */
package com.cydero.viewutils;

import android.view.View;

import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;
import com.cydero.viewutils.interfaces.ViewHolder;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Utils {

    /**
     * Each call installs fresh listeners bound to item, so calling it again on a recycled row
     * replaces the listeners tied to the previous item.
     */
    public static <Item> void setClickMap(Map<Integer, ItemAwareOnClickListener<? super Item>> clickMap, final Item item,
                                             View parent) {
        if (parent == null) {
            return;
        }

        for (Map.Entry<Integer, ItemAwareOnClickListener<? super Item>> entry : clickMap.entrySet()) {
            // Copied into final locals so the anonymous listener can capture them.
            final Map.Entry<Integer, ItemAwareOnClickListener<? super Item>> finalEntry = entry;
            final View finalParent = parent;
            setClickListener(parent, entry.getKey(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalEntry.getValue().onClick(item, v, finalParent);
                }
            });
        }
    }

    public static void setClickMap(final @Nullable View parent,
                            final @Nullable Map<Integer, View.OnClickListener> clickMap) {
        if (clickMap == null || parent == null) {
            return;
        }

        for (Map.Entry<Integer, View.OnClickListener> entry : clickMap.entrySet()) {
            setClickListener(parent, entry.getKey(), entry.getValue());
        }
    }

    private static void setClickListener(View parent, int resource, View.OnClickListener listener) {
        // A ViewHolder parent is asked first for its cached child; findViewById is the fallback,
        // and an id found neither way is skipped without error.
        View view = null;
        if (parent instanceof ViewHolder) {
            view = ((ViewHolder) parent).getHolderMap().get(resource);
        }
        if (view == null) {
            view = parent.findViewById(resource);
        }
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
